/*
 * Loads a SOAP message from a file, a stream or a byte array, parses its signature handlers into a
 * list of signature entries, and verifies them one by one; it also reads and edits element content
 * by path. Each public method brackets its work with ensureLoaded and endUpdate, which share the
 * updateDepth counter. The outermost call reloads the document from input and rebuilds the
 * entries, may validate all of them, and saves the document through onPrepare when the last
 * endUpdate reports a change. Verifying one signature finds its certificate, asks the listener
 * whether to go on, validates, maps the status to a numeric mode and then runs optional XAdES and
 * revocation checks. The resolve-reference callback, set on each verifier before validation,
 * matches a reference to an entry of ownEntries to supply its node or data.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.SBXMLSOAP;
import obnorix.XMLSecurity.SBXMLSOAPSecurity;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoHMACData;
import obnorix.XMLSecurity.TElXMLKeyInfoItem;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSOAPBaseSignatureHandler;
import obnorix.XMLSecurity.TElXMLSOAPCustomSignatureHandler;
import obnorix.XMLSecurity.TElXMLSOAPMessage;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.XMLSecurity.TElXMLWSSSignatureHandler;
import obnorix.XMLSecurity.TSBXMLResolveReferenceEvent;
import obnorix.XMLSecurity.TSBXMLSOAPSignatureValidationStatus;

/**
 * Verifier for WS-Security style SOAP signatures; it also receives the reference-resolution
 * callback, which verifySignature sets on each handler's verifier before validation.
 */
public class SoapVerifier extends XmlSignerBase implements TSBXMLResolveReferenceEvent.Callback {
    /**
     * Parsed message; after reloadSignatures, handler i and signatureList entry i describe the
     * same signature because entries are appended in handler order.
     */
    protected TElXMLSOAPMessage soapMessage;
    /**
     * Set only once the listener has allowed validation to continue, and passed to the
     * BeforeVerifyXAdES intercept.
     */
    protected TElXMLSOAPBaseSignatureHandler lastHandler;

    public static class Defaults extends XmlSignerBase.Defaults {
        public static final Defaults DEFAULT = new Defaults();

        protected Defaults() {
            super();
        }
    }

    /**
     * Starts with an empty SOAP message and a null last handler; the two initialize calls run on
     * every construction, before any document is loaded.
     */
    public SoapVerifier(Object eventSink, Object configList) {
        super(eventSink, configList);
        this.soapMessage = new TElXMLSOAPMessage(null);
        this.lastHandler = null;
        SBXMLSOAP.initialize();
        SBXMLSOAPSecurity.initialize();
    }

    /**
     * Returns the outer XML of the element found at path. The element search runs in an inner try
     * so that endUpdate(false) always runs once a successful ensureLoaded has raised the depth.
     * XmlSecurityException passes through unchanged, and other exceptions are rethrown with
     * "Operation failed".
     */
    public String getNodeXml(String path) {
        Throwable firstException;
        Exception ex;
        // Cleared so that a read leaves no bytes from an earlier save in outputData.
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        String result = null;
        try {
            ensureLoaded();
            try {
                TElXMLDOMNode node = XadesHelper.findElement(this.document, path, this.ownRefs);
                if (node == null) {
                    CoreUtils.throwIntError(1048580, "Invalid value");
                }
                result = SBXMLUtils.xmlStringToString(node.getOuterXML());
            } catch (Throwable t) {
                firstException = t;
            }
            // Runs before any rethrow so that updateDepth stays balanced; false means a read never
            // triggers a save.
            endUpdate(false);
            if (firstException != null) throw sneakyThrow(firstException);
            return result;
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return result;
        }
    }

    /**
     * The listener gets a one-element stop flag that starts as false; setting it to true makes
     * this method raise the "Cancelled by the user" error. Because ensureLoaded calls this after
     * reloadSignatures, a cancel also stops the automatic validateAll.
     */
    protected void onMessageLoaded() {
        reportNotification("MessageLoaded", "");
        boolean[] bStop = CoreUtils.packBoolean(false);
        fireMessageLoaded(bStop);
        if (CoreUtils.unpackBoolean(bStop)) {
            CoreUtils.throwIntError(1048582, "Cancelled by the user");
        }
    }

