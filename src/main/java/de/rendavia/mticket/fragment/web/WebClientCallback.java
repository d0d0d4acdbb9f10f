/*
 * Implementers need only close(); the default SSL-dismissal handler delegates to it, so both paths
 * end the same way.
 */
package de.rendavia.mticket.fragment.web;

/**
 * Lets a web view client close the fragment that shows its page.
 */
public interface WebClientCallback {

    void close();

    /**
     * The SSL error dialog was dismissed; the page is not shown, so the fragment is closed.
     */
    default void onSslErrorDismissed() {
        close();
    }
}
