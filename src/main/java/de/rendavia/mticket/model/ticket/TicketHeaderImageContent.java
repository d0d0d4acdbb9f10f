/*
 * Holds the key that looks up this column's image in the template's value map; getKey and
 * getImageKey return the same string.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header column showing an image. The key names the image in the template's value map.
 */
public class TicketHeaderImageContent extends TicketHeaderColumn {

    private String key;

    public String getKey() {
        return key;
    }

    public String getImageKey() {
        return key;
    }
}
