package ca.cyrovio.bluejay.client;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URL;

/**
 * <p><code>IOController</code> is the interface which all classes
 * intending to provide IO management for Bluejay must implement.</p>
 *
 * <p><code>IOController</code>s are responsible for the handling of disk/memory and HTTP-based downloads, as well as managing the connection and host.</p>
 */

public interface IOController
{
    /***********
     * Methods *
     ***********/
    /**
     * Displays the Byte Cache GUI
     *
     * @param parentFrame the
     * <code>java.awt.Frame</code> the cache GUI may be centred
     * upon.  Depending on client implementation, this may be null.
     */
    public void showCacheGUI(Frame parentFrame);

    /**
     * Displays the Disk-Based Cache GUI
     *
     * @param parentFrame the
     * <code>java.awt.Frame</code> the cache GUI may be centred
     * upon.  Depending on client implementation, this may be null.
     */
    public void showDiskCacheGui(Frame parentFrame);

    /**
     * Displays the Proxy GUI
     *
     * @param parentFrame the
     * <code>java.awt.Frame</code> the proxy GUI may be centred
     * upon.  Depending on client implementation, this may be null.
     */
    public void showProxyGUI(Frame parentFrame);

    /**
     * Returns the contents of the given URL as a byte stream.
     */
    public InputStream getByteContents(URL url,String[] contentTypePtr);

    public Reader getCharContents(URL url,String[] contentTypePtr) throws
	FileNotFoundException;

    /**
     * Hands the I/O sink of the remote data for the given URL over
     * to this controller.
     *
     * @param connrequested a <code>URL</code> value
     * @param connobject an <code>InputStream</code> value
     * @return a <code>boolean</code> value
     */
    public boolean putContents(URL connrequested,
                               InputStream connobject);


    /**
     * Sets the HTTP proxy server to the one specified by the user.
     *
     * @param proxy_host_name an <code>InetAddress</code> object representing
     * the host-name/ip-address of the web proxy server.
     * @param proxy_port the port of the web proxy server.
     */
    public void setHTTPProxy(InetAddress proxy_host_name,int proxy_port);

    /**
     * Returns the IP address of the Bluejay-related HTTP proxy
     * server, if any.  This proxy is typically only used in firewall
     * and perhaps cache-driven net-accesses.
     *
     * @return an <code>InetAddress</code> object representing the
     * host-name/ip-address of the proxy server.
     */
    public InetAddress getHTTPProxyAddress();

    public int getHTTPProxyPort();

  public void setEventCoordinator(EventCoordinator eventCoordinator);

  public String getLastError();


}
