/*
 * Login success callback for the TConnect browser fragment: it ignores the access token, delivers
 * the result intent handed in at construction with RESULT_OK, then closes the browser, which pops
 * the back stack or finishes the activity.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import android.app.Activity;
import android.content.Intent;

import de.rendavia.mticket.fragment.login.connect.ConnectCallback;

class ConnectSuccessListener implements ConnectCallback {
    final TConnectBrowserFragment outer;
    final Intent intent;

    /**
     * @param tConnectBrowserFragment enclosing instance
     */
    ConnectSuccessListener(TConnectBrowserFragment tConnectBrowserFragment, Intent intent1) {
        this.outer = tConnectBrowserFragment;
        this.intent = intent1;
    }

    @Override
    public void onAccessToken(String accessToken) {
        outer.deliverResult(Activity.RESULT_OK, intent);

        //close the browser
        outer.closeBrowser();
    }
}
