/* Stand-in for Google User Messaging Platform (consent): a form error. */
package com.google.android.ump;

public class FormError {
}
