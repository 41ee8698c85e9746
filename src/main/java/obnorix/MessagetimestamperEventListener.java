/*
 * Callbacks that the timestamper's fire methods invoke, one per event kind. An exception thrown by
 * a handler is reported through error, and an exception thrown by error itself is stored on the
 * engine and not reported again.
 */
package obnorix;

import java.util.EventListener;

public interface MessagetimestamperEventListener extends EventListener {

	public void supercoreIntercept(MessagetimestamperSupercoreInterceptEvent e);

	public void error(MessagetimestamperErrorEvent e);

	public void notification(MessagetimestamperNotificationEvent e);

	public void timestampRequest(MessagetimestamperTimestampRequestEvent e);

	public void TLSCertNeeded(MessagetimestamperTLSCertNeededEvent e);

	public void TLSCertValidate(MessagetimestamperTLSCertValidateEvent e);

	public void TLSEstablished(MessagetimestamperTLSEstablishedEvent e);

	public void TLSHandshake(MessagetimestamperTLSHandshakeEvent e);

	public void TLSShutdown(MessagetimestamperTLSShutdownEvent e);
		
}
