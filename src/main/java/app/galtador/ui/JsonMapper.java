/*
 * Parses JSON through JsonHelper's shared Gson and turns its unchecked parse failures into a
 * checked JsonReadException.
 */
package app.galtador.ui;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads JSON texts into objects of a given type; a text that does not fit throws a checked
 * {@link JsonReadException}.
 */
public class JsonMapper {

    public Object fromJson(String json, Type type) throws JsonReadException {
        try {
            return JsonHelper.getInstance().getGson().fromJson(json, type);
        } catch (JsonParseException | ClassCastException | IllegalStateException e) {
            throw new JsonReadException("cannot read " + type, e);
        }
    }
}
