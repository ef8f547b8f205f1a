package ca.cyrovio.bluejay.gui.util;

import java.net.URL;

/**
 * Holds the code base of the applet, so that files next to the applet can
 * be requested later. It stays null in the application, where files are
 * found through the class loader instead.
 */
public class CodeBase {

	private URL codeBase = null;

	public CodeBase() {
	}

	public void setCodeBase(URL codeBase) {
		this.codeBase = codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}
}
