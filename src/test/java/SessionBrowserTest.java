import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

import ca.cyrovio.bluejay.client.PingThread;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.LoginPanel;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.WaypointsTab;
import ca.cyrovio.bluejay.session.ServerHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The browser started (NewBrowser.main) against the session server run in-process on a fresh
 * PROXY database, as SessionServerTest does; the Session and Bookmarks menus used as a user would
 * (run under Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionBrowserTest {

	private static ServerHost host;
	private static JFrame frame;
	private static String alpha;
	private static String beta;

	@BeforeClass
	public static void start() throws Exception {
		Method recreate = Class.forName("ca.cyrovio.bluejay.session.CreateDBTest").getDeclaredMethod("recreateDatabase");
		recreate.setAccessible(true);
		recreate.invoke(null);
		host = new ServerHost();
		host.start();
		alpha = new File("examples/compare-alpha.xml").getCanonicalFile().toURI().toURL().toString();
		beta = new File("examples/compare-beta.xml").getCanonicalFile().toURI().toURL().toString();
		NewBrowser.main(new String[] { alpha });
		for (int i = 0; i < 150 && frame == null; i++) {
			Frame[] frames = Frame.getFrames();
			for (int f = 0; f < frames.length; f++) {
				if (frames[f].isShowing() && frames[f].getTitle().startsWith("Bluejay Browser Application")) {
					frame = (JFrame) frames[f];
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("main window shown", frame);
		flush();
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/** Anonymous login at start; icon and title follow the server. */
	@Test(timeout = 60000)
	public void a_anonymousLoginAndConnectionState() throws Exception {
		assertEquals("Bluejay Browser Application: User Anonymous", frame.getTitle());
		// the one account made at start
		assertEquals(1, dbInt("SELECT COUNT(*) FROM USER"));
		JLabel icon = connectedIcon();
		assertEquals("Connected", icon.getToolTipText());
		assertTrue(item(menu(frame, "Session"), "Login").isEnabled());
	}

	/** A new account, then its login; errors are reported in the dialog. */
	@Test(timeout = 60000)
	public void b_loginErrorsAndSuccess() throws Exception {
		// an empty field
		openLogin();
		answerLogin("", "", false, "Login");
		assertEquals("Dismiss", answer("Login not Completed", "Dismiss"));
		answerLogin(null, null, false, "Cancel");
		// a new account
		openLogin();
		answerLogin("ann@example.org", "pw", true, "Login");
		waitForTitle("Bluejay Browser Application: User ann@example.org");
		assertNotNull(item(menu(frame, "Session"), "Logout"));
		click(item(menu(frame, "Session"), "Logout"));
		waitForTitle("Bluejay Browser Application: User Anonymous");

		// unknown user, wrong password, then the right one
		openLogin();
		answerLogin("nobody@example.org", "pw", false, "Login");
		answer("User does not exist", "Dismiss");
		answerLogin("ann@example.org", "wrong", false, "Login");
		answer("Wrong password", "Dismiss");
		answerLogin("ann@example.org", "pw", false, "Login");
		waitForTitle("Bluejay Browser Application: User ann@example.org");
		assertNotNull(item(menu(frame, "Session"), "Logout"));
	}

	/**
	 * Browsing while logged in is recorded on the server (a revisit by goTo, the
	 * time on leaving); Logout saves the bookmark added; the next login brings back the bookmark,
	 * the URL box history and the investigation's last page.
	 */
	@Test(timeout = 60000)
	public void c_browsingBookmarksAndResume() throws Exception {
		final JComboBox tf = (JComboBox) find(frame.getContentPane(), JComboBox.class, null);
		go(tf, beta);
		go(tf, alpha);
		String ann = "FROM VISITS, USER WHERE VISITS.uID=USER.uID AND eMail='ann@example.org'";
		assertEquals(2, dbInt("SELECT COUNT(*) " + ann));
		click((AbstractButton) find(frame.getContentPane(), AbstractButton.class, "Back"));
		assertEquals(beta, tf.getSelectedItem().toString());
		assertEquals(3, dbInt("SELECT COUNT(*) " + ann));
		click(item(menu(frame, "Bookmarks"), "Add Bookmark"));

		click(item(menu(frame, "Session"), "Logout"));
		waitForTitle("Bluejay Browser Application: User Anonymous");
		assertEquals(1, dbInt("SELECT COUNT(*) " + ann + " AND tSpent BETWEEN 0 AND 60000"));
		assertEquals(1, dbInt("SELECT COUNT(*) FROM BOOKMARKS, USER WHERE BOOKMARKS.uID=USER.uID AND eMail='ann@example.org' AND details LIKE '%compare-beta.xml%'"));

		openLogin();
		answerLogin("ann@example.org", "pw", false, "Login");
		waitForTitle("Bluejay Browser Application: User ann@example.org");
		flush();
		JMenu bookmarks = menu(frame, "Bookmarks");
		boolean found = false;
		for (int i = 0; i < bookmarks.getItemCount(); i++) {
			found |= bookmarks.getItem(i) != null && beta.equals(bookmarks.getItem(i).getClientProperty("href"));
		}
		assertTrue("own bookmark listed", found);
		assertEquals(beta, tf.getSelectedItem().toString());
		assertEquals(alpha, tf.getItemAt(1).toString());
	}

	/**
	 * Logging in again draws the last page of the investigation (beta), read
	 * from the server's cache, in place of the page shown before (alpha, as the guest).
	 */
	@Test(timeout = 60000)
	public void cb_lastPageDrawnAfterLogin() throws Exception {
		loginAgainFrom(alpha);
		BluejayDObjectList dlist = dlist();
		assertTrue(dlist.getURLLoader().getActualURLName().toString().matches("http://localhost:8765/cache/.*\\.xml"));
		assertEquals(9000, dlist.getVisibilityManager().getDrawnRange()[1]);
	}

	/**
	 * A waypoint made on the page is listed in the tab again when the page is
	 * drawn after the next login, and Go to on it focuses its position.
	 */
	@Test(timeout = 60000)
	public void cc_waypointListedAfterLogin() throws Exception {
		final WaypointsTab tab = dlist().getWaypointsWidget();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tab.addWaypoint("mark", "gyrB", "/1/1/2/1/1/2/2", 0, 1500, 2900, 1600, 0, 1.0, "beta_gyrB");
			}
		});
		int wid = dbInt("SELECT wID FROM WAYPOINTS WHERE name='mark' AND elementID='beta_gyrB' AND urlOriginal='" + beta + "'");
		assertTrue(wid > 0);
		loginAgainFrom(alpha);
		assertEquals(1, tab.getNumWaypoints());
		assertEquals("mark", tab.getWaypointNameFromWaypoint("beta_gyrB"));
		assertEquals(wid, tab.getWaypointID("beta_gyrB"));
		click((JCheckBox) find(tab, JCheckBox.class, null));
		final JComboBox ops = (JComboBox) find(tab, JComboBox.class, null);
		final int[] focus = new int[2];
		// stands for the view: records where Go to asks it to focus
		tab.setVisibilityManager(new VisibilityManager() {
			public void setFocusPosition(int target, int position) {
				focus[0] = target;
				focus[1] = position;
			}
		});
		focus[0] = -1;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ops.setSelectedItem("Go to Waypoint");
			}
		});
		tab.setVisibilityManager(dlist().getVisibilityManager());
		assertEquals(0, focus[0]);
		assertEquals(1500, focus[1]);
	}

	/** Logs out, goes to the page as the guest, and logs ann in again: her last page is drawn. */
	private static void loginAgainFrom(String page) throws Exception {
		click(item(menu(frame, "Session"), "Logout"));
		waitForTitle("Bluejay Browser Application: User Anonymous");
		go((JComboBox) find(frame.getContentPane(), JComboBox.class, null), page);
		waitForDrawnRange(12000);
		openLogin();
		answerLogin("ann@example.org", "pw", false, "Login");
		waitForTitle("Bluejay Browser Application: User ann@example.org");
		waitForDrawnRange(9000);
	}

	/** Waits up to ten seconds for the page drawn to end at that position */
	private static void waitForDrawnRange(int end) throws Exception {
		for (int i = 0; i < 100 && dlist().getVisibilityManager().getDrawnRange()[1] != end; i++) {
			Thread.sleep(100);
		}
		flush();
	}

	private static BluejayDObjectList dlist() {
		return (BluejayDObjectList) find(frame.getContentPane(), BluejayDObjectList.class, null);
	}

	private static void go(final JComboBox tf, final String url) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(url);
			}
		});
		flush();
	}

	/** Settings changes the e-mail; Work Offline and back online. */
	@Test(timeout = 60000)
	public void d_settingsAndWorkOffline() throws Exception {
		final JMenuItem settings = item(menu(frame, "Session"), "Settings");
		assertTrue(settings.isEnabled());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				settings.doClick();
			}
		});
		JDialog d = waitForDialog("Bluejay Session Settings");
		final AbstractButton edit = (AbstractButton) find(d, AbstractButton.class, "Change Email/Password");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				edit.doClick();
			}
		});
		JDialog profile = waitForDialog("Edit Profile");
		final AbstractButton change = (AbstractButton) find(profile, AbstractButton.class, "Change Email");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				change.doClick();
			}
		});
		final JDialog email = waitForDialog("Change Email");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Component[] c = find(email, JTextField.class, null).getParent().getComponents();
				for (int i = 0; i < c.length; i++) {
					if (c[i] instanceof JTextField) {
						((JTextField) c[i]).setText("ann2@example.org");
					}
				}
			}
		});
		press(email, "OK");
		waitForTitle("Bluejay Browser Application: ann2@example.org");
		assertEquals(1, dbInt("SELECT COUNT(*) FROM USER WHERE eMail='ann2@example.org'"));
		press(profile, "Done");
		press(d, "Done");

		JMenuItem offline = item(menu(frame, "Session"), "Work Offline");
		click(offline);
		assertEquals("Work Online", offline.getText());
		assertEquals(0, dbInt("SELECT COUNT(*) FROM VISITS WHERE tSpent < 0"));
		assertEquals("No server connection", connectedIcon().getToolTipText());
		assertFalse(settings.isEnabled());
		click(offline);
		assertEquals("Work Offline", offline.getText());
		assertEquals("Connected", connectedIcon().getToolTipText());
		assertTrue(settings.isEnabled());
	}

	/**
	 * Work Offline logs the user out on the server without logging a guest in:
	 * no new USER row, the one client stops pinging, Session offers Login (disabled) and Work
	 * Online. Work Online logs a guest in.
	 */
	@Test(timeout = 60000)
	public void da_workOfflineAddsNoGuest() throws Exception {
		openLogin();
		answerLogin("ann2@example.org", "pw", false, "Login");
		waitForTitle("Bluejay Browser Application: User ann2@example.org");
		assertEquals(1, pings(1));
		int users = dbInt("SELECT COUNT(*) FROM USER");
		JMenu session = menu(frame, "Session");
		click(item(session, "Work Offline"));
		waitForTitle("Bluejay Browser Application: No connection");
		assertEquals(users, dbInt("SELECT COUNT(*) FROM USER"));
		assertEquals(0, pings(0));
		assertEquals("Login Settings Work Online", items(session));
		assertFalse(item(session, "Login").isEnabled());

		click(item(session, "Work Online"));
		waitForTitle("Bluejay Browser Application: User Anonymous");
		assertEquals(1, pings(1));
		assertEquals("Login Settings Work Offline", items(session));
	}

	/** The ping threads of the session clients, once there are that many (up to 15 s) */
	private static int pings(int expected) throws Exception {
		int n = -1;
		for (int i = 0; i < 150 && n != expected; i++) {
			Thread.sleep(100);
			n = 0;
			Thread[] threads = new Thread[Thread.activeCount() + 10];
			for (int t = Thread.enumerate(threads) - 1; t >= 0; t--) {
				n += threads[t] instanceof PingThread ? 1 : 0;
			}
		}
		return n;
	}

	private static String items(JMenu menu) {
		String texts = "";
		for (int i = 0; i < menu.getItemCount(); i++) {
			texts += (i > 0 ? " " : "") + menu.getItem(i).getText();
		}
		return texts;
	}

	/** A waypoint made in the tab is kept on the server and comes back with the page. */
	@Test(timeout = 60000)
	public void e_waypointsKeptOnServer() throws Exception {
		final JComboBox tf = (JComboBox) find(frame.getContentPane(), JComboBox.class, null);
		final ca.cyrovio.bluejay.gui.WaypointsTab tab = ((ca.cyrovio.bluejay.gui.BluejayDObjectList) find(frame.getContentPane(),
				ca.cyrovio.bluejay.gui.BluejayDObjectList.class, null)).getWaypointsWidget();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tab.addWaypoint("start", "gene A", "#xpointer(id('a1'))", 0, 1, 90, 10, 0, 1.0, "a1");
			}
		});
		assertEquals(1, dbInt("SELECT COUNT(*) FROM WAYPOINTS WHERE name='start' AND elementID='a1' AND urlOriginal LIKE '%compare-beta.xml'"));
		assertTrue(tab.getWaypointID("a1") > 0);
		go(tf, alpha);
		assertEquals(-1, tab.getWaypointID("a1"));
		go(tf, beta);
		assertEquals("start", tab.getWaypointNameFromVector("a1"));
	}

	/** The title and icon follow the server going away and coming back. */
	@Test(timeout = 60000)
	public void f_serverLostAndBack() throws Exception {
		host.stop();
		waitForTitle("Bluejay Browser Application: No connection", 200);
		assertEquals("No server connection", connectedIcon().getToolTipText());
		host = new ServerHost();
		host.start();
		waitForTitle("Bluejay Browser Application: User Anonymous", 200);
		assertEquals("Connected", connectedIcon().getToolTipText());
	}

	private static void openLogin() throws Exception {
		final JMenuItem login = item(menu(frame, "Session"), "Login");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				login.doClick();
			}
		});
	}

	/** Fills the showing login dialog (null: leave as it is) and presses the button. */
	private static void answerLogin(final String user, final String pw, final boolean newAccount, String button) throws Exception {
		JDialog d = waitForDialog("Bluejay Login");
		final LoginPanel panel = (LoginPanel) find(d, LoginPanel.class, null);
		if (user != null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						((JCheckBox) field(panel, "newUser")).setSelected(newAccount);
						((JTextField) field(panel, "user")).setText(user);
						((JTextField) field(panel, "word")).setText(pw);
						((JTextField) field(panel, "confirm")).setText(pw);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		press(d, button);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Presses the button of the showing dialog with that title; returns the button text. */
	private static String answer(String title, String button) throws Exception {
		press(waitForDialog(title), button);
		return button;
	}

	private static void press(JDialog d, String button) throws Exception {
		final AbstractButton b = (AbstractButton) find(d, AbstractButton.class, button);
		assertNotNull(button, b);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		for (int i = 0; i < 50 && d.isShowing(); i++) {
			Thread.sleep(100);
		}
	}

	private static void waitForTitle(String title) throws Exception {
		waitForTitle(title, 100);
	}

	private static void waitForTitle(String title, int tenths) throws Exception {
		for (int i = 0; i < tenths && !title.equals(frame.getTitle()); i++) {
			Thread.sleep(100);
		}
		assertEquals(title, frame.getTitle());
	}

	private static JLabel connectedIcon() throws Exception {
		Field f = NewBrowser.class.getDeclaredField("connectedIcon");
		f.setAccessible(true);
		return (JLabel) f.get(null);
	}

	private static int dbInt(String query) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/PROXY", "root", "");
		ResultSet rs = con.createStatement().executeQuery(query);
		int i = rs.next() ? rs.getInt(1) : -1;
		con.close();
		return i;
	}
}
