/*
 * Callback contract for Cadessigner events, with one method per Cadessigner event class, each
 * receiving that event object. The interface has no default methods, so an implementer must define
 * all thirteen.
 */
package obnorix;

import java.util.EventListener;

public interface CadessignerEventListener extends EventListener {
	/**
	 * Interface methods are implicitly public, so each implementation must be declared public.
	 */
	void TLSCertNeeded(CadessignerTLSCertNeededEvent e);

	void error(CadessignerErrorEvent e);

	void TLSEstablished(CadessignerTLSEstablishedEvent e);

	void chainElementDownload(CadessignerChainElementDownloadEvent e);

	void externalSign(CadessignerExternalSignEvent e);

	void TLSHandshake(CadessignerTLSHandshakeEvent e);

	void TLSShutdown(CadessignerTLSShutdownEvent e);

	void timestampRequest(CadessignerTimestampRequestEvent e);

	void chainValidationProgress(CadessignerChainValidationProgressEvent e);

	void TLSCertValidate(CadessignerTLSCertValidateEvent e);

	void notification(CadessignerNotificationEvent e);

	void chainElementNeeded(CadessignerChainElementNeededEvent e);

	void supercoreIntercept(CadessignerSupercoreInterceptEvent e);
}
