/*
 * Signs a SOAP message held in the inherited verifier state, producing a WS-Security signature
 * when the token type is 1 and a SOAP security 2000-12 signature otherwise. References are queued
 * into entries by addXPathReference, signBody and signBytes. performSign then creates a handler
 * for the token type, attaches it to the message, resolves the queued references (or falls back to
 * the Body) and wires the prepare, before-sign and after-sign callbacks. It finishes in one of
 * three ways: it signs with an HMAC key, signs with the certificate store, or starts a remote
 * asynchronous signature whose state getSignedState serializes and completeAsyncSign later
 * applies. Formatting callbacks pass element and text whitespace through the formatter and then to
 * whichever event sink is set, with signatureListener taking precedence over listener.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLFormatElementParams;
import obnorix.XMLSecurity.TElXMLKeyInfoHMACData;
import obnorix.XMLSecurity.TElXMLSOAPBaseSignatureHandler;
import obnorix.XMLSecurity.TElXMLSOAPCustomSignatureHandler;
import obnorix.XMLSecurity.TElXMLSOAPSignatureHandler;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLWSSESecurityTokenReference;
import obnorix.XMLSecurity.TElXMLWSSSignatureHandler;
import obnorix.XMLSecurity.TSBXMLFormatElementEvent;
import obnorix.XMLSecurity.TSBXMLFormatTextEvent;
import obnorix.XMLSecurity.TSBXMLResolveReferenceEvent;
import obnorix.XMLSecurity.TSBXMLSOAPAfterSignEvent;
import obnorix.XMLSecurity.TSBXMLSOAPBeforeSignEvent;
import obnorix.XMLSecurity.TSBXMLSOAPPrepareSignatureEvent;
import obnorix.XMLSecurity.TSBXMLWSSETokenType;
import obnorix.XMLSecurity.TSBXMLWSSEmbedCertificate;

/**
 * Generates XML Signatures for SOAP-style XML
 */
