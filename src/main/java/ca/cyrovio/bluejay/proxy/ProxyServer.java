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
	HttpURLConnection huc = null;
	
	URL foo_setting = new URL(url);
	
	huc = new myHttpURLConnection(foo_setting);
	
	return huc;
	
    }

}
