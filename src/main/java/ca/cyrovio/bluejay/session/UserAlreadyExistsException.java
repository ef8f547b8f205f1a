/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package ca.cyrovio.bluejay.session;

public class UserAlreadyExistsException extends Exception {
    public UserAlreadyExistsException(String message) {
      super(message);
    }
}
