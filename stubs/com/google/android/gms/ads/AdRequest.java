// Stand-in for Google Mobile Ads' AdRequest: a request carries nothing, since no ad network is
// behind the stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code that the stand-in's loads report to their listeners. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
