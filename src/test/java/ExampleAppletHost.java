import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;

import netscape.javascript.JSObject;

/**
 * Example host of the browser applet: a JApplet with a stub that gives the
 * code base and the parameters form_name/field_name, and a small stand-in of
 * the host web page whose form field holds the URL to show.
 *
 * Run: java -cp target/classes:target/test-classes:&lt;deps&gt; ExampleAppletHost [URL]
 */
public class ExampleAppletHost extends JApplet implements AppletStub {

	public static final String FORM = "browse";
	public static final String FIELD = "url";

	private URL codeBase;
	private Hashtable parameters = new Hashtable();
	private Page page = new Page();

	public ExampleAppletHost(URL codeBase) {
		this.codeBase = codeBase;
		parameters.put("form_name", FORM);
		parameters.put("field_name", FIELD);
		setStub(this);
	}

	/** What a script of the host page would do: put a URL in the form field */
	public void setFieldValue(String url) {
		page.field.setMember("value", url);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return page;
	}

	public void appletResize(int width, int height) {
	}

	/** A JavaScript object of the page: named members, nothing else */
	static class Node extends JSObject {
		private Hashtable members = new Hashtable();

		public Object getMember(String name) {
			return members.get(name);
		}

		public void setMember(String name, Object value) {
			members.put(name, value);
		}

		public void removeMember(String name) {
			members.remove(name);
		}

		public Object call(String method, Object... args) {
			return null;
		}

		public Object eval(String s) {
			return null;
		}

		public Object getSlot(int index) {
			return null;
		}

		public void setSlot(int index, Object value) {
		}
	}

	/** The page's window: document.forms[FORM].elements[FIELD].value */
	static class Page extends Node implements AppletContext {
		Node field = new Node();
		private Hashtable streams = new Hashtable();

		Page() {
			Node document = new Node();
			Node forms = new Node();
			Node form = new Node();
			Node elements = new Node();
			setMember("document", document);
			document.setMember("forms", forms);
			forms.setMember(FORM, form);
			form.setMember("elements", elements);
			elements.setMember(FIELD, field);
			field.setMember("value", "");
		}

		public AudioClip getAudioClip(URL url) {
			return Applet.newAudioClip(url);
		}

		public Image getImage(URL url) {
			return Toolkit.getDefaultToolkit().getImage(url);
		}

		public Applet getApplet(String name) {
			return null;
		}

		public Enumeration getApplets() {
			return new Vector().elements();
		}

		public void showDocument(URL url) {
			System.out.println("Host page opens " + url);
		}

		public void showDocument(URL url, String target) {
			System.out.println("Host page opens " + url + " in " + target);
		}

		public void showStatus(String status) {
			System.out.println(status);
		}

		public void setStream(String key, InputStream stream) {
			streams.put(key, stream);
		}

		public InputStream getStream(String key) {
			return (InputStream) streams.get(key);
		}

		public Iterator getStreamKeys() {
			return streams.keySet().iterator();
		}
	}

	/**
	 * Shows the host "page" (the applet area with the Launch button) and
	 * starts the browser applet in it; the page then asks for args[0].
	 */
	public static void main(String[] args) throws Exception {
		final ExampleAppletHost host = new ExampleAppletHost(new File(".").getCanonicalFile().toURI().toURL());
		JFrame pageFrame = new JFrame("Host page");
		pageFrame.getContentPane().add(host);
		pageFrame.setSize(200, 80);
		pageFrame.setVisible(true);
		NewBrowser.init(host);
		if (args.length > 0) {
			host.setFieldValue(args[0]);
		}
	}
}
