package ca.cyrovio.bluejay.session;

/**
 * public interface for the bluejay server
 */
public interface BluejayServerInterface
{
	/*
	 * %This method returns the users startup information
	 * %which includes their current state and the information required
	 * %to bring them back to the state the want to be in.
	 */
	public ca.cyrovio.bluejay.session.LoginInfo startUpInfo(
		java.lang.String usrName,
		java.lang.String encrypPassword)
		throws
			ca.cyrovio.bluejay.session.UserDoesNotExistException,
			ca.cyrovio.bluejay.session.PasswordMismatchException,
			java.sql.SQLException,
			java.lang.IllegalStateException,
			com.skaringa.javaxml.SerializerException,
			com.skaringa.javaxml.NoImplementationException;
	
	/* %This method adds a user to the Bluejay server database
	 */
	public int addUser(java.lang.String usrName, java.lang.String encrypedPassword)
		throws ca.cyrovio.bluejay.session.UserAlreadyExistsException, java.sql.SQLException;
	
	/* %This method will set a particular users definable properties
	 */
	public int setUserAttributes(java.lang.String attributes)
		throws ca.cyrovio.bluejay.session.NOTimplementedException;
	
	/* %This method logs the user out and destroys their session
	 */
	public int logout()
		throws java.lang.IllegalStateException, ca.cyrovio.bluejay.session.SessionExpiredException;
	
	/* %This method updates the database for a particular visit when the page is left
	 * %the time is passed as a string
	 */
	public int leavingPage(int visitID, int pageID, java.lang.String time)
		throws java.sql.SQLException, java.io.IOException;
	
	/* %This method will set the users rating for the page
	 */
	public int ratePage(int drID, int rateValue) throws java.sql.SQLException;
	
	/* %This method returns the investigation categories
	 */
	public ca.cyrovio.bluejay.session.ICategories getInvestigationCategories()
		throws java.sql.SQLException, com.skaringa.javaxml.SerializerException, com.skaringa.javaxml.NoImplementationException;
	
	/* %This method starts a new investigation in the given field
	 */
	public int newInvestigation(java.lang.String investigationName, int fieldID)
		throws java.sql.SQLException, ca.cyrovio.bluejay.session.NameExistsException, ca.cyrovio.bluejay.session.SessionExpiredException;
	
	/* %This method destroys an investigation.
	 */
	public int destroyInvestigation() throws ca.cyrovio.bluejay.session.SessionExpiredException, java.sql.SQLException;
	
	/* %This method returns a string with all of the bookmarks in it
	 */
	public java.lang.String getBookmarks() throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException;
	
	/* %This method stores the bookmarks into the database
	 * %The bookmarks are saved as an any string
	 */
	public int setBookmarks(java.lang.String bookmarks) throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException;
	
	/* %This method suspends an investigation temporarily
	 */
	public int suspendInvestigation() throws ca.cyrovio.bluejay.session.SessionExpiredException;
	
	/**
	 * @description Get URL
	 * @param urlS the specification of the URL
	 * @param headerNames specifies the header names
	 * @param headerValues specifies the header values
	 * @return URLReturn object describing the retrieved document
	 */
	public URLReturn getURL(String urlS, String headerNames, String headerValues) throws SessionExpiredException, java.sql.SQLException, java.io.IOException, ProxyException, com.skaringa.javaxml.SerializerException, com.skaringa.javaxml.NoImplementationException;
	
	/**
	 * @description Post to URL
	 *
	 * @return URLReturn
	 */
	public URLReturn postURL( 
			java.lang.String urlS, 
			java.lang.String headerNames, 
			java.lang.String headerValues, 
			java.lang.String keys, 
			java.lang.String values) 
			throws SessionExpiredException, 
			java.sql.SQLException, 
			java.io.IOException, 
			ProxyException, 
			com.skaringa.javaxml.SerializerException, 
			com.skaringa.javaxml.NoImplementationException;
	
	/**
	 * This method moves to a particular place in the history/path Map
	 * 
	 * @param pos the position in the path Map to move to
	 * @throws SessionExpiredException when the corresponding session expires during the process
	 * @throws SQLException when a DB error occurs
	 */
	public int goTo(int pos) throws SessionExpiredException, java.sql.SQLException, java.io.IOException, ProxyException;
	
	/**
	 * This method reloads the latest page in the specific History object
	 * 
   * @throws SessionExpiredException
   * @throws SQLException
   */
	public int reload() throws SessionExpiredException, java.sql.SQLException, java.io.IOException, ProxyException;
	
	/* %This method returns an object describing the current state of the user
	 * %so that they can begin working again
	 */
	public ca.cyrovio.bluejay.session.History resumeInvestigation(int inNum)
		throws ca.cyrovio.bluejay.session.SessionExpiredException, 
			   java.sql.SQLException, 
			   com.skaringa.javaxml.SerializerException, 
			   com.skaringa.javaxml.NoImplementationException,
			   ca.cyrovio.bluejay.session.InvestigationDeletedException;
	
	/* %This method changes the users email
	 */
	public int changeEmail(java.lang.String newEmail)
		throws ca.cyrovio.bluejay.session.SessionExpiredException, java.sql.SQLException, ca.cyrovio.bluejay.session.UserAlreadyExistsException;
	
	/* %This method changes the users password
	 */
	public int changePassword(java.lang.String oldPassword, java.lang.String newPassword)
		throws ca.cyrovio.bluejay.session.SessionExpiredException, java.sql.SQLException, ca.cyrovio.bluejay.session.PasswordMismatchException;
	
	/* %This method updates the users note
	 */
	public int updateNote(java.lang.String newNote) throws ca.cyrovio.bluejay.session.SessionExpiredException, java.sql.SQLException;
	
	/* %This method returns the users note
	 */
	public java.lang.String getNote() throws ca.cyrovio.bluejay.session.SessionExpiredException, java.sql.SQLException;
	
	/* %This method returns the list of milestones
	 * %the user has set for themselves
	 */
	public MileStonesList getMileStones()
		throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException, com.skaringa.javaxml.SerializerException, com.skaringa.javaxml.NoImplementationException;
	
	/* %This method adds a milestone for the user
	 */
	public int setMileStone(java.lang.String URL)
		throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException, java.io.IOException;
	
	/* %This method moves to a milestone
	 */
	public int goToMileStone(int milestoneID) throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException, java.io.IOException;
	
	/* %This method deletes a milestone for the user
	 */
	public int deleteMileStone(int milestoneID) throws java.sql.SQLException, ca.cyrovio.bluejay.session.SessionExpiredException, java.io.IOException;
	
	/* %No-op call
	 */
	public java.lang.String noOP();
	
}
