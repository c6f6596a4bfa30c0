/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry serves: a request for an ad, and the
 * error code of a load that the service answers with no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The service had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
