/*
 * A menu entry's action, filled from the fields type, url, items and schema_id. perform dispatches
 * on the type string to one ActionHandler callback: only the browser case passes the url, and the
 * others pass the parent menu item. getItems feeds nested item lists to MenuItem2.findByKeys.
 */
package app.galtador.ui;

import java.util.List;

public class MenuAction implements NullAware {

    public static final MenuAction EMPTY = new EmptyMenuAction();

    private String type;

    private List<MenuItem2> items;

    private String schema_id;

    private String url;

    public void perform(ActionHandler handler, MenuItem2 parentMenuItem) {
        // A null or unrecognised type reaches the last branch, which calls no handler method.
        if ("browser".equals(this.type))
            handler.openBrowser(this.url);
        else if ("webview".equals(this.type))
            handler.openWebview(parentMenuItem);
        else if ("app".equals(this.type))
            handler.openApp(parentMenuItem);
        else if ("list".equals(this.type))
            handler.openList(parentMenuItem);
        else
            new StringBuilder().append("doAction: unknown type: ").append(this.type);
    }

    public final List<MenuItem2> getItems() {
        return ListUtils.emptyIfNull(this.items);
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getSchemaId() {
        return this.schema_id;
    }

    public boolean isReal() {
        return true;
    }
}
