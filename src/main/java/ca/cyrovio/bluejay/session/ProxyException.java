/*
 * Checked exception with a message, constructible only within this package.
 */
package ca.cyrovio.bluejay.session;

public class ProxyException extends Exception {
    ProxyException(String s) {
      super(s);
    }
}
