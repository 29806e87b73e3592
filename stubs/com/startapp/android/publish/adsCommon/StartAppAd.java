/*
 * Stand-in for the StartApp ad service, which is not served here: it keeps the calls the editor
 * makes and shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    /**
     * Does nothing here; StartApp's showAd displays a loaded ad.
     */
    public void showAd() {
    }
}
