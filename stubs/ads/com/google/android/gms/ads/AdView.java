// Stand-in for the ad service's banner view, which the registries here do not serve: a plain,
// empty view that a layout can hold. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
