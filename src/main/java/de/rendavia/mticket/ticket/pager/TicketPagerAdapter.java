/*
 * Supplies one WebView per ticket page to the ViewPager, filling each page's HTML template from
 * the ticket data, ticket meta, the latest beacon result and the latest Aztec barcode. Live
 * WebViews are kept by position so notifyDataSetChanged can reload them in place; beacon
 * callbacks, setAztecBarcode and BeaconResetTask all end in that method. buildHtml caches the
 * assembled CSS until the next notifyDataSetChanged. Taps on a page are reported to the click
 * listener through WebViewTouchListener.
 */
package de.rendavia.mticket.ticket.pager;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import de.rendavia.mticket.beacon.Beacon;
import de.rendavia.mticket.beacon.BeaconColors;
import de.rendavia.mticket.beacon.BeaconInspectionListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.DateFormatHelper;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketData;

import java.util.Date;
import java.util.Locale;

public class TicketPagerAdapter extends PagerAdapter implements BeaconInspectionListener {

    View.OnClickListener clickListener;

    final int spacingPx;

    private Activity activity;

    private BaseTicketMeta meta;

    private TicketData ticketData;

    private String colorCode;


    public TicketPagerAdapter(Activity activity, BaseTicketMeta meta, TicketData ticketData,
            String colorCode) {
        this.activity = activity;
        this.meta = meta;
        this.ticketData = ticketData;
        this.colorCode = colorCode;
        // Ten density-independent pixels in physical pixels, e.g. density 3.0 gives 30;
        // WebViewTouchListener uses it as the movement limit for a tap.
        spacingPx = (int) (activity.getResources().getDisplayMetrics().density * 10);
    }

    /**
     * Holds only the positions the pager has instantiated; destroyItem removes them.
     */
    private final SparseArray<WebView> webViews = new SparseArray<>(3);

    /**
     * Set while a beacon inspection is in progress and cleared by BeaconResetTask; it supplies the
     * beacon CSS color and the security code.
     */
    Beacon beaconResult = null;

    /**
     * Null until the first AztecImageTask result arrives.
     */
    private String aztecBarcode;

