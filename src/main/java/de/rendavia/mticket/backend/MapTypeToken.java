/*
 * Captures the generic type Map<String, Object> so Gson can deserialize into it.
 */
package de.rendavia.mticket.backend;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
}
