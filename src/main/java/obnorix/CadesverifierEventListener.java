/*
 * Callback contract for Cadesverifier events, with one method per Cadesverifier event class. The
 * interface has no default methods, so an implementer must define all eighteen. Signatures and
 * timestamps each get a found, a validated and a processed callback. The rest are TLS, chain,
 * error, notification and intercept callbacks shaped like the Cadessigner listener's.
 */
package obnorix;

import java.util.EventListener;

public interface CadesverifierEventListener extends EventListener {
	/**
	 * Each method is implicitly public and abstract, so implementations must declare it public.
	 */
	void TLSHandshake(CadesverifierTLSHandshakeEvent e);

	void TLSEstablished(CadesverifierTLSEstablishedEvent e);

	void timestampFound(CadesverifierTimestampFoundEvent e);

	void TLSShutdown(CadesverifierTLSShutdownEvent e);

	void chainValidated(CadesverifierChainValidatedEvent e);

	void signatureProcessed(CadesverifierSignatureProcessedEvent e);

	void TLSCertValidate(CadesverifierTLSCertValidateEvent e);

	void supercoreIntercept(CadesverifierSupercoreInterceptEvent e);

	void chainElementNeeded(CadesverifierChainElementNeededEvent e);

	void timestampProcessed(CadesverifierTimestampProcessedEvent e);

	void error(CadesverifierErrorEvent e);

	void signatureValidated(CadesverifierSignatureValidatedEvent e);

	void notification(CadesverifierNotificationEvent e);

	void TLSCertNeeded(CadesverifierTLSCertNeededEvent e);

	void chainElementDownload(CadesverifierChainElementDownloadEvent e);

	void signatureFound(CadesverifierSignatureFoundEvent e);

	void timestampValidated(CadesverifierTimestampValidatedEvent e);

	void chainValidationProgress(CadesverifierChainValidationProgressEvent e);
}
