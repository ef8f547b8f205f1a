/*
 * Runs on its own thread to remove an investigation's stored data. It marks every CACHE row of the
 * investigation as no longer saved and deletes the files in the folder cacheRoot + uID + separator
 * + iID, then that folder. It then lowers the user's totalSpace by the size measured before
 * deleting. Two pooled connections are taken, so updates can run while the SELECT's result set is
 * still open, and both are released at the end.
 */
package ca.cyrovio.bluejay.session;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DeleteInvestigation extends Thread
{
	private ConnectionPool cPool;
	private String cacheRoot;
	private int uID;
	private int iID;
	DeleteInvestigation(ConnectionPool cPool, String cacheRoot, int uID, int iID)
	{
		this.cPool = cPool;
		this.cacheRoot = cacheRoot;
		this.uID = uID;
		this.iID = iID;
	}
	public void run()
	{
		Connection con1 = cPool.getConnection();
		// s1 on this connection updates rows while r is still being read on con1.
		Connection con2 = cPool.getConnection();
		Statement s = null;
		Statement s1 = null;
    ResultSet r = null;
		try
		{
			s = con1.createStatement();
			s1 = con2.createStatement();
			r = s.executeQuery("SELECT cacheID FROM CACHE WHERE iID= "+iID);
			while(r.next())
				s1.executeUpdate("UPDATE CACHE SET stillSavedFlag=\'n\'"+
					"WHERE cacheID="+r.getInt("cacheID"));
			
			// delete the files associated with the deleted investigation
		 char slash = System.getProperty("file.separator").charAt(0);
		 String folderName = cacheRoot+uID+slash+iID;
     File f = new File(folderName);
     //get the size of the folder
     int sizeDeleted = size(f);
    // delete all the files in that folder
     String[] fileList = f.list();
     // fileList is null when the folder is missing, so the loop is skipped.
     for(int i=0; fileList != null && i<fileList.length; i++)
     {
      File child = new File(f.getAbsolutePath()+slash+fileList[i]);
        child.delete();
     }
			// to delete the INVESTIGATION folder as well 
		 f = new File(folderName);
		 f.delete();	
			
			r = s.executeQuery("SELECT totalSpace FROM USER WHERE uID="+uID);
			r.next();
			int space = r.getInt("totalSpace");
			// For example, with totalSpace 5000 and 1200 bytes in the folder, the stored value
			// becomes 3800.
			space = space  - sizeDeleted;
			s.executeUpdate("UPDATE USER SET totalSpace="+space+
				" WHERE uID="+uID); 
		}catch(SQLException ex)
		{
			System.err.println("deleteInvestigation: "+ex.getMessage());
		}
		// This also runs after an SQLException, so the statements are closed and both connections
		// go back to the pool.
		closeAll(r, s, s1);
		cPool.releaseConnection(con1);
		cPool.releaseConnection(con2);
	}
	private void closeAll(ResultSet r, Statement s, Statement s1)
	{
		try { if (r != null) r.close(); } catch(SQLException e) {}
		try { if (s != null) s.close(); } catch(SQLException e) {}
		try { if (s1 != null) s1.close(); } catch(SQLException e) {}
	}
	/**
	 * Sums file lengths through all subfolders and returns 0 for a missing path or a plain file.
	 */
	protected int size(File f)
	{
		int size =0;
		String[] fileList = f.list();
		if (fileList == null) return 0;
     char slash = System.getProperty("file.separator").charAt(0);
     for(int i=0; i<fileList.length; i++)
     {
       File child = new File(f.getAbsolutePath()+slash+fileList[i]);
        if(child.isDirectory())
      {
        size = size + size(child);
       }
       else
       size = (int)(size+child.length());
     }
     return size;
 	}
}
