/*
 * Carries the messages of one answer, with a getter and no setter.
 */
package de.rendavia.mticket.model.manifest;

import java.util.List;

/**
 * Answer of the messages request.
 */
public class MessageBundle {

    private List<ManifestMessage> messages;

    public MessageBundle() {
    }

    public List<ManifestMessage> getMessages() {
        // Returns the held list itself, or null when none was ever set.
        return messages;
    }
}
