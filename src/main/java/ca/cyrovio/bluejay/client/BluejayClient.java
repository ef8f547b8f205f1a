/*
 * Exposes remote SOAP operations as plain Java methods, using Apache Axis to send each request to
 * one endpoint URL read from a resource bundle. Almost every method reuses the single shared
 * `call`: it clears the old parameters, sets the operation name, declares the argument and return
 * types, sets a 15000 ms timeout and invokes. Replies arrive as an XSD int, a raw string, or an
 * XML string that Skaringa turns back into a session object. Only `noOP` uses its own
 * preconfigured call and is synchronized. Both calls keep their HTTP session across invocations,
 * so later operations can depend on state set up by earlier ones such as `startUpInfo`.
 */
package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.session.History;
import ca.cyrovio.bluejay.session.ICategories;
import ca.cyrovio.bluejay.session.LoginInfo;
import ca.cyrovio.bluejay.session.MileStonesList;
import ca.cyrovio.bluejay.session.URLReturn;
import ca.cyrovio.bluejay.session.WaypointsInfo;

import com.skaringa.javaxml.DeserializerException;
import com.skaringa.javaxml.NoImplementationException;
import com.skaringa.javaxml.SerializerException;
import com.skaringa.javaxml.impl.sax.ObjectTransformerSAXImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * Client side of Bluejay.
 */

public class BluejayClient
{
  /**
   * Read by a field initializer, which runs before the constructor body; a missing bundle or a
   * missing "EndPoint" key therefore fails construction with the declared
   * MissingResourceException.
   */
  private String EndPoint =
    ResourceBundle.getBundle("ca.cyrovio.bluejay.session.data.RemoteServer")
                  .getString("EndPoint");
  /**
   * Factory for both Call objects; it is not used after the constructor.
   */
  private Service service;
  private Call call;

  // Separate call used only for no-opping.

  private Call noop_call;


  /**
   * Configures `noop_call` completely here, but gives `call` only its endpoint and session
   * handling, because each operation method sets the rest itself. A malformed endpoint string
   * surfaces as MalformedURLException.
   */
  public BluejayClient() throws MissingResourceException, ServiceException,
                                MalformedURLException{
    // Any Throwable thrown while creating the Service, including an Error, is wrapped so that
    // callers only have to handle ServiceException.
    try{
    service = new Service();
    }catch(Throwable e){
      throw new ServiceException(e);
    }
    noop_call = (Call) service.createCall();
    // The keep-alive operation takes no arguments, so its parameter list stays empty for the life
    // of the object.
    noop_call.removeAllParameters();
    noop_call.setOperationName("noOP");
    try{
      // A failure here is only printed, and construction continues with the return type left
      // unset.
      noop_call.setReturnType(XMLType.XSD_STRING);
     }catch(Exception e){
     System.err.println("Bizzaro exception! "+e);
     }
    //little timeout
    noop_call.setTimeout(new Integer(15000));
    // Both calls build their own URL from the same EndPoint string, so they target the same
    // server.
    noop_call.setTargetEndpointAddress(new URL(EndPoint));
        // Make sure this call does not open a new Session every time.
    noop_call.setMaintainSession(true);




    // Session maintenance makes the server-side session survive from one invocation of this call
    // to the next, which the stateful operations below rely on.
    call = (Call) service.createCall();
    call.setMaintainSession(true);
    call.setTargetEndpointAddress( new java.net.URL(EndPoint) );

  }



  //navigation methods

  public LoginInfo startUpInfo(String op1,String op2) throws
                           DeserializerException, NoImplementationException,
			   RemoteException {
    // Clearing first is required because `call` still holds the previous method's parameters, and
    // stale ones would be sent with this request.
    call.removeAllParameters();
    call.setOperationName("startUpInfo");
    call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
    call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
    call.setReturnType(XMLType.XSD_STRING);
    //little timeout
    call.setTimeout(new Integer(15000));
    // The argument array must match the order of the addParameter calls: op1 first, then op2.
    String return_string= (String)call.invoke(new Object[]{op1,op2});

    // The reply is XML produced by Skaringa; if it decodes to any type other than LoginInfo, the
    // cast throws ClassCastException. A fresh transformer is created for each reply.
    return (LoginInfo) new ObjectTransformerSAXImpl().
	    deserializeFromString(return_string);


  }

  /**
   * Returns the server's integer result unchanged; the client does not check its meaning.
   */
  public int addUser(String op1,String op2)
                           throws RemoteException {
      // The initial zero is always overwritten by invoke, so a null reply makes intValue throw
      // NullPointerException rather than return 0.
      Integer return_value = new Integer(0);
      call.removeAllParameters();
      call.setOperationName("addUser");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      // The timeout is in milliseconds, so this request gives up after 15 seconds.
      call.setTimeout(new Integer(15000));
      return_value = (Integer)call.invoke(new Object[]{op1,op2});
      return return_value.intValue();
  }


