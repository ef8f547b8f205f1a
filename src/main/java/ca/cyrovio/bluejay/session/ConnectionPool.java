package ca.cyrovio.bluejay.session;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
Class name: ConnectionPool

Summary:The basic function of this class is to ensure available connections
        without repeatedly opening and closing them. The initial and maximum
        pool sizes are read from the dbProperties resource bundle.
*/
public class ConnectionPool {

//structure needed for storing available connections
	
 	private Hashtable connections=new Hashtable();

	private String dbURL;
	private String user;
	private String password;
	/**
	 * noc is how many connections initializePool opens up front. max caps current, which counts
	 * connections created and not yet removed.
	 */
	private int noc;
	private int max;
	private int current;

	public  ConnectionPool()
	{
		/*load the database settings
     * from the resource bundle
     */
		ResourceBundle properties=null;
		try{
   		properties=
       ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.dbProperties");
       //get values from the properties
       dbURL=properties.getString("dbURL");
			 user=properties.getString("user");
			 password=properties.getString("password");
			 noc=Integer.parseInt(properties.getString("initial"));
			 max=Integer.parseInt(properties.getString("max"));
			 current=0;
			}catch(MissingResourceException e)
       {
         System.err.println("cPool-dbProperties.dat"+e.getMessage());
       }
			 catch(NumberFormatException e)
			 {
         System.err.println("cPool--numberFormatException"+e.getMessage());
       }
        // This runs even when the bundle could not be read. In that case noc is still 0 and no
        // connection is opened up front.
        initializePool();
	}

	 /*
   *method name:getConnection
   *arguments:none
   */
	public Connection getConnection()
	{
		Connection con=null;
		//infinite loop will terminate when a connection is available or the thread is interrupted
		while(true)
		{
			/*
			*getting all the connections available in the connection pool
			*/ 
			 
			Enumeration temp=connections.keys();
			
			while(temp.hasMoreElements())
			{
				con=(Connection)temp.nextElement();
			/*Synchronize the block to prevent the simultaneous access to
			your connections.Make sure that only one connection is available
			to the requesting thread.
			*/
				synchronized(connections)
				{
					// Boolean.FALSE marks an idle connection and Boolean.TRUE one that is handed
					// out. Comparing by reference works because only these two constants are ever
					// stored.
					if(connections.get(con)==Boolean.FALSE)
					{
						/*
						*Check whether the connection is valid or
						*otherwise remove it from the table
						*/
						try
						{
							// setAutoCommit also serves as a liveness check. If it throws, the
							// connection is dropped and its slot under max is freed.
							con.setAutoCommit(true);
						/*if the selected connection is available,
						*change the status of the connection to busy
						*/
							connections.put(con, Boolean.TRUE);
							return con;
						}catch(SQLException e)
						  {
						  	/*
								*If there is some exception then remove that
								*connection and decrement the no. of con
								*so that it can be replaced later
								*/
								
             	connections.remove(con);
             	current--;
           		}
			
					}
				}
			}
			// No idle connection was found, so a new one is opened while below max. Otherwise the
			// caller, or one whose new connection could not be opened, waits 100 ms and scans again,
			// with no time limit.
			if(current<max)
			{
				synchronized(connections)
				{
					if(current<max)
					{
						con=getNewConnection();
						if(con!=null)
						{
							connections.put(con, Boolean.TRUE);
							return con;
						}
					}
				}
			}
			else
			Thread.currentThread();
			try{
				Thread.sleep(100);
			
			}catch(InterruptedException e)
				{
					System.err.println("connectionPool"+e.getMessage());
					Thread.currentThread().interrupt();
					return null;
				}
		}
	}
	/*
   *This method will be responsible to
   *create the initial number of connections
   */
	private void initializePool()
	{
		
		for(int i=0; i<noc; i++)
		{
     	Connection con = getNewConnection();
			if(con!=null)
			connections.put(con,Boolean.FALSE);
		}
	}
	/*
   *This method will be responsible
   * to create a new Connection object
   */
	private Connection getNewConnection()
	{
		Connection c = null;
		try{
			// Loading the driver class registers it with DriverManager. This is repeated for every
			// new connection.
			Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e)
			{
				System.err.println("cPool- driver: "+e.getMessage());
			}
		//create a connection
		try{
			c=DriverManager.getConnection(dbURL, user, password);
		}catch(SQLException e)
			{
        System.err.println("Couldn't create connection in connectionPool"
								+e.getMessage());
      }
		 // current is counted only when the connection could be opened.
		 if(c!=null)
		 current++;
    	return c;
	}

	/*
   *to put the connection in the pool
   */
	public void releaseConnection(Connection connection)
	{
		// Marks the connection idle again. A connection that was never in the table is added as
		// idle.
		connections.put(connection, Boolean.FALSE);
	}

	/*
   *Frees up the connection pool
   *
   */
	public void closeConnections()
	{
		 // Closes every connection, idle or handed out. The entries stay in the table afterwards.
		 Enumeration temp = connections.keys();
    while(temp.hasMoreElements())
		{
      Connection con = (Connection)temp.nextElement();
    try{
    	 con.close();
		}catch(SQLException e)
 		{
   		 System.err.println("connection close: "+e.getMessage());
    }
		}
	}
}