    /**
     * Builds the entry for handler index from data already parsed: the handler element's node path
     * goes into namespaceUri, verifier results and references are copied only when a verifier
     * exists, and XAdES data is copied only when a XAdES processor exists. If any step throws, the
     * entry goes to CoreUtils.ignore and is not added, so the list only receives completed
     * entries, appended at its end.
     */
    protected void loadSignature(int index) {
        // Index must lie in 0..handlerCount-1; for example, with 3 handlers, index 3 is rejected.
        if (index < 0 || index >= this.soapMessage.getSignatureHandlerCount()) {
            CoreUtils.throwError("Index out of bounds");
        }
        TElXMLSOAPCustomSignatureHandler customHandler = this.soapMessage.getSignatureHandler(index);
        // Only handlers derived from the base SOAP signature handler can be read; any other
        // handler raises the "Unsupported signature type" error.
        boolean isOk = customHandler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isOk) {
            CoreUtils.throwIntError(33554436, "Unsupported signature type");
        }
        TElXMLSOAPBaseSignatureHandler seHandler = !isOk ? null : (TElXMLSOAPBaseSignatureHandler) customHandler;
        WsSecurityToken entry = new WsSecurityToken();
        try {
            entry.setNamespaceUri(XadesHelper.getNodePath(seHandler.getXMLElement(), this.ownRefs));
            if (seHandler.getVerifier() != null) {
                copyXmlVerifierResult(seHandler.getVerifier(), entry);
                addReferences(index, seHandler.getReferences());
            }
            TElXAdESVerifier xvrf = (TElXAdESVerifier) seHandler.getXAdESProcessor();
            if (xvrf != null) {
                configureCallbacks(xvrf);
                copyVerifierResult(xvrf, entry);
                storeVerifierMaterial(xvrf);
                reportTimestamps(index, xvrf);
                copyVerifierTimes(xvrf, entry);
            }
            setHandlerKind(seHandler, entry);
        } catch (Throwable th) {
            CoreUtils.ignore(entry);
            throw th;
        }
        this.signatureList.add(entry);
    }

    /**
     * Forwards one reference result to the listener when one is set; verifySignature passes the
     * reference's position within its handler as index.
     */
    protected void notifyReferenceValidated(int index, String uri, String uriLabel, String dataLabel, boolean ok) {
        if (this.signatureListener != null) {
            XmlSignatureEventListener eventListener = this.signatureListener;
            if (!(eventListener instanceof ValidationEvents)) {
                eventListener = null;
            }
            ((ValidationEvents) eventListener).fireReferenceValidated(index, uri, uriLabel, dataLabel, ok);
        }
    }

    @Override
    protected void applySetting(String name, String value) {
        super.applySetting(name, value);
    }

    /**
     * Token type 1 marks a WSS handler and 2 marks any other base handler.
     */
    protected void setHandlerKind(TElXMLSOAPBaseSignatureHandler handler, WsSecurityToken entry) {
        entry.setTokenType(handler instanceof TElXMLWSSSignatureHandler ? 1 : 2);
    }

    /**
     * Saving happens only when this call brings the depth back to zero and modified is true; for
     * example, a nested edit at depth 2 drops to 1 without saving, and the outer call's
     * endUpdate(true) then saves. A depth that goes below zero is reset to 0, so an extra call
     * cannot leave the counter negative.
     */
    protected void endUpdate(boolean modified) {
        this.updateDepth--;
        if (this.updateDepth == 0 && modified) {
            onPrepare();
        }
        if (this.updateDepth < 0) {
            this.updateDepth = 0;
        }
    }

    protected void fireMessageLoaded(boolean[] stop) {
        if (this.signatureListener != null) {
            XmlSignatureEventListener eventListener = this.signatureListener;
            ((ValidationEvents) (!(eventListener instanceof ValidationEvents) ? null : eventListener)).fireMessageLoaded(stop);
        }
    }

    @Override
    protected String readSetting(String str) {
        return super.readSetting(str);
    }

    /**
     * Reads the input into the document and parses the SOAP message from it. It may only run at
     * depth 0, and it checks the sources in order: some input must exist, a file name and a stream
     * cannot both be set, a named file must exist, and an output file name and an output stream
     * cannot both be set.
     */
    protected void loadDocument() {
        Exception ex;
        if (this.updateDepth > 0) {
            CoreUtils.throwIntError(1048579, "Invalid component state");
        }
        // inputData is only used when there is neither a file name nor a stream, so an empty or
        // null byte array then fails; for example, a 0-length array with no file and no stream
        // raises the error.
        if (CoreUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null) {
            if ((this.inputData != null ? this.inputData.length : 0) == 0) {
                CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
            }
        }
        if (!CoreUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        if (!CoreUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            CoreUtils.throwIntError(33554433, "The input file does not exist");
        }
        if (!CoreUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        try {
            if (CoreUtils.isNullOrEmpty(this.inputFileName)) {
                // Without an input stream, the bytes are wrapped in a memory stream. With one, it
                // is wrapped in a memory stream, or in a temp-file stream under tempPath when
                // tempPath is set.
                TElStream stream = this.inputStream == null ? StreamUtils.toMemoryStream(this.inputData) : CoreUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(this.inputStream) : new TElTempFileStream(this.tempPath, this.inputStream);
                Throwable failure = null;
                try {
                    this.document.loadFromStream(stream, this.keyName, this.normalizeNewLine);
                    // The intercept name is eventPrefix followed by the suffix; with a null
                    // prefix, the name starts with the dot.
                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterLoadDocument.XMLDocument") : ".AfterLoadDocument.XMLDocument", this.document);
                    if (this.stripWhitespace) {
                        XadesHelper.trimTextNodes((TElXMLDOMNode) this.document);
                    }
                    // Parsing runs after the optional whitespace trim, so the handlers see the
                    // trimmed tree.
                    this.soapMessage.loadFromXML(this.document);
                } catch (Throwable t) {
                    failure = t;
                }
                // The stream is closed and released before any load failure is rethrown.
                if (stream != null) {
                    stream.close();
                    CoreUtils.ignore(stream);
                }
                if (failure != null) {
                    throw sneakyThrow(failure);
                }
            } else {
                this.document.loadFromFile(this.inputFileName, this.keyName, this.normalizeNewLine);
                fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterLoadDocument.XMLDocument") : ".AfterLoadDocument.XMLDocument", this.document);
                if (this.stripWhitespace) {
                    XadesHelper.trimTextNodes((TElXMLDOMNode) this.document);
                }
                this.soapMessage.loadFromXML(this.document);
            }
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterLoadMessage.SOAPMessage") : ".AfterLoadMessage.SOAPMessage", this.soapMessage);
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Failed to load the message");
        }
    }

    /**
     * Refreshes the XAdES-derived data of an existing entry: it copies the verifier results again,
     * drops the timestamp items tied to this signature and reports them anew. The entry is read
     * from getSignatures at the same index, so the list must already hold it.
     */
    protected void unloadXAdESProcessor(int index) {
        if (index < 0 || index >= this.soapMessage.getSignatureHandlerCount()) {
            CoreUtils.throwError("Index out of bounds");
        }
        TElXMLSOAPCustomSignatureHandler customHandler = this.soapMessage.getSignatureHandler(index);
        boolean isOk = customHandler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isOk) {
            CoreUtils.throwIntError(33554436, "Unsupported signature type");
        }
        TElXAdESVerifier xvrf = (TElXAdESVerifier) (!isOk ? null : (TElXMLSOAPBaseSignatureHandler) customHandler).getXAdESProcessor();
        if (xvrf != null) {
            WsSecurityToken entry = getSignatures().getSignature(index);
            copyVerifierResult(xvrf, entry);
            storeVerifierMaterial(xvrf);
            // Walks backwards so that removing an item does not shift items not yet visited; for
            // example, with matches at positions 1 and 3, position 3 is removed first and position
            // 1 stays in place.
            for (int idx = this.timestampInfoList.count() - 1; idx >= 0; idx--) {
                if (this.timestampInfoList.getItem(idx).getLookupIndex() == index) {
                    this.timestampInfoList.removeAndRelease(idx);
                }
            }
            reportTimestamps(index, xvrf);
            copyVerifierTimes(xvrf, entry);
        }
    }

    /**
     * Writes the document out, and endUpdate only calls it when the depth reaches zero. A named
     * output file takes priority. Otherwise, with no output stream, the bytes go to a memory
     * stream and are copied into outputData. With an output stream, the stream is wrapped in a
     * memory or temp-file stream. There is no separate pass-through catch here, so every Exception
     * is rethrown with "Failed to save the message".
     */
    protected void onPrepare() {
        Exception ex;
        if (this.updateDepth > 0) {
            CoreUtils.throwIntError(1048579, "Invalid component state");
        }
        if (!CoreUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        try {
            // The BOM setting is applied before the intercepts, so listeners see the document as
            // it will be written.
            this.document.setWriteBOM(this.writeBom);
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSaveMessage.SOAPMessage") : ".BeforeSaveMessage.SOAPMessage", this.soapMessage);
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSaveDocument.XMLDocument") : ".BeforeSaveDocument.XMLDocument", this.document);
            if (!CoreUtils.isNullOrEmpty(this.outputFileName)) {
                this.document.saveToFile(this.outputFileName, (short) 0, this.keyName);
            } else {
                TElStream stream = this.outputStream == null ? new TElMemoryStream() : CoreUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(null, this.outputStream) : new TElTempFileStream(this.tempPath, this.outputStream);
                Throwable failure = null;
                try {
                    this.document.saveToStream(stream, (short) 0, this.keyName);
                    if (this.outputStream == null) {
                        this.outputData = StreamUtils.readAllBytes(stream);
                    }
                } catch (Throwable t) {
                    failure = t;
                }
                // The stream is closed before any save failure is rethrown.
                stream.close();
                CoreUtils.ignore(stream);
                if (failure != null) {
                    throw sneakyThrow(failure);
                }
            }
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Failed to save the message");
        }
    }

    /**
     * Verifies the signature of handler index and records the outcome in the entry at the same
     * index. Steps: find a certificate, ask the listener whether to continue, validate, retry with
     * stored certificates when no key is found, map the status to validationMode, then run the
     * optional XAdES and revocation checks.
     */
    protected void verifySignature(int index) {
        TElXMLKeyInfoX509Data x509Data;
        CertificateWrapper cert = null;
        TElXMLSOAPCustomSignatureHandler customHandler = this.soapMessage.getSignatureHandler(index);
        boolean isOk = customHandler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isOk) {
            CoreUtils.throwIntError(33554436, "Unsupported signature type");
        }
        TElXMLSOAPBaseSignatureHandler seHandler = !isOk ? null : (TElXMLSOAPBaseSignatureHandler) customHandler;
        // Per-signature settings apply while this runs; the callers reset the field to
        // signatureItem afterwards.
        this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);
        WsSecurityToken entry = getSignatures().getSignature(index);
        // Clears the previous result before any step can fill it in again.
        entry.resetValidity();
        // Lets tsbxmlResolveReferenceEventCallback supply reference targets during validate.
        seHandler.getVerifier().setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
        // When the handler carries certificates, the first one is located in certIndex; its
        // position is stored in entry.signatureCount and used to fetch the certificate.
        if (seHandler.getCertificates().getCount() > 0) {
            entry.signatureCount = findCertificateIndex(seHandler.getCertificates().getCertificate(0));
            cert = this.certIndex.getCertificateAt(entry.signatureCount);
            x509Data = null;
        } else {
            // Otherwise, KeyInfo is scanned and only the first X509Data item is used.
            int in = seHandler.getVerifier().getSignature().getKeyInfo().getCount();
            TElXMLKeyInfoX509Data firstX509Data = null;
            for (int i = 0; i < in; i++) {
                TElXMLKeyInfoItem keyInfoItem = seHandler.getVerifier().getSignature().getKeyInfo().getItem(i);
                if (keyInfoItem instanceof TElXMLKeyInfoX509Data) {
                    TElXMLKeyInfoItem item = seHandler.getVerifier().getSignature().getKeyInfo().getItem(i);
                    firstX509Data = !(item instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) item;
                    break;
                }
            }
            x509Data = firstX509Data;
            if (x509Data != null) {
                // Issuer plus serial number is preferred over the subject key identifier. Both
                // lookups load timestampCertStorage first and take their certificate from
                // timestampCertificates at the index found.
                TElCertificateLookup lu = new TElCertificateLookup(null);
                Throwable firstException = null;
                try {
                    if (x509Data.getIssuerSerialCount() > 0) {
                        lu.setCriteria(1025);
                        lu.getIssuerRDN().assign(x509Data.getIssuerRDN(0));
                        lu.setSerialNumber(SBBufferUtils.cloneArray(x509Data.getSerialNumber(0)));
                        lu.setOptions((short) 3);
                        loadTimestampStorage();
                        cert = this.timestampCertificates.getCertificateAt(this.timestampCertStorage.findFirst(lu));
                    } else if (x509Data.getSKICount() > 0) {
                        lu.setCriteria(128);
                        lu.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(x509Data.getSKI(0)));
                        lu.setOptions((short) 3);
                        loadTimestampStorage();
                        cert = this.timestampCertificates.getCertificateAt(this.timestampCertStorage.findFirst(lu));
                    }
                } catch (Throwable t) {
                    firstException = t;
                }
                // The lookup object is released whether or not the search threw.
                CoreUtils.ignore(lu);
                if (firstException != null) {
                    throw sneakyThrow(firstException);
                }
            }
        }
        // Copies the subject DN, issuer DN, serial number and key identifier of the certificate
        // found into the entry.
        if (cert != null) {
            entry.signatureAlgorithm = cert.getSubjectDn();
            entry.signerName = cert.getIssuerDn();
            entry.signerCertificate = cert.getSerialNumber();
            entry.signedData = cert.getSubjectKeyId();
        }
        // Both listener flags start as true, so validation and revocation checks go ahead unless
        // the listener clears them.
        boolean[] bContinue = CoreUtils.packBoolean(true);
        boolean[] bCheckRevocation = CoreUtils.packBoolean(true);
        // The listener gets the fullest identity available: the certificate fields, empty values
        // when there is no X509Data, the issuer DN and serial, or the SKI alone. X509Data with
        // neither issuer-serial nor SKI raises the "Invalid key type" error.
        if (cert != null) {
            reportSignatureFound(index, entry.getSignerName(), entry.getSignerCertificate(), entry.getSignedData(), cert != null, bContinue, bCheckRevocation);
        } else if (!(x509Data != null)) {
            reportSignatureFound(index, "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, bContinue, bCheckRevocation);
        } else if (x509Data.getIssuerSerialCount() > 0) {
            reportSignatureFound(index, x509Data.getIssuerRDN(0).saveToDNString(), x509Data.getSerialNumber(0), SBUtils.emptyArray(), false, bContinue, bCheckRevocation);
        } else if (x509Data.getSKICount() > 0) {
            reportSignatureFound(index, "", SBUtils.emptyArray(), x509Data.getSKI(0), false, bContinue, bCheckRevocation);
        } else {
            CoreUtils.throwIntError(33554434, "Invalid key type");
        }
        boolean continueValidation = CoreUtils.unpackBoolean(bContinue);
        boolean checkRevocation = CoreUtils.unpackBoolean(bCheckRevocation);
        // If the listener stops validation, the mode is 3 when no certificate was found and 1
        // otherwise. The method returns without validating, and lastHandler keeps its previous
        // value.
        if (!continueValidation) {
            if (cert == null) {
                entry.validationMode = 3;
            } else {
                entry.validationMode = 1;
            }
            return;
        }
        this.lastHandler = seHandler;
        TElXAdESVerifier xvrf = (TElXAdESVerifier) seHandler.getXAdESProcessor();
        if (xvrf != null) applyVerifierOptions(xvrf);
        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", xvrf);
        TElXMLKeyInfoHMACData hmacData = null;
        // For signature method type 1, a copy of hmacKey is attached as key data, and it is
        // detached and released after validate even when validate throws.
        if (seHandler.getVerifier().getSignatureMethodType() == 1) {
            hmacData = new TElXMLKeyInfoHMACData(true);
            hmacData.getKey().setKey(SBBufferUtils.cloneArray(this.hmacKey));
            seHandler.getVerifier().setKeyData(hmacData);
        }
        TSBXMLSOAPSignatureValidationStatus status = null;
        Throwable validationFailure = null;
        try {
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeValidateSignature.SOAPSignatureHandler") : ".BeforeValidateSignature.SOAPSignatureHandler", seHandler);
            status = seHandler.validate();
        } catch (Throwable t) {
            validationFailure = t;
        }
        if (seHandler.getVerifier().getSignatureMethodType() == 1) {
            seHandler.getVerifier().setKeyData(null);
            CoreUtils.ignore(hmacData);
        }
        if (validationFailure != null) {
            throw sneakyThrow(validationFailure);
        }
        // A missing key triggers one retry against timestampCertStorage. If the key is still
        // missing, the mode is set to 3 and the method returns before the signer info, the
        // reference events and the validated event.
        if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey) {
            loadTimestampStorage();
            status = seHandler.validate(this.timestampCertStorage);
            if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey) {
                entry.validationMode = 3;
                return;
            }
        }
        // Status to mode mapping: valid gives 0, bad signature 2, bad reference digest 5, no key
        // 3, and any other status 4.
        fillSignerInfo(entry, seHandler.getSignerCertificate());
        if (status == TSBXMLSOAPSignatureValidationStatus.ssvsValid) {
            entry.validationMode = 0;
        } else if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidSignature) {
            entry.validationMode = 2;
        } else if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest) {
            entry.validationMode = 5;
        } else if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey) {
            entry.validationMode = 3;
        } else {
            entry.validationMode = 4;
        }
        if (xvrf != null) {
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", xvrf);
            // XAdES results are copied only for a valid core signature. A XAdES entry whose
            // first-stage check, run without revocation, returns false is downgraded to mode 2.
            if (entry.validationMode == 0) {
                copyVerifierResult(xvrf, entry);
                if (entry.getXAdES() && !verifySignature(xvrf, index, entry, false, false)) {
                    entry.validationMode = 2;
                }
            }
        } else {
            copyVerifierResult(xvrf, entry);
        }
        // After a valid signature, every reference is reported as valid. After a digest failure,
        // each reference is checked again on its own so that the listener learns which ones
        // failed. Other statuses report no references.
        if (status == TSBXMLSOAPSignatureValidationStatus.ssvsValid) {
            int refCount = seHandler.getReferences().getCount();
            for (int i = 0; i < refCount; i++) {
                TElXMLReference reference = seHandler.getReferences().getReference(i);
                notifyReferenceValidated(i, reference.getID(), reference.getURI(), reference.getRefType(), true);
            }
        } else if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest) {
            int refCount = seHandler.getReferences().getCount();
            for (int i = 0; i < refCount; i++) {
                TElXMLReference reference = seHandler.getReferences().getReference(i);
                notifyReferenceValidated(i, reference.getID(), reference.getURI(), reference.getRefType(), seHandler.getVerifier().validateReference(reference));
            }
        }
        reportSignatureValidated(index, entry.getSignerName(), entry.getSignerCertificate(), entry.getSignedData(), entry.validationMode);
        // Only mode 0 entries go further. XAdES entries get the full check, using the listener's
        // revocation flag. Other entries get certificate chain validation only when revocation
        // checking is still enabled. Chain storages are cleared before any failure is rethrown.
        if (entry.validationMode == 0) {
            if (entry.getXAdES()) {
                fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeVerifyXAdES.SOAPSignatureHandler") : ".BeforeVerifyXAdES.SOAPSignatureHandler", this.lastHandler);
                fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeVerifyXAdES.XAdESVerifier") : ".BeforeVerifyXAdES.XAdESVerifier", xvrf);
                loadChainStorages();
                Throwable xadesFailure = null;
                try {
                    verifySignature(xvrf, index, entry, checkRevocation, true);
                } catch (Throwable t) {
                    xadesFailure = t;
                }
                clearStorages();
                if (xadesFailure != null) {
                    throw sneakyThrow(xadesFailure);
                }
            } else if (checkRevocation) {
                loadChainStorages();
                Throwable revocationFailure = null;
                try {
                    validateCertificate(index, entry, seHandler.getSignerCertificate(), seHandler.getCertificates());
                } catch (Throwable t) {
                    revocationFailure = t;
                }
                clearStorages();
                if (revocationFailure != null) {
                    throw sneakyThrow(revocationFailure);
                }
            }
        }
        // validateAll sets validating before the loop; the first entry that ends with both a
        // nonzero mode and a nonzero validity clears it for the rest of the run.
        if (entry.validationMode != 0 && entry.validity != 0) {
            this.validating = false;
        }
    }

    /**
     * Verifies one signature by index inside a load bracket. If this call does the loading and
     * autoValidate is on, every signature is validated first and this one is then verified again.
     * The settings item is reset before endUpdate, whether or not verification threw.
     */
    public void verifySignatureAt(int index) {
        Throwable firstException;
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        try {
            ensureLoaded();
            try {
                verifySignature(index);
            } catch (Throwable t) {
                firstException = t;
            }
            this.validatorSettingsItem = this.signatureItem;
            endUpdate(false);
            if (firstException != null) throw sneakyThrow(firstException);
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    protected void fireResolveReference(int index, String id) {
        if (this.signatureListener != null) {
            XmlSignatureEventListener eventListener = this.signatureListener;
            if (!(eventListener instanceof ValidationEvents)) {
                eventListener = null;
            }
            ((ValidationEvents) eventListener).fireResolveReference(index, id);
        }
    }

    /**
     * Returns the inner XML of the element at path, bracketed the same way as getNodeXml.
     */
    public String getInnerXml(String path) {
        Throwable firstException;
        Exception ex;
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        String result = null;
        try {
            ensureLoaded();
            try {
                TElXMLDOMElement element = XadesHelper.findElement(this.document, path, this.ownRefs);
                if (element == null) {
                    CoreUtils.throwIntError(1048580, "Invalid value");
                }
                result = SBXMLUtils.xmlStringToString(element.getInnerXML());
            } catch (Throwable t) {
                firstException = t;
            }
            endUpdate(false);
            if (firstException != null) throw sneakyThrow(firstException);
            return result;
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return result;
        }
    }

    /**
     * Only the outermost call (depth 0) reloads from input, so nested calls work on the same tree.
     * When loading throws, the depth is not raised, and callers skip endUpdate because their
     * ensureLoaded call sits outside their inner try, which keeps the counter balanced.
     */
    protected void ensureLoaded() {
        if (this.updateDepth == 0) {
            loadDocument();
            try {
                reloadSignatures();
                onMessageLoaded();
                // Automatic validation is skipped when the message has no signatures.
                if (this.autoValidate && this.signatureList.count() > 0) {
                    validateAll();
                }
            } catch (XmlSecurityException xwse) {
                throw xwse;
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, "Failed to load the file");
            }
        }
        this.updateDepth++;
    }

    /**
     * Replaces the children of the element at path with the given XML.
     */
    public void setInnerXml(String path, String value) {
        Throwable firstException;
        Exception ex;
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        boolean canUpdateSignatures = false;
        try {
            ensureLoaded();
            try {
                TElXMLDOMElement element = XadesHelper.findElement(this.document, path, this.ownRefs);
                if (element == null) {
                    CoreUtils.throwIntError(1048580, "Invalid value");
                }
                element.setInnerXML(SBXMLUtils.stringToXMLString(value));
                // Inside an outer update, ensureLoaded will not rebuild the signature list, so it
                // is rebuilt here so that the entries reflect the edited tree.
                if (this.updateDepth > 1) {
                    reloadSignatures();
                }
                // Set only after the edit succeeds, so a failed edit never triggers a save in
                // endUpdate.
                canUpdateSignatures = true;
            } catch (Throwable t) {
                firstException = t;
            }
            endUpdate(canUpdateSignatures);
            if (firstException != null) throw sneakyThrow(firstException);
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    /**
     * Returns the text content of the element at path; it saves nothing.
     */
    public String getTextContent(String path) {
        Throwable firstException;
        Exception ex;
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        String result = null;
        try {
            ensureLoaded();
            try {
                TElXMLDOMElement element = XadesHelper.findElement(this.document, path, this.ownRefs);
                if (element == null) {
                    CoreUtils.throwIntError(1048580, "Invalid value");
                }
                result = SBXMLUtils.xmlStringToString(element.getTextContent());
            } catch (Throwable t) {
                firstException = t;
            }
            endUpdate(false);
            if (firstException != null) throw sneakyThrow(firstException);
            return result;
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return result;
        }
    }

    /**
     * Clears the certificate index, CRL, OCSP, signature and timestamp lists and resets the
     * settings item before reading each handler in order. An exception from any handler leaves the
     * list holding only the entries before it.
     */
    protected void reloadSignatures() {
        this.certIndex.clear();
        this.crlList.clear();
        this.ocspList.clear();
        this.signatureList.clear();
        this.validatorSettingsItem = this.signatureItem;
        this.timestampInfoList.clear();
        pruneEntries();
        int cnt = this.soapMessage.getSignatureHandlerCount();
        for (int i = 0; i < cnt; i++) {
            loadSignature(i);
        }
        this.validating = false;
        reportNotification("SignaturesLoaded", "");
    }

    /**
     * Sets the text of the element at path, following the same reload and save rules as
     * setInnerXml.
     */
    public void setTextContent(String path, String value) {
        Throwable firstException;
        Exception ex;
        this.outputData = CoreUtils.emptyBytes();
        firstException = null;
        boolean canUpdateSignatures = false;
        try {
            ensureLoaded();
            try {
                TElXMLDOMElement element = XadesHelper.findElement(this.document, path, this.ownRefs);
                if (element == null) {
                    CoreUtils.throwIntError(1048580, "Invalid value");
                }
                element.setTextContent(SBXMLUtils.stringToXMLString(value));
                if (this.updateDepth > 1) {
                    reloadSignatures();
                }
                canUpdateSignatures = true;
            } catch (Throwable t) {
                firstException = t;
            }
            endUpdate(canUpdateSignatures);
            if (firstException != null) throw sneakyThrow(firstException);
        } catch (XmlSecurityException xwse) {
            throw xwse;
        } catch (Exception e) {
            ex = e;
            StreamUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    /**
     * Verifies every handler in order with a fresh certificate validator attached. The first
     * failure stops the loop, so later signatures keep their reset state. The settings item, the
     * default validator and the field are all restored before that failure is rethrown.
     */
    protected void validateAll() {
        this.validating = true;
        this.certValidator = new TElX509CertificateValidator();
        Throwable firstException = null;
        try {
            this.certificateValidator.attachToValidator(this.certValidator);
            int cnt = this.soapMessage.getSignatureHandlerCount();
            for (int i = 0; i < cnt; i++) {
                verifySignature(i);
            }
        } catch (Throwable t) {
            firstException = t;
        }
        this.validatorSettingsItem = this.signatureItem;
        this.certificateValidator.attachDefaultValidator(this.certValidator);
        CoreUtils.ignore(this.certValidator);
        this.certValidator = null;
        if (firstException != null) {
            throw sneakyThrow(firstException);
        }
    }

    /**
     * The cast holds because createConfigRoot builds the list as a SignatureList.
     */
    public SignatureList getSignatures() {
        return (SignatureList) this.signatureList;
    }

    @Override
    protected SignatureConfigList createConfigRoot() {
        return new SignatureList();
    }

    /**
     * Called while a signer or verifier resolves a reference. It finds which signature sent the
     * request: it stays -1 for a signer, or becomes the index of the handler owning the verifier.
     * It also finds the reference's position in the sender's list, then supplies the matching
     * ownEntries item as a node or raw data.
     */
    @Override
    public final void tsbxmlResolveReferenceEventCallback(TObject sender, String id, TElXMLReference reference) {
        int elIdx = -1;
        int sigIdx = -1;
        int refIdx = -1;
        boolean isSigner = sender instanceof TElXMLSigner;
        TElXMLReferenceList refRefs;
        if (isSigner) {
            refRefs = (isSigner ? (TElXMLSigner) sender : null).getReferences();
        } else {
            refRefs = ((TElXMLVerifier) sender).getReferences();
            int handlerCount = this.soapMessage.getSignatureHandlerCount();
            for (int i = 0; i < handlerCount; i++) {
                TElXMLSOAPCustomSignatureHandler ch = this.soapMessage.getSignatureHandler(i);
                boolean isOk = ch instanceof TElXMLSOAPBaseSignatureHandler;
                if (!isOk) {
                    CoreUtils.throwIntError(33554436, "Unsupported signature type");
                }
                TElXMLSOAPBaseSignatureHandler seHandler = !isOk ? null : (TElXMLSOAPBaseSignatureHandler) ch;
                if (seHandler.getVerifier() == sender) {
                    sigIdx = i;
                    break;
                }
            }
        }
        int referenceCount = refRefs.getCount();
        for (int i = 0; i < referenceCount; i++) {
            if (refRefs.getReference(i) == reference) {
                refIdx = i;
                break;
            }
        }
        // pick the refIdx-th entry that belongs to this signature
        int in = this.ownEntries.count();
        for (int i = 0; i < in; i++) {
            if (this.ownEntries.getParam(i).getPosition() == sigIdx) {
                if (refIdx == 0) {
                    elIdx = i;
                    break;
                }
                refIdx--;
            }
        }
        // With no matching entry the method returns and leaves the reference untouched.
        if (elIdx < 0 || elIdx >= this.ownEntries.count()) {
            return;
        }
        fireResolveReference(elIdx, id);
        // The count is checked again because the list may have shrunk while the event ran.
        if (elIdx >= this.ownEntries.count()) {
            return;
        }
        XmlReference ref = this.ownEntries.getParam(elIdx);
        // A labelled entry is resolved to an element by path. A missing element is an error only
        // for a signer (sigIdx < 0); during verification it is skipped.
        if (!CoreUtils.isNullOrEmpty(ref.getLabel())) {
            TElXMLDOMElement el = XadesHelper.findElement(this.document, ref.getLabel(), this.ownRefs);
            if (sigIdx < 0 && !(el != null)) {
                String k = ref.getLabel();
                CoreUtils.throwIntError(39845896, k != null ? "XML element not found: ".concat(k) : "XML element not found: ");
            }
            if (el != null) {
                reference.setURINode(el);
                // When signing, an element with no ID receives the entry's uriLabel as its ID, if
                // that label is set.
                if (sigIdx < 0 && !CoreUtils.isNullOrEmpty(ref.getUriLabel()) && CoreUtils.isNullOrEmpty(SBXMLUtils.getElementId(el))) {
                    SBXMLUtils.setElementId(el, ref.getUriLabel());
                }
            }
        } else {
            // An entry without a label supplies a copy of its raw URI data, but only when that
            // data is non-empty.
            if ((ref.getUriData() != null ? ref.getUriData().length : 0) > 0) {
                reference.setURIData(SBBufferUtils.cloneArray(ref.getUriData()));
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so any throwable, checked or not, leaves
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