public class SoapSigner extends SoapVerifier implements TSBXMLFormatElementEvent.Callback, TSBXMLFormatTextEvent.Callback,
        TSBXMLSOAPAfterSignEvent.Callback, TSBXMLSOAPBeforeSignEvent.Callback, TSBXMLSOAPPrepareSignatureEvent.Callback {

    /**
     * Fallback event sink, set only when the owner implements FormatEvents; every fire method uses
     * it only if signatureListener is null.
     */
    protected FormatEvents listener;
    /**
     * Controls where the certificate goes in WS-Security signatures; setEmbedCertificate maps
     * integer codes 0-4 onto it and getEmbedCertificateCode maps them back.
     */
    protected TSBXMLWSSEmbedCertificate embedCertificate;
    /**
     * Index of an existing security header to sign into; -1, or any value outside 0..count-1,
     * means performSign leaves the handler's header unset.
     */
    protected int securityHeaderIndex;
    /**
     * XML fragment that the element-format callback inserts beside the Signature element; an empty
     * value disables the insertion.
     */
    protected String prependCustomXml;
    /**
     * Copied from performSign's argument so that the prepare callback, which fires later during
     * signing, can pass it to applySignatureSettings.
     */
    protected boolean async;

    /**
     * The owner serves as both the superclass owner and, if it implements FormatEvents, the
     * fallback listener; the defaults are token type 1 (WS-Security handler), XAdES off and a
     * binary security token for the certificate.
     */
    public SoapSigner(Object owner, Object initData) {
        super(owner, initData);
        setListener(owner);
        // Forms the intercept names fired during signing, e.g.
        // "SOAPSigner.BeforeSign.SignatureHandler".
        eventPrefix = "SOAPSigner";
        ((WsSecurityToken) signatureItem).setXAdES(false);
        ((WsSecurityToken) signatureItem).setTokenType(1);
        embedCertificate = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken;
        securityHeaderIndex = -1;
        prependCustomXml = "";
        async = false;
    }

    /**
     * The first argument becomes the reference label (signBody passes an XPath here) and the
     * second the URI label; digest and canonicalization come from the current settings via
     * createRequest, and the return value is the reference's index in entries.
     */
    public int addXPathReference(String name, String uri, boolean externalization) {
        XmlReference reference = createRequest();
        reference.setLabel(name);
        reference.setUriLabel(uri);
        reference.setEnabled(externalization);
        return entries.addAndIndex(reference);
    }
    /**
     * The soap_cur_ver prefix is bound in performSign to the loaded envelope's namespace URI, so
     * this XPath matches the Body whatever SOAP namespace the envelope uses.
     */
    public int signBody(String label, boolean enabled) {
        return addXPathReference("/soap_cur_ver:Envelope/soap_cur_ver:Body", label, enabled);
    }
    /**
     * Unlike createRequest, this sets only the digest, with no canonicalization or exclusive
     * prefix, and it supplies the referenced bytes directly with the URI.
     */
    public int signBytes(String ws, byte[] date) {
        WsSecurityToken options = (WsSecurityToken) signatureItem;
        XmlReference reference = new XmlReference();
        reference.setDigestMethod(options.getDigestAlgorithm());
        reference.setUri(ws);
        reference.setUriData(date);
        return entries.addAndIndex(reference);
    }

    /**
     * async marks the run for applySignatureSettings; skipChecks selects the remote asynchronous
     * path, which is the only path that returns a non-null state. Example: sign() passes
     * (false,false) and gets null, while getSignedState passes (false,true) and gets the started
     * state.
     */
    protected TElDCAsyncState performSign(boolean async, boolean skipChecks) {
        try {
            boolean success = false;
            Throwable err = null;
            TElDCAsyncState asyncState = null;
            // Outputs are cleared first so that a failed run never leaves the previous signature
            // value behind.
            outputData = CoreUtils.emptyBytes();
            WsSecurityToken settings = (WsSecurityToken) signatureItem;
            settings.resetValidity();
            settings.signatureValue = CoreUtils.emptyBytes();
            lastHandler = null;
            this.async = async;
            // tokenType 0 means no format was chosen; the constructor sets 1, so this only fires
            // after setSignatureType(0).
            if (settings.tokenType == 0) {
                // Setting tokenType to 0 makes every signing attempt fail here, before anything is
                // loaded or attached.
                CoreUtils.throwIntError(1048578, "No signature type is specified");
            }
            // The certificate and private-key checks apply only to plain synchronous certificate
            // signing; async runs, remote runs and HMAC runs skip them.
            if (!this.async && !skipChecks && !settings.useHmacSigning) {
                if (signingCertificate == null || signingCertificate.getCertificate() == null)
                    CoreUtils.throwIntError(1048578, "No signing certificate is provided");
                if (!signingCertificate.getCertificate().getPrivateKeyExists()) {
                    CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
                }
            }
            ensureLoaded();
            try {
                // Token type 1 yields a WS-Security handler and any other type yields a SOAP
                // signature handler; the later casts depend on this pairing.
                TElXMLSOAPBaseSignatureHandler handler = createSignatureHandler();
                // Kept in a field because the before-sign callback reads it to choose the
                // formatter context.
                lastHandler = handler;
                // A failure is captured instead of thrown at once so that clearStorages runs
                // before it propagates.
                Throwable failure = null;
                try {
                    // The handler joins the message before the callbacks are wired; they take
                    // effect only when sign or initiateAsyncSign runs below.
                    soapMessage.addSignature(handler, true);
                    handler.setOnPrepareSignature(new TSBXMLSOAPPrepareSignatureEvent(this));
                    handler.setOnBeforeSign(new TSBXMLSOAPBeforeSignEvent(this));
                    handler.setOnAfterSign(new TSBXMLSOAPAfterSignEvent(this));
                    // The header is selected only for a WS-Security handler with an in-range
                    // index; otherwise this step sets nothing.
                    if ((handler instanceof TElXMLWSSSignatureHandler) && securityHeaderIndex >= 0 && securityHeaderIndex < soapMessage.getSecurityHeaderCount()) {
                        (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).setSecurityHeader(soapMessage.getSecurityHeader(securityHeaderIndex));
                    }
                    // Entries with position -1 are resolved into the handler; with none, the
                    // envelope Body is signed. Example: a new signer with no references added
                    // counts 0 and takes the Body branch.
                    if (countUnsignedSignatures() > 0) {
                        // The namespace given to the resolver follows the token type: the OASIS
                        // utility namespace for type 1, the SOAP security 2000-12 namespace
                        // otherwise.
                        String string = settings.tokenType == 1 ? "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd" : "http://schemas.xmlsoap.org/soap/security/2000-12";
                        // The prefix binding is temporary, and the removal below runs even if
                        // resolution throws, so ownRefs ends up as it started.
                        ownRefs.add(new NameValuePair("soap_cur_ver", soapMessage.getEnvelope().getNamespaceURI()));
                        Throwable resolveFailure = null;
                        try {
                            XadesHelper.resolveReferences(entries, handler.getReferences(), document, CoreUtils.emptyBytes(), ownRefs, "", string, "");
                        } catch (Throwable e) {
                            resolveFailure = e;
                        }

                        // Removes the last pair, which is the soap_cur_ver pair added just above.
                        ownRefs.remove(ownRefs.count() - 1);
                        if (resolveFailure != null) {
                            throw resolveFailure;
                        }
                    } else {
                        handler.addReference(soapMessage.getEnvelope().getBody(), true);
                    }
                    resetDocumentStore();
                    // createXAdESProcessor returns null in this class, so the handler receives
                    // whatever a subclass override supplies.
                    handler.setOwnXAdESProcessor(true);
                    TElXAdESSigner processor = createXAdESProcessor();
                    handler.setXAdESProcessor(processor);
                    String string = eventPrefix;
                    // A null eventPrefix yields a name that begins with a dot instead of failing.
                    fireIntercept(0, string != null ? string.concat(".BeforeSign.SignatureHandler") : ".BeforeSign.SignatureHandler", handler);
                    try {
                        // Remote path: it builds request parameters from asyncDocument and
                        // asyncCertStorage and starts signing without producing a final signature.
                        if (skipChecks) {
                            TSBDCAsyncSignMethod methodcode = TSBDCAsyncSignMethod.asmPKCS1;
                            // Only state 0 is accepted, and it maps to PKCS#1; any other state
                            // aborts with an error.
                            if (asyncDocument.getState() == 0) {
                                methodcode = TSBDCAsyncSignMethod.asmPKCS1;
                            } else {
                                CoreUtils.throwIntError(1048578, "Unsupported async sign method");
                            }
                            TElDCClientPSKRequestSignatureHandler signatureHandler = new TElDCClientPSKRequestSignatureHandler();
                            TElDCParameters parameters = new TElDCParameters();
                            Throwable initFailure = null;
                            try {
                                String tenantId = asyncDocument.tag;
                                // The tag is added as a UTF-8 parameter only when it is non-empty;
                                // a null tag counts as length 0.
                                if ((tenantId != null ? tenantId.length() : 0) > 0) {
                                    parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(asyncDocument.tag), (byte) 0);
                                }
                                // The key ID and secret come from asyncDocument's name and path,
                                // and the handler uses them to authenticate the request (see
                                // setUseAuthenticatedRequests below).
                                signatureHandler.setKeyID(asyncDocument.getName());
                                signatureHandler.setKeySecret(asyncDocument.getPath());
                                parameters.setAsyncSignMethod(methodcode);
                                parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                                parameters.getSecurityParameters().setSignatureHandler(signatureHandler);
                                parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
                                parameters.getSecurityParameters().setHashAlgorithm(asyncDocument.code);
                                parameters.setPublicKeyAlgorithm(asyncDocument.size);
                                parameters.setDocumentID(asyncDocument.getLabel());
                                if (settings.tokenType == 1) {
                                    // With exactly one certificate, that certificate goes out as
                                    // an X.509v3 token; with zero or several, the whole store goes
                                    // as a PKCS#7 token. The synchronous branch below uses the
                                    // same rule.
                                    if (asyncCertStorage.getCount() == 1) {
                                        asyncState = (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).initiateAsyncSign(parameters, asyncCertStorage.getCertificate(0), embedCertificate, TSBXMLWSSETokenType.wttX509v3, settings.binarySecurityTokenId, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                                    } else {
                                        asyncState = (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).initiateAsyncSign(parameters, asyncCertStorage, embedCertificate, TSBXMLWSSETokenType.wttPKCS7, settings.binarySecurityTokenId, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                                    }
                                } else {
                                    // The SOAP handler path passes key-info options instead of a
                                    // token type and embedding mode.
                                    asyncState = (!(handler instanceof TElXMLSOAPSignatureHandler) ? null : (TElXMLSOAPSignatureHandler) handler).initiateAsyncSign(parameters, asyncCertStorage, includeKey, includeKeyValue, (short) keyInfoDetails, SBStrUtils.strToUTF8(asyncDocument.getOwner()));
                                }
                            } catch (Throwable e) {
                                // The state is dropped, and CoreUtils.ignore is still called on
                                // the parameters and handler before the failure is rethrown.
                                initFailure = e;
                                asyncState = null;
                            }
                            CoreUtils.ignore(parameters);
                            CoreUtils.ignore(signatureHandler);
                            if (initFailure != null) {
                                throw initFailure;
                            }
                        } else if (settings.tokenType == 1) {
                            if (settings.useHmacSigning) {
                                // HMAC signing uses a copy of hmacKey, so the key-info object
                                // never shares the signer's array.
                                TElXMLKeyInfoHMACData keyInfo = new TElXMLKeyInfoHMACData(true);
                                keyInfo.getKey().setKey(SBBufferUtils.cloneArray(hmacKey));
                                Throwable signFailure = null;
                                try {
                                    (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).sign(keyInfo, (short) 3, false);
                                } catch (Throwable e) {
                                    signFailure = e;
                                }

                                CoreUtils.ignore(keyInfo);
                                if (signFailure != null) {
                                    throw signFailure;
                                }
                            } else if (asyncCertStorage.getCount() == 1) {
                                (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).sign(asyncCertStorage.getCertificate(0), embedCertificate, TSBXMLWSSETokenType.wttX509v3, settings.binarySecurityTokenId);
                            } else {
                                (!(handler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) handler).sign(asyncCertStorage, embedCertificate, TSBXMLWSSETokenType.wttPKCS7, settings.binarySecurityTokenId);
                            }
                        } else {
                            (!(handler instanceof TElXMLSOAPSignatureHandler) ? null : (TElXMLSOAPSignatureHandler) handler).sign(asyncCertStorage, includeKey, includeKeyValue, keyInfoDetails);
                        }

                    } catch (Exception e) {
                        // Exceptions are rethrown with a signing message; other Throwables fall
                        // through to the outer catch unchanged.
                        StreamUtils.throwWithMessage(e, "Failed to sign the message");
                    }
                } catch (Throwable e) {
                    failure = e;
                    asyncState = null;
                }
                // Runs after both success and failure, and before any error is rethrown.
                clearStorages();
                if (failure != null) {
                    throw failure;
                }
                // Inside an enclosing update (more than one level open), the handler just added to the
                // message is loaded into the signature list, as the XML signer does.
                if (updateDepth > 1) {
                    // Index count-1 is the handler just added by addSignature, so nested updates
                    // see the new signature in the list.
                    loadSignature(soapMessage.getSignatureHandlerCount() - 1);
                }
                success = true;
            } catch (Throwable e) {
                err = e;
            }
            // endUpdate always runs, with the success flag, before any captured error is rethrown.
            endUpdate(success);
            if (err != null) {
                throw err;
            }
            return asyncState;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables escape even though performSign declares no throws
            // clause.
            throw rethrow(thrown);
        }
    }
    @Override
    protected void reportError(int code, String reason) {
        // signatureListener takes precedence; listener receives the error only when
        // signatureListener is null, and with neither set the error is dropped.
        if (signatureListener != null) {
            signatureListener.fireError(code, reason);
        } else if (listener != null)
            listener.fireError(code, reason);
    }

    protected void setListener(Object owner) {
        // Owners that do not implement FormatEvents leave listener null.
        if (owner instanceof FormatEvents) {
            listener = (FormatEvents)owner;
        }
    }
    @Override
    protected void applySetting(String s, String value) {
        // Names are matched case-insensitively; any other name is delegated to the superclass.
        if (CoreUtils.equalsIgnoreCaseNullable(s, "PrependCustomXML")) {
            prependCustomXml = SignerDefaults.INSTANCE.asIs(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(s, "SecurityHeaderIndex")) {
            // Any negative result disables header selection in performSign.
            securityHeaderIndex = SignerDefaults.INSTANCE.validateInt(value);
        } else {
            super.applySetting(s, value);
        }
    }
    @Override
    protected void handleUnsupportedEvent(String type, String hashAlgorithm, String parameters, String data, String[] signedData) {
        // signatureListener receives external-sign requests through the MimeEvents interface;
        // listener is used only when signatureListener is null.
        if (signatureListener != null) {
            (!(signatureListener instanceof MimeEvents) ? null : (MimeEvents) signatureListener).fireExternalSign(type, hashAlgorithm, parameters, data, signedData);
        } else if (listener != null) {
            listener.fireExternalSign(type, hashAlgorithm, parameters, data, signedData);
        }
    }
    /**
     * Subclass hook, called first in the before-sign callback, before the signature IDs are
     * applied.
     */
    protected void onSignerInit(TElXMLSigner signer) {
    }
    /**
     * outText is a one-element array so that the listener can replace the text; the text callback
     * returns whatever is left in it.
     */
    protected void onFormatText(String[] outText, int nodeType, int nodeSpacePreserve, String indent) {
        if (signatureListener != null) {
            (!(signatureListener instanceof MimeEvents) ? null : (MimeEvents) signatureListener).fireFormatText(outText, nodeType, nodeSpacePreserve, indent);
        } else if (listener != null) {
            listener.fireFormatText(outText, nodeType, nodeSpacePreserve, indent);
        }
    }
    /**
     * prefix and universalName carry the start-tag and end-tag whitespace from the element
     * callback, and any edits the listener makes are written back into the format parameters.
     */
    protected void onFormatElement(String[] prefix, String[] universalName, int nodeType, String namespaceUri, boolean isEmpty) {
        if (signatureListener != null) {
            (!(signatureListener instanceof MimeEvents) ? null : (MimeEvents) signatureListener).fireFormatElement(prefix, universalName, nodeType, namespaceUri, isEmpty);
        } else if (listener != null) {
            listener.fireFormatElement(prefix, universalName, nodeType, namespaceUri, isEmpty);
        }
    }
    @Override
    protected String readSetting(String s) {
        String result = null;
        if (CoreUtils.equalsIgnoreCaseNullable(s, "PrependCustomXML")) {
            // Reports the same two settings that applySetting accepts, and delegates all other
            // names.
            result = SignerDefaults.INSTANCE.formatString(prependCustomXml);
        } else if (CoreUtils.equalsIgnoreCaseNullable(s, "SecurityHeaderIndex")) {
            result = SignerDefaults.INSTANCE.formatLong(securityHeaderIndex);
        } else {
            result = super.readSetting(s);
        }
        return result;
    }
    /**
     * Subclass hook, called last in the prepare callback, after the format and resolve callbacks
     * are wired.
     */
    protected void onSignerPrepare(TElXMLSigner signer) {
    }
    @Override
    protected void fireResolveReference(int index, String uri) {
        // Resolve requests go to signatureListener as ValidationEvents when it is set, otherwise
        // to listener.
        if (signatureListener != null) {
            (!(signatureListener instanceof ValidationEvents) ? null : (ValidationEvents) signatureListener).fireResolveReference(index, uri);
        } else if (listener != null) {
            listener.fireResolveReference(index, uri);
        }
    }
    @Override
    protected void reportNotification(String typeId, String notification) {
        if (signatureListener != null) {
            signatureListener.fireNotification(typeId, notification);
        } else if (listener != null) {
            listener.fireNotification(typeId, notification);
        }
    }
    /**
     * Subclass hook, called at the end of the before-sign callback, after the formatter context is
     * set.
     */
    protected void onSignerBeforeFinish(TElXMLSigner signer) {
    }
    /**
     * Subclass hook, called from the after-sign callback.
     */
    protected void onSignerAfter(TElXMLSigner signer) {
    }

    /**
     * Codes 0-4 map to the embedding modes in order; any other code falls back to the binary
     * security token, which is also the constructor default.
     */
    public void setEmbedCertificate(int em)
    {
        TSBXMLWSSEmbedCertificate code;
        switch (em)
        {
            case 0: {code = TSBXMLWSSEmbedCertificate.wecInSignature; break;}

            case 1: {code = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken; break;}

            case 2: {code = TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken; break;}

            case 3: {code = TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature; break;}

            case 4: {code = TSBXMLWSSEmbedCertificate.wecNone; break;}

            default: {code = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken;}
        }

        embedCertificate = code;
    }
    public void setSecurityHeaderIndex(int value) {
        securityHeaderIndex = value;
    }
    /**
     * References copy the digest when they are created, so a change affects only references added
     * after this call.
     */
    public void setHashAlgorithm(String n) {
        signatureItem.setDigestAlgorithm(n);
    }
    /**
     * 0 makes performSign fail, 1 selects the WS-Security handler, and in createRequest 2 gives
     * canonicalization 1 and 1 gives 3.
     */
    public void setSignatureType(int n) {
        ((WsSecurityToken) signatureItem).setTokenType(n);
    }
    /**
     * Applies the remote responses to the most recently added handler in the message. The state is
     * located by asyncDocument's label and decoded as JSON when its flags equal 4, which is the
     * same test getSignedState uses when it saves.
     */
    public void completeAsyncSign(String responses) {
        try {
            try {
                ensureLoaded();
                boolean success = false;
                Throwable err = null;
                try {
                    // Fails unless the message holds at least one handler to complete.
                    if (soapMessage.getSignatureHandlerCount() <= 0) {
                        CoreUtils.throwIntError(0x2000003, "No signature found to complete the asynchronous signing");
                    }
                    TElDCAsyncState asyncState = AsyncStateDocs.findAsyncState(responses, asyncDocument.getLabel(), asyncDocument.getFlags() == 4);
                    Throwable failure = null;
                    try {
                        try {
                            TElXMLSOAPCustomSignatureHandler handler = soapMessage.getSignatureHandler(soapMessage.getSignatureHandlerCount() - 1);
                            fireIntercept(0, eventPrefix != null ? eventPrefix.concat(".BeforeCompleteAsyncSign.SignatureHandler") : ".BeforeCompleteAsyncSign.SignatureHandler", handler);
                            // A SOAP base handler gets a fresh processor from
                            // createXAdESProcessor, just as performSign sets one before signing.
                            if (handler instanceof TElXMLSOAPBaseSignatureHandler) {
                                (!(handler instanceof TElXMLSOAPBaseSignatureHandler) ? null : (TElXMLSOAPBaseSignatureHandler) handler).setOwnXAdESProcessor(true);
                                (!(handler instanceof TElXMLSOAPBaseSignatureHandler) ? null : (TElXMLSOAPBaseSignatureHandler) handler).setXAdESProcessor(createXAdESProcessor());
                            }
                            soapMessage.completeAsyncSign(handler, asyncState);
                        } catch (Exception e) {
                            StreamUtils.throwWithMessage(e, "Failed to sign the message");
                        }
                    } catch (Throwable e) {
                        failure = e;
                    }
                    // These cleanups run whether or not completion failed, and before the failure
                    // is rethrown.
                    CoreUtils.ignore(asyncState);
                    clearStorages();
                    if (failure != null) {
                        throw failure;
                    }
                    success = true;
                } catch (Throwable e) {
                    err = e;
                }

                // Unlike performSign, this method has no certificate checks and no reference
                // resolution; it only finishes the existing handler.
                endUpdate(success);
                if (err != null) {
                    throw err;
                }
            } catch (XmlSecurityException e) {
                // Security exceptions pass through unchanged; other exceptions are wrapped with a
                // generic message.
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Operation failed");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    public void setCanonicalizationMethod(int n) {
        ((WsSecurityToken) signatureItem).setCanonicalizationMethod(n);
    }



    /**
     * Builds a reference with the default digest and exclusive prefix. The canonicalization depends
     * on the token type: 1 for type 2, 3 for type 1, and unset for any other type.
     */
    protected XmlReference createRequest() {
        WsSecurityToken options = (WsSecurityToken) signatureItem;
        XmlReference reference = new XmlReference();
        reference.setDigestMethod(signatureItem.getDigestAlgorithm());
        // The exclusive prefix is copied from the inherited exclusiveCanonPrefix when the
        // reference is created.
        reference.setExclusivePrefix(exclusiveCanonPrefix);
        if (options.tokenType == 2)
            reference.setCanonicalization(1);
        else if (options.tokenType == 1)
            reference.setCanonicalization(3);
        return reference;
    }
    /**
     * Both handler kinds receive the token's key name.
     */
    protected TElXMLSOAPBaseSignatureHandler createSignatureHandler() {
        TElXMLSOAPBaseSignatureHandler handler = null;
        WsSecurityToken options = (WsSecurityToken) signatureItem;
        if (options.tokenType == 1)
            handler = new TElXMLWSSSignatureHandler(null);
        else
            handler = new TElXMLSOAPSignatureHandler(null);
        handler.setKeyName(options.keyName);
        return handler;
    }
    /**
     * Returns null here; performSign and completeAsyncSign install whatever an override returns.
     */
    protected TElXAdESSigner createXAdESProcessor() {
        return null;
    }

    /**
     * Inverse of setEmbedCertificate; a null or unrecognized mode reports 1, the default code.
     */
    public int getEmbedCertificateCode() {
        int v = 1;
        if (embedCertificate != null) {
            v = embedCertificate == TSBXMLWSSEmbedCertificate.wecInSignature ? 0 :
                        (embedCertificate == TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken ? 1 :
                        (embedCertificate == TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken ? 2 :
                        (embedCertificate == TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature ? 3 :
                        (embedCertificate == TSBXMLWSSEmbedCertificate.wecNone ? 4 : 1))));
        }
        return v;
    }
    public int getSecurityHeaderIndex() {
        return securityHeaderIndex;
    }
    public int getSignatureType() {
        WsSecurityToken options = (WsSecurityToken) signatureItem;
        return options.getTokenType();
    }
    /**
     * Finds the async state in s using the same label and JSON rule as completeAsyncSign, fires an
     * intercept, then returns the state's additional data decoded from UTF-8.
     */
    public String extractAsyncData(String s) {
        try {
            TElDCAsyncState asyncState;
            try {
                asyncState = AsyncStateDocs.findAsyncState(s, asyncDocument.getLabel(), asyncDocument.getFlags() == 4);
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Operation failed");
                return null;
            }
            String result;
            Throwable err = null;
            try {
                fireIntercept(0, eventPrefix != null ? eventPrefix.concat(".BeforeExtractAsyncData.AsyncState") : ".BeforeExtractAsyncData.AsyncState", asyncState);
                // A failure here is held back so that CoreUtils.ignore still runs on the state
                // before the error propagates.
                result = SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, asyncState));
            } catch (Throwable e) {
                result = null;
                err = e;
            }
            try {
                CoreUtils.ignore(asyncState);
                if (err != null) {
                    throw err;
                }
                return result;
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Operation failed");
                return result;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    public int getCanonicalizationMethod() {
        WsSecurityToken options = (WsSecurityToken) signatureItem;
        return options.getCanonicalizationMethod();
    }
    public String getHashAlgorithm() {
        return signatureItem.getDigestAlgorithm();
    }
    /**
     * Synchronous signing with certificate checks (skipped for HMAC); it returns no state.
     */
    public void sign() {
        try {
            try {
                performSign(false, false);
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to sign data");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Marks the run async and skips the certificate pre-checks, but the signing call takes the
     * same non-remote branch as sign(); the flag reaches applySignatureSettings through the
     * prepare callback.
     */
    public void signAsync() {
        try {
            try {
                performSign(true, false);
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to sign data");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the remote path via performSign(false, true) and returns the started state serialized
     * as a UTF-8 string, JSON when asyncDocument's flags equal 4 and XML otherwise, ready for
     * completeAsyncSign.
     */
    public String getSignedState() {
        try {
            String result = null;
            Throwable err = null;
            TElDCAsyncState asyncState;
            try {
                asyncState = performSign(false, true);
            } catch (Throwable e) {
                err = e;
                asyncState = null;
            }
            if (err == null) {
                Throwable failure = null;
                try {
                    TElMemoryStream stream = new TElMemoryStream();
                    Throwable saveFailure = null;
                    try {
                        // asyncState is non-null here only because performSign succeeded through
                        // the remote branch.
                        asyncState.saveToStream(stream, asyncDocument.getFlags() == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                        result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
                    } catch (Throwable e) {
                        saveFailure = e;
                        result = null;
                    }
                    // The stream is passed to CoreUtils.ignore before any save failure is
                    // rethrown.
                    CoreUtils.ignore(stream);
                    if (saveFailure != null)
                        throw saveFailure;
                } catch (Throwable e) {
                    failure = e;
                }
                err = failure;
            }
            try {
                // The state is passed to CoreUtils.ignore on every path; when performSign failed
                // it is null.
                CoreUtils.ignore(asyncState);
                if (err != null)
                    throw err;
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to sign data");
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * When the second argument is 1 and the element is named Signature, custom KeyInfo XML is
     * applied and prependCustomXml is cloned into the formatter's current element. Whitespace is
     * then computed, offered to the listener and written back, and non-empty start whitespace is
     * added to the current element when it indents.
     */
    @Override
    public final void tsbxmlFormatElementEventCallback(org.freepascal.rtl.TObject sender, TElXMLDOMElement e, int indexOfTheAttributeObjectInParent, String nSpace, TElXMLFormatElementParams formatParams) {
        if (indexOfTheAttributeObjectInParent == 1) {
            String localName = e.getLocalName();
            if (localName != null ? localName.equals("Signature") : false) {
                if (!CoreUtils.isNullOrEmpty(keyInfoCustomXml))
                    XadesHelper.setKeyInfo(e, keyInfoCustomXml);
                if (!CoreUtils.isNullOrEmpty(prependCustomXml) && formatter.getNode() instanceof TElXMLDOMElement) {
                    TElXMLDOMNodeList nodes = SBXMLUtils.parseNodeListFromXMLString(prependCustomXml, e.getOwnerDocument());
                    if (nodes != null) {
                        TElXMLDOMNode n;
                        // Node type 3 is a DOM text node. Without trailing whitespace-only text
                        // the fragment is appended; otherwise it goes before that text so the
                        // closing indentation stays last.
                        if (formatter.getNode().getLastChild() == null || formatter.getNode().getLastChild().getNodeType() != 3 || !CoreUtils.isNullOrEmpty(CoreUtils.trimString(formatter.getNode().getLastChild().getNodeValue())))
                        {
                            n = nodes.getFirstNode();
                            while (n != null) {
                                // Each node is deep-cloned, so the parsed list itself is never
                                // moved into the document.
                                formatter.getNode().appendChild(n.cloneNode(true));
                                n = nodes.getNextNode(n);
                            }
                        }
                        else {
                            n = nodes.getFirstNode();
                            while (n != null) {
                                formatter.getNode().insertBefore(n.cloneNode(true), formatter.getNode().getLastChild());
                                n = nodes.getNextNode(n);
                            }
                        }
                    }
                }
            }
        }
        formatter.applyWhitespace(e, indexOfTheAttributeObjectInParent, nSpace, formatParams);
        String[] startWs = CoreUtils.singletonStringArray(formatParams.StartTagWhitespace);
        String[] endWs = CoreUtils.singletonStringArray(formatParams.EndTagWhitespace);
        // The arrays let onFormatElement rewrite the whitespace that was just computed; the last
        // argument tells whether the element has child elements.
        onFormatElement(startWs, endWs, indexOfTheAttributeObjectInParent, nSpace, XadesHelper.hasChildElements(e));
        formatParams.StartTagWhitespace = CoreUtils.unpackString(startWs);
        formatParams.EndTagWhitespace = CoreUtils.unpackString(endWs);
        if (indexOfTheAttributeObjectInParent == 1) {
            if ((formatParams.StartTagWhitespace != null ? formatParams.StartTagWhitespace.length() : 0) > 0 &&
                    formatter.shouldIndent(true) && (formatter.getNode() instanceof TElXMLDOMElement)) {
                // Uses the same trailing-whitespace test as above: append the whitespace plus a
                // newline and base indent, or insert before the existing trailing text.
                if (formatter.getNode().getLastChild() == null || formatter.getNode().getLastChild().getNodeType() != 3 || !CoreUtils.isNullOrEmpty(CoreUtils.trimString(formatter.getNode().getLastChild().getNodeValue())))
                {
                    SBXMLUtils.addTextToXMLElement(formatParams.StartTagWhitespace, !(formatter.getNode() instanceof TElXMLDOMElement) ? null : (TElXMLDOMElement) formatter.getNode());
                    String indent = formatter.indentFor(0);
                    // A null indent leaves just the newline.
                    indent = indent != null ? "\n".concat(indent) : "\n";
                    SBXMLUtils.addTextToXMLElement(indent, !(formatter.getNode() instanceof TElXMLDOMElement) ? null : (TElXMLDOMElement) formatter.getNode());
                }
                else
                    SBXMLUtils.insertTextBeforeXMLElement(formatParams.StartTagWhitespace, !(formatter.getNode() instanceof TElXMLDOMElement) ? null : (TElXMLDOMElement) formatter.getNode(), formatter.getNode().getLastChild());
            }
        }
    }



    @Override
    public final String tsbxmlFormatTextEventCallback(org.freepascal.rtl.TObject sender, String text, short indexOfTheAttributeObjectInParent, int nSpace, String n) {
        // The formatter wraps the text first; the listener can then replace the wrapped result,
        // which is what gets returned.
        String[] wrappedText = CoreUtils.singletonStringArray(formatter.wrapText(text, indexOfTheAttributeObjectInParent, nSpace, n));
        onFormatText(wrappedText, indexOfTheAttributeObjectInParent, nSpace, n);
        return CoreUtils.unpackString(wrappedText);
    }


    @Override
    public final void tsbxmlsoapAfterSignEventCallback(org.freepascal.rtl.TObject sender, TElXMLSigner n) {
        onSignerAfter(n);
    }


    @Override
    public final void tsbxmlsoapBeforeSignEventCallback(org.freepascal.rtl.TObject sender, TElXMLSigner signer) {
        // Runs just before signing: hooks, signature IDs, the token-reference ID, then the
        // formatter context that the format callbacks append into.
        WsSecurityToken settings = (WsSecurityToken) signatureItem;
        onSignerInit(signer);
        applySignatureIds(signer);
        if (!CoreUtils.isNullOrEmpty(settings.securityTokenReferenceId)) {
            // Only the first SecurityTokenReference in KeyInfo receives the configured ID; the
            // loop runs i from 0 to m inclusive and is skipped when KeyInfo is empty.
            int m = signer.getSignature().getKeyInfo().getCount() - 1;
            if (m >= 0) {
                int i = 0;
                while (true) {
                    if (signer.getSignature().getKeyInfo().getItem(i) instanceof TElXMLWSSESecurityTokenReference) {
                        (!(signer.getSignature().getKeyInfo().getItem(i) instanceof TElXMLWSSESecurityTokenReference) ? null : (TElXMLWSSESecurityTokenReference) signer.getSignature().getKeyInfo().getItem(i)).setID(settings.securityTokenReferenceId);
                        break;
                    }
                    int current = i++;
                    if (current == m)
                        break;
                }
            }
        }
        TElXMLDOMNode newNode = null;
        // For a WS-Security handler the context is its security header element, or null if no
        // header is set.
        if (lastHandler instanceof TElXMLWSSSignatureHandler) {
            if ((!(lastHandler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) lastHandler).getSecurityHeader() != null)
                newNode = (!(lastHandler instanceof TElXMLWSSSignatureHandler) ? null : (TElXMLWSSSignatureHandler) lastHandler).getSecurityHeader().getXMLElement();
        }
        else if (lastHandler instanceof TElXMLSOAPSignatureHandler) {
            // For a SOAP handler the loop walks the Header's children backwards and stops at the
            // last Signature element (node type 1) in the 2000-12 namespace; with no match it ends
            // at null.
            newNode = soapMessage.getEnvelope().getHeader().getXMLElement();
            if (newNode != null)
                for (newNode = newNode.getLastChild(); newNode != null; newNode = newNode.getPreviousSibling()) {
                    if (newNode.getNodeType() == 1) {
                        String localName = newNode.getLocalName();
                        if (localName != null ? localName.equals("Signature") : false) {
                            String namespaceURI = newNode.getNamespaceURI();
                            if (namespaceURI != null ? namespaceURI.equals("http://schemas.xmlsoap.org/soap/security/2000-12") : false)
                                break;
                        }
                    }
                }
        }
        formatter.setContext(newNode, null);
        onSignerBeforeFinish(signer);
    }


    @Override
    public final void tsbxmlsoapPrepareSignatureEventCallback(org.freepascal.rtl.TObject sender, TElXMLSigner e) {
        // Uses the async flag that performSign stored, then routes format and resolve events to
        // this object before the subclass hook runs.
        applySignatureSettings(e, async);
        e.setOnFormatText(new TSBXMLFormatTextEvent(this));
        e.setOnFormatElement(new TSBXMLFormatElementEvent(this));
        e.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));

        onSignerPrepare(e);
    }

    /**
     * Counts entries whose position is -1; performSign resolves references only when this count is
     * positive. Example: positions -1, 0, -1 give 2, and an empty list gives 0 without entering
     * the loop.
     */
    int countUnsignedSignatures() {
        int r = 0;
        int m = entries.count() - 1;
        if (m >= 0) {
            int i = 0;
            while (true) {
                if (entries.getParam(i).getPosition() == -1)
                    r++;
                int current = i++;
                if (current == m)
                    break;
            }
        }
        return r;
    }

    // Rethrows any throwable without requiring a throws clause
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Singleton that applySetting and readSetting use to parse and format setting values; the
     * protected constructor keeps INSTANCE as the only shared instance outside subclasses.
     */
    public static class SignerDefaults extends SoapVerifier.Defaults {
        public static final SignerDefaults INSTANCE = new SignerDefaults();

        protected SignerDefaults() {
        }
    }
}
