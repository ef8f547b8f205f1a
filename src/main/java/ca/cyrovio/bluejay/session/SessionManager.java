package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.NewClient;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.WaypointsTab;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;

import com.skaringa.javaxml.NoImplementationException;
import com.skaringa.javaxml.SerializerException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public class SessionManager implements PropertyChangeListener {

	public final static String CONNECTED_PROPERTY = "server_connection";
	public final static String LOGGED_IN_PROPERTY = "logged_in";
	public final static String NEW_LOGIN_STATUS = "newbie_just_logged_in";
	public final static String LOGGED_IN_STATUS = "oldie_just_logged_in";
	public final static String ANONYMOUS_STATUS = "guest_just_logged_in";
	
	private String loginStatus = ANONYMOUS_STATUS;	
	
	NewClient newSession = null;
	
	private static LoginInfo info = null;
	private Vector userInvestigationNames = null;
	private Vector userInvestigationIndices = null;
	private int userCurrentInvestigationID = 0;
	private static History sessionHistory = null;
	private static ICategories investigationCategories = null;
	private Vector iCategoryNames = null;
	private Vector iCategoryIDs = null;
	private URLReturn currentURLReturn = null;

	private Vector serverListeners;
	private Vector loginListeners;
	
	private String userName;
	private String currentURL;
	
	private BookmarksMenuManager bookmarksMenu;
	private WaypointsTab waypts;
	private PersonalizationController personalController;
	private BluejayURLLoader urlLoader;
	
	/**
	 * Logger for this class
	 */
    private static Logger logger = Logger.getLogger(SessionManager.class);

	public SessionManager() {
		investigationCategories = new ICategories();
		serverListeners = new Vector();
		loginListeners = new Vector();
	}
	
	/* 
	 * Initializes everything and returns the 'History' for the new investigation
	 */
	public History initialSessionManagerLogin(){
		logger.debug("JS: Session Manager request for initialSessionManagerLogin");

		try {		
		// first try to create a new session			
		newSession = createNewSession();
			
		// and then log the user in anonymously

			if (newSession != null) anonymousLogin();						
			sessionHistory = createNewInvestigation("New", 3);
			if (newSession != null) investigationCategories = newSession.getInvestigationCategories();

		} catch (NameExistsException e) {
			logger.warn(e.getMessage());				
			System.err.println("Caught a NameExistsE in initialSessionManagerLogin " + e.getMessage());
		} catch (Exception e) {
			logger.warn("Investigation categories not loaded: " + e.getMessage());
		}

		logger.debug("JS: initialSessionManagerLogin completed");
		return sessionHistory;
	}
	
	public void addPropertyChangeListener(String propName, 
	        						PropertyChangeListener listener) {
		if(propName.equals(CONNECTED_PROPERTY)) {
			if(!serverListeners.contains(listener))
				serverListeners.add(listener);
		}
		else if(propName.equals(LOGGED_IN_PROPERTY)) {
			if(!loginListeners.contains(listener))
				loginListeners.add(listener);
		}
		else {
			System.err.println("Bad property name in " +
					"sessionManager.addPropertyChangeListener");
		}
	}
	
	public void removePropertyChangeListener(String propName, 
	        								PropertyChangeListener listener) {
		if(propName.equals(CONNECTED_PROPERTY)) {
			serverListeners.remove(listener);
		}
		else if(propName.equals(LOGGED_IN_PROPERTY)) {
			loginListeners.remove(listener);
		}
		else {
			System.err.println("Bad property name in " +
					"sessionManager.removePropertyChangeListener");
		}		
	}
	
	public void propertyChange(PropertyChangeEvent evt) {		
		//Pass the propertyChangeEvent from the NewClient on to the
		//listeners
		if(evt.getPropertyName().equals(CONNECTED_PROPERTY)) {
			Enumeration e = serverListeners.elements();
			while(e.hasMoreElements()) {
				PropertyChangeListener pcl = 
					(PropertyChangeListener)e.nextElement();
				pcl.propertyChange(evt);
			}
		}
		else if(evt.getPropertyName().equals(LOGGED_IN_PROPERTY)) {
			Enumeration e = loginListeners.elements();
			while(e.hasMoreElements()) {
				PropertyChangeListener pcl = 
					(PropertyChangeListener)e.nextElement();
				pcl.propertyChange(evt);
			}
		}
		else if(evt.getPropertyName() == "Add/remove waypoint") {
			String oldInfo[] = (String[])evt.getOldValue();
			String newInfo[] = (String[])evt.getNewValue();			
			
			if(oldInfo == null) {//Add to database
				int wid = addWaypoint(newInfo[0], newInfo[1]);
				waypts.setWID(newInfo[0], wid);
			}
			else if(newInfo == null) {//Remove from database
				removeWaypoint(Integer.parseInt(oldInfo[0]));			
			}
			else {
				//Change old name to new name
				changeWaypointName(Integer.parseInt(oldInfo[0]), newInfo[0]);
			}
		}
		else {
			System.err.println("Bad property name in sessionManager.propertyChange");
		}
	}
	
	public void requestNewSession() {		
		logger.debug("JS: Session Manager request for requestNewSession!!!");
		NewClient result = null;		
		try {
			if (newSession != null) newSession.stopPing();
			newSession = new NewClient();
			newSession.addPropertyChangeListener(this);
			tryServerConnection();

		} catch (ServiceException e) {
			logger.warn("Internet connection was not available" + e.getMessage());			
			System.err.println("Internet connection was not available" + e.getMessage());
			newSession = null;
		} catch (Exception e) {
			logger.warn("General exception occured in requestNewSession " + e.getMessage());	
			System.err.println("General exception occured in requestNewSession " + e.getMessage());
		}
		
	}
	
	private NewClient createNewSession() {
			
		logger.debug("JS: Session Manager request for createNewSession");
		NewClient result = null;		
		try {
			// the client before (logged out) pings no more
			if (newSession != null) newSession.stopPing();
			newSession = new NewClient();
			newSession.addPropertyChangeListener(this);
			
		} catch (ServiceException e) {
			logger.warn("Internet connection was not available" + e.getMessage());			
			System.err.println("Internet connection was not available" + e.getMessage());
			newSession = null;
		} catch (Exception e) {
			logger.warn("General exception occured in createNewSession " + e.getMessage());	
			System.err.println("General exception occured in createNewSession " + e.getMessage());
		}
		
		return newSession;
	}
	
	private String tryServerConnection() {

		String result = new String();
		
		try {
			result = newSession.noOP();
			logger.debug("Return from server is: " + result);
		} catch (Exception e) {
			logger.warn("General exception occured in isConnected " + e.getMessage());	
			System.err.println("General exception occured in isConnected " + e.getMessage());
		}
		
		return result;
	}
	
	
	/* Checks to see if the server can be reached.
	 */
	public boolean isConnected(){
		
		boolean status = false;

		logger.debug("JS: Someone wants to know if we are connected");
		
		if (tryServerConnection().equals(NewClient.CONNECTION_STRING)) {
			status = true;
		}
		
		return status;
	}
	
	 /**
	  * Returns the names for all of the user's investigations.
	  *
	  * @return the names for all of the user's investigations.
	  */
	public Vector getUserInvestigations(){

		logger.debug("JS: Request for getUserInvestigations");	
		Vector result = null;

		if ((userInvestigationNames != null && userInvestigationNames.size() > 0)) {
			 result = userInvestigationNames; 
		}
		
		return result;
	}
	
	/* 	
	 * Resumes the current investigation and returns its history.
	 */
	public History getCurrentSessionHistory(){

		logger.debug("JS: Request for getCurrentSessionHistory");
		try {
			sessionHistory = newSession.resumeInvestigation(info.getCurrInvesID());
			Vector names = sessionHistory.getInternetURLs();
			logger.debug("\n\nLoading URL History: " + names.toString());
		}
		catch (SessionExpiredException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
        catch (SQLException e)
        {
			logger.warn(e.getMessage());				
			System.err.println(e.getMessage());
        }

        catch (Exception e) {  
			logger.warn(e.getMessage());				           
			System.err.println("Caught in load current investigation " +e );
			e.printStackTrace();
		}

		return sessionHistory;
		
	}
	
	/**
	 * Returns the names of all the investigation categories for
	 * the user to select if he is creating a new investigation.
	 *
	 * @return the names of all the investigation categories 
	 */
	public  Vector getICategoryNames(){
		
		logger.debug("JS: Request for getICategoryNames");
		
		iCategoryNames = investigationCategories.getNames();		

		if (iCategoryNames.size() <= 0) {
			return null;
		}	
		return iCategoryNames;
	}
	
	/* Returns the IDs of all the investigation categories to 
	 * associate with for a users new investigations
	 *
	 * @return the IDs of all the investigation categories 
	 */
	public  Vector getICategoryIDs(){
		
		logger.debug("JS: Request for getICategoryIDs");
		
		iCategoryIDs = investigationCategories.getIDs();

		if (iCategoryIDs.size() <= 0) {
			return null;
		}	
		return iCategoryIDs;
	}
	
	 /**
	  * Creates a new investigation for the current user.
	  *
	  * @param name the name that the user wants to give the investigation
	  * @param i_category_id the category of the investigation
	  *
	  * @exception NameExistsException if the user is not allowed to make another investigation with the same name.
	  * @see ca.cyrovio.bluejay.client.NewClient#newInvestigation
	  */
	public History createNewInvestigation(String name, int i_category_id) throws NameExistsException {		
		int results = -1;

		try {
			results = newSession.newInvestigation(name, i_category_id);
			sessionHistory = newSession.resumeInvestigation(results);
			info.addInvestigation(name, results);
	 	} catch (SessionExpiredException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
		catch (NameExistsException e) {
			throw e;
		}
		catch (Exception e) {			
			logger.warn("Crazy EXCeption here" + e.getMessage());
			System.err.println("Crazy EXCeption here" + e.getMessage());
			e.printStackTrace();
		}

		return sessionHistory;
	}
	
	 /**
	  * Called when a page is requested.
	  *
	  * @param pageURL the URL of the viewed page.
	  * @return the given URL unchanged.  
	  */
	public URL sessionRequestURL(URL pageURL) {
		// the visit is recorded on the server; its ID is the one sessionRequestVisitID gives
		currentURLReturn = null;
		try {
			if (newSession != null && info != null)
				currentURLReturn = newSession.getURL(pageURL.toString(), "", "");
		} catch (Exception e) {
			logger.warn("Visit not recorded: " + e.getMessage());
		}
	    return pageURL;
	
	}

	 /**
	  * Returns the current visit ID.
	  * @return current visit ID, or -1 if there is none
	  */
	public int sessionRequestVisitID() {
		int result = -1;
		
		if (currentURLReturn != null)
			result = this.currentURLReturn.getVID();
		
		return result;
	}
	
	 /**
	  * This is to revisit a page once the user has left it.
	  *
	  * @param pageId the URL ID of the page the user want to revisit.
	  * @return the VID to be assigned to the revisit page.
	  */
	public int sessionRevisitURL(Integer pageId){		
		int result = 0;
        
		try
        {
            result = newSession.goTo(pageId);
        }
        catch (SessionExpiredException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
		catch (Exception e) {
			logger.warn(e.getMessage());	
			System.err.println(e.getMessage());
		} 
		
		return result;        
	}
	
	public void leavingPage(Integer pageId) {
		int time_spent = sessionHistory.getTimeSpent();
		StateCollection states = urlLoader.getCurrentCollection();
		String appearance = states.getCacheAppearance();
		int rating = states.getRating();
		
        try
        {
			newSession.leavingPage(pageId, time_spent, appearance);
			newSession.ratePage(pageId, rating);
        }
        catch(SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("Session Manager: SQLException in leavingPage");
			e.printStackTrace();
        }
        catch(IOException e) {
			logger.warn(e.getMessage());				
			System.err.println("Session Manager: IOException in leavingPage");
			e.printStackTrace();
		}
	}
	
	/** Saves the user's bookmarks to the server.
	*/
	public void saveUserInfo() {
		try {
			newSession.setBookmarks(bookmarksMenu.getStringBookmarksXMLFormat());	
			logger.debug("Bookmarks that were saved: " + 
					newSession.getBookmarks());
		} catch (SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("SQL Exception in Session Manager:saveUserInfo.");
			e.printStackTrace();
		} catch (SessionExpiredException e) {
			logger.warn(e.getMessage());			
			System.err.println("Session Expired Exception in Session Manager:saveUserInfo.");
			e.printStackTrace();
		}
	}

	  /**
	  * Logout for the user. This can occur if the user wants to log out of just the 
	  * user session, but not close BJ...save user information would have to be done first.
	  * 
	  */
	public void logout(){
		logout(true);
	}

	/**
	 * Logs out on the server; a guest login follows if guestNext (going offline, it follows when
	 * going online again).
	 */
	private void logout(boolean guestNext){
		try {
			newSession.logout();
			if (guestNext)
				propertyChange(new PropertyChangeEvent(this, LOGGED_IN_PROPERTY,
					loginStatus, ANONYMOUS_STATUS));
			loginStatus = ANONYMOUS_STATUS;
		} catch (IllegalStateException e) {				
			logger.warn(e.getMessage());			
			System.err.println("IllegalStateException in SessionManager:logout");
			e.printStackTrace();
		} catch (SessionExpiredException e) {			
			logger.warn(e.getMessage());				
			System.err.println("Session Expired Exception in Session Manager:logout.");
			e.printStackTrace();
	}
	}
	
	private static String createAnonymousUser(){
		String str1 = new String("");
		Integer i1;
		Integer i2;
		Integer i3;
		Integer i4;
		Integer i5;
		Integer i6;
		Integer i7;
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeZone(TimeZone.getTimeZone("MST"));
        i1 = new Integer(gc.get(Calendar.YEAR));
        i2 = new Integer(gc.get(Calendar.MONTH)+1);
        i3 = new Integer(gc.get(Calendar.DAY_OF_MONTH));
        i4 = new Integer(gc.get(Calendar.HOUR_OF_DAY));
        i5 = new Integer(gc.get(Calendar.MINUTE));
        i6 = new Integer(gc.get(Calendar.SECOND));
        i7 = new Integer(gc.get(Calendar.MILLISECOND));
        str1 = i1.toString()+
        		pad2(i2)+
        		pad2(i3)+
        		pad2(i4)+
        		pad2(i5)+
        		pad2(i6); 

		return str1;
	}

	private static String pad2(Integer i) {
		return (i.intValue() < 10 ? "0" : "") + i.toString();
	}
	
	private void anonymousLogin(){
		logger.debug("JS: Request for anonymous login");
		
		String username = createAnonymousUser();
		/* Set the user's name - for now just
		   make up the user name */
		this.userName = new String(username);
		String password = "anonymous";
		try 
		{
			if (this.isConnected())
			{
	//			 create a username and password for the user
				newSession.addUser(username, password);
				info = newSession.startUpInfo(username, password);
				loginStatus = ANONYMOUS_STATUS;
			}
		} 
 		/*
		 * UserAlreadyExistsException is caught when we try to add a user for
		 * the anonymous session with the same name. Since the names are
		 * generated from dates down to the seconds, this is rarely going to
		 * happen.
		 */
       catch (NoImplementationException e)
        {
			logger.warn(e.getMessage());			
			System.err.println(e.getMessage());
        }
        catch (SerializerException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());
        }
        catch (UserAlreadyExistsException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());
        }
        catch (SQLException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());
        }
        catch (UserDoesNotExistException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());
        }
        catch (PasswordMismatchException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());			
        }
	}	

 	/**
	 * <code>createNewUserAccount</code> is called to create a new user
	 * in the database with a specific username and password, so that user can
	 * then use the BlueJay software.
	 *
	 * @param username is the user's username
	 * @param password is the user's password
	 *
     * @exception UserAlreadyExistsException if a user with the same name already exists
	 * @exception UserDoesNotExistException if the user with that username does not exist
	 * @exception PasswordMismatchException if the user attempts to log in with the wrong password
	 *
	 */
	public void createNewUserAccount(String username, String password)throws UserAlreadyExistsException, UserDoesNotExistException, UserDoesNotExistException, PasswordMismatchException{
		
		logger.debug("JS: Request for createNewUserAccount");
		try 
		{
			newSession.addUser(username, password);			
			propertyChange(new PropertyChangeEvent(this, LOGGED_IN_PROPERTY, 
					loginStatus, NEW_LOGIN_STATUS));
			loginStatus = NEW_LOGIN_STATUS;
			info = newSession.startUpInfo(username, password);

			/* Set the user's name in the session manager */
			this.userName = new String(username);

			userInvestigationNames = new Vector();
			userInvestigationIndices = new Vector();
					
		} 
        catch (NoImplementationException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
        catch (SerializerException e)
        {
			logger.warn(e.getMessage());				
			System.err.println(e.getMessage());
        }
        catch (SQLException e)
        {
			logger.warn(e.getMessage());				
           System.err.println(e.getMessage());
        }
	}
	
	
   /**
	 * <code>changeEmail</code> is called to change the user's email, which is also the username
	 *
	 * @param new_address the new address
	 * @return the result from the server (0 if successful), or -1 if an error occurred
	 */
	public int changeEmail(String new_address){
		
		int result = -1;
		
        try
        {
            result = newSession.changeEmail(new_address);
            //set the username to be the new address
            if (result == 0)
            	this.userName = new String(new_address);
        }
        catch (SessionExpiredException e)
        {
			logger.warn(e.getMessage());			
            System.err.println("SessionManager: SessionExpiredException in changeEmail.");
            e.printStackTrace();
        }
        catch (SQLException e)
        {
			logger.warn(e.getMessage());			
            System.err.println("SessionManager: SQLException in changeEmail.");
            e.printStackTrace();
        }
		
		catch (Exception e) {
			logger.warn(e.getMessage());	
		    System.err.println("SessionManager: General exception in changeEmail.");
		    e.printStackTrace();
		} 
		return result;
	}

	 /**
	 * <code>changePassword</code> is called to change a user's password.
	 *
	 * @param old_password the user's original password
	 * @param new_password the new password
	 *
	 * @exception PasswordMismatchException if the old password is incorrect
	 *
	 * @return the result from the server, or -1 if an error occurred
	 */
	public int changePassword(String old_password, String new_password)throws PasswordMismatchException{
		
		int result = -1;
		
        try
        {
            result = newSession.changePassword(old_password, new_password);
        }
        catch (SessionExpiredException e)
        {
			logger.warn(e.getMessage());			
            System.err.println("SessionManager: SessionExpiredException in changeEmail.");
            e.printStackTrace();
        }
        catch (SQLException e)
        {
			logger.warn(e.getMessage());			
            System.err.println("SessionManager: SQLException in changeEmail.");
            e.printStackTrace();
        }

		return result;
	}
	

	public void loginExistingUser(String username, String password)throws UserDoesNotExistException, PasswordMismatchException{
		try
		{	
			info = newSession.startUpInfo(username, password);
			userName = new String(username);
			userInvestigationNames = info.getInvesNames();
			userInvestigationIndices = info.getInvesIndices();
			propertyChange(new PropertyChangeEvent(this, LOGGED_IN_PROPERTY, 
					loginStatus, LOGGED_IN_STATUS));
			loginStatus = LOGGED_IN_STATUS;
	        
		} 
        catch (SQLException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
        catch (NoImplementationException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
        catch (SerializerException e)
        {
			logger.warn(e.getMessage());			
           System.err.println(e.getMessage());
        }
	}

	public String getUserName() {
		return new String(this.userName);
	}

	/**
	 * Save a reference to the bookmarksMenu, since the SessionManager needs
	 * to update its contents. 
	 */
	public void setBookmarksMenuManager(BookmarksMenuManager bookmarksMenu) {
		this.bookmarksMenu = bookmarksMenu;
	}

	/**
	 * Load the bookmarks menu from the server.
	 */
	public void loadBookmarks() {

		//Get the last user's bookmarks from the database.
		String bookmarks = null;
		try {
			bookmarks = newSession.getBookmarks();
		} catch (SQLException e) {
			logger.warn(e.getMessage());
			e.printStackTrace();
		} catch (SessionExpiredException e) {
			logger.warn(e.getMessage());
			e.printStackTrace();
		}

		//The first time a user logs in, the bookmarks variable will be null.
		//This must be interpreted as an empty bookmarks menu, not use the
		//bookmarks of the last user.
		if(bookmarks == null) {
			bookmarks = BookmarksMenuManager.NEW_BOOKMARKS;
		}
		//Load the bookmarks, from XML format, into the bookmarksMenu.
		bookmarksMenu.setLoggedIn(true);		
		bookmarksMenu.loadBookmarks(bookmarks);
	}

	public void loadNewBookmarks() {
		//Load the empty, new bookmarks into the bookmarksMenu.
		bookmarksMenu.setLoggedIn(true);
		bookmarksMenu.loadBookmarks(BookmarksMenuManager.NEW_BOOKMARKS);
	}

	public void setWaypointsWidget(WaypointsTab w) {
		waypts = w;
		waypts.addPropertyChangeListener(this);
	}

	public int changeWaypointName(int wid, String name) {
		int result = 0;
		try{
			result = newSession.changeWaypointName(wid, name);
		} catch(SessionExpiredException e) {
			logger.warn(e.getMessage());
			System.err.println("SessionManager.addWaypoint:" +
			"ca.cyrovio.bluejay.session.SessionExpiredException");
			e.printStackTrace();
		} catch (SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.addWaypoint:" +
			"java.sql.SQLException");
			e.printStackTrace();
		} catch (IOException e) {
			logger.warn(e.getMessage());				
			System.err.println("SessionManager.addWaypoint:" +
			"java.io.IOException");
			e.printStackTrace();
		} catch (Exception e) {
			logger.warn(e.getMessage());		
			System.err.println("SessionManager.addWaypoint: Unknown Exception");
			e.printStackTrace();
		}
		return result;
	}

	/* Tell the database a new waypoint has been added */
	public int addWaypoint(String waypointName, String elementid) {
		int databaseid = 0;
		String geneName = null;
		try {
			databaseid = newSession.addWaypoint(elementid, waypointName, 
					currentURL, geneName);
		} catch(SessionExpiredException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.addWaypoint:" +
			"ca.cyrovio.bluejay.session.SessionExpiredException");
			e.printStackTrace();
		} catch (SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.addWaypoint:" +
			"java.sql.SQLException");
			e.printStackTrace();
		} catch (IOException e) {
			logger.warn(e.getMessage());				
			System.err.println("SessionManager.addWaypoint:" +
			"java.io.IOException");
			e.printStackTrace();
		} catch (Exception e) {
			logger.warn(e.getMessage());		
			System.err.println("SessionManager.addWaypoint: Unknown Exception");
			e.printStackTrace();
		}
		return databaseid;
	}

	/* Tell the database a waypoint has been removed */
	public int removeWaypoint(int wid) {
		int result = 0;
		try {
			result = newSession.removeWaypoint(wid);
		} catch (SessionExpiredException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.addWaypoint:" +
			"ca.cyrovio.bluejay.session.SessionExpiredException");
			e.printStackTrace();
		} catch (SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.addWaypoint:" +
			"java.sql.SQLException");
			e.printStackTrace();
		} catch (IOException e) {
			logger.warn(e.getMessage());				
			System.err.println("SessionManager.addWaypoint:" +
			"java.io.IOException");
			e.printStackTrace();
		} catch (Exception e) {
			logger.warn(e.getMessage());		
			System.err.println("SessionManager.addWaypoint: Unknown Exception");
			e.printStackTrace();
		}
		return result;
	}

	public void loadGenomeInformation(String url) {
		logger.debug("Loading Genome Information");
		currentURL = url;
		waypts.resetWaypoints();
		
		WaypointsInfo info = null;
		try {
			info = newSession.loadWaypointsInfo(currentURL);
			waypts.loadElementIds(info.getWaypointElementIDs());
			waypts.loadNames(info.getWaypointNames());
			waypts.loadIDs(info.getWaypointIDs());
		} catch (NoImplementationException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.loadGenomeInformation:" +
			" NoImplementationException");
			e.printStackTrace();
		} catch (SerializerException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.loadGenomeInformation:" +
			" SerializerException");
			e.printStackTrace();
		} catch (SQLException e) {
			logger.warn(e.getMessage());			
			System.err.println("SessionManager.loadGenomeInformation:" +
			" SQLException");
			e.printStackTrace();			
		}
	}

	public void workOffline(boolean on) {
		if(on) {//Work offline
			Boolean logged_in = Boolean.FALSE;
			
			//If connected
			if(this.isConnected()) {
				//Save urls/bookmarks, logout
				urlLoader.leavingPage();
				this.saveUserInfo();				
				this.logout(false);
				logged_in = Boolean.TRUE;
			}
			//Update propertyChangeListeners
			newSession.propertyChange(
			        new PropertyChangeEvent(this, CONNECTED_PROPERTY, 
			                isConnected(), Boolean.FALSE));			
			
			//Cancel server connection check timer
			newSession.stopPing();
		}
		else {
			newSession.startPing();
			newSession.propertyChange(
			        new PropertyChangeEvent(this, CONNECTED_PROPERTY, 
			                isConnected(), Boolean.TRUE));						
		}
		newSession.workOffline(on);
		if (!on) {
			// the guest login put off while offline
			propertyChange(new PropertyChangeEvent(this, LOGGED_IN_PROPERTY,
					loginStatus, ANONYMOUS_STATUS));
		}
	}

	/**
	 * The loader of the pages, whose current page leavingPage reports.
	 */
	public void setURLLoader(BluejayURLLoader loader) {
		this.urlLoader = loader;
	}

	public void setPersonalizationController(PersonalizationController pc){
		this.personalController= pc;
	}
}
