package de.rendavia.mticket.fragment.web.interaction;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Reads the username from the URL the page calls after registration, checked against the active
 * backend.
 */
public class RegistrationDoneUrlParser {

    private URL url;
    private Backend backend;

    /**
     *
     * The constructor of the class.
     * @param registrationDoneUrl
     * @throws RegistrationUrlMismatchException : This exception is thrown when the path doesn't match the registration path of the active backend.
     * @throws MalformedURLException
     */
    public RegistrationDoneUrlParser(String registrationDoneUrl) throws RegistrationUrlMismatchException, MalformedURLException {

        url = new URL(registrationDoneUrl);
        backend = BackendRegistry.getActiveBackend();

        // Only the path is compared, so protocol, host and query are ignored. The comparison is
        // exact, so "/reg/" does not match "/reg".
        if (!url.getPath().equals(backend.getRegistrationPath())) {
            throw new RegistrationUrlMismatchException(registrationDoneUrl);
        }

    }

    /**
     * This method parses the query of the input url and looks for the username parameter
     * of the active backend.
     *
     * @return the decoded username, or an empty string if it could not be decoded.
     * @throws RegistrationUsernameMissingException
     */
    public String getUsername() throws RegistrationUsernameMissingException {

        Map<String, String> params = UrlUtils.parseQuery(url.getQuery());

        String usernameParam = backend.getUsernameParameter();

        // A parameter that is present but empty passes this check and decodes to an empty string.
        if (!params.containsKey(usernameParam)){
            throw new RegistrationUsernameMissingException(url.toString());
        }

        try {
            // The value is URL-decoded as UTF-8, so "a%40b" gives "a@b" and "+" becomes a space.
            return URLDecoder.decode(params.get(backend.getUsernameParameter()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace(RegistrationDoneUrlParser.class.getSimpleName(), "UnsupportedEncodingException ", e);
            return "";
        }
    }

    /**
     * Builds the registration done url from the protocol and host of the base url and the given path.
     *
     * @param baseUrl
     * @param registrationDonePath
     * @return the built url, or an empty string if the base url is malformed.
     */
    public static String buildUrl(final String baseUrl, final String registrationDonePath) {
        String registrationDoneUrl = "";
        try {
            URL u = new URL(baseUrl);
            registrationDoneUrl = u.getProtocol() + "://" + u.getHost() + registrationDonePath;
        } catch (MalformedURLException e) {
            LogCat.stackTrace(RegistrationDoneUrlParser.class.getSimpleName(), e);
        }
        return registrationDoneUrl;
    }

    class RegistrationUsernameMissingException extends Exception {
        public RegistrationUsernameMissingException(String url) {
            super("The url called after the registration does not contain an username: " + url);
        }

    }

    class RegistrationUrlMismatchException extends Exception {
        public RegistrationUrlMismatchException(String url) {
            super("The url called within the" +
                    "registration process differs from the done url stored in the app: " + url);
        }
    }

}
