package de.rendavia.mticket.fragment.web.purchase;

import android.util.Base64;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;
import de.rendavia.mticket.model.login.AuthHeaderEntry;
import de.rendavia.mticket.model.login.LoginResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * Reads the username, the remember-login flag and the authorization entries from the query of the
 * URL the page calls after login.
 */
public class LoginDoneUrlParser {

    private URL url;

    /**
     *
     * The constructor of the class.
     * @param loginDoneUrl
     * @throws MalformedURLException thrown when the url is not valid.
     */
    public LoginDoneUrlParser(String loginDoneUrl) throws MalformedURLException {

        url = new URL(loginDoneUrl);

    }

    /**
     * This method parses the query of the input url and looks for the username parameter.
     *
     * @return the decoded username, or null if it could not be decoded.
     * @throws LoginUsernameMissingException
     */
    public String getUsername() throws LoginUsernameMissingException {

        Map<String, String> params = UrlUtils.parseQuery(url.getQuery());

        // A missing parameter throws. A present but empty one decodes to an empty string.
        if (!params.containsKey("username")){
            throw new LoginUsernameMissingException(url.toExternalForm());
        }

        try {
            return URLDecoder.decode(params.get("username"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(LoginDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
            return null;
        }
    }

    public boolean shouldRememberLogin() {
        Map<String, String> queryStrings = UrlUtils.parseQuery(url.getQuery());
        // An absent parameter means remember the login. When it is present, only the exact decoded
        // value "true" counts, so "TRUE" or "1" mean false.
        if (!queryStrings.containsKey("remember_login")) {
            return true;
        }
        String value = "";
        try {
            value = URLDecoder.decode(queryStrings.get("remember_login"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(LoginDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
            // A decoding failure means the login is not remembered.
            return false;
        }
        return value.equals("true");
    }

    /**
     * This method derives the authorization data from the Base64 encoded JSON
     * in the authorization parameter of the provided Url.
     *
     * @return A list of AuthHeaderEntries mapped to Java native objects, or null if no authorization provided
     */
    public List<AuthHeaderEntry> getAuthorizations() {
        Map<String, String> queryStrings = UrlUtils.parseQuery(url.getQuery());
        if (!queryStrings.containsKey("authorization")) {
            return null;
        }

        // Both start empty, so a decoding failure falls through to the null result.
        String authorization = "";
        String json = "";
        try {
            authorization = URLDecoder.decode(queryStrings.get("authorization"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(LoginDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
        }

        if (authorization.length() != 0) {
            try {
                // The parameter holds Base64 of UTF-8 JSON, which Gson maps to LoginResponse.
                json = new String(Base64.decode(authorization, Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (json.length() != 0) {
            // Only the authorizations list of the response is used.
            return GsonProvider.getGson().fromJson(json, LoginResponse.class).getAuthorizations();
        }
        return null;
    }

    class LoginUsernameMissingException extends Exception {
        public LoginUsernameMissingException(String url) {
            super("The url called after the registration does not contain an username: " + url);
        }

    }

    class LoginUrlParseError extends Throwable {

    }
}
