package ca.cyrovio.bluejay.session;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class LoginInfo: A class that contains all login information necessary for
 * every Investigation the user has created.  An object of this type should be
 * transmitted to the client application in order to provide the user with the
 * ability to open the investigations.
 */
public class LoginInfo implements Serializable {

  /**
   * The names of all investigations the user can login to
   */
  private Vector invesNames;

  /**
   * The auto generated ids of all investigations the user can login to
   */
  private Vector invesIndices;

  /**
   * The id of the Investigation to open
   */
  private Integer currInvesID;

  /**
   * Returns the names of all investigations the user can login to.
   * @return a vector containing the names of the investigations
   */
  public Vector getInvesNames() {
    return invesNames;
  }

  /**
   * Returns the auto generated ids of all investigations
   * the user can login to
   * @return a vector containing the ids of the investigations
   */
  public Vector getInvesIndices() {
    return invesIndices;
  }

  /**
   * Updates the instance variables invesNames and invesIndices with
   * the arguments provided
   * @param name The new investigation's name
   * @param index The new investigation's internal ID
   */
  public void addInvestigation(String name, int index) {
    if (invesNames == null) invesNames = new Vector();
    if (invesIndices == null) invesIndices = new Vector();
    invesNames.addElement(name);
    invesIndices.addElement(new Integer(index));
    currInvesID = new Integer(index);
  }

  public Integer getCurrInvesID() {
    return currInvesID;
  }

  public void setCurrInvesID(Integer i) {
    currInvesID = i;
  }

  public void setInvesNames(Vector v) {
    invesNames = v;
  }

  public void setInvesIndices(Vector v) {
    invesIndices = v;
  }

}
