/*
 * Checked base for navigation failures; TabManager's try methods turn it into null.
 */
package app.galtador.ui;

public class NavigationException extends Exception {
  public NavigationException() {}

  public NavigationException(String detailMessage) {
    super(detailMessage);
  }
}
