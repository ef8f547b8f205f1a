/*
 * Starts the session server and a local page server once for the whole class; each test then
 * drives the server through NewClient or BluejayClient and checks return codes, thrown exceptions
 * and rows read back with dbInt. The page handler records the last request's X-Test header and
 * body in static fields, which the tests read right after a fetch. Each test works under its own
 * user, so tests share the database without colliding. connectionWatch stops the server and starts
 * a new one, so host may be replaced while the class runs.
 */
package ca.cyrovio.bluejay.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.cyrovio.bluejay.client.BluejayClient;
import ca.cyrovio.bluejay.client.NewClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the session server (ServerHost, port of the RemoteServer bundle) on the local
 * MariaDB, with a fresh PROXY database, and drives it through NewClient and BluejayClient.
 * Pages are fetched from a small HTTP server the test starts on localhost.
 */
public class SessionServerTest {

    /**
     * Replaced in connectionWatch, so stopServers stops whichever instance is current.
     */
    private static ServerHost host;
    private static HttpServer pages;
    private static String pageURL;
    /**
     * Overwritten on every page request, so a test must read it right after the call that made the
     * request.
     */
    private static String lastHeader;
    private static String lastBody;

    private static final String PAGE = "<?xml version=\"1.0\"?><page>hello</page>";

    @BeforeClass
    public static void startServers() throws Exception {
        // A fresh database lets the fixed emails below be added again; adding an existing email
        // throws UserAlreadyExistsException, as accounts checks.
        CreateDBTest.recreateDatabase();

        host = new ServerHost();
        host.start();

        // Port 0 lets the system pick a free port; pageURL is built from the port actually bound.
        pages = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        pages.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                lastHeader = ex.getRequestHeaders().getFirst("X-Test");
                // With "\A" as delimiter the Scanner returns the whole body as one token; an empty
                // body has no token, hence the hasNext guard giving "".
                Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
                lastBody = body.hasNext() ? body.next() : "";
                byte[] b = PAGE.getBytes("UTF-8");
                // The length is the byte count, not the character count.
                ex.sendResponseHeaders(200, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        pages.start();
        // The handler sits on "/", so any path here gets PAGE back.
        pageURL = "http://localhost:" + pages.getAddress().getPort() + "/page.xml";
    }

    @AfterClass
    public static void stopServers() throws Exception {
        pages.stop(0);
        host.stop();
    }

    /** A new NewClient, logged in as a new user. */
    private static NewClient login(String email) throws Exception {
        NewClient nc = new NewClient();
        nc.stopPing();
        // addUser returns 0 on success; the login result of startUpInfo is not needed by callers.
        assertEquals(0, nc.addUser(email, "pw"));
        nc.startUpInfo(email, "pw");
        return nc;
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return s;
    }

    private static int dbInt(String query) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/PROXY", "root", "");
        ResultSet rs = con.createStatement().executeQuery(query);
        // Reads only the first column of the first row; -1 means no row came back.
        int i = rs.next() ? rs.getInt(1) : -1;
        con.close();
        return i;
    }

    @Test
    public void accounts() throws Exception {
        NewClient nc = new NewClient();
        nc.stopPing();
        assertEquals(0, nc.addUser("ann@example.org", "pw"));
        try {
            nc.addUser("ann@example.org", "other");
            fail("second account with the same email");
        } catch (UserAlreadyExistsException e) {
        }
        try {
            nc.startUpInfo("nobody@example.org", "pw");
            fail("unknown user logged in");
        } catch (UserDoesNotExistException e) {
        }
        try {
            nc.startUpInfo("ann@example.org", "wrong");
            fail("wrong password accepted");
        } catch (PasswordMismatchException e) {
        }
        LoginInfo info = nc.startUpInfo("ann@example.org", "pw");
        // A user with no investigation yet reports 0 as the current one.
        assertEquals(new Integer(0), info.getCurrInvesID());
        assertEquals(0, info.getInvesNames().size());

        assertEquals(0, nc.changeEmail("ann2@example.org"));
        assertEquals(0, nc.changePassword("pw", "pw2"));
        // A wrong old password is refused with -1.
        assertEquals(-1, nc.changePassword("wrong", "pw3"));
        // passwords are not kept as given
        assertEquals(0, dbInt("SELECT COUNT(*) FROM USER WHERE password IN ('pw', 'pw2')"));
        // Logging in again with the new email and password shows that both changes were stored.
        assertEquals(0, nc.logout());
        nc.startUpInfo("ann2@example.org", "pw2");

        // anonymous login as the program does it at start
        String anonymous = "" + System.currentTimeMillis();
        // The current time gives a name not used by any other test.
        assertEquals(0, nc.addUser(anonymous, "anonymous"));
        assertEquals(new Integer(0), nc.startUpInfo(anonymous, "anonymous").getCurrInvesID());
    }

