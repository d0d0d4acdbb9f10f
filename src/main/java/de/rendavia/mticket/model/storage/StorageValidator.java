package de.rendavia.mticket.model.storage;

import java.util.regex.Pattern;

public class StorageValidator
{
    /**
     * Validates the length of a provided value. Must be at most 1024 characters long.
     *
     * @param value to be validated
     * @throws StorageValidatorException if the value is longer than 1024 characters.
     */
    public static void validateValue(final String value) throws StorageValidatorException
    {
        // Length counts UTF-16 units: 1024 emoji count as 2048 and fail. A null value throws
        // NullPointerException, not StorageValidatorException.
        if (value.length() > 1024)
        {
            throw new StorageValidatorException("The value has a maximum length of 1024 characters. The provided value is " + value.length() + " long.");
        }
    }

    /**
     * Validates if a provided key is valid. Valid keys must be a minimum of 3 characters and a maximum of 50 characters.
     * Only lower case letters, digits, underscores and hyphens are allowed. Underscores and hyphens must stand between
     * lower case letters or digits.
     *
     * @param key to be validated
     * @throws StorageValidatorException if the key is not matching the pattern.
     */
    public static void validateKey(final String key) throws StorageValidatorException
    {
        // Runs of separators are allowed: "my-key_1" and "ab--cd" pass, while "_ab" and "ab-"
        // fail.
        final Pattern pattern = Pattern.compile("^[a-z0-9]+(?:[_-]+[a-z0-9]+)*$");
        // The length check comes first and short-circuits the regex. "ab" fails even though it
        // matches the pattern.
        if (key.length() < 3 || key.length() > 50 || !pattern.matcher(key).matches())
        {
            throw new StorageValidatorException("The Storage key has a minimum length of 3 characters and a maximum length of 50 characters." +
                                                        "The key has to match the following pattern: " + pattern.pattern());
        }
    }

    /**
     * Validates a provided name of a storage. The name must be between 3 and 50 characters long and consist of
     * lower case letters, where single underscores may stand between letters.
     *
     * @param name to be validated
     * @throws StorageValidatorException if the name is not matching the length or the pattern.
     */
    public static void validateName(final String name) throws StorageValidatorException
    {
        // Only single underscores between letters are allowed. "season_ticket" passes, while
        // "season__ticket", "ticket1" and "my-name" fail.
        final Pattern pattern = Pattern.compile("^[a-z]+(_[a-z]+)*$");
        if (name.length() < 3 || name.length() > 50 || !pattern.matcher(name).matches())
        {
            throw new StorageValidatorException("The Storage name has a minimum length of 3 characters and a maximum length of 50 characters." + " " +
                                                        "The name has to match the following pattern: " + pattern.pattern());
        }
    }

}
