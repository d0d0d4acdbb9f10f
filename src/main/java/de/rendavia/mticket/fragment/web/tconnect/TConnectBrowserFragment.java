package de.rendavia.mticket.fragment.web.tconnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.login.connect.TConnectLoginHelper;
import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionWebViewClient;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.net.URI;
import java.util.Objects;

/**
 * Shows a TConnect server page. When the browser reaches the server's done URL, this reads the
 * request code from it, runs the login and delivers the result.
 */
public class TConnectBrowserFragment extends BaseWebFragment implements BrowserInteractionWebViewClient.BrowserInteractionListener {

    private static final String SERVER_ARG = TConnectBrowserFragment.class.getName() + ".SERVER";
    /**
     * {@link Bundle} argument
     * {@link String}
     * <p>
     * ID of the TConnectServer that was used to connect
     */
    public static final String SERVER_ID_ARG = TConnectBrowserFragment.class.getName() + ".SERVER_ID";

    /**
     * {@link Bundle} argument
     * {@link String}
     * <p>
     * the request code used for login
     */
    public static final String REQUEST_CODE_ARG = TConnectBrowserFragment.class.getName() + ".REQUEST_CODE";

    /**
     * {@link Bundle} argument
     * {@link String}
     * <p>
     * optional. The error value read from the doneUri, may be null.
     */
    public static final String ERROR_ARG = TConnectBrowserFragment.class.getName() + ".ERROR";

    /**
     * {@link Bundle} argument
     * {@link String}
     * <p>
     * optional. The error message read from the doneUri, may be null.
     */
    public static final String ERROR_MESSAGE_ARG = TConnectBrowserFragment.class.getName() + ".ERROR_MESSAGE";

    /**
     * model containing additional information about the server to that we are supposed to connect
     */
    private TConnectServer connectModel;

    /**
     * webview client that reports browser interactions to this fragment
     */
    private BrowserInteractionWebViewClient interactionHandler;


    /**
     * empty constructor, the fragment reads its server from the arguments in {@link #onCreate(Bundle)}
     */
    public TConnectBrowserFragment() {
    }

    /**
     * The server is stored in the arguments, not a field, so onCreate can restore connectModel
     * after the framework recreates the fragment through the empty constructor.
     */
    public TConnectBrowserFragment(TConnectServer server, String title) {
        super(server.getAuthUri(), title);

        initArguments().putParcelable(SERVER_ARG, server);
    }

    /**
     * pops the fragment back-stack once.
     */
    private void popFragment() {
        getEosFragmentManager().popBackStack();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Created only once; later calls return the same client.
        if (interactionHandler == null) {
            // Reads connectModel, so onCreate must have set it before the client is created.
            interactionHandler = new BrowserInteractionWebViewClient(getActivity(),
                    connectModel.getDoneUri(),
                    null,
                    connectModel.getRegistrationDoneUri(),
                    this,
                    () -> TConnectBrowserFragment.this.popFragment());

            interactionHandler.setListener(this);
        }

        return interactionHandler;
    }

    @Override
    public void onDone(URI doneUri) {
        // Converted to an android Uri so that getQueryParameter can read the done parameters.
        Uri parsedDoneUri = Uri.parse(doneUri.toString());

        //get the requestCode from the doneUri
        String requestCodeParam = connectModel.getRequestCodeParam();
        String requestCode = parsedDoneUri.getQueryParameter(requestCodeParam);
        // Without a request code there is nothing to log in with, so the browser closes and no
        // result is delivered.
        if (requestCode == null) {
            LogCat.w("TConnectBrowserFragment", "onBrowserInteractionDone: requestCodeParam \"" + requestCodeParam + "\" not found in doneUri=" + doneUri);
            closeBrowser();
            return;
        }

        //prepare the result
        final Intent result = new Intent();
        result.putExtra(SERVER_ID_ARG, connectModel.getServerId());
        result.putExtra(REQUEST_CODE_ARG, requestCode);

        //optional error
        String errorParam = connectModel.getRequestErrorParam();
        // The error extras are added only when the server names the parameter. If the parameter is
        // named but absent from the URI, the key is still added with a null value.
        if (errorParam != null) {
            String error = parsedDoneUri.getQueryParameter(errorParam);
            result.putExtra(ERROR_ARG, error);
        }

        //optional error message
        String errorMessageParam = connectModel.getRequestErrorDescParam();
        if (errorMessageParam != null) {
            String errorMessage = parsedDoneUri.getQueryParameter(errorMessageParam);
            result.putExtra(ERROR_MESSAGE_ARG, errorMessage);
        }

        //we have the requestCode. log in and deliver the result
        TConnectLoginHelper helper = new TConnectLoginHelper();
        // The result is delivered only by the success listener. On error a dialog is shown and the
        // browser stays open.
        helper.login(connectModel.getServerId(), requestCode, getContext(), new ConnectErrorListener(this), new ConnectSuccessListener(this, result));
    }

    @Override
    public void onCancel(URI cancelUri) {
        getEosFragmentManager().popBackStack();
    }

    @Override
    public void onRegistrationDone(URI uri) {
        getEosFragmentManager().popBackStack();
    }

    public void closeBrowser() {
        // With an empty back stack this fragment has nothing to pop back to, so the activity is
        // finished instead. If the fragment is not visible, nothing happens.
        if (getEosFragmentManager().getBackStackEntryCount() == 0) {
            //there is no backstack left -> finish the Activity
            if (this.isVisible()) {
                Objects.requireNonNull(getActivity()).finish();
            }

            return;
        }

        //backStack is non-empty -> pop backstack once
        getEosFragmentManager().popBackStack();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Always consumes the back press so that closing goes through closeBrowser.
     */
    @Override
    public boolean onBackPressed() {
        this.closeBrowser();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null if the fragment was created without the server argument.
        connectModel = getArguments().getParcelable(SERVER_ARG);
    }
}
