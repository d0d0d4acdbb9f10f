package app.galtador.ui;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: a subclass names the type as its type argument and getType returns
 * it, e.g. for {@link JsonMapper#fromJson}.
 */
public abstract class TypeToken2<T> {

    private final Type type;

    protected TypeToken2() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("missing type argument");
        }
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
