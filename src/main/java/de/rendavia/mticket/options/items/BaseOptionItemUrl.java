/*
 * Gives option items that open a web address their url field.
 */
package de.rendavia.mticket.options.items;

/**
 * Base of the items that open the web address given as "url" in the option file.
 */
public abstract class BaseOptionItemUrl extends BaseOptionItem {

    protected String url;
}
