/*
 * Holds one log record for Gson serialization: a date, a message, a message code and a growing
 * list of named params. The transient fields (origin, code, retry count and timestamp) stay out of
 * the JSON and serve local bookkeeping. The constructor stamps the current time and takes the
 * origin from the active backend, so a backend must be registered before any message is created.
 */
package de.rendavia.mticket.model.log;

import android.os.Build;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.LogParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogMessage {
    private transient static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private String date;
    private String message;
    private String message_code;
    transient private String origin;
    private List<LogParam> params = new ArrayList<LogParam>();
    private transient Integer code;
    private transient int retryCount = 0;
    private transient long timestamp;

    public LogMessage() {
        this.setDate(new Date());
        this.setOrigin(BackendRegistry.getActiveBackend().getOrigin());
    }

    public boolean hasCode() {
        return this.code != null;
    }

    public String getDate() {
        return this.date;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMessageCode() {
        return this.message_code;
    }

    public String getOrigin() {
        return this.origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Integer getCode() {
        return this.code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDate(String date) {
        // parse only to validate the format
        try {
            LogMessage.DATE_FORMAT.parse(date);
            this.date = date;
        } catch (ParseException e) {
            // A string that doesn't parse leaves the previous date in place and only logs the
            // exception; for example "yesterday" is rejected.
            LogCat.e(this.getClass().getSimpleName(), e.getClass() + ": " + e.getMessage());
        }
    }

    public void setDate(Date date) {
        this.date = LogMessage.DATE_FORMAT.format(date);
    }

    public void setMessage(String message) {
        // Caps the message at one million characters: a longer string keeps its first 1,000,000
        // characters and drops the rest. The message must not be null, since its length is read.
        final int maxMessageLength = 1000000;

        if (message.length() > maxMessageLength) {
            this.message = message.substring(0, maxMessageLength);
        } else {
            this.message = message;
        }
    }

    public void setMessageCode(String message_code) {
        this.message_code = message_code;
    }

    public void addParam(LogParam param) {
        this.params.add(param);
    }

    public boolean addParams(Collection<LogParam> params) {
        // Returns true when the list changed, which for the backing ArrayList means the given
        // collection was non-empty.
        return this.params.addAll(params);
    }

    public List<LogParam> getParams() {
        // Returns the live list, so changes the caller makes show up in this message.
        return this.params;
    }

    public void addDeviceParams() {
        String manufacturer = Build.MANUFACTURER;
        // Adds five params on each call, so calling it twice duplicates them; the same model
        // string feeds both device and device_model.
        params.add(new LogParam("device", manufacturer + " " + DeviceUtils.getDeviceModel(true)));
        params.add(new LogParam("device_manufacturer", manufacturer));
        params.add(new LogParam("device_model", DeviceUtils.getDeviceModel(true)));
        params.add(new LogParam("device_os", "Android " + Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")"));
        params.add(new LogParam("device_os_build", Build.DISPLAY));
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
