/*
 * Shows an update notice in a dialog when a raw resource exists for the given code. show looks up
 * the resource by name and does nothing if none is found. Otherwise it shows a dialog with a
 * WebView and fills it with the resource's whole text as HTML.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class UpdateInfoDialog {

    private static final String TAG = UpdateInfoDialog.class.getSimpleName();

    private static int getRawResourceId(Context context, int code) {
        // For example, code 12 looks for the raw resource updateinfo_12.
        String resourceName = "updateinfo_" + code;
        String packageName = ResourceNames.getResourcePackageName(context);
        return context.getResources().getIdentifier(resourceName, "raw", packageName);
    }

    public static void show(Context context, int code) {
        int resourceId = getRawResourceId(context, code);
        // getIdentifier returns 0 for an unknown name, so a missing notice shows nothing.
        if (resourceId == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setView(inflater.inflate(R.layout.dialog_update_info, null));
        builder.setPositiveButton(R.string.ok, new DismissListener());
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its WebView is looked up, since its content view is only set
        // up when it is created.
        dialog.show();
        WebView webView = dialog.findViewById(R.id.webView);
        InputStream inputStream = context.getResources().openRawResource(getRawResourceId(context, code));

        String dialogBody = "";
        try {
            // The \A delimiter matches only at the start, so next() returns the whole stream; an
            // empty resource throws and leaves the body empty.
            Scanner in = new java.util.Scanner(inputStream).useDelimiter("\\A");
            dialogBody = in.next();
        } catch (NoSuchElementException e){
        } finally {
            try{  inputStream.close();} catch( Exception e){}
        }
        webView.loadDataWithBaseURL("", dialogBody, "text/html", "UTF-8", "");
    }
}
