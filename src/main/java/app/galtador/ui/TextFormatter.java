package app.galtador.ui;

/**
 * Turns a route into subject and body text.
 */
public abstract class TextFormatter {
  public abstract String formatSubject(Route route);

  /**
   * Returns a multiline string describing a trip leg
   */
  public abstract String formatDetails(Route route, int tripPartIndex);
}
