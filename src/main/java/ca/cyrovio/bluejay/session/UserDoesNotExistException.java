/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package ca.cyrovio.bluejay.session;

public class UserDoesNotExistException extends Exception {
    public UserDoesNotExistException(String message) {
      super(message);
    }
}
