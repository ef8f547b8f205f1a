package ca.cyrovio.bluejay.session;

import com.skaringa.javaxml.DeserializerException;
import com.skaringa.javaxml.NoImplementationException;
import com.skaringa.javaxml.SerializerException;
import com.skaringa.javaxml.impl.sax.ObjectTransformerSAXImpl;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

public class BluejayServer {
    private ConnectionPool cPool = new ConnectionPool();
    private CacheMgmt cache = new CacheMgmt();
    private Random rand = new Random();
    // rows of the user: a visit, a milestone (by its investigation), a waypoint and an investigation
    private static final String VISIT_OWNER = "SELECT vID FROM VISITS WHERE vID=? AND uID=?";
    private static final String MILESTONE_OWNER = "SELECT MILESTONES.mID FROM MILESTONES, INVESTIGATION"+
    " WHERE MILESTONES.mID=? AND MILESTONES.iID=INVESTIGATION.iID AND INVESTIGATION.uID=?";
    private static final String WAYPOINT_OWNER = "SELECT wID FROM WAYPOINTS WHERE wID=? AND uID=?";
    private static final String INVESTIGATION_OWNER = "SELECT iID FROM INVESTIGATION WHERE iID=? AND uID=?";
    // a password is stored as Base64 of a random salt and the PBKDF2 key of the password with it (44 characters)
    private static final String PASSWORD_HASH = "PBKDF2WithHmacSHA256";
    private static final int PASSWORD_ITERATIONS = 600000;
    private static final int SALT_BYTES = 16;
    private static final SecureRandom saltSource = new SecureRandom();
    private String urlRoot; // gets the URL of the root
    // of the tree that stores
    // all the caches.
    
    public BluejayServer() {
	// fill the values
	try {
	    ResourceBundle toMark =
		ResourceBundle
		.getBundle("ca.cyrovio.bluejay.session.data.serverProperties");
	    urlRoot = toMark.getString("urlRoot");
	    if (urlRoot.charAt(urlRoot.length()-1) != '/')
		urlRoot += '/';
	}
	catch (MissingResourceException mre) {
	    System.out.println("bluejayServer0 "+ mre.getMessage());
	}
    }
    
