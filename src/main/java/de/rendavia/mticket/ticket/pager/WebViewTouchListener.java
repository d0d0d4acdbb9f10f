/*
 * Turns a touch sequence on a ticket WebView into a click. A down arms it, and an up while still
 * armed fires the owner's click listener with the WebView. A move too far or a cancel disarms it.
 */
package de.rendavia.mticket.ticket.pager;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

class WebViewTouchListener implements View.OnTouchListener {
    float downX = 0.0f;
    float downY = 0.0f;
    boolean pressed = false;
    final TicketPagerAdapter owner;
    final WebView webView;

    WebViewTouchListener(TicketPagerAdapter ownerIn, WebView webViewIn) {
        this.owner = ownerIn;
        this.webView = webViewIn;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (owner.clickListener != null) {
                        owner.clickListener.onClick(webView);
                    }
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // a move beyond the touch slop is no click
                if (pressed) {
                    // Disarms once the straight-line distance from the down point exceeds
                    // spacingPx; with 30 px a move of (18, 24) is exactly 30 and still counts as a
                    // tap, while (24, 24) is about 33.9 and does not.
                    if (((double) owner.spacingPx) < Math.hypot((double) (downX - event.getX()), (double) (downY - event.getY()))) {
                        pressed = false;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        // Returning false leaves every event to the WebView itself, so scrolling and page content
        // keep working.
        return false;
    }
}
