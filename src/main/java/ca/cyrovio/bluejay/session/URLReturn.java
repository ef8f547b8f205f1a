package ca.cyrovio.bluejay.session;

import java.io.Serializable;

/**
 * What the server returns for a fetched or posted page: the URL of the
 * cached copy and the visit ID the server assigned to this visit.
 */
public class URLReturn implements Serializable {
  /**
   * The URL of the cached copy of the page
   */
  private String url;
  /**
   * The visit ID of this visit in the VISITS table
   */
  private int vID;

  public String getURL() {
    return url;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public int getVID() {
    return vID;
  }

  public void setVID(int vID) {
    this.vID = vID;
  }
}
