/*
 * Receives numbered progress and status events, with or without an accompanying message object.
 * The codes run from -1, which marks startup, through document instantiation, URL loading and
 * messages, to connection changes and the end of loading at 12.
 */
package ca.cyrovio.bluejay.client;

public interface EventCoordinator{

  // Event numbers passed to notify().

  public final static int START_BLUEJAY = -1;

  public final static int START_DOC_INSTANTIATION = 0;

  public final static int END_DOC_INSTANTIATION = 1;

  public final static int START_DOC_ELEMENT_INSTANTIATION = 2;

  public final static int END_DOC_ELEMENT_INSTANTIATION = 3;

  public final static int START_URL_LOADING = 4;

  public final static int UPDATE_URL_LOADING = 5;

  public final static int ERROR_URL_LOADING = 6;

  public final static int END_URL_LOADING = 7;

  public final static int GENERAL_MESSAGE = 8;

  public final static int ERROR_MESSAGE = 9;

  public final static int CONNECTION_FOUND = 10;

  public final static int CONNECTION_LOST = 11;

  public final static int END_LOADING=12;

  public void notify( int eventNumber );
  public void notify( int eventNumber, Object message );
}
