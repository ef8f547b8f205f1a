package ca.cyrovio.bluejay.session;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
Class name: FreeCache
Summary: deletes the least recently visited, not bookmarked cached files
         of a user until the used space is below the water mark.
*/


public class FreeCache extends Thread
{
	private ConnectionPool cPool;
	private String cacheRoot;
	int waterMark;
	int uID;
	int allowedSpace;
	int totalSpace;
	
  FreeCache(ConnectionPool cPool, String cacheRoot, int waterMark,
		int uID, int allowedSpace, int totalSpace)
  {
   	this.cPool=cPool;
		this.cacheRoot = cacheRoot;
		this.waterMark = waterMark;
		this.uID=uID;
		this.allowedSpace = allowedSpace;
		this.totalSpace=totalSpace;
  }

	public void run()
	{
		Connection con1 = cPool.getConnection();
		Connection con2 = cPool.getConnection();
		Statement s1 = null;
		Statement s2= null; 
	 	ResultSet r1 = null;
		//get the saved cache entries of the user, least recently visited first
		try
		{
			s1 = con1.createStatement();
			s2= con2.createStatement();
			// ORDER BY lastVisit puts the least recently visited first, so those are deleted
			// first.
			r1 = s1.executeQuery("SELECT cacheID, cachePath,"+
				" bookMarkedFlag FROM CACHE WHERE uID="+uID+
				" AND stillSavedFlag='y' ORDER BY lastVisit");

		  boolean go=true;
		
			while(go && r1.next())
			{
				// Only entries flagged exactly "n" are deleted; bookmarked ones are kept.
				if(r1.getString("bookMarkedFlag").equals("n"))
				{
					File f = new File(cacheRoot+r1.getString("cachePath")+".xml");
					File x = new File(cacheRoot+r1.getString("cachePath")+".xsl");
            // The length must be read before delete, since a deleted file reports 0.
            totalSpace=(int)(totalSpace-f.length()-x.length());
            f.delete();
            x.delete();
						s2.executeUpdate("UPDATE CACHE SET stillSavedFlag='n' WHERE cacheID="+
							r1.getInt("cacheID"));
            // Integer arithmetic, e.g. waterMark 80 and allowedSpace 1000 stop at or below 800.
            if(totalSpace<=(waterMark*allowedSpace)/100)
            {
            	//stop once the used space is below the water mark
              go=false;
            }
      	}
			} //end while
			// Written whether the loop stopped at the mark or ran out of rows.
			s2.executeUpdate("UPDATE USER SET totalSpace="+totalSpace+" WHERE uID="+uID);
		}catch(SQLException ex)
		{
			System.err.println("freeCache: "+ex.getMessage());
		}finally
		{
			try
			{
				if(r1!=null) r1.close();
				if(s1!=null) s1.close();
				if(s2!=null) s2.close();
			}catch(SQLException ex)
			{
				System.err.println("freeCache: "+ex.getMessage());
			}
			cPool.releaseConnection(con1);
			cPool.releaseConnection(con2);
		}
	}
}
