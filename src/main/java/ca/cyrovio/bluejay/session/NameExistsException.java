/*
 * Checked exception with a message, constructible only within this package.
 */
package ca.cyrovio.bluejay.session;

public class NameExistsException extends Exception {
    NameExistsException(String message) {
      super(message);
    }
}
