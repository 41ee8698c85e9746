/*
 * Single callback target for the verifier's error, notification and intercept events; one listener
 * is held at a time.
 */
package obnorix;

public interface MessagetimestampverifierEventListener extends java.util.EventListener
{

	public void error(MessagetimestampverifierErrorEvent e);
	public void notification(MessagetimestampverifierNotificationEvent e);

void supercoreIntercept(MessagetimestampverifierSupercoreInterceptEvent e);

}
