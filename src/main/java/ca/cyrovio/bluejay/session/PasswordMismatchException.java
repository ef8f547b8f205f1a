/*
 * Checked exception with a message; its public constructor works from any package.
 */
package ca.cyrovio.bluejay.session;

public class PasswordMismatchException extends Exception {
    public PasswordMismatchException(String message) {
      super(message);
    }
}
