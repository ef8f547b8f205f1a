package ca.cyrovio.bluejay.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/* this is the thread that will check for active threads and
 * if the thread count is == 0, will disable the stop button
 */

public class StopButtonActivateThread extends Thread implements ActionListener
{

	private JButton stop;
	private Object target;
	
	private java.lang.Thread[] list = null;
	private java.util.Vector tv = null;
	
	private boolean locked = false;

	public StopButtonActivateThread()
	{      
		tv = new java.util.Vector();
	}

	/**
	 * Only the "stop" action command triggers a kill; any other command from the button does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("stop"))
		{
			killAllThreads();
		}
	}

	/**
	 * Loops for the life of the program and skips its work while locked is set. An exception
	 * abandons only the current pass.
	 */
	public void run()
	{
		while(true)
		{
			if (!locked)
			{
				try
				{
					getThreadGroup();
					// Only threads in this thread's own group are seen. Threads started between
					// activeCount and enumerate are picked up on a later pass.
					int size = getThreadGroup().activeCount();
					list = new Thread[size];
					getThreadGroup().enumerate(list);
					
					for (int i = 0; i < size; i++) 
					{
						/* dont add in the following threads to the vector of id's
						 * vector used to check if thread can be killed
						 */
						if (!list[i].getName().equals("main") &&				//JVM thread
							!list[i].getName().equals("AWT-XAWT") &&			//JVM thread	
							!list[i].getName().equals("AWT-Shutdown") &&		//JVM thread
							!list[i].getName().equals("AWT-EventQueue-0") &&	//JVM thread
							!list[i].getName().equals("DestroyJavaVM") &&		//JVM thread
							!list[i].getName().equals("Timer-0") &&				//JVM thread
							!list[i].isDaemon() &&								//JVM and library service threads (Batik's canvas queue, timers)
							!list[i].getName().equals("Java2D Disposer") &&		//JVM thread
							!list[i].getName().equals("AWT-Motif") &&			//JVM thread
							!list[i].getName().equals("TimerQueue") && 			//JVM thread
							!list[i].getClass().getName().equals("org.apache.batik.util.CleanerThread") &&		//JVM thread
							!list[i].getClass().getName().equals("ca.cyrovio.bluejay.util.StopButtonActivateThread") &&				//ActiveThreadGUI thread 
							!list[i].getClass().getName().equals("ca.cyrovio.bluejay.client.PingThread") && 				//ClientStub thread
							!tv.contains(list[i]) && 
							!(list[i].getState() == Thread.State.TERMINATED))
						{
							tv.add(list[i]);
							continue;
						} 		
					}
					
					//now run through this list and remove threads that are dead
					if (!tv.isEmpty())
					{
						// The button stays enabled while any tracked thread has not terminated.
						// Terminated threads are dropped from the vector.
						for (int n = 0; n < tv.size(); n++)
						{	
							if (!(((java.lang.Thread)tv.elementAt(n)).getState() == Thread.State.TERMINATED))
							{
								stop.setEnabled(true);                
							}
							else if (((java.lang.Thread)tv.elementAt(n)).getState() == Thread.State.TERMINATED)
							{
								tv.remove(n);
							}
						}
					}
					else if (tv.isEmpty())
					{
						// With nothing tracked, the button is disabled, so it follows only the
						// threads the filter above lets through.
						stop.setEnabled(false);
					}
				}
				catch (Exception e)
				{
					// ignored, the check is retried on the next pass
				}
			}
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/* given the vector of active threads attempt to kill them all -- Thread.destroy() not implemented
	 */
	private void killAllThreads()
	{
		java.lang.Thread t_temp = null;
		
		// One pass: each tracked thread is asked once to stop; run() tracks again the ones that go on.
		while (!tv.isEmpty())
		{
			java.util.Vector copy = new java.util.Vector(tv);
			tv.clear();
			//just in case: Thread.destroy() is not implemented
			for (int i = 0, n = copy.size(); i <  n; i++)
			{
				try
				{
					t_temp = ((java.lang.Thread)copy.elementAt(i));

					if (!(t_temp.getState() == Thread.State.TERMINATED))
					{						
						// interrupt only asks the thread to stop.
						t_temp.interrupt();

						if (t_temp.isInterrupted()  && (t_temp.getState() == Thread.State.TERMINATED))
						{
							// thread has stopped
						}
						else
						{
							t_temp.interrupt();							
						}
					}
				}
				catch (Exception e) //destroy is not implemented
				{
					if (!(e.toString().equals("java.lang.SecurityException")))
					{
						killAllThreads();
					}
				}
			}
		}
	} 

	/**
	 * Registers this monitor as the button's listener, so pressing it reaches killAllThreads.
	 */
	public void setStopButton(JButton theStop)
	{
		stop = theStop;
		stop.addActionListener(this);
	}
	
	public void setB(Object obj)
	{
		target = obj;
	}
	
	public void setStopEnabled(boolean theEnabled)
	{
		//should this be here?  or is the preprocessor reponsbile for this?
	}
}
