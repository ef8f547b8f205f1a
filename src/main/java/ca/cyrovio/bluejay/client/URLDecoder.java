/*
 * Decodes URL-encoded text: '+' becomes a space, and each run of %XX escapes is gathered into
 * bytes and decoded as UTF-8 in one step, so "a+b%C3%A9" yields "a bé".
 */
package ca.cyrovio.bluejay.client;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/** Utility class to decode URL-encoded parameters.
 */
public class URLDecoder {
    public static String decode(String s) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        
        Logger logger = Logger.getLogger(URLDecoder.class);
        
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '+') {
                sb.append(" ");
                i++;
            } else if (c == '%') {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (i < s.length() && s.charAt(i) == '%') {
                    // Every '%' needs two hex digits after it. A short or non-hex escape throws
                    // here or in parseInt.
                    String hex = s.substring(i+1, i+3);
                    bytes.write(Integer.parseInt(hex, 16));
                    i+=3;
                }
                sb.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
            } else {
                sb.append(c);
                i++;
            }
        }
        
        logger.debug("Decoded to " + sb);
        
        return sb.toString();
    }
}
