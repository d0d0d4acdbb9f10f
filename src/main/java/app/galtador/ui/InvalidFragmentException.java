/*
 * Thrown when a tab tag finds a fragment of the wrong type.
 */
package app.galtador.ui;

public final class InvalidFragmentException extends NavigationException {
  public InvalidFragmentException() {}

  public InvalidFragmentException(String detailMessage) {
    super(detailMessage);
  }
}
