package obnorix;

import java.util.EventListener;

/**
 * Listener for every verifier event; an implementor must provide all methods, even the reserved
 * ones, and may write back through the mutable event fields.
 */
public interface XadesverifierEventListener extends EventListener {

	/**
	*  This event is fired once for every timestamp found in the signature.
	*
	*/
	void timestampFound(XadesverifierTimestampFoundEvent args);

	/**
	*  This event is fired once for every timestamp found in the signature, after its validation.
	*
	*/
	void timestampValidated(XadesverifierTimestampValidatedEvent args);

	/**
	*  This event is fired once for every signature found in the XML document.
	*
	*/
	void signatureFound(XadesverifierSignatureFoundEvent args);

	/**
	*  This event is fired for a reference being resolved. Allows redirecting the node to arbitrary URI.
	*
	*/
	void resolveReference(XadesverifierResolveReferenceEvent args);

	/**
	*  This event is fired once for every processed X.509 chain validation occurrance.
	*
	*/
	void chainValidated(XadesverifierChainValidatedEvent args);

	/**
	*  This event is fired when certificate chain validation needs a certificate whose Subject matches the RDN string given in the CertRDN parameter. Upon receipt the application should attempt to obtain the necessary certificate and pass it to the component.
	*
	*/
	void chainElementNeeded(XadesverifierChainElementNeededEvent args);

	/**
	*  This event is fired when a certificate-related resource needs to be downloaded from the given location as part of certificate chain validation.
	*
	*/
	void chainElementDownload(XadesverifierChainElementDownloadEvent args);

	/**
	*  This event is fired to inform the application about detailed steps taken during certificate chain validation.
	*
	*/
	void chainValidationProgress(XadesverifierChainValidationProgressEvent args);

	/**
	*  Fired in case of an error
	*
	*/
	void error(XadesverifierErrorEvent args);

	/**
	*  This event is fired when a TLS handshake with host is complete. Check description and accept parameters to either accept or terminate the connection.
	*
	*/
	void TLSCertValidate(XadesverifierTLSCertValidateEvent args);

	/**
	*  Fires on completion of the SSL handshake.
	*
	*/
	void TLSEstablished(XadesverifierTLSEstablishedEvent args);

	/**
	*  Firing if the server closes the connection.
	*
	*/
	void TLSShutdown(XadesverifierTLSShutdownEvent args);

	/**
	*  Reserved.
	*
	*/
	void notification(XadesverifierNotificationEvent args);

	/**
	*  Fired when a TLS handshake with the host begins.
	*
	*/
	void TLSHandshake(XadesverifierTLSHandshakeEvent args);

	/**
	*  This event is fired when the host requests a client certificate; CANames lists the acceptable CAs.
	*
	*/
	void TLSCertNeeded(XadesverifierTLSCertNeededEvent args);

	/**
	*  Reserved.
	*
	*/
	void supercoreIntercept(XadesverifierSupercoreInterceptEvent args);

	/**
	*  This event is fired after the engine has finished parsing the document and has found one or more signatures in it.
	*
	*/
	void documentLoaded(XadesverifierDocumentLoadedEvent args);

	/**
	*  This event is fired when a certificate-related resource has been obtained and may be stored.
	*
	*/
	void chainElementStore(XadesverifierChainElementStoreEvent args);

	/**
	*  This event is fired once for every signature's reference processing.
	*
	*/
	void referenceValidated(XadesverifierReferenceValidatedEvent args);

	/**
	*  This event is fired once for every processed signature.
	*
	*/
	void signatureValidated(XadesverifierSignatureValidatedEvent args);

}
