package app.galtador.ui;

/**
 * A signed-in session of the eoslib login; the login screen keeps one once a login succeeded.
 */
public interface Session {
}
