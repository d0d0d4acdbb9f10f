package de.rendavia.mticket.request.log;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.model.log.LogMessage;

import java.util.List;

/**
 * Token to be used in {@link LogRequest}.
 */
class LogListTypeToken extends TypeToken<List<LogMessage>> {
}
