package ca.cyrovio.bluejay.session;

/** Result of storing a document in the cache
*/
public class CacheReturn
{
	protected String filePath;
 	protected int fileSize;
	protected long lModified, toCheckAfter;
	protected int docRetTime, docConTime;
}
