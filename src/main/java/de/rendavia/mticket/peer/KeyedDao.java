/*
 * Binds a DAO's key through placeholders, passing each key value as a selection argument so that
 * it needs no quoting. getKeyValue is the one value a subclass must supply for this, and the
 * constraints are empty here.
 */
package de.rendavia.mticket.peer;

import android.content.ContentValues;
import android.content.Context;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.database.DatabaseProvider;

import java.util.List;

/**
 * Base of the DAOs whose rows are keyed by one value of the item, bound to placeholders. It adds
 * no constraints unless a subclass does.
 *
 * @param <T> the item class of a row
 * @param <K> the type of the key values
 */
public abstract class KeyedDao<T, K> extends BaseDao<T, K> {

    public KeyedDao(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    /**
     * @return the item's key value
     */
    protected abstract String getKeyValue(T item);

    @Override
    protected void addConstraints(ContentValues values) {
    }

    @Override
    protected String[] appendConstraints(StringBuilder sb) {
        // Returning null and appending nothing leaves BaseDao's clauses with the key part alone.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String[] appendPrimaryKeyValue(StringBuilder sb, Object item) {
        sb.append('?');
        // The cast is unchecked because BaseDao passes the item as Object; it holds only for items
        // of this DAO's row class.
        return new String[]{getKeyValue((T) item)};
    }

    @Override
    protected String[] appendPrimaryKeyList(StringBuilder sb, List<T> items) {
        SqlUtils.appendPlaceholders(sb, items.size());
        // One key per item in list order, matching the placeholders appended for items.size()
        // items.
        String[] keys = new String[items.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = getKeyValue(items.get(i));
        }
        return keys;
    }

}
