/*
 * Compiles the regular expressions of the server's field configuration with java.util.regex,
 * leaving an invalid pattern's PatternSyntaxException to the caller.
 */
package de.rendavia.mticket.helper;

import java.util.regex.Pattern;

/**
 * Patterns from the server's field configuration.
 */
public class PatternHelper {

    /**
     * @return the compiled pattern; throws PatternSyntaxException for an invalid one
     */
    public static Pattern compile(String regex) {
        return Pattern.compile(regex);
    }
}