    @Test
    public void callsAfterAnExpiredSessionReportExpiry() throws Exception {
        BluejayClient bc = new BluejayClient();
        bc.addUser("bob@example.org", "pw");
        bc.startUpInfo("bob@example.org", "pw");
        bc.logout();
        // Two rounds check that expiry is reported again, not only on the first call after logout.
        for (int i = 0; i < 2; i++) {
            try {
                bc.getNote();
                fail("call after logout");
            } catch (RemoteException e) {
                // The RemoteException message starts with the server-side exception's class name.
                assertTrue(e.getMessage(), e.getMessage().startsWith("ca.cyrovio.bluejay.session.SessionExpiredException"));
            }
        }
        // Logging in again gives a working session; a new user has no bookmarks, so null.
        bc.startUpInfo("bob@example.org", "pw");
        assertNull(bc.getBookmarks());
    }

    @Test
    public void investigations() throws Exception {
        NewClient nc = login("carl@example.org");
        ICategories categories = nc.getInvestigationCategories();
        assertEquals(12, categories.getNames().size());
        // ID 3 is the "General" category, the one every newInvestigation call in these tests uses.
        assertEquals("General", categories.getNames().elementAt(categories.getIDs().indexOf(new Integer(3))));

        int iID = nc.newInvestigation("Genes", 3);
        assertTrue(iID > 0);
        // A second investigation with the same name for the same user returns 0 instead of an ID.
        assertEquals(0, nc.newInvestigation("Genes", 3)); // name exists
        History history = nc.resumeInvestigation(iID);
        assertEquals(0, history.getvIDs().size());
        // Resuming stores the investigation as the user's last_invID.
        assertEquals(iID, dbInt("SELECT last_invID FROM USER WHERE eMail='carl@example.org'"));

        assertEquals(0, nc.updateNote("a note"));
        assertEquals("a note", nc.getNote());
        assertEquals(0, nc.suspendInvestigation());

        nc.getURL(pageURL, "", "");
        // The page fetched after suspending still counts: the history now holds one visit.
        assertEquals(1, nc.resumeInvestigation(iID).getvIDs().size());

        // Cached pages live under target/cache/<uID>/<iID>.
        File folder = new File("target/cache/" + dbInt("SELECT uID FROM USER WHERE eMail='carl@example.org'") + "/" + iID);
        assertTrue(folder.isDirectory());
        assertEquals(0, nc.destroyInvestigation());
        // The folder is checked only after a one-second wait, so its removal may finish after
        // destroyInvestigation returns.
        Thread.sleep(1000);
        assertFalse(folder.exists());
        assertEquals(0, nc.startUpInfo("carl@example.org", "pw").getInvesNames().size());
    }

    @Test
    public void browsingAndMilestones() throws Exception {
        NewClient nc = login("dora@example.org");
        nc.resumeInvestigation(nc.newInvestigation("Browse", 3));
        NewClient other = login("ed@example.org");
        other.resumeInvestigation(other.newInvestigation("Browse", 3));

        // The header name and value are passed on to the page server, which lastHeader confirms.
        URLReturn first = nc.getURL(pageURL, "X-Test", "yes");
        assertEquals("yes", lastHeader);
        // The returned URL plus ".xml" serves the stored copy, equal to PAGE once trimmed.
        assertEquals(PAGE, fetch(first.getURL() + ".xml").trim());
        assertTrue(dbInt("SELECT totalSpace FROM USER WHERE eMail='dora@example.org'") >= PAGE.length());
        // the other user's first visit gets its own visit
        assertNotEquals(first.getVID(), other.getURL(pageURL, "", "").getVID());

        BluejayClient bc = new BluejayClient();
        // Logs in to the same account without addUser, so this client works in the investigation
        // nc resumed.
        bc.startUpInfo("dora@example.org", "pw");
        int second = bc.getURL(pageURL, "", "").getVID();
        // a page whose host cannot be reached is an error, not an empty page
        try {
            // Port 1 on localhost is used as a host with nothing listening.
            bc.getURL("http://localhost:1/none.xml", "", "");
            fail("unreachable page fetched");
        } catch (RemoteException e) {
        }
        int back = bc.goTo(first.getVID());
        // goTo creates a new visit rather than reusing the old ID, so its ID is above second.
        assertTrue(back > second);

        // milestone of a page without a stored appearance
        int mID = bc.setMileStone("start");
        assertTrue(mID > 0);
        MileStonesList list = bc.getMileStones();
        assertEquals(new Integer(mID), list.getmIDs().elementAt(0));
        assertEquals(pageURL, list.getInternetURLs().elementAt(0));
        // Going to a milestone also creates a newer visit.
        assertTrue(bc.goToMileStone(mID) > back);

        StateCollection state = new StateCollection(pageURL, pageURL);
        state.setShape(2);
        state.setTarget(1);
        // The visit left is back, and its appearance comes from a StateCollection with shape 2 and
        // target 1.
        assertEquals(0, bc.leavingPage(back, 1500, state.getCacheAppearance()));
        assertEquals(0, bc.ratePage(back, 4));
        assertEquals(0, bc.reload());
        assertEquals(0, bc.deleteMileStone(mID));

        URLReturn posted = bc.postURL(pageURL, "q", "gene x", "X-Test", "post");
        // The body arrives form-encoded: the space becomes "+".
        assertEquals("q=gene+x", lastBody);
        assertEquals(PAGE, fetch(posted.getURL() + ".xml").trim());
        assertEquals(0, bc.reload());
    }

