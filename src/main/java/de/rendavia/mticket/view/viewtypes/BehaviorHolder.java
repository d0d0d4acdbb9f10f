/*
 * One method through which a Behavior is handed to a field type.
 */
package de.rendavia.mticket.view.viewtypes;

import de.rendavia.mticket.view.behavior.Behavior;

/**
 * A field type whose clicks and JSON output a Behavior may take over.
 */
public interface BehaviorHolder {

    void setBehavior(Behavior behavior);
}