  public int setUserAttributes(String op1)
                           throws RemoteException {
      Integer return_value = new Integer(0);
      call.removeAllParameters();
      call.setOperationName("setUserAttributes");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));

      return_value = (Integer)call.invoke(new Object[]{op1});
      return return_value.intValue();

  }

  public int logout() throws RemoteException {
      Integer return_value = new Integer(0);
      call.removeAllParameters();
      call.setOperationName("logout");
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));

      // An operation with no parameters still needs an empty array, not null, to match the empty
      // parameter list.
      return_value = (Integer)call.invoke(new Object[]{});
      return return_value.intValue();
  }

  public int leavingPage(int op1,int op2,String op3) throws RemoteException{
      Integer return_value = new Integer(0);
      call.removeAllParameters();
      call.setOperationName("leavingPage");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_INT,ParameterMode.IN);
      call.addParameter("op3",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      // invoke takes only objects, so the int arguments are boxed and placed in the same order as
      // their declared parameters.
      Integer o1 = new Integer(op1);
      Integer o2 = new Integer(op2);
      call.setTimeout(new Integer(15000));
      return_value = (Integer)call.invoke(new Object[]{o1,o2,op3});
      return return_value.intValue();

  }

  public int ratePage(int op1,int op2) throws RemoteException{
      Integer return_value = new Integer(0);
      call.removeAllParameters();
      call.setOperationName("ratePage");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      Integer o2 = new Integer(op2);
      call.setTimeout(new Integer(15000));
      return_value = (Integer)call.invoke(new Object[]{o1,o2});
      return return_value.intValue();

  }

  /**
   * Returns the server's category structure, which is decoded from an XML string in the same way
   * as in `startUpInfo`.
   */
  public ICategories getInvestigationCategories() throws
                                       RemoteException, NoImplementationException,
				       DeserializerException{
      call.removeAllParameters();
      call.setOperationName("getInvestigationCategories");
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      String return_string = (String) call.invoke(new Object[]{});
      return (ICategories) new ObjectTransformerSAXImpl().
	  deserializeFromString(return_string);

  }

  public int newInvestigation(String op1,int op2) throws RemoteException{

      // The int argument op2 is boxed here and sent second under the name "op2", after the string
      // op1.
      Integer o1 = new Integer(op2);
      call.removeAllParameters();
      call.setOperationName("newInvestigation");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer)call.invoke(new Object[]{op1,o1});
     return return_value.intValue();


  }

  public int destroyInvestigation() throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("destroyInvestigation");
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer)call.invoke(new Object[]{});
      return return_value.intValue();

  }

  /**
   * Returns the reply string as it is, with no deserialization; a null reply is passed through to
   * the caller.
   */
  public String getBookmarks() throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("getBookmarks");
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      return (String) call.invoke(new Object[] {});
  }

  public int setBookmarks(String op1) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("setBookmarks");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[] {op1});
      return return_value.intValue();
  }

  public int suspendInvestigation() throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("suspendInvestigation");
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer)call.invoke(new Object[]{});
      return return_value.intValue();

  }

  /**
   * Sends three strings and decodes the XML reply into a URLReturn; `postURL` follows the same
   * pattern with five strings.
   */
  public URLReturn getURL(String op1,String op2,String op3) throws
                                       RemoteException, NoImplementationException,
				       DeserializerException{
      call.removeAllParameters();
      call.setOperationName("getURL");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op3",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      String return_string = (String) call.invoke(new Object[]{op1,op2,op3});
      return (URLReturn) new ObjectTransformerSAXImpl().
      deserializeFromString(return_string);


  }

  public URLReturn postURL(String op1,String op2,String op3,String op4,String op5) throws
                                          RemoteException, NoImplementationException,
					  DeserializerException{
      call.removeAllParameters();
      call.setOperationName("postURL");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op3",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op4",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op5",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      String return_string = (String) call.invoke(new Object[]{op1,op2,op3,op4,op5});
      return (URLReturn) new ObjectTransformerSAXImpl().
      deserializeFromString(return_string);

  }


  /**
   * Sends one boxed int and returns the server's int; the milestone and waypoint methods that take
   * an index follow the same pattern.
   */
  public int goTo(int op1) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("goTo");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{o1});
      return return_value.intValue();
  }

  public int reload() throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("reload");
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[] {});
      return return_value.intValue();
  }

  //history methods
  public History resumeInvestigation(int op1) throws RemoteException, NoImplementationException,DeserializerException{
      // Sends an int identifier and decodes the XML reply into a History object.
      call.removeAllParameters();
      call.setOperationName("resumeInvestigation");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_STRING);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      String return_string = (String) call.invoke(new Object[]{o1});
      return (History) new ObjectTransformerSAXImpl().
	  deserializeFromString(return_string);

  }


  //personal methods
  public int changeEmail(String op1) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("changeEmail");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{op1});
      return return_value.intValue();

  }
  public int changePassword(String op1,String op2) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("changePassword");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[] {op1,op2});
      return return_value.intValue();

  }

  public int updateNote(String op1) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("updateNote");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{op1});
      return return_value.intValue();
  }
  public String getNote() throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("getNote");
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      // The note text comes back as a raw string, unlike the structured replies that are
      // deserialized.
      return (String)call.invoke(new Object[]{});

  }
  public MileStonesList getMileStones() throws RemoteException,
                                           NoImplementationException,
					   DeserializerException{
      call.removeAllParameters();
      call.setOperationName("getMileStones");
      call.setReturnType(XMLType.XSD_STRING);
      call.setTimeout(new Integer(15000));
      String return_string = (String) call.invoke(new Object[]{});
      // The milestones reply is decoded into a MileStonesList; a reply of any other type fails the
      // cast.
      return (MileStonesList) new ObjectTransformerSAXImpl().
	  deserializeFromString(return_string);

  }
  public int setMileStone(String op1) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("setMileStone");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{op1});
      return return_value.intValue();

  }

  public int goToMileStone(int op1)throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("goToMileStone");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{o1});
      return return_value.intValue();
  }
  public int deleteMileStone(int op1)throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("deleteMileStone");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{o1});
      return return_value.intValue();
  }

  /**
   * Uses the separate `noop_call`, so a keep-alive sent between operations never disturbs the
   * shared call's configuration. Because the method is synchronized, two `noOP` calls on one
   * instance never run at once.
   */
  public synchronized String noOP() throws RemoteException{

     return (String)noop_call.invoke(new Object[]{});

  }

  /**
   * Sends four strings in the order op1 through op4 and returns the server's int.
   */
  public int addWaypoint(String op1,String op2,String op3,String op4) throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("addWaypoint");
      call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op3",XMLType.XSD_STRING,ParameterMode.IN);
      call.addParameter("op4",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{op1,op2,op3,op4});
      return return_value.intValue();
  }

  public int removeWaypoint(int op1) throws RemoteException {
      call.removeAllParameters();
      call.setOperationName("removeWaypoint");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{o1});
      return return_value.intValue();
  }
  public int changeWaypointName(int op1, String op2)throws RemoteException{
      call.removeAllParameters();
      call.setOperationName("changeWaypointName");
      call.addParameter("op1",XMLType.XSD_INT,ParameterMode.IN);
      call.addParameter("op2",XMLType.XSD_STRING,ParameterMode.IN);
      call.setReturnType(XMLType.XSD_INT);
      Integer o1 = new Integer(op1);
      call.setTimeout(new Integer(15000));
      Integer return_value = (Integer) call.invoke(new Object[]{o1,op2});
      return return_value.intValue();
  }

  /**
   * Takes one string and decodes the XML reply into WaypointsInfo.
   */
  public WaypointsInfo loadWaypointsInfo(String op1) throws
                           DeserializerException, NoImplementationException,
			   RemoteException {
    call.removeAllParameters();
    call.setOperationName("loadWaypointsInfo");
    call.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
    call.setReturnType(XMLType.XSD_STRING);



    //little timeout
    call.setTimeout(new Integer(15000));
    String return_string= (String)call.invoke(new Object[]{op1});

    // As elsewhere, a missing Skaringa implementation or malformed XML surfaces as
    // NoImplementationException or DeserializerException.
    return (WaypointsInfo) new ObjectTransformerSAXImpl().
	    deserializeFromString(return_string);


  }
 /**
  * Turns the table and the set into XML strings with Skaringa, then sends them together with
  * globalName as three string arguments.
  */
 public int setPersonalization(String globalName, Hashtable globalAtts,
                                   HashSet personalFilesNames) throws RemoteException {

    call.removeAllParameters();
    call.setOperationName("setPersonalization");
    call.addParameter("op1", XMLType.XSD_STRING, ParameterMode.IN);
    call.addParameter("op2", XMLType.XSD_STRING, ParameterMode.IN);
    call.addParameter("op3", XMLType.XSD_STRING, ParameterMode.IN);
    call.setReturnType(XMLType.XSD_INT);
    // These stay null if serialization fails. If `globalAtts` throws, `personalFiles` is never
    // computed, so both are sent as null; if only the set fails, the table string is sent with a
    // null third argument.
    String table = null;
    String personalFiles = null;

    try {
      table = stringRep( globalAtts );
      personalFiles = stringRep( personalFilesNames );
    } catch (SerializerException ex) {
      // Serialization errors are printed, not rethrown, so the remote call below still goes ahead.
      System.err.println("BluejayClient.setPersonalization:Serializer Exception.");
    } catch (NoImplementationException ex) {
      System.err.println("BluejayClient.setPersonalization:No Implementation Exception.");
    }

    //little timeout
    call.setTimeout(new Integer(15000));


    // The values go out in the order globalName, table, personalFiles, matching op1 through op3.
    Integer return_value = (Integer) call.invoke( new Object[] {globalName,table,personalFiles} );


    return return_value.intValue();
  }

  /**
   * Serializes any object to an XML string with a new Skaringa transformer; the server is expected
   * to decode it with the same library.
   */
  private String stringRep( Object obj )
      throws SerializerException, NoImplementationException {
    return new ObjectTransformerSAXImpl().serializeToString( obj );
  }
}
