/*
 * Callbacks among which MenuAction.perform picks by its type string.
 */
package app.galtador.ui;

public interface ActionHandler {
    void openApp(MenuItem2 item);

    void openBrowser(String url);

    void openWebview(MenuItem2 item);

    void openList(MenuItem2 item);
}
