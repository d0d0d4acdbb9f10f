/*
 * Holds a parsed ticket template: the purchase id and one Template object, which getTicket,
 * getContent and getHeader all return. Template keeps the barcode type, the header, the HTML
 * pages, the CSS and value maps and a background image, again behind several alias getters. The
 * package-private setter lets Ticket.getTicketData fill in the purchase id when the template omits
 * it. applyCompatibility replaces JSON null collections with empty ones before the maps are read.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ticket template as stored in the "template" column of a {@link Ticket}: the purchase id and
 * the template proper (header, HTML pages, CSS by state and the values the pages show).
 */
public class TicketData {

    @SerializedName("purchase_id")
    private String purchaseId;

    private Template ticket;

    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Package-private, so only code in this package, such as Ticket.getTicketData, can fill in a
     * missing purchase id.
     */
    void setPurchaseId(final String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public Template getTicket() {
        return ticket;
    }

    public Template getContent() {
        return ticket;
    }

    /**
     * Despite its name this returns the whole Template, not the TicketHeader; call getHeader on
     * the result to get the header.
     */
    public Template getHeader() {
        return ticket;
    }

    /**
     * The template proper.
     */
    public static class Template {

        /**
         * Barcode type of the ticket, e.g. "aztec", "ipsi" or "vdv".
         */
        private String type;

        private TicketHeader header;

        /**
         * One HTML page per pager page, with placeholders such as {css} and {aztec_barcode}.
         */
        private List<String> pages = new ArrayList<>();

        /**
         * CSS by key: "global" and one per state name.
         */
        private Map<String, String> css = new HashMap<>();

        /**
         * Values and images of the ticket by key, e.g. "aztec_barcode".
         */
        private Map<String, String> values = new HashMap<>();

        /**
         * Base64 encoded background image of the pages.
         */
        @SerializedName("background_image")
        private String backgroundImage;

        /**
         * Width in px of the ipsi animation image.
         */
        @SerializedName("animation_width")
        private String animationWidth;

        public String getType() {
            return type;
        }

        public String getBarcodeType() {
            return type;
        }

        public TicketHeader getHeader() {
            return header;
        }

        public TicketHeader getHeaderContent() {
            return header;
        }

        /**
         * Like getHeaderContent and getTicketStateId, this returns the same header object as
         * getHeader.
         */
        public TicketHeader getTicketData() {
            return header;
        }

        public TicketHeader getTicketStateId() {
            return header;
        }

        public List<String> getPages() {
            return pages;
        }

        /**
         * Returns the CSS for the given key, or "" when the template has none for it.
         */
        public String getCss(final String key) {
            // Reads the map directly, so css must be non-null here; applyCompatibility ensures
            // this for templates that send JSON null. A missing key, such as a state with no CSS
            // of its own, yields "", which callers can concatenate without a null check.
            final String value = css.get(key);
            return value != null ? value : "";
        }

        public Map<String, String> getValues() {
            return values;
        }

        /**
         * getAttributes and getImageMap return the same map object as getValues, so a change made
         * through one is seen through all three.
         */
        public Map<String, String> getAttributes() {
            return values;
        }

        public Map<String, String> getImageMap() {
            return values;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public String getAnimationWidth() {
            return animationWidth;
        }

        /**
         * Older templates leave out pages, CSS or values (JSON null). They are replaced by empty
         * ones so that the pager can render the template.
         */
        public void applyCompatibility() {
            if (pages == null) {
                pages = new ArrayList<>();
            }
            if (css == null) {
                css = new HashMap<>();
            }
            if (values == null) {
                values = new HashMap<>();
            }
        }
    }
}
