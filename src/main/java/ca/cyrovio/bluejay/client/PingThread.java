/*
 * Polls the server on a background thread and reports connection changes to a listener. Each pass
 * pings through the listener's noOP call and compares the result with the last known state. It
 * fires a "server_connection" PropertyChangeEvent only when that state changes. The first check
 * waits 10 seconds, and later checks wait the polling interval.
 */
package ca.cyrovio.bluejay.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PingThread extends Thread {

	private PropertyChangeListener changeListener;
	
	private int pollingIntervalSeconds;
	
	private BluejayClient client;
	
	private Boolean wasConnected;
	
	private Boolean isConnected;
	
	private volatile boolean continueRunning = true;
	
	public PingThread(PropertyChangeListener c, int pollingIntervalSeconds) {
		changeListener = c;
	
		this.pollingIntervalSeconds = pollingIntervalSeconds;
		
		/* set up default states */
		wasConnected = Boolean.TRUE;
		isConnected = Boolean.TRUE;
	}
	
	public void run() {
		
		Boolean newState = Boolean.FALSE;
		
		// Nonzero only in the first loop. A failed first ping is forced to TRUE with no event, so
		// isConnected stays TRUE and a drop is reported from the second ping on.
		int firstPass = 1;
		while(continueRunning) {
			
			try {
	            if(pingSuccessful()) {
	            	newState = Boolean.TRUE;
	            } else {
	            	newState = Boolean.FALSE;
	            }
			} catch(Exception e) {
                System.err.println("Exception while pinging server: "+ e);
			}
            
            
			if (changeListener != null && ! newState.equals(isConnected)) {
                if(firstPass == 0) {
                	//fire the event
                	PropertyChangeEvent evt = 
                		new PropertyChangeEvent(this, "server_connection", this.isConnected, newState);
                	changeListener.propertyChange(evt);
                } else {
                	// the very 1st loop, should be true to enable the UI
                	newState = Boolean.TRUE;
                }
            }
            
            //set states
            wasConnected = isConnected;
            isConnected = newState;
            newState = null;
            
            
            try {
            	if(firstPass != 0) {
            		this.sleep(10 * 1000);
            	} else {
            		this.sleep(this.pollingIntervalSeconds * 1000);
            	}
            } catch (InterruptedException e) {
            	
            }
            firstPass = 0;
		}  //end while PingThread

		
	}
	
	private boolean pingSuccessful() {
        boolean noOpSuccess = false;
        
        try {
            // changeListener must be a NewClient. Any exception here, including a failed cast,
            // counts as a failed ping.
            Object returnedObj = ((NewClient)changeListener).noOP();
            if (returnedObj.equals(NewClient.CONNECTION_STRING)) {
            	noOpSuccess = true;
            } else {
            	System.err.println( "Ping scores! No response from server.");
            }
        } catch(Exception e) {
        } 
        
        return noOpSuccess;
	}
	
	/**
	 * The loop checks this flag only after its sleep, so the thread can run up to one more
	 * interval.
	 */
	public void stopPing() {
		continueRunning = false;
	}

	

}
