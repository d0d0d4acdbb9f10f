/*
 * Opens menu links either in an external browser or by routing the item's URL to an in-app action,
 * using the context given at construction. Subclasses supply the remaining ActionHandler methods.
 * A link that cannot be started is logged, not thrown.
 */
package app.galtador.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class BaseLinkHandler implements ActionHandler {
    private static final String TAG = BaseLinkHandler.class.getSimpleName();

    private final Context context;

    public BaseLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void openBrowser(String uri) {
        // The browsable category means only activities declaring it can receive the link; if none
        // does, the exception is logged and nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AppLogger.log(TAG, ex);
        }
    }

    @Override
    public final void openApp(MenuItem2 item) {
        try {
            ActionRouter.instance
                    .resolve(item.getContent().getUrl())
                    .start(context);
        } catch (ActionException e) {
            AppLogger.log(TAG, e);
        }
    }
}
