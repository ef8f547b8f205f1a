/*
 * Checked exception with a message, constructible only within this package.
 */
package ca.cyrovio.bluejay.session;

public class NOTimplementedException extends Exception {
    NOTimplementedException(String message) {
      super(message);
    }
}
