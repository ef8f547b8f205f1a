package ca.cyrovio.bluejay.session;

import java.io.Serializable;
import java.util.Vector;

/*
Description: To update and retrive the investigation categories
Class name:ICategories
*/
public class ICategories implements Serializable
{
  
  //for pushing the names of the categories
	//corresponding ids stores the ids for those
	//categories
  private Vector names;
  /**
   * ids holds the id of the category at the same index in names, so set both together.
   */
  private Vector ids;

  public Vector getNames()
	{
		return names;
  }
  public Vector getIDs()
	{
		return ids;
  }
  public void setNames(Vector names)
	{
		this.names=names;
  }
  public void setIDs(Vector ids)
	{
		this.ids=ids;
  }
// end class
}
