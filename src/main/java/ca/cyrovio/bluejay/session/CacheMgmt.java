package ca.cyrovio.bluejay.session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** CacheMgmt is responsible for the proxy part of the Bluejay system.
 * This part is focused on the File system (opposed to the database)
 * These files make up the cache folder on the physical system.
 *
 * - get an URL and store the document in the cache
 * - post to an URL and store the reply and the posted data in the cache
 * - refresh a cached document after a page revisit
 * - copy and delete cached files
 * - create and delete investigation folders, free cache space
 */

public class CacheMgmt
{

	private String cacheRoot;
	private int waterMark;

	/**
	 * Constructor. Creates an instance of CacheMgmt class
	 */
	public CacheMgmt()
	{
		try
		{
		  ResourceBundle bundle = ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.cacheProperties");
		  cacheRoot = bundle.getString("cacheRoot");
		  waterMark = (new Integer(bundle.getString("waterMark"))).intValue();
		  char separator = System.getProperty("file.separator").charAt(0);
		  if (cacheRoot.charAt(cacheRoot.length()-1) != separator)
		    cacheRoot += separator;
		}
		catch (MissingResourceException e)
		{
		  System.err.println("cacheMgmt--IO" + e.getMessage());
		}
	}

	/** This method gets the file and writes it into the cache.
	 * The return on this request is the CacheReturn class.
	 * @param urlS is the Locator for the HTTP-Access to the document.
	 * @param headerNames to set the HTTP-Header properly.
	 * @param headerValues
	 * @param pathSuffix is the file Path suffix of the website.
	 * @return the CacheReturn class
	 * @throws IOException
	 */
	public CacheReturn getURL(String urlS, String headerNames[], String headerValues[], String pathSuffix) throws IOException, ProxyException
	{
		System.err.println("\n\nurlS = " + urlS + "\nheaderNames = " + headerNames + "\nheaderValues = " + headerValues + "\npathSuffix = " + pathSuffix);
		String pathForFile = cacheRoot + pathSuffix;
		URLConnection con = null;
		InputStream pageInput = null;

		try
		{
			con = (new URL(urlS)).openConnection();
			if (headerNames != null)
				for (int i=0; i<headerNames.length; i++)
					con.setRequestProperty(headerNames[i], headerValues[i]);
			pageInput = con.getInputStream();
		}
		catch (SocketException e)
		{
			System.out.println("Can't connect to host: " + e.getMessage());
			throw e;
		}
		catch (FileNotFoundException e)
		{
			System.out.println("resource not found: " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			System.out.println("General exception in cache management getURL: " + e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
			throw new IOException(e.getClass().getName() + ": " + e.getMessage());
		}



		try
		{
			if (urlS.endsWith(".gz"))
			{
				DataInputStream in = new DataInputStream(pageInput);
				DataOutputStream out = new DataOutputStream(new FileOutputStream(pathForFile + ".xml.gz"));
				System.err.println("CACHED file: " + pathForFile + ".xml.gz");
				try
				{
				byte[] buf = new byte[1];
				while (in.read(buf) != -1)
					out.write(buf, 0, buf.length);
				in.close();
				out.flush();
				}
				finally
				{
				out.close();
				}
			}
			else
			{
				InputStreamReader inp = new InputStreamReader(pageInput);
				BufferedReader br = null;
				PrintWriter pw = null;
				br = new BufferedReader(inp);

				FileOutputStream out = new FileOutputStream(pathForFile + ".xml");
				System.err.println("CACHED file: " + pathForFile + ".xml");
				pw = new PrintWriter(out);
				try
				{

				String input;
				while ((input=br.readLine()) != null)
					pw.println(input);

				pw.flush();
				br.close();
				}
				finally
				{
				pw.close();
				}
			}
		}
		catch (IOException e)
		{
			System.err.println("error cacheMgmt" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			System.err.println("error cacheMgmt" + e.getMessage());
			e.printStackTrace();
		}


		CacheReturn cache = new CacheReturn();
		cache.filePath = pathForFile;
		long expires = con.getExpiration();
		cache.fileSize = (int)(new File(pathForFile + (urlS.endsWith(".gz") ? ".xml.gz" : ".xml"))).length();
		cache.lModified = con.getLastModified();
		long logicDate = checkAfter(con.getDate(), cache.lModified);
		if (expires != 0)
			cache.toCheckAfter = expires;
		else
			cache.toCheckAfter = logicDate;
		return cache;
	}

	/** This method posts the data to the URL and writes the reply
	 * and the posted data to the cache directory.
	 * The return on this request is the CacheReturn class.
	 * @param urlS is the Locator for the HTTP-Access to the document.
	 * @param headerNames to set the HTTP-Header properly.
	 * @param headerValues
	 * @param keys the names of the posted parameters
	 * @param values the values of the posted parameters
     * @param pathSuffix is the file Path suffix of the website.
	 * @return the CacheReturn class
	 * @throws IOException
	 */
	protected CacheReturn postURL(
		String urlS,
		String headerNames[],
		String headerValues[],
		String keys[],
		String values[],
		String pathSuffix) throws IOException, ProxyException
	{
		String pathForFile = cacheRoot + pathSuffix;
		InputStreamReader inp = null;

		URLConnection con = null;
		try
		{
			con = (new URL(urlS)).openConnection();
		}
		catch (SocketException e)
		{
			System.out.println("Can't connect to host: " + e.getMessage());
		}
		catch (FileNotFoundException e)
		{
			System.out.println("resource not found: " + e.getMessage());
		}
		catch (Exception e)
		{
			System.out.println("General exception in cache management postURL: " + e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
		}
		
		if (con == null)
			throw new IOException("Cannot open connection to " + urlS);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setDefaultAllowUserInteraction(false);

		if (headerNames != null)
			for(int i=0; i<headerNames.length; i++)
				con.setRequestProperty(headerNames[i], headerValues[i]);

		con.setAllowUserInteraction(true);

		// URL-encoded form body
		String content = null;
		if (keys != null)
		{
		  content = java.net.URLEncoder.encode(keys[0], "UTF-8") + "=" + java.net.URLEncoder.encode(values[0], "UTF-8");
		  for(int i=1; i<keys.length; i++)
			  content += "&" + java.net.URLEncoder.encode(keys[i], "UTF-8") + "=" + java.net.URLEncoder.encode(values[i], "UTF-8");
		}

		if (content != null)
		  con.setRequestProperty("Content-Length", new Integer(content.length()).toString());
		DataOutputStream pw = new DataOutputStream(con.getOutputStream());
		if (content != null)
		{
		  pw.writeBytes(content);
		}

		pw.flush();
		pw.close();

		FileWriter tempWriter = null;
		FileWriter cacheWriter = null;

		con.connect();
		tempWriter = new FileWriter(pathForFile +  ".xml");
		BufferedWriter bw = new BufferedWriter(tempWriter);
		int c;
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((c = br.read()) != -1)
			{
				bw.write(c);
			}
			bw.flush();
		}
		finally
		{
			try
			{
				bw.close();
			}
			finally
			{
				if (br != null)
					br.close();
			}
		}

		if (keys != null)
			for(int i=0; i<keys.length; i++)
			{
				cacheWriter = new FileWriter(fileInCache(pathForFile + ".post_" + keys[i] + "_" + i));
				BufferedWriter bwVar = new BufferedWriter(cacheWriter);
				bwVar.write(values[i]);
				bwVar.flush();
				bwVar.close();
			}

		CacheReturn ret = new CacheReturn();
		ret.filePath = pathForFile;
		long expires = con.getExpiration();
		ret.fileSize = (int)(new File(pathForFile + ".xml")).length();
		ret.lModified = con.getLastModified();

		if (expires != 0)
			ret.toCheckAfter = expires;
		else
			ret.toCheckAfter = checkAfter(con.getDate(), ret.lModified);

		return ret;
	}

	/** Resolves a path and makes sure it lies inside the cache root.
	 * @param path the path of the file
	 * @return the resolved file
	 * @throws IOException if the path leads outside the cache root
	 */
	private File fileInCache(String path) throws IOException
	{
		File base = new File(cacheRoot).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		for (File f = target.getParentFile(); f != null; f = f.getParentFile())
			if (f.equals(base))
				return target;
		throw new IOException("Path outside of cache root: " + path);
	}

	/** Estimates when a cached document should be checked again,
	 * from the response date and the last-modified time.
	 * @param date the response date, 0 if unknown
	 * @param lModified the last-modified time, 0 if unknown
	 * @return the time after which the document should be checked
	 */
	private long checkAfter(long date, long lModified)
	{
		if (date == 0)
			date = System.currentTimeMillis();
		if (lModified == 0)
			lModified = date;
		return date + (long) (0.2 * (date - lModified)) - (date - System.currentTimeMillis());
	}

	/** Deletes the cache data of an investigation in a separate thread.
	 * @param pool
	 * @param inNum
	 * @param userID
	 */
	protected void deleteInvestigation(ConnectionPool pool, int inNum, int userID)
	{
		DeleteInvestigation del = new DeleteInvestigation(pool, cacheRoot, inNum, userID);
		del.start();
		return;
	}

	/** Determines in a separate thread if too much disk space is used
	 * by the cache and frees it.
	 * @param pool
	 * @param userID
	 * @param inNum
	 * @param LastVID
	 */
	protected void freeCache(ConnectionPool pool, int userID, int inNum, int LastVID)
	{
		FreeCache fc = new FreeCache(pool, cacheRoot, waterMark, userID, inNum, LastVID);
		fc.start();
		return;
	}

	/** Fetches the document of a visit again and updates its cache entry.
	 * @param conn
	 * @param vID
	 * @throws IOException
	 */
	protected void refresh(Connection conn, int vID) throws SQLException, IOException , ProxyException
	{
		CacheReturn cRet = null;
		Statement st = null;
		st = conn.createStatement();
		try
		{
		ResultSet rs = st.executeQuery("SELECT cacheID FROM VISITS WHERE vID=" + vID);
		rs.next();
		int cacheID = rs.getInt("cacheID");
		ResultSet uf =  st.executeQuery("SELECT urlOriginal, cachePath, HTTPprotocol FROM CACHE WHERE cacheID="+cacheID);
		uf.next();
			String HTTPprotocol = uf.getString("HTTPprotocol");
			String urlToBeRetrieved = uf.getString("urlOriginal");
			String filePath = uf.getString("cachePath");

			if (HTTPprotocol.equals("G"))
			{
				cRet = getURL(urlToBeRetrieved,null, null, filePath);
			}
			// a posted page is not fetched again
			if (cRet == null)
				return;

		java.util.Date currD = new java.util.Date (System.currentTimeMillis());
		String currentD = new String("\'" + (new Date(currD.getTime())).toString() + "\'");

		String toBeChecked = new String("\'" + (new Date(cRet.toCheckAfter)).toString() + "\'");
		String lModified = new String("\'" + (new Date(cRet.lModified)).toString() + "\'");

		st.executeUpdate("UPDATE CACHE SET toCheckAfter=" + toBeChecked + " WHERE cacheID=" + cacheID);
		st.executeUpdate("UPDATE CACHE SET lModified=" + lModified + " WHERE cacheID=" + cacheID);
		st.executeUpdate("UPDATE CACHE SET stillSavedFlag='y' WHERE cacheID=" + cacheID);
		st.executeUpdate("UPDATE CACHE SET docRetTime=" + cRet.docRetTime + " WHERE cacheID=" + cacheID);
		st.executeUpdate("UPDATE CACHE SET docConTime=" + cRet.docConTime + " WHERE cacheID=" + cacheID);
		}
		finally
		{
			st.close();
		}
		return;
	}

	/** This method copies the .xml and .xsl files of one cache entry
	 * to another place in the directory tree and returns their size.
	 */
	protected int copyTo(String fromPath, String toPath) throws IOException
	{
		String sourcePath = cacheRoot + fromPath, pathForFile = cacheRoot + toPath;
		int size = 0;

		FileWriter tempWriter = null;
		BufferedWriter bWriter = null;
		FileReader tempReader = null;
		BufferedReader bReader = null;
		int c1;

		File tempFile;

		tempFile = new File(sourcePath +  ".xml");
		size += (int) tempFile.length();

		tempFile = new File(sourcePath +  ".xsl");
		size += (int) tempFile.length();

		tempReader = new FileReader(sourcePath + ".xml");
		bReader = new BufferedReader(tempReader);
		tempWriter = new FileWriter(pathForFile + ".xml");
		bWriter = new BufferedWriter(tempWriter);

		while ((c1 = bReader.read()) != -1)
		{
			bWriter.write(c1);
		}
		bWriter.flush();
		bReader.close();
		bWriter.close();

		if (tempFile.exists())
		{
		tempReader = new FileReader(sourcePath + ".xsl");
		bReader = new BufferedReader(tempReader);
		tempWriter = new FileWriter(pathForFile + ".xsl");
		bWriter = new BufferedWriter(tempWriter);

		while ((c1 = bReader.read()) != -1)
		{
			bWriter.write(c1);
		}
		bWriter.flush();
		}
		bReader.close();
		bWriter.close();
		return size;
	}

	/** Deletes the .xml and .xsl files of a cache entry and returns their size.
	 * @param fileName
	 */
	protected int deleteFiles(String fileName)
	{
		String sourcePath = cacheRoot + fileName;
		int size;

		File tempFile;
		tempFile = new File(sourcePath +  ".xml");
		size = (int) tempFile.length();
		tempFile.delete();

		tempFile = new File(sourcePath +  ".xsl");
		size += (int) tempFile.length();
		tempFile.delete();

		return size;
	}

	/** Writes the XSL of a cache entry.
	 * @param filePath
	 * @param XSLfile
	 */
	protected void updateAppearance(String filePath, String XSLfile) throws IOException
	{
		String pathForFile = cacheRoot + filePath;
		FileWriter tempWriter = null;
		BufferedWriter bWriter = null;

		tempWriter = new FileWriter(pathForFile + ".xsl");
		bWriter = new BufferedWriter(tempWriter);
		bWriter.write(XSLfile);
		bWriter.flush();
		bWriter.close();
		return;
	}

	protected void createInvestigation(int InvestID, int userID)
	{
	  char separator = System.getProperty("file.separator").charAt(0);

    String investAsString = (new Integer(InvestID)).toString();
    String userAsString = (new Integer(userID)).toString();

    String dataFullPath = cacheRoot + investAsString + separator + userAsString;
    File dataDir = new File(dataFullPath);
    if ((!dataDir.exists()) && (!dataDir.mkdirs()))
    {
    }
    return;
	}
}
