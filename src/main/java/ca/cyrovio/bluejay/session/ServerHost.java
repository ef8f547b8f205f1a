package ca.cyrovio.bluejay.session;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ResourceBundle;

import org.apache.axis.transport.http.AxisServlet;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Runs the session service on localhost in embedded Jetty: AxisServlet in the
 * context of the service URL (bundle data.RemoteServer, key EndPoint), with
 * WEB-INF/server-config.wsdd from the webapp folder next to this class, and the
 * cache folder (data.cacheProperties, cacheRoot) served at the path of urlRoot
 * (data.serverProperties).
 */
public class ServerHost {

	private static Logger logger = Logger.getLogger(ServerHost.class);

	private Server server;

	public ServerHost() {
	}

	/**
	 * Starts Jetty on the host and port of the service URL.
	 */
	public void start() throws Exception {
		URL endPoint = new URL(ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.RemoteServer")
				.getString("EndPoint"));
		URL urlRoot = new URL(ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.serverProperties")
				.getString("urlRoot"));
		File cacheRoot = new File(ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.cacheProperties")
				.getString("cacheRoot"));
		cacheRoot.mkdirs();

		// the service URL is <context>/services/<service name>
		String path = endPoint.getPath();
		ServletContextHandler axis = new ServletContextHandler(ServletContextHandler.SESSIONS);
		axis.setContextPath(path.substring(0, path.indexOf("/services/")));
		axis.setBaseResource(Resource.newResource(ServerHost.class.getResource("webapp/")));
		axis.addServlet(new ServletHolder(new AxisServlet()), "/services/*");

		ServletContextHandler cache = new ServletContextHandler();
		String cachePath = urlRoot.getPath();
		if (cachePath.endsWith("/"))
			cachePath = cachePath.substring(0, cachePath.length() - 1);
		cache.setContextPath(cachePath);
		cache.setResourceBase(cacheRoot.getAbsolutePath());
		cache.addServlet(new ServletHolder(new DefaultServlet()), "/");

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.setHandlers(new Handler[] { axis, cache });
		server = new Server(new InetSocketAddress(endPoint.getHost(), endPoint.getPort()));
		server.setHandler(contexts);
		server.start();
		logger.info("session service at " + endPoint + ", cache " + cacheRoot.getAbsolutePath() + " at " + urlRoot);
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		ServerHost host = new ServerHost();
		host.start();
		host.server.join();
	}
}
