/*
 * Signs office documents in binary, OpenXML, OpenXPS or OpenDocument form, in one of three ways:
 * locally with a certificate, as an asynchronous preparation, or as a remote sign whose state is
 * serialized for later completion. signDocument, prepareAsyncSign and saveAsyncState each call
 * performSign with a different pair of flags. completeAsyncSign and extractAsyncData later look up
 * a stored async state, then finish the last signature handler or read the data carried in that
 * state. Settings live in signatureItem, cast to SignatureInfoSettings. The asyncMode field set by
 * performSign is read afterwards by the prepare-signature callback that the handlers invoke.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.Office.TElOfficeBinaryCryptoAPISignatureHandler;
import obnorix.Office.TElOfficeBinaryXMLSignatureHandler;
import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLBaseSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLSignatureHandler;
import obnorix.Office.TElOfficeOpenXPSSignatureHandler;
import obnorix.Office.TElOfficeXMLSignatureInfoV1;
import obnorix.Office.TElOpenOfficeSignatureHandler;
import obnorix.Office.TSBOfficeDocumentFormat;
import obnorix.Office.TSBOfficeOpenXMLDocumentType;
import obnorix.Office.TSBOfficeOpenXMLEmbedCertificate;
import obnorix.Office.TSBOfficeWorkbookCalculationMode;
import obnorix.Office.TSBOfficeXMLPrepareSignatureEvent;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TSBXMLRemoteSignEvent;

/**
 * The class implements the prepare-signature callback and passes itself to each XML-based handler,
 * so the callback sees the asyncMode of the sign call in progress.
 */