    @Test
    public void firstPagePostedThenMilestoneDeleted() throws Exception {
        NewClient nc = login("ida@example.org");
        nc.resumeInvestigation(nc.newInvestigation("Post", 3));
        BluejayClient bc = new BluejayClient();
        bc.startUpInfo("ida@example.org", "pw");
        // Posting is the first action in a fresh investigation.
        URLReturn posted = bc.postURL(pageURL, "q", "gene y", "", "");
        assertEquals(PAGE, fetch(posted.getURL() + ".xml").trim());
        int mID = bc.setMileStone("posted");
        assertEquals(0, bc.deleteMileStone(mID));
        // After deleting its only milestone the list is empty.
        assertEquals(0, bc.getMileStones().getmIDs().size());
    }

    @Test
    public void bookmarks() throws Exception {
        NewClient nc = login("fay@example.org");
        // Null before any bookmarks have been set.
        assertNull(nc.getBookmarks());
        assertEquals(0, nc.setBookmarks("<xbel/>"));
        assertEquals("<xbel/>", nc.getBookmarks());
    }

    @Test
    public void waypoints() throws Exception {
        NewClient nc = login("gus@example.org");
        nc.resumeInvestigation(nc.newInvestigation("Ways", 3));
        int wID = nc.addWaypoint("exon 1", "e1", pageURL, "gene");
        assertTrue(wID > 0);
        WaypointsInfo info = nc.loadWaypointsInfo(pageURL);
        assertEquals("exon 1", info.getWaypointNames().elementAt(0));
        assertEquals(new Integer(wID), info.getWaypointIDs().elementAt(0));
        assertEquals("e1", info.getWaypointElementIDs().elementAt(0));
        assertEquals(0, nc.changeWaypointName(wID, "exon one"));
        assertEquals("exon one", nc.loadWaypointsInfo(pageURL).getWaypointNames().elementAt(0));
        assertEquals(0, nc.removeWaypoint(wID));
        // Once the waypoint is removed, the page has none left.
        assertEquals(0, nc.loadWaypointsInfo(pageURL).getWaypointIDs().size());
    }

    @Test
    public void personalization() throws Exception {
        BluejayClient bc = new BluejayClient();
        bc.addUser("hal@example.org", "pw");
        bc.startUpInfo("hal@example.org", "pw");
        Hashtable scores = new Hashtable();
        scores.put("kinase", new Double(0.75));
        HashSet stop = new HashSet();
        stop.add("the");
        assertEquals(0, bc.setPersonalization("hal@example.org", scores, stop));
        scores.put("kinase", new Double(0.5));
        // The second call replaces the stored score; it does not add a row, as the lookup of a
        // single word shows.
        assertEquals(0, bc.setPersonalization("hal@example.org", scores, stop));
        // score*100 turns 0.5 into 50, which getInt can read.
        assertEquals(50, dbInt("SELECT score*100 FROM UPROFILE, USER WHERE UPROFILE.uID=USER.uID AND eMail='hal@example.org' AND word='kinase'"));
        assertNull(bc.getBookmarks()); // the session lives on
    }

    @Test
    public void connectionWatch() throws Exception {
        final Vector events = new Vector();
        NewClient nc = new NewClient();
        nc.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("server_connection"))
                    events.addElement(evt.getNewValue());
            }
        });
        // noOP returns CONNECTION_STRING while the server answers, and "" once it is stopped.
        assertEquals(NewClient.CONNECTION_STRING, nc.noOP());
        try {
            host.stop();
            assertEquals("", nc.noOP());
            waitFor(events, 1);
            assertEquals(Boolean.FALSE, events.elementAt(0));
        } finally {
            host = new ServerHost();
            host.start();
        }
        waitFor(events, 2);
        // After the restart the client reports the connection again with TRUE.
        assertEquals(Boolean.TRUE, events.elementAt(1));
        nc.stopPing();
    }

    private static void waitFor(Vector events, int size) throws InterruptedException {
        // Polls at most 300 times 100 ms, about 30 seconds, then requires the exact count.
        for (int i = 0; i < 300 && events.size() < size; i++)
            Thread.sleep(100);
        assertEquals(size, events.size());
    }
}
