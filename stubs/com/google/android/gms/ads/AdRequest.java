// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: an empty request
// that the AdView stand-in accepts.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