    /* start/resume system */
    public String startUpInfo(String eMail, String password) throws UserDoesNotExistException,
    PasswordMismatchException, SQLException, java.lang.IllegalStateException, SerializerException, NoImplementationException {
    	
    	LoginInfo info = new LoginInfo();
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        Connection con = cPool.getConnection();
    	
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {
    		// if the session exists
    		if (!session.isNew()) {
                // invalidate session
                myInvalidate(session);
                
                cPool.releaseConnection(con);
                return startUpInfo(eMail,password);
            }
    		
    		// grab the DB statement
    		stmt = con.createStatement();
    		
    		// check to see if the eMail is valid
    		PreparedStatement findUser = con.prepareStatement("SELECT uID, password FROM USER WHERE eMail=?");
    		findUser.setString(1, eMail);
    		rs = findUser.executeQuery();
    		
    		// if not, FALSE
    		if (!(rs.next())) {
    			myInvalidate(session);
    			
    			cPool.releaseConnection(con);
                throw new UserDoesNotExistException("user doesn't exist");
    		}
    		
    		// xtract the user ID
    		int userID = rs.getInt("uID");
    		
    		// check to see if the passwords match.
    		if (!checkPassword(password, rs.getString("password"))) {
    			myInvalidate(session);
    			cPool.releaseConnection(con);
                throw new PasswordMismatchException("password don't match");
    		}
    		
    		// gather all the investigation names!
    		
    		// grab all the non deleted investigations for this uid
    		rs = stmt.executeQuery("SELECT name, iID FROM INVESTIGATION WHERE uID="+userID+" AND stillAlive='y'");
    		
    		Vector names = new Vector();
    		Vector ids = new Vector();
    		
    		while (rs.next()) {
    			names.addElement(rs.getString("name"));
    			ids.addElement(new Integer(rs.getInt("iID")));
    		}
    		
    		ids.trimToSize();
    		names.trimToSize();
    		
    		info.setInvesNames(names);
    		info.setInvesIndices(ids);
    		
    		// get the current investigation's ID
    		rs = stmt.executeQuery("SELECT last_invID FROM USER WHERE uID="+userID+"");
    		rs.next();
    		int invID = rs.getInt("last_invID");
    		
    		info.setCurrInvesID(new Integer(invID));
    		
    		
    		// if you got this far the email and password are correct...
    		
    		// let's extend the session to 2 hours.
	        // -- 7200 seconds --
	        session.setMaxInactiveInterval(7200);
	        
	        // register the users unique id and the current investigation id
	        // as session parameters
	        session.setAttribute("uID", new Integer(userID));
	        session.setAttribute("iID", new Integer(invID));
    	} catch (SQLException e) {
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	cPool.releaseConnection(con);
    	return stringRep(info);
    }
    
    /* add user */
    public int addUser(String eMail, String password) throws UserAlreadyExistsException,
    SQLException {
    	// call the MySQL DBMS
        Statement stmt = null;
        Connection con = null;
        ResultSet rs = null;
        int maxI = 5;
        int maxS = 20;
        
        // set up allowed MAX investigations and space used for this user
	    try {
	        ResourceBundle toMark = ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.defaultUserProps");
	        maxI = Integer.parseInt(toMark.getString("maxI")); // maximum investigations
	        maxS = Integer.parseInt(toMark.getString("maxS")); // maximum space allowed.
	    }
	    catch (NumberFormatException nfe) {
	        System.out.println("addUser1"+nfe.getMessage());
	    }
	
        catch (MissingResourceException mre) {
            System.out.println("addUser1"+mre.getMessage());
        }
    	
    	// get a connection to the DB
    	con = cPool.getConnection();
    	
    	try {
    		stmt = con.createStatement();
    		
    		// execute a query on the USER table in the database
    		PreparedStatement findUser = con.prepareStatement("SELECT uID FROM USER WHERE eMail=?");
    		findUser.setString(1, eMail);
    		rs = findUser.executeQuery();
    		
    		// if the email already exists... the new email isn't valid
    		if (rs.next()) {
                cPool.releaseConnection(con);
                throw new UserAlreadyExistsException("email exists");
    		}
    		
    		// get the current date --> formated as YYYY-MM-DD
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			String today = ("'"+date.toString()+"'");
    		
    		// fill in the values in the query --> you MUST make sure everything is in the correct order!!!
    		String query = "INSERT INTO USER VALUES(NULL,?,"+today+","+today+","+maxI+","+maxS+","+0+",?,"+0+")";
    		
    		// query the database to add the user and get the unique user id that was assigned
    		PreparedStatement insertUser = con.prepareStatement(query);
    		insertUser.setString(1, eMail);
    		insertUser.setString(2, hashPassword(password, null));
    		insertUser.executeUpdate();
            rs = findUser.executeQuery();
    		
    		rs.next();
    		
    		// extract the uID assigned for this user
    		int uID = rs.getInt("uID");
    		
    		// now to add a new bookmarks record...
    		query = "INSERT INTO BOOKMARKS VALUES("+uID+",NULL,NULL)";
    		
    		stmt.executeUpdate(query);
            
    	} catch (SQLException e) {
            cPool.releaseConnection(con);
    	    throw new SQLException(e.getMessage());
    	}
    	
    	cPool.releaseConnection(con);
    	return 0;
    }
    
    /* set user attributes - NOT IMPLEMENTED */
    public int setUserAttributes(String attributeName) throws NOTimplementedException {
    	return -1;
    }
    
    /* logout/end system */
    public int logout() throws java.lang.IllegalStateException, 
    SessionExpiredException {
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	
    	// if there is no session to invalidate...
    	if (session.isNew()) {
    		throw new SessionExpiredException("session already expired");
    	}
    	// otherwise, invalidate it!
    	else  myInvalidate(session);

    	
    	return 0;
    }
    
    /* user leaves page */
    public int leavingPage(int visitID, int timeSpent, String appearance) throws SQLException, java.io.IOException {
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new java.lang.IllegalStateException("session expired");
    	int uID = ((Integer)session.getAttribute("uID")).intValue();
    	// some necassary variables
    	Connection con = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	
        try { 
        	// extract your conection!
        	con = cPool.getConnection();
	        stmt = con.createStatement();
	        if (!owns(con, VISIT_OWNER, visitID, uID)) throw new SQLException("no such visit");
	        
	        // add the time spent in to the db.
	        String query = "UPDATE VISITS SET tSpent="+timeSpent+" WHERE vID="+visitID;
	        stmt.executeUpdate(query);
	        
	        // get the corresponding cacheID for this vID
	        query = "SELECT cacheID FROM VISITS WHERE vID="+visitID;
	        rs = stmt.executeQuery(query);
	        
	        // extract the corresponding cacheID (for the update)
	        rs.next();
	        int cacheID = rs.getInt("cacheID");
	        
	        // get the total time from Cache
	        query = "SELECT totalTime FROM CACHE WHERE cacheID="+cacheID;
	        rs = stmt.executeQuery(query);
	        rs.next();
	        int newTime = rs.getInt("totalTime")+timeSpent;
	        
	        // time to update database...
	        query = "UPDATE CACHE SET totalTime="+newTime+" WHERE cacheID="+cacheID;
	        stmt.executeUpdate(query);
	        
	        // finally--> update the appearence (xml tree)
	        if (appearance != null) {
	        	if (!appearance.equals("")) {
	        		// get this caches path
	        		query = "SELECT cachePath FROM CACHE WHERE cacheID="+cacheID;
	        		rs = stmt.executeQuery(query);
	        		rs.next();
	        		String path = rs.getString("cachePath");
	        		cache.updateAppearance(path, appearance);
	        	}
	        }
	        
        } catch (SQLException e) {
            cPool.releaseConnection(con);
        	throw new SQLException(e.getMessage()); // SQL error
        }
        
        
    	
    	cPool.releaseConnection(con);
    	return 0;
    }
    
    /* user rates page */
    public int ratePage(int visitID, int val) throws SQLException {
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new java.lang.IllegalStateException("session expired");
        // get a connection to MySQL
        Connection con = null;
        
        // fill out the rating value for this visit ID into mysql
        try {
            con = cPool.getConnection();
            if (!owns(con, VISIT_OWNER, visitID, ((Integer)session.getAttribute("uID")).intValue())) throw new SQLException("no such visit");
            Statement stmt = con.createStatement();
            stmt.executeUpdate("UPDATE VISITS SET rating="+val+" WHERE vID="+visitID);
        }
        // if anything went wrong throw exception
        catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    /* get categories list + indices */
    public String getInvestigationCategories() throws SQLException, SerializerException, NoImplementationException {
        // the strings vector
        Vector categoriesVector = new Vector();
        // the ids vector
        Vector IDsVector = new Vector();
        // categories output data structure
        ICategories categories = new ICategories();
        // the statement and resultset of MySQL
        Statement stmt = null;
        ResultSet rs = null;
        // the mysql query and the mysql connection
        String query;
        Connection con = cPool.getConnection();
        
        
        try {
            // initialize the statement
            stmt = con.createStatement();
            
            // form the query and send it to the db
            query = "SELECT catName, catID FROM ICATEGORIES WHERE stillValid='y'";
            rs = stmt.executeQuery(query);
            
            // only loop through those categories that are still valid
            while (rs.next()) {
                // add the values to the appropriate Vector
                categoriesVector.addElement(rs.getString("catName"));
                IDsVector.addElement(new Integer(rs.getInt("catID")));
            }
            
            // trim the vectors
            categoriesVector.trimToSize();
            IDsVector.trimToSize();
            
            // add the vectors to the output data structure
            categories.setNames(categoriesVector);
            categories.setIDs(IDsVector);
            
        }
        // if anything went wrong... throw exception
        catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        
        cPool.releaseConnection(con);
        return stringRep(categories);
    }
    
    /* create new investigation */
    public int newInvestigation(String name, int catID) throws SQLException, NameExistsException, SessionExpiredException {
        Connection con = null;
        ResultSet rs = null;
        String query;
        
        // the new investigation ID is automatically generated by the
        // MySQL DB management system... it is fetched back so that
        // caching can be done on the server side and it can be returned
        int iID = 0;
        
        // the user ID and the investigation ID are saved as session
        // parameters.
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        // if session doesn't exist... ERROR!
        
        // extract those values out to local variables
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        
        // open a connection to the DB
        con = cPool.getConnection();
    	
    	try {
    		// get the current date --> formated as YYYY-MM-DD 
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			String today = ("'"+date.toString()+"'");
    		
            // form query for searching through the databases
            query = "SELECT iID FROM INVESTIGATION WHERE name=? AND uID="+uID+" AND stillAlive='y'";
            PreparedStatement findInvestigation = con.prepareStatement(query);
            findInvestigation.setString(1, name);
            rs = findInvestigation.executeQuery();
            
            // if an investigation for this user with the same name exists
            // an error
            if (rs.next()) {
                cPool.releaseConnection(con);
                throw new NameExistsException("Investigation name already exists");
            }
    		
    		// fill in the values in the query --> you MUST make sure everything is in the correct order!!!
            query = "INSERT INTO INVESTIGATION VALUES(NULL,?,"+uID+","+catID+","+today+","+today+",NULL,NULL,NULL,NULL,0,'y','n',NULL)";
    		
    		// query to add the new invesigation
            PreparedStatement insertInvestigation = con.prepareStatement(query);
            insertInvestigation.setString(1, name);
            insertInvestigation.executeUpdate();
            
            rs = findInvestigation.executeQuery();
            
			rs.next();
            
            // fetch the newly assigned iID (investigation ID)
            iID = rs.getInt("iID");
            
            // initialize the cache corresponding to this user and investigation
            cache.createInvestigation(uID, iID);
    	} catch (SQLException e) {
            cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
        
    	cPool.releaseConnection(con);
    	return iID;
    }
    
    /* destroy current investigation */
    public int destroyInvestigation() throws SessionExpiredException, SQLException {
        // session variable used to retrieve userID and investigationID
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        // SQL connection to the database
        Connection con = null;
        Statement stmt = null;
        
        // grab the values of userID and investigationID being used from the session data
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        
        // connect to MySQL
        con = cPool.getConnection();
        
        try {
            stmt = con.createStatement();
            
            // query the investigation database --> mark it as dead.
            String query = "UPDATE INVESTIGATION SET stillAlive='n' WHERE iID="+iID;
            
            // execute the update
            stmt.executeUpdate(query);
            
            // delete this user's cache directory on the server, related to this iID
            cache.deleteInvestigation(cPool,uID,iID);
        }
        catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    /* get user bookmarks */
    public String getBookmarks() throws SessionExpiredException, SQLException {
        // SQL connection to the database
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        // session variable used to retrieve userID and investigationID
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue(); 
        String toReturn;
        
        con = cPool.getConnection();
                
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT details FROM BOOKMARKS WHERE uID="+uID);
            rs.next();
            toReturn = rs.getString("details");
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return toReturn;
    }
    
    /* set user bookmarks */
    public int setBookmarks(String xmlString) throws SessionExpiredException, SQLException {
        
        // SQL connection to the database
        Connection con = null;
        PreparedStatement stmt = null;
        
        // session variable used to retrieve userID and investigationID
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        
        // get the connection to the DB
        con = cPool.getConnection();
                
        try {
            // form the query
            String query = "UPDATE BOOKMARKS SET details=? WHERE uID="+uID;
            
            // setup the statement
            stmt = con.prepareStatement(query);
            stmt.setString(1, xmlString);
            
            // update the record!
            stmt.executeUpdate();
            
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    /* suspend current investigation - NOT IMPLEMENTED */
    public int suspendInvestigation() {
        return 0;
    }
    
    /* getURL */
    public String getURL(String url_original, String namesString, String valuesString) throws SessionExpiredException, SQLException, java.io.IOException, ProxyException, SerializerException, NoImplementationException {
    	
    	String[] names = parseString(namesString);
    	String[] values = parseString(valuesString);
    	
    	// session variable used to retrieve userID and investigationID
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
    	int uID = ((Integer)session.getAttribute("uID")).intValue();
    	int iID = ((Integer)session.getAttribute("iID")).intValue();
    	Integer tempVID = (Integer)(session.getAttribute("vID"));
    	
    	String path = getSuffix(uID, iID);
    	
    	URLReturn dataStruct = new URLReturn();
        dataStruct.setURL(urlRoot+path);
    	
    	
    	// create a Statement for executing MySQL queries
    	Connection con = cPool.getConnection();
    	Statement stmt = null;
    	
    	try {
    		stmt = con.createStatement();
    		
            int vID;
            
            if (tempVID == null) {
                // get the current visitID in the used investigation...
                String query = "SELECT last_visitID FROM INVESTIGATION WHERE iID="+iID;
                ResultSet rs;
                
                // execute the query and get the resultset from the DB
                rs = stmt.executeQuery(query);
                rs.next();
                vID = rs.getInt("last_visitID");
            }
            else vID = tempVID.intValue();
    		
    		// call cache mammangement with the URL
    		CacheReturn cr = cache.getURL(url_original, names, values, path);
    		
    		// since the file has been saved (in cache mgmt call)...
    		// update that we now have it in the SQL
    		
    		// current date --> in MySQL friendly format
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			String today = ("'"+date.toString()+"'");
    		
    		// date it needs to be checked... in mySQL friendly format
    		date = new java.sql.Date(cr.toCheckAfter);
    		String checkAfter = ("'"+date.toString()+"'");
    		
    		// date it was last modified --> in MySQL friendly format
    		date = new java.sql.Date(cr.lModified);
    		String lastModified = ("'"+date.toString()+"'");
            
            // replace all occurances of ' with the escaped %27 --> single quote with the escaped
            // let's do this to prevent injecting SQl queries into our caching DB
            System.out.println("Before, url= "+url_original);
            url_original = url_original.replace("\\", "%5C").replaceAll("'","%27");
            System.out.println("After, url= "+url_original);
            
    		// construct the MySQL query
    		String query = "INSERT INTO CACHE VALUES(NULL,'"+url_original+"','"+path+"',"+checkAfter+","+lastModified+
    		","+iID+","+uID+",'"+path+"','n','y',"+cr.docRetTime+","+cr.docConTime+","+today+",'G',0)";
    		stmt.executeUpdate(query);
    		
    		// make a query to get the current cacheID
    		// it IS related to the DB.
            query = "SELECT cacheID FROM CACHE WHERE cachePath='"+path+"'";
    		ResultSet rs = stmt.executeQuery(query);
    		rs.next();
    		
    		int cacheID = rs.getInt("cacheID");
    		
    		// make a query to INSERT the new VISIT
    		query = "INSERT INTO VISITS VALUES(NULL,"+uID+","+today+",NULL,"+
    		vID+",NULL,NULL,"+iID+","+cacheID+")";
    		
    		stmt.executeUpdate(query);
    		
    		// now while we did an INSERT ... a new vID was auto assigned
    		// and it's bound to the previous visit ID that we had
    		// so let's do a query trick....
            query = "SELECT vID FROM VISITS WHERE backward_vID="+vID;
    		
    		// query the DB...
    		rs = stmt.executeQuery(query);
    		
    		// extract the new vID assigned to this current visit: the newest
    		// row bound to that visit (first visits all share backward_vID 0)
    		vID = 0;
    		while (rs.next()) vID = Math.max(vID, rs.getInt("vID"));
    		
    		// add the new data to the output data structure
    		dataStruct.setVID(vID);
    		session.setAttribute("vID", new Integer(vID));
    		
    		// time to update the total space... and essentially ensure that it
    		// hasn't been exceeded.
    		query = "SELECT totalSpace, maxSpace FROM USER WHERE uID="+uID;
    		rs = stmt.executeQuery(query);
    		// this has only 1 record
    		rs.next();
    		// extract the total space used already
    		int totalSpace = rs.getInt("totalSpace");
    		// add to it the file size from cache
    		totalSpace += cr.fileSize;
    		// extract the maximum space allocated for this user
    		int maxSpace = rs.getInt("maxSpace");
    		// convert it to bytes:  1 MB = 1024*1024 bytes
    		maxSpace *= (1024*1024);
    		
    		
    		query = "UPDATE INVESTIGATION SET last_visitID="+vID+" WHERE iID="+iID; 
    		stmt.executeUpdate(query);
    		
    		// save the total space
    		PreparedStatement saveSpace = con.prepareStatement("UPDATE USER SET totalSpace=? WHERE uID=?");
    		saveSpace.setInt(1, totalSpace);
    		saveSpace.setInt(2, uID);
    		saveSpace.executeUpdate();
    		
    		// check to see if space has been exceeded
    		if (totalSpace > maxSpace) {
    			cache.freeCache(cPool, uID, maxSpace, totalSpace);
    		}
    	} catch (SQLException e) {
            cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	} catch (java.io.IOException e) {
            cPool.releaseConnection(con);
    		throw new java.io.IOException(e.getMessage());
    	}
    	
    	// db updated at this point.
    	// return the URL value!!!
    	cPool.releaseConnection(con);
    	return stringRep(dataStruct);
    }
    
    /* postURL */
    public String postURL(String url_original, String postNamesString, String postValuesString, String namesString, String valuesString) throws SessionExpiredException, SQLException, java.io.IOException, ProxyException, SerializerException, NoImplementationException {
    	String[] postNames = parseString(postNamesString);
    	String[] postValues = parseString(postValuesString);
    	String[] names = parseString(namesString);
    	String[] values = parseString(valuesString);
    	
    	// session variable used to retrieve userID and investigationID
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
    	int uID = ((Integer)session.getAttribute("uID")).intValue();
    	int iID = ((Integer)session.getAttribute("iID")).intValue();
    	Integer tempVID = (Integer)(session.getAttribute("vID"));
    	int vID = (tempVID == null) ? 0 : tempVID.intValue();
    	
    	String path = getSuffix(uID, iID);
    	
    	URLReturn dataStruct = new URLReturn();
        dataStruct.setURL(urlRoot+path);
    	
        Statement stmt = null;
    	Connection con = cPool.getConnection();
    	
    	try {
    	
    		
    		// call cache mammangement with the URL
    		CacheReturn cr = cache.postURL(url_original, names, values, postNames, postValues, path);
    		
    		stmt = con.createStatement();
    		
    		if (tempVID == null) {
    			// use the last visit ID of the investigation
    			PreparedStatement last = con.prepareStatement("SELECT last_visitID FROM INVESTIGATION WHERE iID=?");
    			last.setInt(1, iID);
    			ResultSet lastRs = last.executeQuery();
    			lastRs.next();
    			vID = lastRs.getInt("last_visitID");
    		}
    		
    		// since the file has been saved (in cache mgmt call)...
    		// update that we now have it in the SQL
    		
    		// current date --> in MySQL friendly format
			java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
			String today = ("'"+date.toString()+"'");
    		
    		// date it needs to be checked... in mySQL friendly format
    		date = new java.sql.Date(cr.toCheckAfter);
    		String checkAfter = ("'"+date.toString()+"'");
    		
    		// date it was last modified --> in MySQL friendly format
    		date = new java.sql.Date(cr.lModified);
    		String lastModified = ("'"+date.toString()+"'");
    		
    		// replace all occurances of ' with the escaped %27
    		url_original = url_original.replace("\\", "%5C").replaceAll("'","%27");
    		
    		// construct the MySQL query
    		String query = "INSERT INTO CACHE VALUES(NULL,'"+url_original+"','"+path+"',"+checkAfter+","+lastModified+
    		","+iID+","+uID+",'"+path+"','n','y',"+cr.docRetTime+","+cr.docConTime+","+today+",'P',0)";
    		stmt.executeUpdate(query);
    		
    		// make a query to get the current cacheID
    		// it IS related to the DB.
    		query = "SELECT cacheID FROM CACHE WHERE cachePath='"+path+"'";
    		ResultSet rs = stmt.executeQuery(query);
    		rs.next();
    		
    		int cacheID = rs.getInt("cacheID");
    		
    		// make a query to INSERT the new VISIT
    		query = "INSERT INTO VISITS VALUES(NULL,"+uID+","+today+",NULL,"+
    		vID+",NULL,NULL,"+iID+","+cacheID+")";
    		
    		stmt.executeUpdate(query);
    		
    		// now while we did an INSERT ... a new vID was auto assigned
    		// and it's bound to the previous visit ID that we had
    		// so let's do a query trick....
    		query = "SELECT vID FROM VISITS WHERE backward_vID="+vID;
    		
    		// query the DB...
    		rs = stmt.executeQuery(query);
    		
    		// extract the new vID assigned to this current visit: the newest
    		// row bound to that visit (first visits all share backward_vID 0)
    		vID = 0;
    		while (rs.next()) vID = Math.max(vID, rs.getInt("vID"));
    		
    		// add the new data to the output data structure
    		dataStruct.setVID(vID);
    		session.setAttribute("vID", new Integer(vID));
    		
    		// time to update the total space... and essentially ensure that it
    		// hasn't been exceeded.
    		query = "SELECT totalSpace, maxSpace FROM USER WHERE uID="+uID;
    		rs = stmt.executeQuery(query);
    		// this has only 1 record
    		rs.next();
    		// extract the total space used already
    		int totalSpace = rs.getInt("totalSpace");
    		// add to it the file size from cache
    		totalSpace += cr.fileSize;
    		// extract the maximum space allocated for this user
    		int maxSpace = rs.getInt("maxSpace");
    		// convert it to bytes:  1 MB = 1024*1024 bytes
    		maxSpace *= (1024*1024);
    		
    		
    		query = "UPDATE INVESTIGATION SET last_visitID="+vID+" WHERE iID="+iID; 
    		stmt.executeUpdate(query);
    		
    		// save the total space
    		PreparedStatement saveSpace = con.prepareStatement("UPDATE USER SET totalSpace=? WHERE uID=?");
    		saveSpace.setInt(1, totalSpace);
    		saveSpace.setInt(2, uID);
    		saveSpace.executeUpdate();
    		
    		// check to see if space has been exceeded
    		if (totalSpace > maxSpace) {
    			cache.freeCache(cPool, uID, maxSpace, totalSpace);
    		}
    		
    		
    	} catch (SQLException e) {
            cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	} catch (java.io.IOException e) {
            cPool.releaseConnection(con);
    		throw new java.io.IOException(e.getMessage());
    	}
    	
    	
    	// db updated at this point.
    	// return the URL value!!!
    	cPool.releaseConnection(con);
    	return stringRep(dataStruct);
    }
    
    /* go back or forward ... pass in visit ID to go to */
    public int goTo(int toVisit) throws SessionExpiredException, SQLException, java.io.IOException, ProxyException {
        // session variable used to retrieve userID and investigationID
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        Integer tempVID = (Integer)(session.getAttribute("vID"));
        
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query; 
        int vID = 0;
        int cacheID = 0;
        
        con = cPool.getConnection();
                
        try {
            stmt = con.createStatement();
            
            int currentVID; // current visit ID
            
            // if there is no vID defined in the session data..
            if (tempVID == null) {
                // use the last visit ID
                // get the current visitID in the used investigation...
                query = "SELECT last_visitID FROM INVESTIGATION WHERE iID="+iID;
                
                // execute the query and get the resultset from the DB
                rs = stmt.executeQuery(query);
                rs.next();
                currentVID = rs.getInt("last_visitID");
            }
            // else use the vID for forwarding.
            else currentVID = tempVID.intValue();
            
            // current date --> in MySQL friendly format
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            String today = ("'"+date.toString()+"'");
            
            query = "SELECT cacheID FROM VISITS WHERE vID="+toVisit;
            
            rs = stmt.executeQuery(query);
            rs.next();
            
            cacheID = rs.getInt("cacheID");
            
            // make a query to INSERT the new visit
            query = "INSERT INTO VISITS VALUES(NULL,"+uID+","+today+",NULL,"+
            currentVID+",NULL,NULL,"+iID+","+cacheID+")";
            
            stmt.executeUpdate(query);
            
            // now while we did an INSERT ... a new vID was auto assigned
            // and it's bound to the previous visit ID that we had
            // so let's do a query trick....
            query = "SELECT vID FROM VISITS WHERE backward_vID="+currentVID;
            
            // query the DB...
            rs = stmt.executeQuery(query);
            
            // extract the new vID assigned to this current visit: the newest
            // row bound to that visit (first visits all share backward_vID 0)
            int newVID = 0;
            while (rs.next()) newVID = Math.max(newVID, rs.getInt("vID"));
            
            // now chain the 2 pages by writting the
            // forward value (currently "NULL")
            query = "UPDATE VISITS SET forward_vID="+newVID+" WHERE vID="+currentVID;
            
            // write it to mysql
            stmt.executeUpdate(query);
            
            query = "UPDATE INVESTIGATION SET last_visitID="+newVID+" WHERE iID="+iID; 
        
            stmt.executeUpdate(query);
            vID = newVID;
            session.setAttribute("vID", new Integer(newVID));
            
            // get the saved flag of this page
            query = "SELECT stillSavedFlag FROM CACHE WHERE cacheID="+cacheID;
            rs = stmt.executeQuery(query);
            rs.next();
            // if the flag is N, then call the cache refresh!!! - lowercase n - just checking
            if (rs.getString("stillSavedFlag").equals("n")) {
                cache.refresh(con, vID);
            }
            else {
                String updateQuery = "UPDATE CACHE SET lastVisit="+today+" WHERE cacheID="+cacheID; 
                stmt.executeUpdate(updateQuery);
            }
            
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        } catch (java.io.IOException e) {
            cPool.releaseConnection(con);
            throw new java.io.IOException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return vID;
    }
    
    /* re-load */
    public int reload() throws SessionExpiredException, SQLException, java.io.IOException, ProxyException {
        Connection con = null;
        
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        
        int vID = ((Integer)session.getAttribute("vID")).intValue();
        con = cPool.getConnection();
                
        try {
            cache.refresh(con, vID);
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        } catch (java.io.IOException e) {
            cPool.releaseConnection(con);
            throw new java.io.IOException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    
    /* resume investigation by iID */
    public String resumeInvestigation(int iID) throws SessionExpiredException, SQLException, InvestigationDeletedException, SerializerException, NoImplementationException {
        
        
        HttpSession session = null;
        Connection con = null, con2 = null;
        Statement stmt = null, stmt2 = null;
        ResultSet rs = null, rs2 = null;
        int uID = -1;
        String query;
        History history = new History();
        String url, cPath;
        
        Vector internetURLs = new Vector();
        Vector cacheURLs = new Vector();
        Vector vIDs = new Vector();
        
        
        session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        uID = ((Integer)session.getAttribute("uID")).intValue();
        
        
        con = cPool.getConnection();
        con2 = cPool.getConnection();
                
        try {
            stmt = con.createStatement();
            stmt2 = con2.createStatement();
            
            // check to see if the investigation has been deleted
            query = "SELECT stillAlive FROM INVESTIGATION WHERE iID="+iID;
            rs = stmt.executeQuery(query);
            rs.next();
            if (rs.getString("stillAlive").equals("n") || !owns(con, INVESTIGATION_OWNER, iID, uID)) {
                cPool.releaseConnection(con);
                cPool.releaseConnection(con2);
                throw new InvestigationDeletedException("Trying to access a deleted investigation");
            }
            
            query = "SELECT vID, cacheID FROM VISITS WHERE iID="+iID+" ORDER BY vID";
            rs = stmt.executeQuery(query);
            query = "UPDATE USER SET last_invID="+iID+" WHERE uID="+uID;
            // run on the second statement so the visits result set stays open
            stmt2.executeUpdate(query);
            while (rs.next()) {
                query = "SELECT urlOriginal, cachePath FROM CACHE WHERE cacheID="+rs.getInt("cacheID");
                rs2 = stmt2.executeQuery(query);
                rs2.next();
                vIDs.addElement(new Integer(rs.getInt("vID")));
                url = rs2.getString("urlOriginal");
                internetURLs.addElement(url);
                cPath = rs2.getString("cachePath");
                cacheURLs.addElement(urlRoot+cPath);
            }
            
            internetURLs.trimToSize();
            cacheURLs.trimToSize();
            vIDs.trimToSize();
            
            history.setInternetURLs(internetURLs);
            history.setCacheURLs(cacheURLs);
            history.setvIDs(vIDs);
            
            session.setAttribute("iID",new Integer(iID));
        }
        catch (SQLException e) {
            cPool.releaseConnection(con);
            cPool.releaseConnection(con2);
            java.io.StringWriter sw = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(sw));
            throw new SQLException(e.getMessage()+sw.toString());
        }
        
        cPool.releaseConnection(con);
        cPool.releaseConnection(con2);
        return stringRep(history);
    }
    
    
    /* HELPER FUNCTIONS --------------------- HELPER FUNCTIONS -------------------- HELPER FUNCTIONS */
    
    
    
    
    /* gets a string of the format: userID_"/"_investigationID_"/"_randNum, and returns the string */
    protected String getSuffix(int userID, int investigationID) {
    	// requires the prefix to be of the uid / investigation id format
    	Integer uid = new Integer(userID);
        String file_separator = System.getProperty("file.separator");
        String toReturn = uid.toString()+file_separator;
        uid = new Integer(investigationID);
        toReturn = toReturn +uid.toString()+file_separator;
    	long rNum1 = rand.nextLong();
    	if (rNum1 < 0) rNum1 = -rNum1;
    	Long rNum2 = new Long(rNum1);
    	toReturn += rNum2.toString();
    	return toReturn;
    }
    
    /* true if the query (id and user ID as parameters) finds the row, i.e. it is the user's */
    private boolean owns(Connection con, String query, int id, int userID) throws SQLException {
    	PreparedStatement stmt = con.prepareStatement(query);
    	stmt.setInt(1, id);
    	stmt.setInt(2, userID);
    	boolean found = stmt.executeQuery().next();
    	stmt.close();
    	return found;
    }
    
    /* the stored form of the password with the salt (a new random one if null) */
    private static String hashPassword(String password, byte[] salt) throws SQLException {
    	if (salt == null) {
    	    salt = new byte[SALT_BYTES];
    	    saltSource.nextBytes(salt);
    	}
    	try {
    	    byte[] key = SecretKeyFactory.getInstance(PASSWORD_HASH)
    	        .generateSecret(new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, 128)).getEncoded();
    	    byte[] stored = new byte[SALT_BYTES + key.length];
    	    System.arraycopy(salt, 0, stored, 0, SALT_BYTES);
    	    System.arraycopy(key, 0, stored, SALT_BYTES, key.length);
    	    return Base64.getEncoder().encodeToString(stored);
    	} catch (GeneralSecurityException e) {
    	    throw new SQLException(e.getMessage());
    	}
    }
    
    /* true if the password hashed with the salt of the stored form gives that form */
    private static boolean checkPassword(String password, String stored) throws SQLException {
    	byte[] salt = new byte[SALT_BYTES];
    	try {
    	    System.arraycopy(Base64.getDecoder().decode(stored), 0, salt, 0, SALT_BYTES);
    	} catch (RuntimeException e) {
    	    return false; // null or not a stored form: no password gives it
    	}
    	return MessageDigest.isEqual(hashPassword(password, salt).getBytes(), stored.getBytes());
    }
    

    /* change email */
    public int changeEmail(String newEmail) throws SessionExpiredException, SQLException, 
    UserAlreadyExistsException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        
        // call the MySQL DBMS
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet rs = null;
        String query;
        
        // get a connection to the DB
        con = cPool.getConnection();
        
        try {
            // execute a query on the USER table in the database
            query = "SELECT uID FROM USER WHERE eMail=?";
            stmt = con.prepareStatement(query);
            stmt.setString(1, newEmail);
            rs = stmt.executeQuery();
            
            // if the email already exists... the new email isn't valid
            if (rs.next()) {
                cPool.releaseConnection(con);
                throw new UserAlreadyExistsException("email exists");
            }
            
            query = "UPDATE USER SET eMail=? WHERE uID="+uID;
            stmt = con.prepareStatement(query);
            stmt.setString(1, newEmail);
            stmt.executeUpdate();
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    
    /* change password */
    public int changePassword(String oldPwd, String newPwd) throws SessionExpiredException, 
    SQLException, PasswordMismatchException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        
        // call the MySQL DBMS
        Statement stmt = null;
        Connection con = null;
        ResultSet rs = null;
        String query;
        
        // get a connection to the DB
        con = cPool.getConnection();
        
        try {
            stmt = con.createStatement();
            
            query = "SELECT password FROM USER WHERE uID="+uID;
            rs = stmt.executeQuery(query);
            rs.next();
            
            // if the old password doesn't match... error
            if (!checkPassword(oldPwd, rs.getString("password"))) {
                cPool.releaseConnection(con);
                throw new PasswordMismatchException("old password incorrect");
            }
            
            query = "UPDATE USER SET password=? WHERE uID="+uID;
            PreparedStatement update = con.prepareStatement(query);
            update.setString(1, hashPassword(newPwd, null));
            update.executeUpdate();
            
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    /* update the note of the current investigation */
    public int updateNote(String note) throws SessionExpiredException, SQLException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        
        // SQL variables
        Connection con = null;
        PreparedStatement stmt = null;
        
        // get a connection to the DB
        con = cPool.getConnection();
        
        try {
            // write the note
            stmt = con.prepareStatement("UPDATE INVESTIGATION SET note=? WHERE iID="+iID);
            stmt.setString(1, note);
            stmt.executeUpdate();
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    /* get the note of the current investigation */
    public String getNote() throws SessionExpiredException, SQLException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        
        // SQL variables
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String toReturn;
        
        // get a connection to the DB
        con = cPool.getConnection();
        
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT note FROM INVESTIGATION WHERE iID="+iID);
            rs.next();
            toReturn = rs.getString("note");
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return toReturn;
    }
    
    /* get the milestones of the current investigation */
    public String getMileStones() throws SQLException, SessionExpiredException, SerializerException, NoImplementationException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        
        // SQL variables
        Connection con = cPool.getConnection();
        Connection con2 = cPool.getConnection();
        Statement stmt = null, stmt2 = null;
        ResultSet rs = null, rs2 = null;
        
        // output data structure
        MileStonesList list = new MileStonesList();
        Vector mIDs = new Vector();
        Vector internetURLs = new Vector();
        Vector cacheURLs = new Vector();
        
        try {
            stmt = con.createStatement();
            stmt2 = con2.createStatement();
            
            rs = stmt.executeQuery("SELECT mID, cacheID FROM MILESTONES WHERE iID="+iID);
            while (rs.next()) {
                // look up the cached page of each milestone
                rs2 = stmt2.executeQuery("SELECT urlOriginal, cachePath FROM CACHE WHERE cacheID="+rs.getInt("cacheID"));
                rs2.next();
                mIDs.addElement(new Integer(rs.getInt("mID")));
                internetURLs.addElement(rs2.getString("urlOriginal"));
                cacheURLs.addElement(urlRoot+rs2.getString("cachePath"));
            }
            
            mIDs.trimToSize();
            internetURLs.trimToSize();
            cacheURLs.trimToSize();
            
            list.setInternetURLs(internetURLs);
            list.setCacheURLs(cacheURLs);
            list.setmIDs(mIDs);
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            cPool.releaseConnection(con2);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        cPool.releaseConnection(con2);
        return stringRep(list);
    }
    
    /* set a milestone on the current visit */
    public int setMileStone(String description) throws SQLException, SessionExpiredException, java.io.IOException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        int vID = ((Integer)session.getAttribute("vID")).intValue();
        
        // SQL variables
        Connection con = cPool.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        int mID; // new milestone ID - needs to be returned
        
        try {
            // current date --> in MySQL friendly format
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            String today = ("'"+date.toString()+"'");
            
            stmt = con.createStatement();
            
            // get the cache entry of the current visit
            rs = stmt.executeQuery("SELECT cacheID FROM VISITS WHERE vID="+vID);
            rs.next();
            int cacheID = rs.getInt("cacheID");
            
            rs = stmt.executeQuery("SELECT urlOriginal, cachePath, docRetTime, docConTime, HTTPprotocol FROM CACHE WHERE cacheID="+cacheID);
            rs.next();
            String path = getSuffix(uID, iID);
            String url = rs.getString("urlOriginal");
            String cPath = rs.getString("cachePath");
            int retTime = rs.getInt("docRetTime");
            int conTime = rs.getInt("docConTime");
            String protocol = rs.getString("HTTPprotocol");
            
            // copy the cached page to the new path
            int copied = cache.copyTo(cPath, path);
            
            // add the copied size to the space used by this user
            rs = stmt.executeQuery("SELECT totalSpace FROM USER WHERE uID="+uID);
            rs.next();
            int totalSpace = rs.getInt("totalSpace")+copied;
            stmt.executeUpdate("UPDATE USER SET totalSpace="+totalSpace+" WHERE uID="+uID);
            
            // register the copy as a saved cache entry
            stmt.executeUpdate("INSERT INTO CACHE VALUES(NULL,'"+url+"','"+path+"',NULL,NULL,"+iID+","+uID+",'"+path+"','y','y',"+
            retTime+","+conTime+","+today+",'"+protocol+"',"+0+")");
            
            rs = stmt.executeQuery("SELECT cacheID FROM CACHE WHERE cachePath='"+path+"'");
            rs.next();
            int newCacheID = rs.getInt("cacheID");
            
            // add the milestone
            PreparedStatement insertMileStone = con.prepareStatement("INSERT INTO MILESTONES VALUES(NULL,"+iID+",NULL,"+today+","+today+",?,"+newCacheID+","+0+")");
            insertMileStone.setString(1, description);
            insertMileStone.executeUpdate();
            
            rs = stmt.executeQuery("SELECT mID FROM MILESTONES WHERE cacheID="+newCacheID);
            rs.next();
            mID = rs.getInt("mID");
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return mID;
    }
    
    /* go to a milestone ... pass in milestone ID to go to */
    public int goToMileStone(int mID) throws SQLException, SessionExpiredException, java.io.IOException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        int iID = ((Integer)session.getAttribute("iID")).intValue();
        Integer tempVID = (Integer)(session.getAttribute("vID"));
        
        // SQL variables
        Connection con = cPool.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        int newVID;
        
        try {
            stmt = con.createStatement();
            
            int currentVID; // current visit ID
            
            // if there is no vID defined in the session data..
            if (tempVID == null) {
                // use the last visit ID of the investigation
                rs = stmt.executeQuery("SELECT last_visitID FROM INVESTIGATION WHERE iID="+iID);
                rs.next();
                currentVID = rs.getInt("last_visitID");
            }
            else currentVID = tempVID.intValue();
            
            // get the milestone and count the hit
            if (!owns(con, MILESTONE_OWNER, mID, uID)) throw new SQLException("no such milestone");
            rs = stmt.executeQuery("SELECT cacheID, noOfHits FROM MILESTONES WHERE mID="+mID);
            rs.next();
            int cacheID = rs.getInt("cacheID");
            int hits = rs.getInt("noOfHits")+1;
            stmt.executeUpdate("UPDATE MILESTONES SET noOfHits="+hits+" WHERE mID="+mID);
            
            rs = stmt.executeQuery("SELECT urlOriginal, cachePath, docRetTime, docConTime, HTTPprotocol FROM CACHE WHERE cacheID="+cacheID);
            rs.next();
            String path = getSuffix(uID, iID);
            String cPath = rs.getString("cachePath");
            
            // copy the saved page to the new path
            cache.copyTo(cPath, path);
            
            // current date --> in MySQL friendly format
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            String today = ("'"+date.toString()+"'");
            
            stmt.executeUpdate("INSERT INTO CACHE VALUES(NULL,'"+rs.getString("urlOriginal")+"','"+path+"',NULL,NULL,"+iID+","+uID+",'"+path+"','n','y',"+
            rs.getInt("docRetTime")+","+rs.getInt("docConTime")+","+today+",'"+rs.getString("HTTPprotocol")+"',"+0+")");
            
            rs = stmt.executeQuery("SELECT cacheID FROM CACHE WHERE cachePath='"+path+"'");
            rs.next();
            int newCacheID = rs.getInt("cacheID");
            
            // make a query to INSERT the new visit
            stmt.executeUpdate("INSERT INTO VISITS VALUES(NULL,"+uID+","+today+",NULL,"+
            currentVID+",NULL,NULL,"+iID+","+newCacheID+")");
            
            // the new vID is bound to the previous visit ID
            rs = stmt.executeQuery("SELECT vID FROM VISITS WHERE backward_vID="+currentVID);
            newVID = 0;
            while (rs.next()) newVID = Math.max(newVID, rs.getInt("vID"));
            
            // chain the 2 pages
            stmt.executeUpdate("UPDATE VISITS SET forward_vID="+newVID+" WHERE vID="+currentVID);
            stmt.executeUpdate("UPDATE INVESTIGATION SET last_visitID="+newVID+" WHERE iID="+iID);
            session.setAttribute("vID", new Integer(newVID));
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return newVID;
    }
    
    /* delete a milestone */
    public int deleteMileStone(int mID) throws SQLException, SessionExpiredException, java.io.IOException {
        // session variables
        HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
        if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
        int uID = ((Integer)session.getAttribute("uID")).intValue();
        
        // SQL variables
        Connection con = cPool.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = con.createStatement();
            
            if (!owns(con, MILESTONE_OWNER, mID, uID)) throw new SQLException("no such milestone");
            rs = stmt.executeQuery("SELECT cacheID FROM MILESTONES WHERE mID="+mID);
            rs.next();
            int cacheID = rs.getInt("cacheID");
            
            rs = stmt.executeQuery("SELECT cachePath FROM CACHE WHERE cacheID="+cacheID);
            rs.next();
            String cPath = rs.getString("cachePath");
            
            // the page is no longer saved
            stmt.executeUpdate("UPDATE CACHE SET stillSavedFlag='n' WHERE cacheID="+cacheID);
            PreparedStatement delete = con.prepareStatement("DELETE FROM MILESTONES WHERE mID=?");
            delete.setInt(1, mID);
            delete.executeUpdate();
            int deleted = cache.deleteFiles(cPath);
            
            // give the freed space back to the user
            rs = stmt.executeQuery("SELECT totalSpace FROM USER WHERE uID="+uID);
            rs.next();
            int totalSpace = rs.getInt("totalSpace")-deleted;
            stmt.executeUpdate("UPDATE USER SET totalSpace="+totalSpace+" WHERE uID="+uID);
        } catch (SQLException e) {
            cPool.releaseConnection(con);
            throw new SQLException(e.getMessage());
        }
        
        cPool.releaseConnection(con);
        return 0;
    }
    
    private void myInvalidate(HttpSession session) throws java.lang.IllegalStateException {
    	session.invalidate();
    }
    
    /* parses the string and puts tokens into a vector */
    private String[] parseString(String toParse) {
    	
        if (toParse == null || toParse.equals("")) return null;
        StringTokenizer st = new StringTokenizer(toParse, ":");
    	Vector token = new Vector();
    	int i;
    	while (st.hasMoreTokens()) {
    		token.addElement(st.nextToken());
    	}
    	
    	token.trimToSize();
    	int mySize = token.size();
    	String[] tokenArray = new String[mySize];
    	
    	for (i=0;i<mySize;i++) tokenArray[i] = (String)(token.elementAt(i));
    	
    	return tokenArray;
    }
    
    /* serializes objects into their XML String representation */
    private String stringRep(Object o) throws SerializerException, NoImplementationException {
        ObjectTransformerSAXImpl transformer = new ObjectTransformerSAXImpl();
        return transformer.serializeToString(o);
    }
    
    /* deserializes objects from their XML String representation */
    private Object deserialize(String xmlString) throws DeserializerException, NoImplementationException {
        ObjectTransformerSAXImpl transformer = new ObjectTransformerSAXImpl();
        return transformer.deserializeFromString(xmlString);
    }
    
    @Override
    public void finalize() {
    	cPool.closeConnections();
    }
    
    public String noOP() {
    	return "YAHOO!!";
    }
    
    public int addWaypoint(String name, String elementID, String url, String type) throws SQLException, SessionExpiredException, java.io.IOException {
    	// session variable used to retrieve userID and investigationID
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
    	int uID = ((Integer)session.getAttribute("uID")).intValue();
    	int iID = ((Integer)session.getAttribute("iID")).intValue();
    	
    	int wID; // new waypoint ID - needs to be returned
    	
    	// SQL variables
    	Connection con = null;
    	PreparedStatement stmt = null;

    	
    	// get a connection and statement
    	con = cPool.getConnection();
    	
    	try {
    		// add the waypoint to the waypoint table
    		stmt = con.prepareStatement("INSERT INTO WAYPOINTS VALUES(NULL,"+uID+","+iID+",?,?,?,?)");
    		stmt.setString(1, name);
    		stmt.setString(2, url);
    		stmt.setString(3, type);
    		stmt.setString(4, elementID);
    		stmt.executeUpdate();
    		
    		// get the waypoint ID -- it's auto assigned by the DB
    		stmt = con.prepareStatement(
    				"SELECT wID FROM WAYPOINTS WHERE uID="+uID+" AND iID="+iID+" AND urlOriginal=? AND elementID=? AND name=?"
    		);
    		stmt.setString(1, url);
    		stmt.setString(2, elementID);
    		stmt.setString(3, name);
    		ResultSet rs = stmt.executeQuery();
    		rs.next();
    		
    		// get the waypoint ID from the ResultSet
    		wID = rs.getInt("wID");
    		
    	} catch (SQLException e) {
    		wID = -1;
    		// database error
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	// return and release connection
    	cPool.releaseConnection(con);
    	return wID;
    }
    
    public int removeWaypoint(int wID) throws SQLException, SessionExpiredException, java.io.IOException {
    	// session variable used to check the session
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
    	
    	// SQL variables
    	Connection con = null;
    	Statement stmt = null;
    	
    	
    	// get a connection and statement
    	con = cPool.getConnection();
    	
    	try {
    		// init
    		stmt = con.createStatement();
    		
    		int uID = ((Integer)session.getAttribute("uID")).intValue();
    		String toExec = "DELETE FROM WAYPOINTS WHERE wID="+wID+";";
    		// delete the waypoint 
    		if (owns(con, WAYPOINT_OWNER, wID, uID)) stmt.executeUpdate(toExec);
    		System.err.println("toExecute = "+toExec);
    		
    	} catch (SQLException e) {
    		// database error
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	// return and release connection
    	cPool.releaseConnection(con);
    	return 0;
    }
    
    public int changeWaypointName(int wID, String newName) throws SQLException, SessionExpiredException, java.io.IOException {
    	// session variable used to check the session
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session expired");
    	
    	// SQL variables
    	Connection con = null;
    	PreparedStatement stmt = null;
    	
    	
    	// get a connection and statement
    	con = cPool.getConnection();
    	
    	try {
    		// rename the waypoint 
    		stmt = con.prepareStatement("UPDATE WAYPOINTS SET name=? WHERE wID="+wID);
    		stmt.setString(1, newName);
    		if (owns(con, WAYPOINT_OWNER, wID, ((Integer)session.getAttribute("uID")).intValue())) stmt.executeUpdate();
    		
    	} catch (SQLException e) {
    		// database error
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	// return and release connection
    	cPool.releaseConnection(con);
    	return 0;
    }
    
    public String loadWaypointsInfo(String url) throws SQLException, SessionExpiredException, java.io.IOException, java.lang.IllegalStateException, SerializerException, NoImplementationException {
    	// output of the system call.
    	WaypointsInfo info = new WaypointsInfo();
    	
    	// session variable used to retrieve userID and investigationID
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new SessionExpiredException("session already expired");
    	int uID = ((Integer)session.getAttribute("uID")).intValue();
    	int iID = ((Integer)session.getAttribute("iID")).intValue();
    	
    	// SQL variables
    	Connection con = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	// get a connection and statement
    	con = cPool.getConnection();
    	
    	try {
    		// grab the waypoints
    		stmt = con.prepareStatement(
    				"SELECT name, wID, elementID FROM WAYPOINTS WHERE uID="+uID+" AND iID="+iID+" AND urlOriginal=?"
    		);
    		stmt.setString(1, url);
    		rs = stmt.executeQuery();
    		
    		Vector names = new Vector();
    		Vector ids = new Vector();
    		Vector elementIDs = new Vector();
    		
    		// get the entire result set
    		while (rs.next()) {
    			names.addElement(rs.getString("name"));
    			ids.addElement(new Integer(rs.getInt("wID")));
    			elementIDs.addElement((rs.getString("elementID")));
    		}
    		
    		ids.trimToSize();
    		names.trimToSize();
    		elementIDs.trimToSize();
    		
    		info.setWaypointNames(names);
    		info.setWaypointIDs(ids);
    		info.setWaypointElementIDs(elementIDs);
    		
    		
    	} catch (SQLException e) {
    		// database error
    		int wID = -1;
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	// return and release connection
    	cPool.releaseConnection(con);
    	return stringRep(info);
    }
    
    /* sets the personalization attributes for a user
     * default functionality --> just adds rows and updates them
     * if the row exists
     */
    public int setPersonalization(String uniqueIdentifier, String hashTable, String stopList) throws SQLException, UserDoesNotExistException, java.lang.IllegalStateException, DeserializerException, NoImplementationException {
    	
    	// session variable used to retrieve userID and investigationID
    	HttpSession session = ((HttpServletRequest)MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST)).getSession();
    	if (session.isNew() || session.getAttribute("uID") == null) throw new java.lang.IllegalStateException("session expired");
    	int sessionUID = ((Integer)session.getAttribute("uID")).intValue();
    	
    	// deserialize the hashtable and words into their data types
    	Hashtable hashtable = (Hashtable)deserialize(hashTable);
    	HashSet words = (HashSet)deserialize(stopList);
    	
    	// SQL variables
    	Connection con = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	// get a connection and statement
    	con = cPool.getConnection();
    	
    	try {
    		// check to see if the eMail is valid
    		stmt = con.prepareStatement("SELECT uID FROM USER WHERE eMail=?");
    		stmt.setString(1, uniqueIdentifier);
    		rs = stmt.executeQuery();
    		
    		// if not, FALSE
    		if (!(rs.next())) {
    			cPool.releaseConnection(con);
                throw new UserDoesNotExistException("user doesn't exist");
    		}
    		
    		// extract the user ID
    		int userID = rs.getInt("uID");
    		if (userID != sessionUID) {
    			cPool.releaseConnection(con);
    			throw new UserDoesNotExistException("user doesn't exist");
    		}
    		double score;
    		String word;
    		
    		PreparedStatement select = con.prepareStatement("SELECT score FROM UPROFILE WHERE uID=? AND word=?");
    		PreparedStatement update = con.prepareStatement("UPDATE UPROFILE SET score=? WHERE uID=? AND word=?");
    		PreparedStatement insert = con.prepareStatement("INSERT INTO UPROFILE VALUES(?,?,?)");
    		
    		// get the enumeration of the hashtable
    		Enumeration h = hashtable.keys();
    		
    		// all values must be added scores into mySQL table: UPROFILE
    		while (h.hasMoreElements()) {
    			// get the word at each element
    			word = (String)(h.nextElement());
    			// get the score for that word
    			score = ((Double)hashtable.get(word)).doubleValue();
    			
    			// execute a query to see what the score is
    			select.setInt(1, userID);
    			select.setString(2, word);
    			rs = select.executeQuery();
    			
    			// does the score value exist in the database?
    			if (rs.next()) {
    				// yes -- UPDATE
    				update.setDouble(1, score);
    				update.setInt(2, userID);
    				update.setString(3, word);
    				update.executeUpdate();
    			}
    			else {
    				// no -- INSERT
    				insert.setInt(1, userID);
    				insert.setString(2, word);
    				insert.setDouble(3, score);
    				insert.executeUpdate();
    			}
    		}
    		
    	} catch (SQLException e) {
    		// database error
    		cPool.releaseConnection(con);
    		throw new SQLException(e.getMessage());
    	}
    	
    	// return and release connection
    	cPool.releaseConnection(con);
    	return 0;
    }
    
}