public class OfficeDocumentSigner extends SignatureDocument
        implements obnorix.Office.TSBOfficeXMLPrepareSignatureEvent.Callback {


    /**
     * Fallback receiver for errors, notifications and external-sign requests. It is set only when
     * the UI control implements ErrorNotificationListener; when it and signatureListener are both
     * null, those events reach no one.
     */
    protected ErrorNotificationListener listener;

    /**
     * Copied from performSign's argument so that the prepare-signature callback, which receives no
     * such parameter, can decide whether to configure remote signing. It keeps the value of the
     * last call between calls.
     */
    protected boolean asyncMode;

    public OfficeDocumentSigner(Object uiControl, Object data) {
        super(uiControl, data);
        // Captures the UI control as the fallback listener before anything else uses it.
        setEventListener(uiControl);
        // eventName builds intercept names from this prefix; with suffix
        // ".AfterSign.OfficeDocument" the result is "OfficeSigner.AfterSign.OfficeDocument".
        eventPrefix = "OfficeSigner";
        ((SignatureInfoSettings) signatureItem).setKeyInfoIncluded(false);

    }

    // A null component name counts as an empty prefix.
    private String eventName(String suffix) {
        // Example: with a null prefix, ".BeforeSign.OfficeDocument" is returned unchanged.
        return eventPrefix != null ? eventPrefix.concat(suffix) : suffix;
    }

    /**
     * The branch taken follows whichever document view is non-null, checked in the order binary,
     * OpenXML, OpenXPS, OpenDocument; if none is present the format is reported as unsupported.
     * Returns the state of a remote sign for saveAsyncState to serialize, and null otherwise.
     */
    protected TElDCAsyncState performSign(boolean asyncMode, boolean remoteSign) {

        // The output and signedData are cleared first, so a failed run leaves no result from an
        // earlier call.
        outputData = CoreUtils.emptyBytes();
        SignatureInfoSettings settings = (SignatureInfoSettings) signatureItem;
        settings.resetValidity();

        settings.signedData = CoreUtils.emptyBytes();

        this.asyncMode = asyncMode;

        // The certificate and private-key checks apply only to a plain local sign. Async
        // preparation and remote sign go ahead without a local key, which is why the CryptoAPI
        // branch below guards signingCertificate against null.
        if (!asyncMode && !remoteSign) {
            if (signingCertificate == null || signingCertificate.getCertificate() == null)
                CoreUtils.throwIntError(0x100002, "No signing certificate is provided");

            if (!signingCertificate.getCertificate().getPrivateKeyExists())
                CoreUtils.throwIntError(0x100005, "The certificate does not have an associated private key");
        }

        // Edit mode is entered before the signable check. When the document refuses signing,
        // endUpdate(false) closes that edit itself, because the try/finally that reopens the
        // document has not been entered yet.
        setEditMode(true);
        if (!document.getSignable()) {
            endUpdate(false);
            CoreUtils.throwIntError(0x1700003, "The document cannot be signed");
        }

        // Holds the signing certificate plus extra certificates. Its count later decides whether a
        // single certificate or the whole storage is handed to the handler.
        TElMemoryCertStorage certs = new TElMemoryCertStorage(null);
        TElDCParameters parameters = null;
        TElDCClientPSKRequestSignatureHandler handler = null;
        TElDCAsyncState asyncState = null;
        // Set to true only after every signing step returns, and passed to reopenDocument so that
        // a failed run reopens the document as unsuccessful.
        boolean succeeded = false;

        try {
            // This check runs inside the try so that the finally still reopens the document and
            // calls clearStorages.
            if (!isSignatureTypeSupported())
                CoreUtils.throwIntError(0x100002, "Selected signature type cannot be used with the document format");

            // A remote sign builds PSK-authenticated request parameters. The key ID and secret
            // come from asyncDocument's name and path, the hash algorithm from code, the public
            // key algorithm from size, and the document ID from label.
            if (remoteSign) {
                TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                // Only state 0 is accepted, which maps to PKCS#1; any other state throws.
                if (asyncDocument.getState() == 0)
                    asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                else
                    CoreUtils.throwIntError(0x100002, "Unsupported async sign method");

                handler = new TElDCClientPSKRequestSignatureHandler();
                parameters = new TElDCParameters();
                String customParameter = asyncDocument.tag;
                // The "neocps" parameter is added only for a non-empty tag; the length check skips
                // both null and "".
                if ((customParameter != null ? customParameter.length() : 0) > 0)
                    parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(asyncDocument.tag), (byte) 0);

                handler.setKeyID(asyncDocument.getName());
                handler.setKeySecret(asyncDocument.getPath());

                parameters.setAsyncSignMethod(asyncSignMethod);

                // Asks for the full certificate chain in the response.
                parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                parameters.getSecurityParameters().setSignatureHandler(handler);
                parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
                parameters.getSecurityParameters().setHashAlgorithm(asyncDocument.code);
                parameters.setPublicKeyAlgorithm(asyncDocument.size);
                parameters.setDocumentID(asyncDocument.getLabel());

            }

            try {
                // The storage is cleared and then gets the signing certificate as its first entry,
                // when one is present.
                certs.clear();
                if (signingCertificate != null && signingCertificate.getCertificate() != null)
                    certs.add(signingCertificate.getCertificate(), true);

                // Certificates from documentBuffers are appended to the same storage, so any extra
                // certificate pushes the count above one and selects the storage overloads below.
                PgpStorageUtils.loadCertList(documentBuffers, certs, false);

                if (document.getBinaryDocument() != null) {
                    // Signature type 1 selects the CryptoAPI handler; every other type on a binary
                    // document uses the XML handler.
                    if (settings.getSignatureType() == 1) {
                        // CryptoAPI is refused only in async preparation mode; a remote sign
                        // leaves asyncMode false and passes this check.
                        if (this.asyncMode)
                            CoreUtils.throwIntError(0x100002, "The operation is not supported for this signature type");

                        TElOfficeBinaryCryptoAPISignatureHandler cryptoApiHandler = new TElOfficeBinaryCryptoAPISignatureHandler(null);
                        // The handler is added to the document before it is configured.
                        document.addSignature(cryptoApiHandler, true);

                        cryptoApiHandler.setSignTime(settings.signingTime);
                        cryptoApiHandler.setExpireTime(settings.expireTime);
                        // Reached in remote mode too, where signingCertificate may be null because
                        // the certificate check was skipped, so it is set only when present.
                        if (signingCertificate != null)
                            cryptoApiHandler.setCertificate(signingCertificate.getCertificate());

                        // Intermediate certificates are loaded from the same buffers into the
                        // handler's own storage.
                        PgpStorageUtils.loadCertList(documentBuffers, cryptoApiHandler.getIntermediateCertificatesStorage(), false);

                        // The intercept hooks let subscribers adjust the document and the handler
                        // just before signing.
                        fireIntercept(0, eventName(".BeforeSign.OfficeDocument"), document);
                        fireIntercept(0, eventName(".BeforeSign.OfficeBinaryCryptoAPISignatureHandler"), cryptoApiHandler);

                        // In remote mode, the state returned here becomes performSign's result.
                        if (remoteSign)
                            asyncState = cryptoApiHandler.initiateAsyncSign(parameters, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                        else
                            cryptoApiHandler.sign();

                    } else {
                        TElOfficeBinaryXMLSignatureHandler handlerx = new TElOfficeBinaryXMLSignatureHandler(null);
                        document.addSignature(handlerx, true);

                        // Registers this object as the prepare-signature callback, where asyncMode
                        // decides the remote signing setup.
                        handlerx.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent(this));
                        // The digest algorithm name is turned into a numeric code and then into an
                        // XML digest method.
                        handlerx.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(settings.digestAlgorithm)));
                        // Copies the signature info held in the settings into the handler.
                        copySignatureInfo(handlerx.getSignatureInfoV1());
                        handlerx.setOwnXAdESProcessor(true);
                        // createXAdESProcessor returns null in this class, so a XAdES processor
                        // arrives only through a subclass that overrides it.
                        handlerx.setXAdESProcessor(createXAdESProcessor());

                        fireIntercept(0, eventName(".BeforeSign.OfficeDocument"), document);
                        fireIntercept(0, eventName(".BeforeSign.OfficeBinaryXMLSignatureHandler"), handlerx);

                        if (remoteSign) {
                            // A single certificate is passed on its own; otherwise the whole
                            // storage is passed.
                            if (certs.getCount() == 1)
                                asyncState = handlerx.initiateAsyncSign(parameters, certs.getCertificate(0), true, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                            else
                                asyncState = handlerx.initiateAsyncSign(parameters, certs, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                        } else {
                            // The local single-certificate path uses signingCertificate directly,
                            // which is the storage's first entry when present.
                            if (certs.getCount() == 1)
                                handlerx.sign(signingCertificate.getCertificate());
                            else
                                handlerx.sign(certs);
                        }
                    }
                } else if (document.getOpenXMLDocument() != null) {

                    // A negative lineIndex means no signature line. Example: with 2 lines, index 2
                    // fails as out of range, and index 1 fails too if that line already has a
                    // handler.
                    boolean tmp = settings.lineIndex >= 0 && (settings.lineIndex >= document.getOpenXMLDocument().getSignatureLineCount() || document.getOpenXMLDocument().getSignatureLine(settings.lineIndex).getSignatureHandler() != null);

                    if (tmp)
                        CoreUtils.throwIntError(0x100002, "Signature line index is out of bounds");

                    // An unsigned spreadsheet whose calculation mode is not manual is switched to
                    // manual before signing; already signed documents are left as they are.
                    if (!document.getIsSigned()) {
                        if (document.getOpenXMLDocument().getDocumentType() == TSBOfficeOpenXMLDocumentType.xdtSpreadsheet &&
                                document.getOpenXMLDocument().getWorkbookCalculationMode() != TSBOfficeWorkbookCalculationMode.wcmManual) {
                            document.getOpenXMLDocument().setWorkbookCalculationMode(TSBOfficeWorkbookCalculationMode.wcmManual);
                        }
                    }

                    TElOfficeOpenXMLBaseSignatureHandler opSignHandler;

                    // The OpenXML handler is held both as its concrete type, for addDocument,
                    // addCoreProperties and the signature info, and as the base type for the
                    // shared setup.
                    TElOfficeOpenXMLSignatureHandler handlerx = new TElOfficeOpenXMLSignatureHandler(null);
                    opSignHandler = handlerx;
                    document.addSignature(opSignHandler, true);

                    opSignHandler.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent(this));
                    opSignHandler.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(settings.digestAlgorithm)));

                    // enabled (exposed as includeDocument) chooses between signing the whole
                    // document and signing only the main office document part.
                    if (settings.enabled)
                        handlerx.addDocument();
                    else
                        opSignHandler.addPart(document.getOpenXMLDocument().getOfficeDocumentPart());

                    // autoSign (exposed as includeCoreProperties) adds the core properties to the
                    // signature.
                    if (settings.autoSign)
                        handlerx.addCoreProperties();

                    copySignatureInfo(handlerx.getSignatureInfoV1());

                    // The literal "#auto" keeps the handler's own ID; any other value, null
                    // included, is set explicitly.
                    if (settings.officeSignatureId == null || !settings.officeSignatureId.equals("#auto"))
                        opSignHandler.setSignatureId(settings.officeSignatureId);

                    // Binds the handler to the chosen signature line, which the check above has
                    // shown to be free.
                    if (settings.lineIndex >= 0)
                        document.getOpenXMLDocument().getSignatureLine(settings.lineIndex).setSignatureHandler(opSignHandler);

                    opSignHandler.setOwnXAdESProcessor(true);
                    opSignHandler.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, eventName(".BeforeSign.OfficeDocument"), document);
                    fireIntercept(0, eventName(".BeforeSign.OfficeOpenXMLSignatureHandler"), opSignHandler);

                    if (remoteSign) {
                        // OpenXML embeds the certificate in the signature itself, while the
                        // OpenXPS branch uses a certificate part.
                        if (certs.getCount() == 1)
                            asyncState = opSignHandler.initiateAsyncSign(parameters, certs.getCertificate(0), TSBOfficeOpenXMLEmbedCertificate.ecInSignature, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                        else
                            asyncState = opSignHandler.initiateAsyncSign(parameters, certs, TSBOfficeOpenXMLEmbedCertificate.ecInSignature, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                    } else {
                        if (certs.getCount() == 1)
                            opSignHandler.sign(signingCertificate.getCertificate());
                        else
                            opSignHandler.sign(certs);
                    }

                } else if (document.getOpenXPSDocument() != null) {

                    TElOfficeOpenXMLBaseSignatureHandler opSignHandler;

                    TElOfficeOpenXPSSignatureHandler handlerx = new TElOfficeOpenXPSSignatureHandler(null);
                    opSignHandler = handlerx;

                    document.addSignature(opSignHandler, true);

                    opSignHandler.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent(this));
                    opSignHandler.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(settings.digestAlgorithm)));

                    // OpenXPS always signs the document; core properties and signature origin are
                    // optional.
                    handlerx.addDocument();

                    if (settings.isAutoSign())
                        handlerx.addCoreProperties();

                    // autoCertificate (exposed as includeSignatureOrigin) adds the signature
                    // origin; only this branch reads it.
                    if (settings.isAutoCertificate())
                        handlerx.addSignatureOrigin();

                    opSignHandler.setOwnXAdESProcessor(true);
                    opSignHandler.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, eventName(".BeforeSign.OfficeDocument"), document);
                    fireIntercept(0, eventName(".BeforeSign.OfficeOpenXPSSignatureHandler"), opSignHandler);

                    if (remoteSign) {
                        if (certs.getCount() == 1)
                            asyncState = opSignHandler.initiateAsyncSign(parameters, certs.getCertificate(0), TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                        else
                            asyncState = opSignHandler.initiateAsyncSign(parameters, certs, TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                    } else {
                        if (certs.getCount() == 1)
                            opSignHandler.sign(signingCertificate.getCertificate());
                        else
                            opSignHandler.sign(certs);
                    }

                } else if (document.getOpenDocument() != null) {
                    // OpenDocument signs the whole document and offers no core-properties or
                    // origin options.
                    TElOpenOfficeSignatureHandler handlerx = new TElOpenOfficeSignatureHandler(null);
                    document.addSignature(handlerx, true);

                    handlerx.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent(this));
                    handlerx.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(settings.digestAlgorithm)));

                    handlerx.addDocument();

                    if (settings.officeSignatureId == null || !settings.officeSignatureId.equals("#auto"))
                        handlerx.setSignatureId(settings.officeSignatureId);

                    handlerx.setOwnXAdESProcessor(true);
                    handlerx.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, eventName(".BeforeSign.OfficeDocument"), document);
                    fireIntercept(0, eventName(".BeforeSign.OpenOfficeSignatureHandler"), handlerx);

                    if (remoteSign) {
                        if (certs.getCount() == 1)
                            asyncState = handlerx.initiateAsyncSign(parameters, certs.getCertificate(0), SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                        else
                            asyncState = handlerx.initiateAsyncSign(parameters, certs, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                    } else {
                        if (certs.getCount() == 1)
                            handlerx.sign(signingCertificate.getCertificate());
                        else
                            handlerx.sign(certs);
                    }

                } else {
                    // Reached when none of the four document views is present.
                    CoreUtils.throwIntError(0x1700002, "Unsupported document format");
                }

                // AfterSign fires only when the chosen branch returned without an exception.
                fireIntercept(0, eventName(".AfterSign.OfficeDocument"), document);
            } catch (Exception exception) {
                // The failure is rethrown with a message before succeeded is set, so the finally
                // block sees false.
                StreamUtils.throwWithMessage(exception, "Failed to sign data");
            }
            succeeded = true;
        } finally {
            // certs, parameters and handler are released whether or not signing succeeded;
            // asyncState is not, because it is returned.
            CoreUtils.ignore(certs);
            CoreUtils.ignore(parameters);
            CoreUtils.ignore(handler);

            // The document is reopened before the storages are cleared.
            reopenDocument(succeeded);
            clearStorages();
        }
        // Null for local and async preparation calls; only a remote sign returns a state.
        return asyncState;
    }

    /**
     * Subclass hook; returning null leaves the handlers without a XAdES processor from this class.
     */
    protected TElXAdESSigner createXAdESProcessor() {
        return null;
    }

    /**
     * The stored type is checked against the document format by isSignatureTypeSupported, and type
     * 1 selects CryptoAPI for binary documents.
     */
    public void setSignatureType(int signatureType) {
        ((SignatureInfoSettings) signatureItem).setSignatureType(signatureType);
    }

    /**
     * signatureListener takes priority; listener receives the error only when signatureListener is
     * null, and with both null the error is dropped.
     */
    @Override
    protected void reportError(int errorCode, String errorDetail) {
        if (signatureListener != null) {
            signatureListener.fireError(errorCode, errorDetail);
        } else {
            if (listener != null) {
                listener.fireError(errorCode, errorDetail);
            }
        }
    }

    protected void setEventListener(Object uiControl) {
        // Any other control type leaves listener unchanged.
        if (uiControl instanceof ErrorNotificationListener) {
            this.listener = (ErrorNotificationListener) uiControl;
        }
    }

    public void setSignatureId(String signatureId) {
        ((SignatureInfoSettings) signatureItem).setDigestAlgorithm(signatureId);
    }

    @Override
    protected void handleUnsupportedEvent(String operationId, String hashAlgorithm, String parameters, String data, String[] result) {
        // The result array is passed on unchanged, with signatureListener taking priority over
        // listener.
        if (signatureListener != null) {
            XmlSignatureEventListener sigListener = signatureListener;
            DocumentLoadedSignListener xmlListener = sigListener instanceof DocumentLoadedSignListener ? (DocumentLoadedSignListener) sigListener : null;
            xmlListener.fireExternalSign(operationId, hashAlgorithm, parameters, data, result);
        } else if (listener != null) {
            listener.fireExternalSign(operationId, hashAlgorithm, parameters, data, result);
        }
    }

    protected void copySignatureInfo(TElOfficeXMLSignatureInfoV1 signatureInfo) {
        SignatureInfoSettings sit = (SignatureInfoSettings) signatureItem;
        // assign copies the settings' signature info into the handler's own info object.
        signatureInfo.assign(sit.signatureInfo);
    }

    /**
     * Maps onto the settings' enabled flag, which only the OpenXML branch reads.
     */
    public void setIncludeDocument(boolean includeDocument) {
        ((SignatureInfoSettings) signatureItem).setEnabled(includeDocument);
    }

    /**
     * Maps onto autoCertificate, which only the OpenXPS branch reads.
     */
    public void setIncludeSignatureOrigin(boolean includeSignatureOrigin) {
        ((SignatureInfoSettings) signatureItem).setAutoCertificate(includeSignatureOrigin);
    }

    protected boolean isSignatureTypeSupported() {
        int signType = ((SignatureInfoSettings) signatureItem).signatureType;
        // Example: type 3 on a binary document returns false and performSign throws. Types 1 and 2
        // both require binary, and any unlisted type such as 0 is accepted for every format.
        switch (signType) {
            case 1:
            case 2:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary;
            case 3:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML;
            case 4:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXPS;
            case 5:
                return document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument;
            default:
                return true;
        }
    }

    public int getMode() {
        // Returns the same signature type that setSignatureType stores.
        return ((SignatureInfoSettings) signatureItem).getSignatureType();
    }

    @Override
    protected void reportNotification(String code, String description) {
        // Uses the same priority as reportError: signatureListener first, then listener.
        if (signatureListener != null) {
            signatureListener.fireNotification(code, description);
        } else if (listener != null) {
            listener.fireNotification(code, description);
        }
    }

    /**
     * Maps onto autoSign, which the OpenXML and OpenXPS branches read.
     */
    public void setIncludeCoreProperties(boolean includeCoreProperties) {
        ((SignatureInfoSettings) signatureItem).setAutoSign(includeCoreProperties);
    }

    public String getDigestAlgorithm() {
        return ((SignatureInfoSettings) signatureItem).getDigestAlgorithm();
    }

    /**
     * The second step of an async sign. It finds the stored state by additionalData and the
     * document label, then completes the last signature handler on the document.
     */
    public void completeAsyncSign(String additionalData) {

        try {
            setEditMode(true);
            boolean succeeded = false;
            try {
                // Flags equal to 4 select JSON, matching saveAsyncState, so both steps must see
                // the same flags.
                TElDCAsyncState asyncState = AsyncStateDocs.findAsyncState(additionalData, asyncDocument.getLabel(), asyncDocument.getFlags() == 4);
                try {
                    // With no handlers on the document there is nothing to complete, so it throws.
                    if (document.getSignatureHandlerCount() <= 0)
                        CoreUtils.throwIntError(0x170000A, "No signature found to complete the asynchronous signing");

                    try {
                        // The last handler is taken as the one added by the earlier performSign
                        // call.
                        TElOfficeCustomSignatureHandler h = document.getSignatureHandler(document.getSignatureHandlerCount() - 1);

                        fireIntercept(0, eventName(".BeforeCompleteAsyncSign.SignatureHandler"), h);

                        // The XAdES processor is attached again for the XML-based handler kinds; a
                        // CryptoAPI handler gets none.
                        if (h instanceof TElOfficeOpenXMLBaseSignatureHandler) {
                            ((h instanceof TElOfficeOpenXMLBaseSignatureHandler) ? (TElOfficeOpenXMLBaseSignatureHandler) h : null).setOwnXAdESProcessor(true);
                            ((h instanceof TElOfficeOpenXMLBaseSignatureHandler) ? (TElOfficeOpenXMLBaseSignatureHandler) h : null).setXAdESProcessor(createXAdESProcessor());
                        } else if (h instanceof TElOfficeBinaryXMLSignatureHandler) {
                            ((h instanceof TElOfficeBinaryXMLSignatureHandler) ? (TElOfficeBinaryXMLSignatureHandler) h : null).setOwnXAdESProcessor(true);
                            ((h instanceof TElOfficeBinaryXMLSignatureHandler) ? (TElOfficeBinaryXMLSignatureHandler) h : null).setXAdESProcessor(createXAdESProcessor());
                        } else if (h instanceof TElOpenOfficeSignatureHandler) {
                            ((h instanceof TElOpenOfficeSignatureHandler) ? (TElOpenOfficeSignatureHandler) h : null).setOwnXAdESProcessor(true);
                            ((h instanceof TElOpenOfficeSignatureHandler) ? (TElOpenOfficeSignatureHandler) h : null).setXAdESProcessor(createXAdESProcessor());
                        }

                        document.completeAsyncSign(h, asyncState);
                    } catch (Exception exception) {
                        StreamUtils.throwWithMessage(exception, "Failed to sign data");
                    }
                } finally {
                    // The state is released even when completion fails.
                    CoreUtils.ignore(asyncState);
                    // clearStorages runs even when completion fails, but endUpdate still receives
                    // succeeded as false.
                    clearStorages();
                }
                // Reached only after the inner finally, so endUpdate receives true only on full
                // success.
                succeeded = true;
            } finally {
                endUpdate(succeeded);
            }
        } catch (XmlSecurityException componentException) {
            // Component exceptions pass through unchanged; any other exception is wrapped as
            // "Operation failed".
            throw componentException;
        } catch (Exception exception) {
            StreamUtils.throwWithMessage(exception, "Operation failed");
        }
    }

    /**
     * Locates the stored state the same way completeAsyncSign does and returns the additional data
     * it carries, decoded from UTF-8.
     */
    public String extractAsyncData(String additionalData) {

        String result = null;
        try {
            TElDCAsyncState asyncState = AsyncStateDocs.findAsyncState(additionalData, asyncDocument.getLabel(), asyncDocument.getFlags() == 4);
            try {

                // Lets subscribers inspect the state before the data is read.
                fireIntercept(0, eventName(".BeforeExtractAsyncData.AsyncState"), asyncState);

                // The static extractor is called with a null receiver and reads the data directly
                // from the state.
                result = SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, asyncState));

            } finally {
                CoreUtils.ignore(asyncState);
            }
        } catch (XmlSecurityException componentException) {
            throw componentException;
        } catch (Exception exception) {
            StreamUtils.throwWithMessage(exception, "Operation failed");
        }
        return result;
    }

    public boolean isIncludeDocument() {
        return ((SignatureInfoSettings) signatureItem).isEnabled();
    }

    public boolean isIncludeSignatureOrigin() {
        return ((SignatureInfoSettings) signatureItem).isAutoCertificate();
    }

    public boolean isIncludeCoreProperties() {
        return ((SignatureInfoSettings) signatureItem).isAutoSign();
    }

    /**
     * Local sign with both flags false, so it requires a certificate with a private key.
     */
    public void signDocument() {

        try {
            performSign(false, false);
        } catch (XmlSecurityException componentException) {
            throw componentException;
        } catch (Exception eObj) {
            StreamUtils.throwWithMessage(eObj, "Failed to sign data");
        }


    }

    /**
     * With asyncMode true, no local key is needed; the prepare-signature callback configures
     * remote signing on each XML signer.
     */
    public void prepareAsyncSign() {

        try {
            performSign(true, false);
        } catch (XmlSecurityException componentException) {
            throw componentException;
        } catch (Exception eObj) {
            StreamUtils.throwWithMessage(eObj, "Failed to sign data");
        }

    }

    /**
     * Runs a remote sign and serializes the returned state, as JSON when flags equal 4 and as XML
     * otherwise, into a UTF-8 decoded string.
     */
    public String saveAsyncState() {

        String result = null;
        try {
            TElDCAsyncState state = null;
            try {
                state = performSign(false, true);
                TElMemoryStream s = new TElMemoryStream();
                try {
                    // The encoding chosen here must match the flags that completeAsyncSign and
                    // extractAsyncData later use to find the state.
                    state.saveToStream(s, asyncDocument.getFlags() == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                    result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(s));
                } finally {
                    CoreUtils.ignore(s);
                }
            } finally {
                // The state is released once it is serialized, or after a failure.
                CoreUtils.ignore(state);
            }
        } catch (XmlSecurityException componentException) {
            throw componentException;
        } catch (Exception eObj) {
            StreamUtils.throwWithMessage(eObj, "Failed to sign data");
        }

        return result;

    }

    @Override
    public final void tsbOfficeXMLPrepareSignatureEventCallback(TObject Sender, TElXMLSigner XMLSigner) {
        // Acts only in async preparation mode; a local or remote sign leaves the XML signer as the
        // handler configured it.
        if (asyncMode) {
            // State 0 selects PKCS#1, as in the remote-sign setup; any other state throws inside
            // the handler's signing call.
            if (asyncDocument.getState() == 0) {
                XMLSigner.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            } else {
                CoreUtils.throwIntError(0x100002, "Unsupported async sign method");
            }

            // isReadOnly decides whether the hash is calculated externally.
            XMLSigner.getRemoteSigningParams().setExternalHashCalculation(asyncDocument.isReadOnly());

            // Routes the signer's remote-sign requests to this object.
            XMLSigner.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
        }
    }
}
