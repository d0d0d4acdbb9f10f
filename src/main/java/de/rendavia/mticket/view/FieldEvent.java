/*
 * A named field action that can carry an optional Bundle of extras. The Bundle is created lazily:
 * getExtras allocates it on first use, while peekExtras lets a reader check for extras without
 * allocating one.
 */
package de.rendavia.mticket.view;

import android.os.Bundle;

import de.rendavia.mticket.backend.structure.StringConcat;

public class FieldEvent {
    private String action;
    private Bundle extras;

    public FieldEvent(String action2) {
        this.action = action2;
    }

    public String getAction() {
        return this.action;
    }

    /**
     * The first call creates an empty Bundle and keeps it, so every later call returns the same
     * instance.
     */
    public Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    @Override
    public String toString() {
        // Reports "(has extras)" as soon as getExtras has been called, even if the Bundle is still
        // empty.
        return StringConcat.concat(new StringBuilder("FieldEvent{scp=GLOBAL, act='"), this.action, '\'', ", ")
                .append(this.extras != null ? "(has extras)}" : "}").toString();
    }

    /**
     * Returns null when getExtras was never called.
     */
    public Bundle peekExtras() {
        return this.extras;
    }
}