    /**
     * Assembled CSS shared by all pages; null means it is rebuilt on the next buildHtml.
     */
    private String cssCache = null;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        WebView web = (WebView) object;
        container.removeView(web);
        webViews.remove(position);
        // Destroyed after removal so the WebView releases its resources; the pager will not reuse
        // this object.
        web.destroy();
    }

    @Override
    public int getCount() {
        return ticketData.getContent().getPages().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Positions beyond the page count are logged and return null instead of a page.
        if (position > ticketData.getContent().getPages().size()) {
            LogCat.e("TicketPagerAdapter",
                    "instantiateItem postion " + position + "does not exists.");
            return null;
        }

        WebView web = new WebView(activity.getApplicationContext());
        web.setAlpha(1.0f);

        // Enable JavaScript only for ipsi and vdv tickets
        if ("ipsi".equals(ticketData.getContent().getBarcodeType()) || "vdv".equals(
                ticketData.getContent().getBarcodeType())) {
            web.getSettings().setJavaScriptEnabled(true);
        }
        String html = buildHtml(position);
        // The HTML is loaded as a string; the base URL only serves to resolve relative references.
        web.loadDataWithBaseURL("http://ignore", html, "text/html", "utf-8", null);
        web.setBackgroundColor(Color.TRANSPARENT);
        // Each WebView gets its own listener, which reports taps on it to this adapter's click
        // listener.
        web.setOnTouchListener(new WebViewTouchListener(this, web));
        container.addView(web);
        webViews.put(position, web);
        return web;

    }

    @Override
    public void notifyDataSetChanged() {

        // Clear cached version on data set changes
        cssCache = null;

        // Reloads every live page with fresh HTML, since getItemPosition is not overridden and the
        // pager therefore keeps existing pages rather than recreating them.
        int size = webViews.size();
        for (int i = 0; i < size; i++) {
            WebView web = webViews.valueAt(i);
            int position = webViews.keyAt(i);
            if (web != null) {
                String html = buildHtml(position);
                web.loadDataWithBaseURL("http://ignore", html, "text/html", "utf-8", null);
                web.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onTicketInspectionFinished() {
        // Posted with runOnUiThread so clearing the beacon and reloading pages run on the UI
        // thread.
        activity.runOnUiThread(new BeaconResetTask(this));
    }

    @Override
    public void onTicketInspectionInProgress(Beacon beacon) {

        this.beaconResult = beacon;

        // Reloading also drops the CSS cache, so the beacon color rules are added on the rebuild.
        notifyDataSetChanged();
    }

    private String buildHtml(int position) {

        // The page template; placeholders in braces are replaced below.
        String html = ticketData.getContent().getPages().get(position);

        BaseTicketMeta meta = this.meta;
        TicketData ticketData = this.ticketData;

        // The stylesheet is the ipsi animation rule when the barcode type is ipsi, then the global
        // CSS, then the CSS keyed by the current ticket state's name, then the beacon colors if
        // any.
        if (cssCache == null) {
            StringBuilder buffer = new StringBuilder();

            if ("ipsi".equals(ticketData.getContent().getBarcodeType())) {
                String animationTemplate = "img.ipsi_animation {"
                        + " width: %fpx;"
                        + " position: relative;"

                        + " -webkit-animation-name: animation;"
                        + " animation-name: animation;"

                        + " -webkit-animation-iteration-count: infinite;"
                        + " animation-iteration-count: infinite;"

                        + " -webkit-animation-duration: 4s;"
                        + " animation-duration: 4s;"
                        + " }"

                        + " @-webkit-keyframes animation {"
                        + " 0% {left: 0px; top: 0px;}"
                        + " 50% {left: 100%; top: 0px; margin-left:-%fpx;}"
                        + " 100% {left: 0px; top: 0px;}"
                        + " }"

                        + " @keyframes animation {"
                        + " 0% {left: 0px; top: 0px;}"
                        + " 50% {left: 100%; top: 0px; margin-left:-%fpx;}"
                        + " 100% {left: 0px; top: 0px;}"
                        + " }";
                // Fills all three %f slots with the animation width, so a width of 120 yields
                // width 120px and margin-left -120px.
                animationTemplate = animationTemplate.replace("%f",
                        ticketData.getContent().getAnimationWidth());
                buffer.append(animationTemplate);
            }

            // add global style

            String css = ticketData.getContent().getCss("global");
            buffer.append(css);
            buffer.append("\n\n");

            // add TicketState style

            int holderIndex = ticketData.getContent().getTicketStateId().getId();
            meta.getTicketState(activity, holderIndex);
            String data = meta.getTicketState(activity, holderIndex).getStateName();

            css = ticketData.getContent().getCss(data);
            buffer.append(css);

            if (beaconResult != null) {
                // The beacon rules are added only when the beacon's major value maps to a color.
                String color = BeaconColors.getColor(beaconResult.getMajor());
                if (color != null) {
                    buffer.append("\n\n");
                    buffer.append(".beacon { background-color: ");
                    buffer.append(color);
                    buffer.append("; }");
                    buffer.append("\n\n");
                    buffer.append(".beacon_text { color: ");
                    buffer.append(color);
                    buffer.append("; }");
                }
            }
            cssCache = buffer.toString();
        }

        String result = html.replace("{css}", cssCache);

        // With Aztec updates enabled the generated image replaces the placeholder once available,
        // and until then the placeholder is left untouched; otherwise the stored aztec_barcode
        // value is used.
        if (ticketData.getContent().getValues().containsKey("aztec_barcode")) {

            if (BackendRegistry.getActiveBackend().isAztecBarcodeUpdateEnabled()) {
                if (aztecBarcode != null) {
                    result = result.replace("{aztec_barcode}", aztecBarcode);
                }
            } else {
                result = result.replace("{aztec_barcode}",
                        ticketData.getContent().getValues().get(
                                "aztec_barcode"));
            }
        }

        // Return-trip validity bounds are formatted as day.month.year hours:minutes in the default
        // locale; a missing bound leaves its placeholder untouched.
        if (meta.getReturnTripValidityBegin() != null) {
            Date returnValidity = meta.getReturnTripValidityBegin();
            result = result.replace("{activation_begin}",
                    DateFormatHelper.createDateFormat(
                            "dd.MM.yyyy HH:mm",
                            Locale.getDefault()).format(returnValidity));
        }

        if (meta.getReturnTripValidityEnd() != null) {
            Date returnValidity = meta.getReturnTripValidityEnd();
            result = result.replace("{activation_end}",
                    DateFormatHelper.createDateFormat(
                            "dd.MM.yyyy HH:mm",
                            Locale.getDefault()).format(returnValidity));
        }

        // The security code is the beacon's minor value, e.g. minor 4711 gives 4711, and is
        // blanked when no beacon is active.
        if (beaconResult != null) {
            result = result.replace("{SECURITY_CODE}", String.valueOf(beaconResult.getMinor()));
        } else {
            result = result.replace("{SECURITY_CODE}", "");
        }

        if (colorCode == null) {
            // The default is stored in the field, so later calls reuse it.
            colorCode = "#7b7c7c"; // Default
        }

        result = result.replace("{color_code}", colorCode);

        return result;
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Stores the new barcode and reloads every live page; AztecImageTask calls it on the UI
     * thread.
     */
    public void setAztecBarcode(String barcodeEncoded) {
        aztecBarcode = barcodeEncoded;
        notifyDataSetChanged();
    }

}
