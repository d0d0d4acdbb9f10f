package de.rendavia.mticket.peer.product;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/*
 * Holds the type during compiletime to be evaluated at runtime for gson.
 */
class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
}
