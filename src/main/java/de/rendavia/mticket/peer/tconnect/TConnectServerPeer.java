/*
 * Maps TConnectServer objects to and from rows of the tconnect_server table through the hooks that
 * BaseDao calls, keyed by server_id. Rows are read with the column projection from getAllColumns
 * and turned into objects by TConnectServer.fromCursor. Writes go through addItemValues, which
 * fills in a backend key when the object has none. Primary keys are appended as raw text into the
 * caller's StringBuilder, and null is returned for the argument array.
 */
package de.rendavia.mticket.peer.tconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.peer.BaseDao;

import java.util.List;

public class TConnectServerPeer extends BaseDao {

    private final static String TABLE_NAME = "tconnect_server";
    private static final String COL_ID = "server_id";

    private final static String COL_BACKEND_ID = "backend";
    private final static String COL_LABEL = "label";
    private final static String COL_AUTH_URI = "auth_uri";
    private final static String COL_DONE_URI = "done_uri";
    private final static String COL_REGISTRATION_URI = "registration_done_uri";
    private final static String COL_REQUEST_CODE_PARAM = "request_code_param";
    private final static String COL_REQUEST_ERROR_PARAM = "request_error_param";
    private final static String COL_REQUEST_ERROR_DESC_PARAM = "request_error_desc_param";
    private final static String COL_TCONNECT_LOGO_IDENT = "logo_ident";

    public TConnectServerPeer(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return COL_ID;
    }

    @Override
    protected String[] getAllColumns() {
        // The projection lists "_ID" in addition to the ten named columns, so the cursor passed to
        // createItem carries all eleven.
        String[] values = new String[]{"_ID", COL_BACKEND_ID, COL_ID, COL_LABEL, COL_AUTH_URI, COL_DONE_URI, COL_REGISTRATION_URI, COL_REQUEST_CODE_PARAM,
                COL_REQUEST_ERROR_PARAM, COL_REQUEST_ERROR_DESC_PARAM, COL_TCONNECT_LOGO_IDENT};
        return values;
    }

    @Override
    protected Object createItem(Cursor c) {
        return TConnectServer.fromCursor(c);
    }

    @Override
    protected void addItemValues(ContentValues cv, Object obj) {
        TConnectServer item = (TConnectServer) obj;

        cv.put(COL_ID, item.getServerId());
        // A missing backend is resolved at write time, so the row is tied to whichever backend is
        // active when it is saved, not when it is later read.
        if (item.getBackend() == null) {
            // use the key of the currently active backend from BackendRegistry
            cv.put(COL_BACKEND_ID, BackendRegistry.getActiveBackend().getKey());
        } else {
            cv.put(COL_BACKEND_ID, item.getBackend());
        }
        cv.put(COL_LABEL, item.getLabel());
        cv.put(COL_AUTH_URI, item.getAuthUri());
        cv.put(COL_DONE_URI, item.getDoneUri());
        cv.put(COL_REGISTRATION_URI, item.getRegistrationDoneUri());
        cv.put(COL_TCONNECT_LOGO_IDENT, item.getLogoIdent());

        cv.put(COL_REQUEST_CODE_PARAM, item.getRequestCodeParam());
        cv.put(COL_REQUEST_ERROR_PARAM, item.getRequestErrorParam());
        cv.put(COL_REQUEST_ERROR_DESC_PARAM, item.getRequestErrorDescParam());
    }

    /**
     * No extra values beyond those from addItemValues are put into cv.
     */
    @Override
    protected void addConstraints(ContentValues cv) {
    }

    @Override
    protected String[] appendPrimaryKeyList(StringBuilder sb, List tconnectServers) {
        // Builds a comma-separated id list, for example servers 3 and 7 give "3,7".
        for (Object tconnectServer : tconnectServers) {
            sb.append(((TConnectServer) tconnectServer).getServerId());
            sb.append(",");
        }
        // Trims the trailing comma. Callers must pass at least one server: otherwise this removes
        // the last character already in sb, or throws if sb is empty.
        sb.setLength(sb.length() - 1);
        // Ids are written straight into sb rather than as separate arguments, so null is returned
        // for the argument array.
        return null;
    }

    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder sb, Object obj) {
        // Same inline approach as appendPrimaryKeyList, for a single object.
        sb.append(((TConnectServer) obj).getServerId());
        return null;
    }

    @Override
    protected String[] appendConstraints(StringBuilder sb) {
        // No extra constraint text is appended.
        return null;
    }

}
