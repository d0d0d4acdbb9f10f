/*
 * An implementation receives the mode through setMode and opens the matching page when navigate is
 * called.
 */
package app.galtador.ui;

/**
 * Opens the answer of a journey search: mode 0 the timetable overview, any other mode the list
 * of connections.
 */
public interface ActionPageContract {
    void navigate();

    void setMode(int mode);
}
