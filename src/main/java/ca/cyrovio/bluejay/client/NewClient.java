/*
 * Puts a BluejayClient behind the same BluejayServerInterface so that callers get default values
 * instead of failures when the server cannot be reached or offline mode is on. Before forwarding,
 * each operation calls noOP and compares the result with CONNECTION_STRING. Only on a match does
 * it call the client; otherwise it logs and returns a placeholder. Most remote and deserialization
 * failures are logged and swallowed, with int results folded to 0 and object results replaced by
 * blank placeholder objects. The constructor starts a PingThread that is handed this object, and
 * property change events this object receives are relayed to the registered listeners.
 */
package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.session.BluejayServerInterface;
import ca.cyrovio.bluejay.session.History;
import ca.cyrovio.bluejay.session.ICategories;
import ca.cyrovio.bluejay.session.InvestigationDeletedException;
import ca.cyrovio.bluejay.session.LoginInfo;
import ca.cyrovio.bluejay.session.MileStonesList;
import ca.cyrovio.bluejay.session.NOTimplementedException;
import ca.cyrovio.bluejay.session.NameExistsException;
import ca.cyrovio.bluejay.session.PasswordMismatchException;
import ca.cyrovio.bluejay.session.ProxyException;
import ca.cyrovio.bluejay.session.SessionExpiredException;
import ca.cyrovio.bluejay.session.URLReturn;
import ca.cyrovio.bluejay.session.UserAlreadyExistsException;
import ca.cyrovio.bluejay.session.UserDoesNotExistException;
import ca.cyrovio.bluejay.session.WaypointsInfo;

import com.skaringa.javaxml.DeserializerException;
import com.skaringa.javaxml.NoImplementationException;
import com.skaringa.javaxml.SerializerException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for BluejayClient.   Needed to implement offline functionality.
 * @see BluejayClient
 * @see PingThread
 */
public class NewClient implements BluejayServerInterface, PropertyChangeListener {

  /**
   *  Set CONNECTION_STRING to a unique string that the server will return
   * as part of the noOP call. NewClient will check the String returns to ensure
   * that the server exists.
   */
  public static String CONNECTION_STRING = "YAHOO!!";
  /**
   * The only route to the server: it is created once in the constructor, and every operation
   * except the listener methods and workOffline reaches it through noOP and then the forwarded
   * call.
   */
  private BluejayClient client;
  /**
   * Holds PropertyChangeListener objects in the order they were registered, which is also the
   * order in which propertyChange notifies them.
   */
  private Vector listeners;
/**
 * Refers to the thread most recently created by startPing, since each call replaces the stored
 * reference; stopPing acts only on that stored thread.
 */
PingThread pingThread;
  /**
   * While true, noOP returns the empty string without contacting the server, so every guarded
   * operation takes its offline branch.
   */
  private boolean workOffline = false;

  private static Logger logger = Logger.getLogger(NewClient.class);

  /**
   * Building the client can fail on a bad URL; that failure reaches callers as a ServiceException,
   * with the original exception as its cause.
   */
  public NewClient() throws ServiceException, MissingResourceException {


    try {
        client = new BluejayClient();
    }
    catch (MalformedURLException e) {
        logger.warn("Malformed URL in BluejayClient creation: "
                        + e.getMessage());
        throw new ServiceException("Malformed URL in BluejayClient creation", e);
    }

    // The vector is created before startPing hands this object to the new thread, so it already
    // exists by the time that thread can reach the object.
    listeners = new Vector();
    startPing();
  }


  /**
   * The contains check uses equals, so registering the same listener twice has no effect and it
   * receives each event only once.
   */
  public void addPropertyChangeListener(PropertyChangeListener l) {
    if(!listeners.contains(l))
      listeners.add(l);
  }

