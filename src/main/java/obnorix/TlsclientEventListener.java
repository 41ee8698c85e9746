/*
 * Callback interface with one method per event class that Tlsclient fires. Tlsclient calls the
 * matching method from its fire* methods and reports handler exceptions through error(). Changes a
 * handler makes to the event's signedData, accept or abort fields are copied back to the engine.
 */
package obnorix;

import java.util.EventListener;

/**
 * A TlsclientEventListener is the interface for handling of events fired by class Tlsclient.
 */
public abstract interface TlsclientEventListener extends EventListener {
	
	public abstract void TLSCertNeeded(TlsclientTLSCertNeededEvent event);
	public abstract void TLSCertValidate(TlsclientTLSCertValidateEvent event);
	public abstract void TLSEstablished(TlsclientTLSEstablishedEvent event);
	public abstract void TLSHandshake(TlsclientTLSHandshakeEvent event);
	public abstract void TLSPSK(TlsclientTLSPSKEvent event);
	public abstract void TLSShutdown(TlsclientTLSShutdownEvent event);
	public abstract void error(TlsclientErrorEvent event);
	public abstract void externalSign(TlsclientExternalSignEvent event);
	public abstract void notification(TlsclientNotificationEvent event);
	public abstract void supercoreIntercept(TlsclientSupercoreInterceptEvent event);

}
