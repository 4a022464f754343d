/* Stand-in for Google Mobile Ads (no ad server here): an ad request, built by new AdRequest.Builder().build(). */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
