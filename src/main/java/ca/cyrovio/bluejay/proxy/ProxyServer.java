/*
 * Wraps a URL in myHttpURLConnection, whose getInputStream() returns XML, HTML or plain-text
 * documents as XML.
 */
package ca.cyrovio.bluejay.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProxyServer {
    /**
     * Constructor
     */
    public ProxyServer(){
	
    }
    public  HttpURLConnection getHUC(String url) throws IOException{
	// A malformed url makes new URL throw MalformedURLException, an IOException, before any
	// connection opens.
	return new myHttpURLConnection(new URL(url));
	
    }

}
