/*
 * Describes one recorded API call as the debug screens read it, stored in the invocation table or
 * passed in a Parcel. InvocationRecord is the implementation that records, restores and formats
 * it.
 */
package de.rendavia.mticket.peer.invocation;

import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One recorded call of the library's API, with its arguments, result and error, for the debug
 * screens.
 */
public interface Invocation extends Parcelable {

    /**
     * When the call was recorded, in epoch milliseconds.
     */
    long getTime();

    /**
     * How important the call is: 1 for queries, 2 for screens, 3 for syncs, 4 for peer results.
     */
    int getLevel();

    String getMethodName();

    /**
     * 0 for a call that succeeded, 1 for one that answered false, 2 for one that threw.
     */
    int getStatus();

    /**
     * InvocationRecord never returns null here: a call without arguments gets an empty object.
     */
    JsonObject getArguments();

    /**
     * InvocationRecord never returns null here: a missing result is JsonNull.
     */
    JsonElement getResult();

    /**
     * The stack trace of the error the call threw, or null.
     */
    String getError();

    /**
     * The arguments as JSON, indented by the given number of spaces per level.
     */
    String formatArguments(int indent);

    /**
     * The result as JSON, indented by the given number of spaces per level.
     */
    String formatResult(int indent);

    /**
     * Appends all of the invocation as text, JSON indented by the given number of spaces per level.
     */
    void appendTo(StringBuilder builder, int indent);

}
