/*
 * Holds one API call's time, level, method, status, arguments, result and error trace. The first
 * constructor records a finished call, taking the time from Clock and deriving the status. The
 * second rebuilds a record from the JSON texts that InvocationStore and writeToParcel produce with
 * toString, so arguments and result come back as parsed JSON. The format methods and appendTo
 * render the record as text.
 */
package de.rendavia.mticket.peer.invocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import de.rendavia.mticket.common.Clock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * An invocation as the library records it: made when the call ends, with the current time.
 */
public class InvocationRecord implements Invocation {

    /**
     * Reads the fields in the order writeToParcel writes them; Java evaluates the argument reads
     * left to right, which keeps each read matched to its field.
     */
    public static final Parcelable.Creator<InvocationRecord> CREATOR = new Parcelable.Creator<InvocationRecord>() {
        @Override
        public InvocationRecord createFromParcel(Parcel in) {
            return new InvocationRecord(in.readLong(), in.readInt(), in.readString(), in.readInt(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public InvocationRecord[] newArray(int size) {
            return new InvocationRecord[size];
        }
    };

    private static final Gson gson = new Gson();

    private final long time;
    private final int level;
    private final String methodName;
    private final int status;
    private final JsonObject arguments;
    private final JsonElement result;
    private final String error;

    /**
     * @param level      see {@link Invocation#getLevel()}
     * @param methodName the name of the called method
     * @param arguments  the arguments of the call
     * @param result     what the call answered
     * @param error      what the call threw, or null
     */
    public InvocationRecord(int level, String methodName, JsonObject arguments, JsonElement result, Throwable error) {
        this.time = Clock.now();
        this.level = level;
        this.methodName = methodName;
        // Null arguments become an empty object and a null result becomes JsonNull, so the
        // getters, format and toString never meet null.
        this.arguments = arguments != null ? arguments : new JsonObject();
        this.result = result != null ? result : JsonNull.INSTANCE;
        this.error = error != null ? stackTrace(error) : null;
        // Status rule: a thrown error gives 2 even if the result is false. Otherwise a result that
        // is the JSON boolean false gives 1, and anything else gives 0, including JsonNull, true
        // and the string "false".
        if (error != null) {
            this.status = 2;
        } else if (this.result.isJsonPrimitive() && this.result.getAsJsonPrimitive().isBoolean()
                && !this.result.getAsBoolean()) {
            this.status = 1;
        } else {
            this.status = 0;
        }
    }

    /**
     * An invocation read back from the store or a parcel; arguments and result are JSON texts.
     */
    public InvocationRecord(long time, int level, String methodName, int status, String arguments, String result, String error) {
        this.time = time;
        this.level = level;
        this.methodName = methodName;
        this.status = status;
        // The arguments text must hold a JSON object, or getAsJsonObject throws. A stored "null"
        // result parses back to JsonNull. The status is taken as given, not derived again.
        this.arguments = JsonParser.parseString(arguments).getAsJsonObject();
        this.result = JsonParser.parseString(result);
        this.error = error;
    }

    private static String stackTrace(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Writes the element through a JsonWriter whose indent is the given number of spaces. With 0
     * the indent is empty and Gson writes compact JSON on one line; with 2, each nesting level
     * goes on its own line indented by two more spaces.
     */
    private static String format(JsonElement element, int indent) {
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            spaces.append(' ');
        }
        jsonWriter.setIndent(spaces.toString());
        gson.toJson(element, jsonWriter);
        return writer.toString();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public JsonObject getArguments() {
        return arguments;
    }

    @Override
    public JsonElement getResult() {
        return result;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public String formatArguments(int indent) {
        return format(arguments, indent);
    }

    @Override
    public String formatResult(int indent) {
        return format(result, indent);
    }

    @Override
    public void appendTo(StringBuilder builder, int indent) {
        // Date's toString renders the time in the device's default time zone; the error line is
        // added only when a trace is kept.
        builder.append("Time: ").append(new Date(time)).append('\n');
        builder.append("Method: ").append(methodName).append('\n');
        builder.append("Level: ").append(level).append('\n');
        builder.append("Status: ").append(status).append('\n');
        builder.append("Arguments: ").append(formatArguments(indent)).append('\n');
        builder.append("Result: ").append(formatResult(indent)).append('\n');
        if (error != null) {
            builder.append("Error: ").append(error).append('\n');
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeInt(level);
        dest.writeString(methodName);
        dest.writeInt(status);
        // Arguments and result go as JSON text; the error may be null, which Parcel writes and
        // reads back as null.
        dest.writeString(arguments.toString());
        dest.writeString(result.toString());
        dest.writeString(error);
    }

}
