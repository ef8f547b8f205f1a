/*
 * Connects to the local MySQL server on port 3306 with the user and password given as the first
 * two command-line arguments, creates the PROXY database and switches to it. It then creates each
 * table in turn and inserts the fixed list of investigation categories into ICATEGORIES. Every
 * statement goes through the one Statement in the order written, and the finally block closes the
 * connection whether the steps succeeded or an SQLException stopped them.
 */
package ca.cyrovio.bluejay.session;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

// Creates the PROXY database, its tables and the default categories.
// args[0] is the database user, args[1] the password.
public class CreateDB{

	public static void main(String args[])
	{
		// The URL names no database, because PROXY does not exist yet; "use PROXY" selects it once
		// it has been created.
		String url = "jdbc:mysql://127.0.0.1:3306/";
		Connection conn = null;
		Statement s = null;
		try {
			// A failed driver load is only reported, and the connection attempt below still runs.
			Class.forName("com.mysql.jdbc.Driver");
		}catch (ClassNotFoundException e)
		{
			System.err.println("Could not load database driver: " + e.getMessage());
		}
		try{
			// args must hold at least two elements; with fewer, the index access throws
			// ArrayIndexOutOfBoundsException before any connection is tried.
			conn = DriverManager.getConnection(url, args[0], args[1]);
			
		}catch(SQLException ex)
		{
			System.err.println("SQLException: " + ex.getMessage());
			// Returning here leaves nothing to close, since conn is still null.
			return;
		}
		try
		{
			 s= conn.createStatement();
			// If PROXY already exists, this throws, and the catch below skips every table and
			// insert that follows.
			s.executeUpdate("create database PROXY");
			s.executeUpdate("use PROXY");
			String table="";
			
			table=table+"create table VISITS (" +
			"vID INT NOT NULL AUTO_INCREMENT, " +
			"uID INT NOT NULL, " +			"tStamp DATE, " +
			"forward_vID INT, " +
			"backward_vID INT, " +
			"rating INT, " +			"tSpent INT, " +
			"iID INT, " +
			"cacheID INT, " +
			"PRIMARY KEY(vID))";		
			// The tables are created one after another; an SQLException in any of them skips the
			// rest, and tables created before it stay in place.
			s.executeUpdate(table);
			table="";
			
			table=table+"create table ICATEGORIES (" 			+"catID INT NOT NULL AUTO_INCREMENT, "+
			"catName VARCHAR(50), "+
			"stillValid CHAR(1), "+
			"PRIMARY KEY(catID))";
			s.executeUpdate(table);
			table="";
			table=table +"create table MILESTONES(" +			"mID INT NOT NULL AUTO_INCREMENT, " +
		"iID INT, " +
		"serial INT, " +
		"cDate DATE, " +			"laDate DATE, " +			"name CHAR(30), " +			"cacheID INT, " +
			"noOfHits INT, " +
			"PRIMARY KEY(mID))";
			s.executeUpdate(table);
			table="";
			table=table +"create table BOOKMARKS(" +
			"uID INT NOT NULL, " +
			"details BLOB, " +
			"cacheID INT, " +
			"PRIMARY KEY(uID))";
			s.executeUpdate(table);
			table="";
			table=table + 			"create table INVESTIGATION ("+
			"iID INT NOT NULL AUTO_INCREMENT, " +
			"name CHAR(30), " +
			"uID INT NOT NULL, "+
			"catID INT, "+
			"isDATE DATE, "+
			"ilDate DATE, "+
			"rtDate DATE, "+
			"link BLOB, "+
			"notification INT, "+
			"notify INT, "+
			"last_visitID INT, "+
			"stillAlive CHAR(1), "+
			"active CHAR(1), "+
			"note TEXT, "+			"PRIMARY KEY(iID))";	
			s.executeUpdate(table);
			table="";
			table=table + "create table USER (" +
			"uID INT NOT NULL AUTO_INCREMENT, " +
			"eMail CHAR(120), " +
			"signingDate DATE, " +
			"lastLogin DATE, " +
			"maxInv INT, " +
			"maxSpace INT, "+
			"last_invID INT, " +
			"password CHAR(50), " +
			"totalSpace INT, "+
			"PRIMARY KEY(uID))";
			s.executeUpdate(table);
			table="";
			table=table + "create table PTABLE (" +			"uID INT NOT NULL, " +
			"attributes CHAR(30), " +
			"fsEngine CHAR(100), "+
			"PRIMARY KEY(uID))";
			s.executeUpdate(table);
			table="";
			table=table +"create table CACHE (" +			"cacheID INT NOT NULL AUTO_INCREMENT, " +
			"urlOriginal CHAR(255), " +
			"cachePath CHAR(100), " +
			"toCheckAfter Date, " +
			"lModified Date, " +
			"iID INT, " +
			"uID INT, " +
			"appearance CHAR(100), " +
			"bookmarkedFlag CHAR(1), " +
			"stillSavedFlag CHAR(1), " +			"docRetTime INT, " +
			"docConTime INT, " +
			"lastVisit Date, " +
			"HTTPprotocol CHAR(1), "+
			"totalTime INT, " +
			"PRIMARY KEY(cacheID))";
			s.executeUpdate(table);
			table="";
			// waypoints a user set on elements of a page, per investigation
			table=table +"create table WAYPOINTS (" +
			"wID INT NOT NULL AUTO_INCREMENT, " +
			"uID INT, " +
			"iID INT, " +
			"name CHAR(100), " +
			"urlOriginal CHAR(255), " +
			"type CHAR(50), " +
			"elementID CHAR(100), " +
			"PRIMARY KEY(wID))";
			s.executeUpdate(table);
			table="";
			// word scores of a user's personalization profile
			table=table +"create table UPROFILE (" +
			"uID INT NOT NULL, " +
			"word VARCHAR(100) NOT NULL, " +
			"score DOUBLE, " +
			"PRIMARY KEY(uID, word))";
			// The two-column key allows at most one score row for each word of each user.
			s.executeUpdate(table);
			table="";
			//insert default values
			String[] categories={
			"Experimental Design", 
			"Gene Expression Analysis", 			
			"General",				
			"Genomics - Comparative", 			
			"Genomics - Functional",			
			"Imaging",				
			"Literature",		
			"Kinomics",		
			"Metabolomics", 			
			"Phenotypes/Mutations",
			"Proteomics",
			"Phylogeny"};
			for(int i=0; i<categories.length; i++)
			{
			// The NULL id lets AUTO_INCREMENT number the categories in array order, and 'y' fills
			// stillValid.
			table= "INSERT INTO ICATEGORIES VALUES(NULL,'"+categories[i]+"','y')";
			s.executeUpdate(table);
			table="";
		}
		}
		catch(SQLException e)
		{
			System.err.println("SQLException caught: " + e.getMessage());
		}		
		finally
		{
			try
			{
				if(conn!=null)
				{
						// An error while closing is only reported.
						conn.close();
				}
			}catch (SQLException ex)
			{
				System.err.println("Shouldn't be an error here!!");
				
			}
		}
	}
		
}
