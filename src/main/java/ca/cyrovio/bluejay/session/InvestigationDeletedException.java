/*
 * Checked exception that carries only a message.
 */
package ca.cyrovio.bluejay.session;

public class InvestigationDeletedException extends Exception
{
	InvestigationDeletedException(String msg)
	{
		super(msg);
	}
}
