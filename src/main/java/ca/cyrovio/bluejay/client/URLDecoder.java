package ca.cyrovio.bluejay.client;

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
                String hex = s.substring(i+1, i+3);
                sb.append((char)Integer.parseInt(hex, 16));
                i+=3;
            } else {
                sb.append(c);
                i++;
            }
        }
        
        logger.debug("Decoded to " + sb);
        
        return sb.toString();
    }
}
