/*
 * Gson type token describing a list of authorization header entries.
 */
package de.rendavia.mticket.session;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.login.AuthHeaderEntry;

import java.util.ArrayList;

class AuthorizationListTypeToken extends TypeToken<ArrayList<AuthHeaderEntry>> {
}
