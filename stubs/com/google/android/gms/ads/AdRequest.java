// Stand-in for the ad library's AdRequest (the ad service is not rebuilt): a request that asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
