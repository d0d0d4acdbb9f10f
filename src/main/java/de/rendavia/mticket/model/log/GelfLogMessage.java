/*
 * Builds a GELF-style log entry by attaching named params to a LogMessage: the level, the message
 * text under two keys, device details, and app and backend details. The full constructor sets the
 * message code "gelf" and then adds these groups in that order. The empty constructor adds none,
 * so callers then call the setters themselves. Each setter appends rather than replaces, so
 * calling one twice yields duplicate keys.
 */
package de.rendavia.mticket.model.log;

import android.content.Context;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.mticket.model.LogParam;

import app.galtador.ui.R;

/**
 * Log message in GELF format.
 * <p>
 * Adds the level, the short and compact message
 * and standard device and app parameters.
 */
public class GelfLogMessage extends LogMessage {

    public enum Level {
        LEVEL_EMERGENCY("emergency"),
        LEVEL_ALERT("alert"),
        LEVEL_CRITICAL("critical"),
        LEVEL_ERROR("error"),
        LEVEL_WARNING("warning"),
        LEVEL_NOTICE("notice"),
        LEVEL_INFO("info"),
        LEVEL_DEBUG("debug");

        private String level;

        Level(final String level) {
            this.level = level;
        }

        @Override
        public final String toString() {
            return level;
        }
    }

    public GelfLogMessage() {
        super();
    }

    public GelfLogMessage(final Level level, final String msg, final Context context) {
        super();
        setMessageCode("gelf");
        setLevel(level);
        setMessages(msg);
        addDeviceParams();
        addStandardParams(context);
    }

    public void setLevel(final Level level) {
        // A null level adds no level param at all.
        if (level == null) {
            return;
        }
        final LogParam param = new LogParam("level", level.toString());
        addParam(param);
    }

    public void setMessages(final String message) {
        // Both keys get the same prefixed text; for example "timeout" becomes "MobileShop Android:
        // timeout".
        LogParam param = new LogParam("short_message", "MobileShop Android: " + message);
        addParam(param);
        param = new LogParam("compact_message", "MobileShop Android: " + message);
        addParam(param);
    }

    public void addStandardParams(final Context context) {
        // Needs an active backend and a Context; the user agent comes from the backend.
        final Backend backend = BackendRegistry.getActiveBackend();

        LogParam param = new LogParam("Component", "MobileShop Android");
        addParam(param);

        param = new LogParam("Release-Version", "2021.01");
        addParam(param);

        final String userAgent = backend.getUserAgent(context);
        param = new LogParam("User-Agent", userAgent);
        addParam(param);

        final String deviceIdentifier = DeviceHelper.getDeviceId(context);
        // The device id goes out only as a hash from CryptoUtils, not in raw form.
        param = new LogParam("Device-Identifier", CryptoUtils.hash(deviceIdentifier));
        addParam(param);

        // Joins two string resources with " - " between them.
        final String revision = context.getString(R.string.tickeos_revision_mticket)
                + " - " + context.getString(R.string.tickeos_commithash_mticket);
        param = new LogParam("Revision", revision);
        addParam(param);
    }

}
