/*
 * Callback interface for a POP3 client. It declares one method per event type, each taking a
 * single event object whose public fields carry the data. Some event types also have writable
 * fields such as accept, abort, cancel or signedData.
 */
package obnorix;

import java.util.EventListener;

/**
 * Interface implemented by clients that need to catch Pop3client events.
 */
public interface Pop3clientEventListener extends EventListener {

	void TLSCertNeeded(Pop3clientTLSCertNeededEvent e);
	void TLSCertValidate(Pop3clientTLSCertValidateEvent e);
	void TLSEstablished(Pop3clientTLSEstablishedEvent e);
	void TLSHandshake(Pop3clientTLSHandshakeEvent e);
	void TLSPSK(Pop3clientTLSPSKEvent e);
	void TLSShutdown(Pop3clientTLSShutdownEvent e);
	void beforeAuth(Pop3clientBeforeAuthEvent e);
	void command(Pop3clientCommandEvent e);
	void commandReply(Pop3clientCommandReplyEvent e);
	void commandReplyData(Pop3clientCommandReplyDataEvent e);
	void error(Pop3clientErrorEvent e);
	/**
	 * The event carries data, hashAlgorithm and pars, and has a signedData field to hold the
	 * result.
	 */
	void externalSign(Pop3clientExternalSignEvent e);
	void notification(Pop3clientNotificationEvent e);
	void progress(Pop3clientProgressEvent e);
	void supercoreIntercept(Pop3clientSupercoreInterceptEvent e);

}
