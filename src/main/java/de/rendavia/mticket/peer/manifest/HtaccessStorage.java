/*
 * Stores HTTP authentication entries keyed by protocol, port, host and realm. The username and
 * password are encrypted by CipherUtil before they reach the database and decrypted when rows are
 * read. toValues and fromCursor are the BaseStorage hooks that map entries to and from rows. Both
 * lookup methods query the table and turn each row into an entry through fromCursor, so every
 * entry they return carries decrypted credentials. Each lookup closes its cursor in a finally
 * block before returning.
 */
package de.rendavia.mticket.peer.manifest;

import android.content.ContentValues;
import android.database.Cursor;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.CryptoContext;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.HtaccessEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HtaccessStorage extends BaseStorage {

    public enum HtaccessColumn {

        HTACCESS_ID("htaccess_id"),
        PROTOCOL("protocol"),
        PORT("port"),
        HOST("host"),
        REALM("realm"),
        USERNAME("username"),
        PASSWORD("password");

        public String columnName;

        HtaccessColumn(String columnName) {
            this.columnName = columnName;
        }

    }

    public HtaccessStorage(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected String getTableName() {
        return "htaccess_storage";
    }

    @Override
    protected ContentValues toValues(ContentValues values, Object value) {
        HtaccessEntry entry = (HtaccessEntry) value;
        values.put(HtaccessColumn.PROTOCOL.columnName, entry.getProtocol());
        values.put(HtaccessColumn.PORT.columnName, entry.getPort());
        values.put(HtaccessColumn.HOST.columnName, entry.getHost());
        values.put(HtaccessColumn.REALM.columnName, entry.getRealm());
        // The crypto context is built from the entry after its plain fields are known. fromCursor
        // builds its context the same way, after copying those fields from the row, so both sides
        // construct the context from an entry whose non-secret fields are already set.
        CryptoContext context = new CryptoContext(provider.getContext(), entry);
        values.put(HtaccessColumn.USERNAME.columnName,
                CipherUtil.encrypt(entry.getUsername(), context));
        values.put(HtaccessColumn.PASSWORD.columnName,
                CipherUtil.encrypt(entry.getPassword(), context));
        return values;
    }

    @Override
    protected HtaccessEntry fromCursor(Cursor cursor) {
        HtaccessEntry entry = new HtaccessEntry();
        // The id is read through htaccessIdColumn, the same name getIdColumn reports, so reads and
        // BaseStorage key operations agree on the id column.
        entry.setId(cursor.getInt(cursor.getColumnIndex(htaccessIdColumn)));
        entry.setProtocol(cursor.getString(cursor.getColumnIndex(HtaccessColumn.PROTOCOL.columnName)));
        entry.setPort(cursor.getInt(cursor.getColumnIndex(HtaccessColumn.PORT.columnName)));
        entry.setHost(cursor.getString(cursor.getColumnIndex(HtaccessColumn.HOST.columnName)));
        entry.setRealm(cursor.getString(cursor.getColumnIndex(HtaccessColumn.REALM.columnName)));
        // The order matters here: id, protocol, port, host and realm are copied onto the entry
        // before the context is created from it, mirroring the state of the entry in toValues.
        CryptoContext context = new CryptoContext(provider.getContext(), entry);
        entry.setUsername(CipherUtil.decrypt(cursor.getString(cursor.getColumnIndex(HtaccessColumn.USERNAME.columnName)), context));
        entry.setPassword(CipherUtil.decrypt(cursor.getString(cursor.getColumnIndex(HtaccessColumn.PASSWORD.columnName)), context));
        return entry;
    }

    /**
     * Returns every entry whose host and realm both match exactly, or an empty list when none do.
     * The capacity of 4 is only an initial size, not a limit.
     */
    public List<HtaccessEntry> findByHostAndRealm(String host, String realm) {
        List<HtaccessEntry> entries = new ArrayList<HtaccessEntry>(4);
        String where = SqlUtils.buildWhere(
                new StringBuilder(HtaccessColumn.HOST.columnName + " = ? AND "),
                HtaccessColumn.REALM.columnName,
                " = ?"
        );
        // The parameters must follow the placeholder order of the where clause: host first, then
        // realm.
        String[] whereParams = {host, realm};
        Cursor cursor = database.query(getTableName(), null, where, whereParams, null, null, null);
        try {
            while (cursor.moveToNext()) {
                entries.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    public List<HtaccessEntry> findByUrl(URL url) {
        // URL.getPort returns -1 when the URL names no port, so the protocol's default is used
        // instead. For example, an https URL without a port gives 443 and matches entries stored
        // with port 443.
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }
        String protocol = url.getProtocol();
        String host = url.getHost();
        List<HtaccessEntry> entries = new ArrayList<HtaccessEntry>(4);
        String where = SqlUtils.buildWhere(
                new StringBuilder(HtaccessColumn.PROTOCOL.columnName + " = ? AND " +
                        HtaccessColumn.PORT.columnName + " = ? AND "),
                HtaccessColumn.HOST.columnName,
                " = ?"
        );
        // The port is bound as text. The order protocol, port, host follows the three placeholders
        // in the where clause.
        String[] whereParams = {protocol, String.valueOf(port), host};
        Cursor cursor = database.query(getTableName(), null, where, whereParams, null, null, null);
        try {
            while (cursor.moveToNext()) {
                entries.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * Shared by fromCursor and getIdColumn so the id column name is taken from the enum in one
     * place.
     */
    public static final String htaccessIdColumn = HtaccessColumn.HTACCESS_ID.columnName;

    @Override
    protected String getIdColumn() {
        return htaccessIdColumn;
    }

}
