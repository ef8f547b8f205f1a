/*
 * Checked exception with a message, constructible only within this package.
 */
package ca.cyrovio.bluejay.session;

public class SessionExpiredException extends Exception {
    SessionExpiredException(String message) {
      super(message);
    }
}