  /**
   * Returns the client's result, or 0 when an argument is null, offline mode applies or the remote
   * call fails. A client result of -1 is also reported as 0.
   */
  public int addUser(String userName, String password) throws UserAlreadyExistsException, SQLException {
    int ret = -1;
    // The else below pairs with the noOP check, not with this null check, so null arguments skip
    // both branches and fall through to the final mapping to 0.
    if((userName != null) && (password != null))
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.addUser(userName,password);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
          e.printStackTrace();

          // Server-side failures arrive wrapped in RemoteException and are recognised by the
          // exception class name at the start of the message. For example, a message ending in ":
          // name taken" becomes a UserAlreadyExistsException with the message ": name taken",
          // colon included.
          if(e.getMessage().startsWith("ca.cyrovio.bluejay.session.UserAlreadyExistsException")){
              throw (new UserAlreadyExistsException(e.getMessage().substring(e.getMessage().indexOf(':'))));
          }
        }
      else {
        logger.warn("Cannot add user while working offline");
        ret = 0;
      }
    // Folds the failure marker into 0, so callers cannot tell a skipped or failed call from a
    // client result of 0.
    if(ret == -1)
      ret = 0;
    return ret;
  }


  /**
   * Unlike most int operations here, -1 is not folded to 0: a null email, offline mode and a
   * remote failure all return -1.
   */
  public int changeEmail(String email) throws SessionExpiredException, SQLException, UserAlreadyExistsException {
    int ret = -1;
    if(email != null)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.changeEmail(email);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else
        logger.warn("Email cannot be changed while working offline");

    return ret;
  }


  /**
   * Returns -1 when either password is null, when offline, or when the remote call fails.
   * Otherwise it returns the client's own result.
   */
  public int changePassword(String oldPassword, String newPassword) throws SessionExpiredException, 
			 SQLException, PasswordMismatchException{
    int ret = -1;
    if((oldPassword != null) && (newPassword != null))
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.changePassword(oldPassword, newPassword);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else
        logger.warn("Password cannot be changed while working offline");

    return ret;
  }


  /**
   * An ID of 0 counts as absent and is never sent. It returns 0, like the offline and failure
   * cases.
   */
  public int deleteMileStone(int milestoneID) throws SQLException, SessionExpiredException, IOException {
    int ret = -1;
    if((milestoneID != 0))
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.deleteMileStone(milestoneID);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Milestone cannot be deleted while working offline");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;

    return ret;
  }





  /**
   * Takes no arguments, so only the connection check guards the call; offline mode and remote
   * failure both yield 0.
   */
  public int destroyInvestigation() throws SessionExpiredException, SQLException {
    int ret = -1;
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.destroyInvestigation();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
    else {
      logger.warn("Investigation cannot be deleted while working offline");
      ret = 0;
    }
    if(ret == -1)
      ret = 0;

    return ret;

  }

    /**
     * Placeholder History: both URL lists are empty, and the ID list holds the single value 0.
     */
    private History getBlankHistoryObject() {

        History o = new History();
        Vector v = new Vector();
        try {
            // the URL is only built, not added; the URL lists stay empty
            new URL("http://data.example/data/Guillardia_theta.xml");
        }
        catch (MalformedURLException e) {
            logger.warn(e.getMessage());
        }
        Vector v2 = new Vector();
        v2.addElement(new Integer(0));
        // The same Vector instance is passed to both URL setters.
        o.setCacheURLs(v);
        o.setInternetURLs(v);
        o.setvIDs(v2);

        return o;
    }

    /**
     * Placeholder categories: one name at index 0 paired with ID 0 at the same index of the
     * parallel ID list.
     */
    private ICategories getBlankICategoriesObject() {
        ICategories o = new ICategories();
        Vector v = new Vector();
        v.addElement(new String("No Investigation"));
        Vector v2 = new Vector();
        v2.addElement(new Integer(0));
        o.setNames(v);
        o.setIDs(v2);

        return o;
    }

    /**
     * Placeholder login data: current investigation 0, with one index 0 paired with one name in
     * the parallel lists.
     */
    private LoginInfo getBlankLoginInfoObject() {
        LoginInfo o = new LoginInfo();
        Vector v = new Vector();
        v.addElement(new Integer(0));
        Vector v2 = new Vector();
        v2.addElement(new String("NoName"));
        o.setCurrInvesID(new Integer(0));
        o.setInvesIndices(v);
        o.setInvesNames(v2);

        return o;
    }

    /**
     * Placeholder with all three parallel waypoint lists empty, so it describes zero waypoints.
     */
    private WaypointsInfo getBlankWaypointsInfoObject() {
        WaypointsInfo o = new WaypointsInfo();
        Vector v = new Vector();
        o.setWaypointNames(v);
        Vector v2 = new Vector();
        o.setWaypointIDs(v2);
        Vector v3 = new Vector();
        o.setWaypointElementIDs(v3);

        return o;
    }

    /**
     * Placeholder milestone list: one URL shared by the cache and internet lists through the same
     * Vector, and one milestone ID of 0. If URL construction throws, the URL lists stay empty
     * while the ID list still holds one entry.
     */
    private MileStonesList getBlankMileStonesListObject() {
        MileStonesList o = new MileStonesList();
        Vector v = new Vector();
        try {
            v.addElement(new URL("http://data.example/data/Guillardia_theta.xml"));
        }
        catch (MalformedURLException e) {
            logger.warn(e.getMessage());
        }
        Vector v2 = new Vector();
        v2.addElement(new Integer(0));
        o.setCacheURLs(v);
        o.setInternetURLs(v);
        o.setmIDs(v2);

        return o;
    }

    /**
     * Placeholder page result with a fixed URL string and VID 0.
     */
    private URLReturn getBlankURLReturnObject() {
        URLReturn o = new URLReturn();
        o.setURL(new String("http://data.example/data/Guillardia_theta"));
        o.setVID(0);

        return o;
    }



  /**
   * Three outcomes: the client's string as returned, the empty string after a remote failure, or a
   * fixed message when offline.
   */
  public String getBookmarks() throws SQLException, SessionExpiredException{
    String ret = "";
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.getBookmarks();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
    else {
      logger.warn("no bookmarks can be retrieved. Working offline.");
      ret = "No Bookmarks Available";
    }
    return ret;
  }


  /**
   * Any path that leaves ret null, whether a remote failure, a deserialization failure or a null
   * from the client, ends with the one-entry placeholder categories.
   */
  public ICategories getInvestigationCategories() throws SQLException, SerializerException,
	   NoImplementationException{
    ICategories ret = null;
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.getInvestigationCategories();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
      catch (DeserializerException e) {
        logger.warn(e.getMessage());
      }

    else {
      logger.warn("Investigation categories cannot be retrieved: working offline");
      ret = getBlankICategoriesObject();
    }
    // This check also covers the catch branches above, which leave ret null.
    if(ret == null)
      ret = getBlankICategoriesObject();

    return ret;
  }


  /**
   * Offline mode, a failed call or a null result all produce the placeholder milestone list, so
   * callers always receive a non-null list.
   */
  public MileStonesList getMileStones() throws SQLException, 
	 SessionExpiredException, SerializerException, NoImplementationException{
    MileStonesList ret = null;
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.getMileStones();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
      catch (DeserializerException e) {
        logger.warn(e.getMessage());
      }
    else {
      logger.warn("Cannot retrieve Milestones when offline.");
      ret = getBlankMileStonesListObject();
    }
    if(ret == null)
      ret = getBlankMileStonesListObject();

    return ret;


  }

  
  /**
   * Always returns a non-null string. A remote failure leaves the initial empty string, and a null
   * from the client is replaced by an empty string.
   */
  public String getNote() throws SessionExpiredException, SQLException{
    String ret = "";
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.getNote();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
    else{
      logger.warn("Cannot retrieve Note when offline.");
      ret = new String("");
    }
    if(ret == null)
      ret = new String("");


    return ret;
  }


  /**
   * The final catch of Exception also captures the declared checked exceptions and any runtime
   * exception from the client call, so they are logged and turned into the placeholder rather than
   * reaching the caller. A null uri also produces the placeholder.
   */
  public URLReturn getURL(String uri,String webUri, String title) throws SessionExpiredException,
	  SQLException, IOException, ProxyException, SerializerException, NoImplementationException{
    URLReturn ret = null;
    if(uri != null) {
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.getURL(uri,webUri, title);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
          e.printStackTrace();
        }

        catch (DeserializerException e) {
          logger.warn(e.getMessage());
          e.printStackTrace();
        }
        catch (Exception e) {
          logger.warn(e.getMessage());
          e.printStackTrace();
        }
      else {
        logger.warn("Cannot retrive URLReturn when offline.");
        ret = getBlankURLReturnObject();
      }
    }
    if(ret == null)
      ret = getBlankURLReturnObject();

    return ret;
  }

  /**
   * A vid of 0 is treated as no page and is not forwarded. That case, offline mode and remote
   * failure all return 0.
   */
  public int goTo(int vid) throws SessionExpiredException, SQLException, IOException, ProxyException{
    int ret = -1;
    if(vid != 0){
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.goTo(vid);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("vID cannot be retrieved when offline.");
        ret = 0;
      }
    }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * Index 0 is skipped without contacting the server. Skipped, offline and failed calls return 0.
   */
  public int goToMileStone(int index) throws SQLException, SessionExpiredException, IOException{
    int ret = -1;
    if(index != 0)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.goToMileStone(index);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot access Milestone when offline");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;
    return ret;
  }

  /**
   * Forwards only when vID is non-zero and humanText is non-null; pageDuration is passed on
   * without checks. Every other outcome returns 0.
   */
  public int leavingPage(int vID, int pageDuration,String humanText)
       throws SQLException, IOException{
    int ret = -1;
    if(vID != 0) {
      if(humanText != null) {
        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.leavingPage(vID, pageDuration, humanText);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Cannot access server for leavingPage. Working offline.");
          ret = 0;
        }
      }
    }
    if(ret == -1)
      ret = 0;
    return ret;
  }

  /**
   * Offline mode and remote failure both return 0, so a 0 result does not confirm that the server
   * ended the session.
   */
  public int logout() throws IllegalStateException, SessionExpiredException{
    int ret = -1;
    if(noOP().equals(CONNECTION_STRING))
      try{
        ret = client.logout();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
    else{
      logger.warn("Cannot logout while offline.");
      ret = 0;
    }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * Requires a non-null name and a non-zero category. A NameExistsException from the client
   * propagates, while remote failures fold into 0.
   */
  public int newInvestigation(String name, int category) throws SQLException, NameExistsException, SessionExpiredException{
    int ret = -1;
    if(name != null) {
      if(category != 0) {
        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.newInvestigation(name, category);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Cannot create new investigation while offline.");
          ret = 0;
        }
      }
    }
    if(ret == -1)
      ret = 0;
    return ret;
  }




  /**
   * Synchronized, so concurrent callers, including the ping thread if it calls this method, run
   * the probe one at a time. Each guarded operation therefore makes this extra round trip before
   * its real call.
   */
  public synchronized String noOP(){
  	String connectionString = "";
  	// With the default CONNECTION_STRING, the empty string returned in offline mode or after a
  	// RemoteException fails every caller's comparison and selects its offline branch.
  	if(!workOffline){
  	    try{
	      connectionString = client.noOP();

  	    }
  	    catch(RemoteException e){
  	      logger.warn("Could not confirm proxy presence/absence (noOP): " + e.getMessage());
  	      e.printStackTrace();
  	    }
  	}
    return connectionString;
  }





  /**
   * All five strings must be non-null for the request to be forwarded; otherwise the placeholder
   * URLReturn is returned, as it is for offline mode and remote or deserialization failure.
   */
  public URLReturn postURL(String uri, String webUri, String title, String postBody, String contentType) throws SessionExpiredException,
  					  SQLException, IOException, ProxyException, SerializerException, NoImplementationException{
    URLReturn ret = null;
    if((uri != null) && (webUri != null) && (title != null) && (postBody != null) && (contentType != null)) {
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.postURL(uri, webUri, title, postBody, contentType);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
        catch (DeserializerException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot retrieve URLReturn while offline.");
        ret = getBlankURLReturnObject();
      }
    }
    if(ret == null)
      ret = getBlankURLReturnObject();
    return ret;
  }


  /**
   * Relays each received event unchanged to every registered listener, in registration order, on
   * the calling thread.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    for(Enumeration e = listeners.elements(); e.hasMoreElements();) {
      PropertyChangeListener l = (PropertyChangeListener)e.nextElement();
      l.propertyChange(evt);
    }

  }

  /**
   * Forwards only when vID is non-zero; the ranking is passed on as given. Skipped, offline and
   * failed calls return 0.
   */
  public int ratePage(int vID, int ranking) throws SQLException {
    int ret = -1;
    if(vID != 0) {
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.ratePage(vID, ranking);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot rate page while offline.");
        ret = 0;
      }
    }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * No arguments to check. The connection probe alone decides between forwarding and returning 0.
   */
  public int reload() throws SessionExpiredException,
      SQLException, IOException, ProxyException{
      int ret = -1;

        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.reload();
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Cannot reload page while offline.");
          ret = 0;
        }
      if(ret == -1)
        ret = 0;

      return ret;
  }

  /**
   * Because add never stores duplicates, one remove call fully unregisters a listener; removing an
   * unknown listener changes nothing.
   */
  public void removePropertyChangeListener(PropertyChangeListener l) {
    listeners.remove(l);

  }

  /**
   * The offline branch leaves ret null, so the later null check supplies the placeholder History.
   * InvestigationDeletedException and the other declared exceptions from the client propagate.
   */
  public History resumeInvestigation(int investigationID) throws SessionExpiredException,
  							 SQLException, SerializerException, NoImplementationException,
  							 InvestigationDeletedException{
    History ret = null;
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.resumeInvestigation(investigationID);
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
      catch (DeserializerException e) {
        logger.warn(e.getMessage());
      }
    else
      logger.warn("Cannot resume investigation while offline.");
    // Covers offline mode, both catch branches and a null server result.
    if(ret == null)
      ret = getBlankHistoryObject();
    return ret;
  }

  /**
   * A null string is not forwarded and yields 0, the same as offline mode and remote failure.
   */
  public int setBookmarks(String s) throws SQLException, SessionExpiredException{
    int ret = -1;
    if(s != null)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.setBookmarks(s);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot set user bookmarks when offline.");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * A null note is not forwarded. Skipped, offline and failed calls all return 0.
   */
  public int setMileStone(String note) throws SQLException, SessionExpiredException, IOException{
    int ret = -1;
    if(note != null)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.setMileStone(note);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot set Milestone when offline.");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;
    return ret;
  }

  /**
   * Remote failures and offline mode both fold into 0; a NOTimplementedException from the client
   * propagates.
   */
  public int setUserAttributes(String atts) throws NOTimplementedException{
    int ret = -1;
    if(atts != null)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.setUserAttributes(atts);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot set user attributes when offline.");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * Returns the placeholder LoginInfo for null arguments, offline mode, deserialization failure,
   * other remote failures and a null result.
   */
  public LoginInfo startUpInfo(String username, String password) throws
      UserDoesNotExistException, PasswordMismatchException, SQLException,
      IllegalStateException, SerializerException,
      NoImplementationException {
    LoginInfo ret = null;
    if ( (username != null) && (password != null)) {
      if (noOP().equals(CONNECTION_STRING)) {
        try {
          ret = client.startUpInfo(username, password);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());

          // Like addUser, this maps a RemoteException to a typed exception by the class name at
          // the start of its message, keeping the text from the first colon onward. A message with
          // neither prefix falls through to the placeholder.
          if (e.getMessage().startsWith("ca.cyrovio.bluejay.session.PasswordMismatchException")) {
          	throw(new PasswordMismatchException(e.getMessage().substring(e.getMessage().indexOf(':'))));
          }
          else if (e.getMessage().startsWith("ca.cyrovio.bluejay.session.UserDoesNotExistException")) {
          	throw(new UserDoesNotExistException(e.getMessage().substring(e.getMessage().indexOf(':'))));
          }
        }
        catch (DeserializerException e) {
          logger.warn(e.getMessage());
        }
      }
      else {
        logger.warn("Cannot retrieve startUpInfo when offline.");
        ret = getBlankLoginInfoObject();
      }
    }
    if (ret == null)
      ret = getBlankLoginInfoObject();

    return ret;
  }

/**
 * Acts on the thread stored by the most recent startPing; the constructor calls startPing, so the
 * field is set by the time this can be called.
 */
public void stopPing(){
	pingThread.stopPing();
}
public void startPing(){
	// The second argument is passed to PingThread as given. Each call builds and starts a new
	// thread and overwrites the stored reference.
	pingThread = new PingThread(this, 5);
    pingThread.start();
}

  /**
   * Offline mode and remote failure both return 0, the same value that appears after the client
   * returns -1.
   */
  public int suspendInvestigation() throws SessionExpiredException{
    int ret = -1;
    if(noOP().equals(CONNECTION_STRING))
      try {
        ret = client.suspendInvestigation();
      }
      catch (RemoteException e) {
        logger.warn(e.getMessage());
      }
    else {
      logger.warn("Cannot suspend investigation when offline.");
      ret = 0;
    }
    if(ret == -1)
      ret = 0;

    return ret;
  }

  /**
   * A null value is not forwarded. Otherwise the rule matches the other int operations: -1 and
   * offline become 0.
   */
  public int updateNote(String psv) throws SessionExpiredException, SQLException{
    int ret = -1;
    if(psv != null)
      if(noOP().equals(CONNECTION_STRING))
        try {
          ret = client.updateNote(psv);
        }
        catch (RemoteException e) {
          logger.warn(e.getMessage());
        }
      else {
        logger.warn("Cannot update Note when offline.");
        ret = 0;
      }
    if(ret == -1)
      ret = 0;
    return ret;
  }

    /**
     * Only the name is checked for null; description, groupvID and notes are forwarded as given.
     */
    public int addWaypoint(String name, String description, String groupvID, String notes) throws SQLException, SessionExpiredException, IOException{
      int ret = -1;
      if(name != null)
        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.addWaypoint(name,description,groupvID,notes);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Cannot set Waypoint when offline.");
          ret = 0;
        }
      if(ret == -1)
        ret = 0;
      return ret;
    }

    /**
     * A waypoint ID of 0 counts as absent and is not sent, giving 0 like the offline and failure
     * paths.
     */
    public int removeWaypoint(int waypointID) throws SQLException, SessionExpiredException, IOException{
      int ret = -1;
      if(waypointID != 0)
        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.removeWaypoint(waypointID);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Waypoint cannot be deleted while working offline");
          ret = 0;
        }
      if(ret == -1)
        ret = 0;
      return ret;
    }


    /**
     * Only the waypoint ID is checked; the new name is forwarded as given, null included.
     */
    public int changeWaypointName(int waypointID, String name) throws SQLException, SessionExpiredException, IOException{
      int ret = -1;
      if(waypointID != 0)
        if(noOP().equals(CONNECTION_STRING))
          try {
            ret = client.changeWaypointName(waypointID, name);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
        else {
          logger.warn("Waypoint cannot be deleted while working offline");
          ret = 0;
        }
      if(ret == -1)
        ret = 0;
      return ret;
    }



    /**
     * This method has no null fallback. A null vID, a remote failure or a deserialization failure
     * return null, while offline mode returns the placeholder with empty lists.
     */
    public WaypointsInfo loadWaypointsInfo(String vID) throws
        SQLException,
        IllegalStateException, SerializerException,
        NoImplementationException {
      WaypointsInfo ret = null;
      if (vID != null) {
        if (noOP().equals(CONNECTION_STRING)) {
          try {
            ret = client.loadWaypointsInfo(vID);
          }
          catch (RemoteException e) {
            logger.warn(e.getMessage());
          }
          catch (DeserializerException e) {
            logger.warn(e.getMessage());
          }
        }
        else {
          logger.warn("Cannot retrieve startUpInfo when offline.");
          ret = getBlankWaypointsInfoObject();
        }
      }
      return ret;
    }

    /**
     * ret starts at 0, not -1, so every path that does not forward returns 0 directly. vID is not
     * checked and is forwarded as given.
     */
    public int setPersonalization(String vID, Hashtable vIDMap, HashSet hash) throws SQLException,
    SessionExpiredException, IOException{
      int ret = 0;
      if(vIDMap != null && hash != null){
        if(noOP().equals(CONNECTION_STRING)){

          try{
            ret = client.setPersonalization(vID, vIDMap, hash);
          }
          catch(RemoteException e){
            logger.warn(e.getMessage());
          }

        }
        else{
          logger.warn("Cannot set personalization while offline.");
          ret = 0;
        }
      }
      return ret;


    }
  /**
   * Affects only later noOP calls; after the flag is set, every guarded operation takes its
   * offline path until it is set back to false.
   */
  public void workOffline(boolean onOffLine){
  	workOffline = onOffLine;
  }
}
