/*
 * Supplies fixed answers to the callback interfaces of a certificate validator. Most callbacks do
 * nothing. The retriever, OCSP client and CRL storage callbacks hand back the object they were
 * given, so the validator keeps its defaults. A found CA certificate is always accepted, and a
 * requested one is never supplied. OCSP signer validity is taken from the validator's own
 * getIgnoreBadOCSPChains setting.
 */
package app.signing;

import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterCertificateProcessingEvent;
import obnorix.Base.TSBAfterCertificateValidationEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBeforeCRLRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateProcessingEvent;
import obnorix.Base.TSBBeforeCertificateRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateValidationEvent;
import obnorix.Base.TSBBeforeOCSPClientUseEvent;
import obnorix.Base.TSBCACertificateFoundEvent;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCACertificateRetrievedEvent;
import obnorix.Base.TSBCRLNeededEvent;
import obnorix.Base.TSBCRLRetrievedEvent;
import obnorix.Base.TSBCertificateValidatorCRLErrorEvent;
import obnorix.Base.TSBCertificateValidatorOCSPErrorEvent;
import obnorix.Base.TSBOCSPResponseSignerValidEvent;

public class ValidatorEventHandler extends ManagedBase
    implements TSBAfterCRLUseEvent.Callback, 
        TSBAfterCertificateProcessingEvent.Callback, 
        TSBAfterCertificateValidationEvent.Callback, 
        TSBAfterOCSPResponseUseEvent.Callback, 
        TSBBeforeCRLRetrieverUseEvent.Callback, 
        TSBBeforeCertificateProcessingEvent.Callback, 
        TSBBeforeCertificateRetrieverUseEvent.Callback, 
        TSBBeforeCertificateValidationEvent.Callback, 
        TSBBeforeOCSPClientUseEvent.Callback, 
        TSBCACertificateFoundEvent.Callback, 
        TSBCACertificateNeededEvent.Callback, 
        TSBCACertificateRetrievedEvent.Callback, 
        TSBCRLNeededEvent.Callback, 
        TSBCRLRetrievedEvent.Callback, 
        TSBCertificateValidatorCRLErrorEvent.Callback, 
        TSBCertificateValidatorOCSPErrorEvent.Callback, 
        TSBOCSPResponseSignerValidEvent.Callback
{
	

	/**
	 * Empty body: the CRL that was used is not inspected or recorded.
	 */
	public final void tsbAfterCRLUseEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, obnorix.Base.TElAbstractCRL ACRL) {
	}

	/**
	 * Empty body: the event parameters are left as the validator passed them.
	 */
	public final void tsbAfterCertificateProcessingEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElAfterCertificateProcessingEventParams EventParams) {
	}

	/**
	 * Empty body, so the validation outcome in EventParams is left untouched.
	 */
	public final void tsbAfterCertificateValidationEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, obnorix.Base.TElAfterCertificateValidationEventParams EventParams) {
	}

	public final void tsbAfterOCSPResponseUseEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, obnorix.Base.TElOCSPResponse AOCSPResponse) {
	}

	/**
	 * Returning the argument unchanged lets the validator go on with the retriever it picked for
	 * this distribution point.
	 */
	public final obnorix.Base.TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, obnorix.Base.TSBGeneralName ADistributionPoint, String AURL, obnorix.Base.TElCustomCRLRetriever ACRLRetriever) {
		return ACRLRetriever;
	}

	public final void tsbBeforeCertificateProcessingEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TSBCertificateValidity AChainValidity, int AValidationResult) {
	}

	/**
	 * Returns the retriever it was given, so no other retriever is substituted for the server
	 * address.
	 */
	public final obnorix.Base.TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TSBGeneralName AGeneralName, String AServerAddress, obnorix.Base.TElCustomCertificateRetriever ACertificateRetriever) {
		return ACertificateRetriever;
	}

	public final void tsbBeforeCertificateValidationEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate) {
	}

	/**
	 * Hands back the same OCSP client, so the responder URL is queried with the validator's own
	 * client.
	 */
	public final obnorix.Base.TElOCSPClient tsbBeforeOCSPClientUseEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, String AResponderURL, obnorix.Base.TElOCSPClient AOCSPClient) {
		return AOCSPClient;
	}

	/**
	 * CRL errors are ignored here; the error code is not logged or rethrown.
	 */
	public final void tsbCertificateValidatorCRLErrorEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, String AServerAddress, obnorix.Base.TElCustomCRLRetriever ACRLRetriever, int AErrorCode) {
	}

	/**
	 * OCSP errors are dropped in the same way as CRL errors.
	 */
	public final void tsbCertificateValidatorOCSPErrorEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, String AResponderURL, obnorix.Base.TElOCSPClient AOCSPClient, int AErrorCode) {
	}

	public final void tsbcaCertificateFoundEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate ACACertificate, boolean ANeedsDownloading, obnorix.Base.TSBBoolean Accept) {
		// Sets Accept to true for every CA certificate the validator finds, whether or not
		// ANeedsDownloading is set.
		Accept.value = true;
	}

	public final obnorix.Base.TElX509Certificate tsbcaCertificateNeededEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate) {
		// Returning null supplies no issuer certificate on request.
		return null;
	}

	public final void tsbcaCertificateRetrievedEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TSBGeneralName AGeneralName, String AServerAddress, obnorix.Base.TElX509Certificate ACACertificate) {
	}

	/**
	 * Gives back the storage the validator passed in, so CRL lookup stays with it.
	 */
	public final obnorix.Base.TElCustomCRLStorage tsbcrlNeededEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACACertificate, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElCustomCRLStorage ACRLStorage) {
		return ACRLStorage;
	}

	public final void tsbcrlRetrievedEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACACertificate, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TSBGeneralName ADistributionPoint, String AURL, obnorix.Base.TElAbstractCRL ACRL) {
	}

	public final void tsbocspResponseSignerValidEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate ACertificate, obnorix.Base.TElX509Certificate AIssuerCertificate, obnorix.Base.TElOCSPResponse AResponse, obnorix.Base.TElX509Certificate ASignerCertificate, obnorix.Base.TSBBoolean Valid) {
		// The next line reads a setting from this cast result, so this callback needs Sender to be
		// a TElX509CertificateValidator.
		obnorix.Base.TElX509CertificateValidator validator = ((Sender instanceof obnorix.Base.TElX509CertificateValidator) ? (obnorix.Base.TElX509CertificateValidator)Sender : null);
		// The signer counts as valid exactly when the validator is set to ignore bad OCSP chains.
		Valid.value = validator.getIgnoreBadOCSPChains();
	}

}
