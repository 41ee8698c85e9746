/*
 * Implements MessagetimestamperEventListener with empty handlers, ready for subclasses overriding
 * only the timestamper or TLS events they handle.
 */
package obnorix;

public class DefaultMessagetimestamperEventListener implements MessagetimestamperEventListener {
	public void TLSCertNeeded(MessagetimestamperTLSCertNeededEvent event) {}
	public void TLSCertValidate(MessagetimestamperTLSCertValidateEvent event) {}
	public void TLSEstablished(MessagetimestamperTLSEstablishedEvent event) {}
	public void TLSHandshake(MessagetimestamperTLSHandshakeEvent event) {}
	public void TLSShutdown(MessagetimestamperTLSShutdownEvent event) {}
	public void error(MessagetimestamperErrorEvent event) {}
	public void notification(MessagetimestamperNotificationEvent event) {}
	public void supercoreIntercept(MessagetimestamperSupercoreInterceptEvent event) {}
	/**
	 * Does not alter the event, so the caller keeps whatever request data it placed there before
	 * the call.
	 */
	public void timestampRequest(MessagetimestamperTimestampRequestEvent event) {}
}
