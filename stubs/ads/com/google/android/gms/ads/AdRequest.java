// Stand-in for the ad service's request, which the registries here do not serve: it carries
// nothing, since the stand-in AdView loads no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            // Returns an empty request; the real builder also takes keywords.
            return new AdRequest();
        }
    }
}
