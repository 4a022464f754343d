/* Stand-in for Google User Messaging Platform (consent): the request parameters, built by new ConsentRequestParameters.Builder().build(). */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
