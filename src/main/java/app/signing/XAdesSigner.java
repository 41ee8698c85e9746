/*
 * Extends the XML signing component to create and modify XAdES signatures. createSigner gives the
 * signer a XAdES signing processor when the settings include key info. findElement answers the
 * name "XAdES.CounterSignature" by loading the first selected signature element into a verifier
 * and adding a counter-signature container to it. The five *At methods follow one sequence on the
 * stored verifier at an index: clear outputData, call beginOperation, check the index, switch
 * validatorSettingsItem to that signature's settings, run one XAdES step, refresh the entry when
 * nested, then call endOperation and restore validatorSettingsItem. Listener callbacks go to a
 * SigningEvents listener when one is set.
 */
package app.signing;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;

public class XAdesSigner extends XmlSignComponent {

    /**
     * Sets the prefix that createSigner and attachResolver use to build intercept names, and flags
     * the settings item as XAdES. signatureItem must already be a ClaimedRoleHolder here, or the
     * cast throws ClassCastException.
     */
    public XAdesSigner(Object owner, Object config) {
        super(owner, config);
        this.eventPrefix = "XAdESSigner";
        ((ClaimedRoleHolder) this.signatureItem).setXAdES(true);
    }

    /**
     * Only the name "XAdES.CounterSignature" is handled here; any other name goes to the base
     * class. For a counter signature, the result is the container element returned by the XAdES
     * verifier, or null when no element node is selected.
     */
    @Override
    protected TElXMLDOMElement findElement(TElXMLDOMDocument xmlDocument,String elementName, NameValueList elementRefs ) {

            XPathFilterNode filterEntry;
            TElXMLDOMElement result = null;
            filterEntry = ((XPathFilterNode) this.signatureItem);

            if (SBStrUtils.stringEquals(elementName, "XAdES.CounterSignature", true)) {
                TElXMLNodeSet elems = null;
                TElXMLVerifier verifier = null;
                TElXAdESVerifier xadesVerifier = null;
                try {
                        // find XAdES signature
                        if (CoreUtils.isNullOrEmpty(filterEntry.getXPath())) {
                            // With no XPath in the filter settings, the helper's own signature
                            // selection is used; otherwise the filter XPath is evaluated with
                            // ownRefs passed along. Both branches search this.document.
                            elems = XadesHelper.selectSignatureNodes(this.document);
                        } else {
                            elems = XadesHelper.selectNodes(this.document, filterEntry.getXPath(), this.ownRefs);
                        }

                    if (elems != null) {
                        TElXMLDOMNode xmlNot;
                        TElXMLDOMElement signatureElem;

                        int cnt = elems.getCount();

                        xmlNot=null;
                        // Non-element nodes are skipped, and the break after the first element
                        // node means at most one verifier pair is created.
                        for (int i = 0; i< cnt; i++) {
                            xmlNot = elems.getNode(i);

                            if (xmlNot instanceof TElXMLDOMElement) {
                                // The XAdES verifier is attached before load so that loading can
                                // read XAdES data into it; getIsEnabled below then reports whether
                                // any was found.
                                verifier = new TElXMLVerifier(null);
                                xadesVerifier = new TElXAdESVerifier(null);
                                verifier.setXAdESProcessor(xadesVerifier);

                                try {
                                        if (xmlNot instanceof TElXMLDOMElement) {
                                            verifier.load((TElXMLDOMElement) xmlNot);
                                        } else {
                                            verifier.load(null);
                                        }
                            // A signature without XAdES data is rejected here; the error is caught
                            // below and passed to throwWithMessage with "Failed to load signature
                            // data".
                            if (!xadesVerifier.getIsEnabled()) {
                                throw new EElXMLAdESError("Signature doesn't contain XAdES info");
                            }

                                        // This container is the method's result whether or not the
                                        // reference step below runs.
                                        result = xadesVerifier.addCounterSignatureContainer(null);

                                        // A reference to the SignatureValue element is added only
                                        // when no own entry has position -1 (countUnsigned is 0)
                                        // and the signer has no references yet. A caller-supplied
                                        // reference list therefore leaves the references as they
                                        // are.
                                        if ((countUnsigned() == 0) && (this.signer.getReferences().getCount() == 0))
                                        {
                                            String idValue;
                                            signatureElem = verifier.getSignature().getSignatureValue().getXMLElement();

                                            // read signature Id value
                                            idValue = XadesHelper.getElementId(signatureElem, this.idAttributeName, this.idAttributeNamespaceUri);
                                            // A null Id and an empty Id both take this branch.
                                            if ((idValue != null ? idValue.length() : 0) <= 0) {
                                                // select value for the Id
                                                if (!CoreUtils.isNullOrEmpty(filterEntry.getSignatureValueId()))
                                                {
                                                    // A configured SignatureValue Id is used once and
                                                    // then cleared, so a later counter signature falls
                                                    // back to a random Id.
                                                    idValue = filterEntry.getSignatureValueId();
                                                    filterEntry.setSignatureValueId("");
                                                } else {
                                                    // The fallback Id is "SignatureValue-" plus the
                                                    // random number in decimal; for example, a suffix of
                                                    // "12345" gives "SignatureValue-12345". A null
                                                    // suffix leaves just the prefix.
                                                    String suffix = CoreUtils.intToString(SBRandom.sbRndGenerate(0x7FFFFFFF));
                                                    idValue = "SignatureValue-";
                                                    if (suffix != null) {
                                                        idValue = "SignatureValue-".concat(suffix);
                                                    }
                                                }
                                                // update Id value on the element
                                                XadesHelper.setElementId(signatureElem, idValue, this.idAttributeName, this.idAttributeNamespaceUri);
                                            }

                                            // The reference URI points at the Id, for example
                                            // "#SignatureValue-12345", and setURINode also links
                                            // the reference to the element itself.
                                            TElXMLReference theRef = new TElXMLReference();

                                            this.signer.getReferences().add(theRef);

                                            if (idValue != null && !idValue.equals(null)) {
                                                theRef.setURI("#".concat(idValue));
                                            }
                                            else {
                                                theRef.setURI("#");
                                            }

                                            theRef.setURINode(signatureElem);
                                        }
                                } catch (Exception e) {
                                    // Any exception from load, the XAdES check, or the Id and
                                    // reference steps is wrapped with this message.
                                    StreamUtils.throwWithMessage(e, "Failed to load signature data");
                                }
                                // only the first signature element is countersigned
                                break;
                        }
                    }
                }
                } finally {
                    // Runs on success and on failure. elems is still null when selection threw,
                    // and verifier and xadesVerifier hold the last pair created, or null.
                    CoreUtils.ignore(elems);
                    CoreUtils.ignore(verifier);
                    CoreUtils.ignore(xadesVerifier);
                } }else {
                result = super.findElement(xmlDocument, elementName, elementRefs);
            }
                return result;

    }

    /**
     * The base signer is always returned. The XAdES processor, the chain storages and the
     * intercept are added only when the settings report key info included. resetDocumentStore runs
     * before the storages are loaded.
     */
    @Override
    protected TElXMLSigner createSigner() {
        TElXMLSigner result;
        ClaimedRoleHolder signerConfig;
        result = super.createSigner();
        signerConfig = (ClaimedRoleHolder) this.signatureItem;
        if (signerConfig.isKeyInfoIncluded()) {
            resetDocumentStore();

                // The chain storages stay loaded after signer creation. releaseSigner calls
                // clearStorages as its first step.
                loadChainStorages();

                // The processor is created only here; releaseSigner detaches it again.
                result.setXAdESProcessor(new TElXAdESSigner(null));

                        // The processor is configured with the digest algorithm from the same
                        // settings object.
                        configureSigner(result.getXAdESProcessor(), signerConfig.getDigestAlgorithm());
                    String prefix = this.eventPrefix;
                    // The intercept name is built from eventPrefix, for example
                    // "XAdESSigner.AfterPrepareSigner.XAdESSigner". Handlers get the configured
                    // processor before any signing.
                    fireIntercept(0, prefix != null ? prefix.concat(".AfterPrepareSigner.XAdESSigner") : ".AfterPrepareSigner.XAdESSigner", result.getXAdESProcessor());
                }
        return result;
    }

    /**
     * Adds validation references to the existing signature at index. It throws for an index
     * outside 0..count-1 (with 3 verifiers, index 3 fails), for a verifier without a XAdES
     * processor, and for settings without key info. XmlSecurityException passes through unchanged,
     * other exceptions are wrapped with "Operation failed", and any other throwable is rethrown
     * unchecked.
     */
    public void signAt(int index)
    {
        // outputData is emptied before anything else, so output from an earlier call is not left
        // behind.
        this.outputData = CoreUtils.emptyBytes();
        try {
            ClaimedRoleHolder signatureConfig;
                TElXMLVerifier curSig = null;
                TElXAdESVerifier xadesObject = null;
                // Reset on each call; endOperation receives whatever value the step leaves here.
                this.validationDataAdded = false;
                beginOperation();
                try {
                    if ((index < 0) || (index >= this.verifiers.getCount())) {
                        CoreUtils.throwError("Failed to load signature data");
                    }

                    // validatorSettingsItem points at this signature's settings only for the call;
                    // the finally block restores it to signatureItem even on failure.
                    this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);
                    signatureConfig = ((XadesSignatureSettingsList) this.signatureList).getItem(index);
                    curSig = this.verifiers.get(index) instanceof TElXMLVerifier ? (TElXMLVerifier) this.verifiers.get(index) : null;
                    xadesObject = curSig.getXAdESProcessor();
                    if (!(xadesObject != null)) {
                        CoreUtils.throwError("Unsupported signature type");
                    }

                    if (!signatureConfig.isKeyInfoIncluded()) {
                        CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                    }
                    applyVerifierOptions(xadesObject);
                    loadChainStorages();
                    // The storages are loaded only for the modifying step. clearStorages runs even if that
                    // step throws.
                    try {

                        addValidationRefs(xadesObject, signatureConfig);
                    } finally {
                        clearStorages();
                    }
                    // The entry at index is refreshed from its verifier only when an outer use is
                    // open (updateDepth counts open uses); at the top level it is left alone.
                    if (this.updateDepth > 1) {
                        refreshSignature(index);
                    }
                } finally {
                    // endOperation always runs, pairing the beginOperation above.
                    endOperation(this.validationDataAdded);
                    this.validatorSettingsItem = this.signatureItem;
                }
        } catch (XmlSecurityException e) {
            throw e;
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
            return;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Requests a timestamp of the given form for the signature at index. The index, processor and
     * key info checks and the exception wrapping match signAt. Throwables that are not Exceptions
     * propagate as thrown, without rethrow.
     */
    public void timestampAt(int index, int form)
    {
        // documentId is checked before outputData is cleared and before beginOperation, so this
        // failure leaves both untouched and needs no endOperation.
        if (CoreUtils.isNullOrEmpty(this.documentId)) {
            CoreUtils.throwIntError(1048578, "No timestamp server specified");
        }

        this.outputData = CoreUtils.emptyBytes();
        try {
            ClaimedRoleHolder signatureConfig;
                TElXMLVerifier curSig = null;
                TElXAdESVerifier xadesObject = null;
                this.validationDataAdded = false;
                beginOperation();
                try
                {
                    if ((index < 0) || (index >= this.verifiers.getCount())) {
                        CoreUtils.throwError("Failed to load signature data");
                    }
                    this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);

                    signatureConfig = ((XadesSignatureSettingsList) this.signatureList).getItem(index);

                    curSig = this.verifiers.get(index) instanceof TElXMLVerifier ? (TElXMLVerifier)this.verifiers.get(index) : null;
                    xadesObject = curSig.getXAdESProcessor();
                    if (!(xadesObject != null)) {
                        CoreUtils.throwError("Unsupported signature type");
                    }
                    if (!signatureConfig.isKeyInfoIncluded()) {
                        CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                    }
                    applyVerifierOptions(xadesObject);
                    // Unlike the other *At methods, this step runs without loadChainStorages.
                    requestTimestamp(xadesObject, signatureConfig, form);
                    if (this.updateDepth > 1) {
                        refreshSignature(index);
                    }
                } finally {
                    endOperation(this.validationDataAdded);
                    this.validatorSettingsItem = this.signatureItem;
                }
        } catch (XmlSecurityException in) {
            throw in;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex,"Operation failed");
            return;
        }
    }
    /**
     * Upgrades the signature at index to the given form, with the chain storages loaded.
     */
    public void timestampExtendAt(int index, int form){
        this.outputData = CoreUtils.emptyBytes();
        try {
            ClaimedRoleHolder signatureConfig;
            TElXMLVerifier curSig = null;
            TElXAdESVerifier xadesObject = null;
            this.validationDataAdded = false;
            beginOperation();
            try
            {
                if ((index < 0) || (index >= this.verifiers.getCount())) {
                    CoreUtils.throwError("Failed to load signature data");
                }

                this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);
                signatureConfig = ((XadesSignatureSettingsList) this.signatureList).getItem(index);

                curSig = this.verifiers.get(index) instanceof TElXMLVerifier ? (TElXMLVerifier)this.verifiers.get(index) : null;
                xadesObject = curSig.getXAdESProcessor();
                if (!(xadesObject != null)) {
                    CoreUtils.throwError("Unsupported signature type");
                }
                if (!signatureConfig.isKeyInfoIncluded()) {
                    CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                }
                applyVerifierOptions(xadesObject);
                loadChainStorages();
                try {
                    // clearStorages in the finally block runs before refreshSignature, so the
                    // storages are empty again by the time the entry is refreshed.
                    upgradeToForm(xadesObject, signatureConfig, form);
                } finally {
                    clearStorages();}
                    if (this.updateDepth > 1) {
                        refreshSignature(index);
                    }
                } finally {
                    endOperation(this.validationDataAdded);
                    this.validatorSettingsItem = this.signatureItem;
                }
        } catch (XmlSecurityException in) {
            throw in;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Adds validation values to the signature at index, with the chain storages loaded.
     */
    public void extendAt(int index)
    {
        this.outputData = CoreUtils.emptyBytes();
        try {
            ClaimedRoleHolder signatureConfig;
            TElXMLVerifier curSig = null;
            TElXAdESVerifier xadesObject = null;
            this.validationDataAdded = false;
            this.beginOperation();
            try {
                if ((index < 0) || (index >= this.verifiers.getCount())) {
                    CoreUtils.throwError("Failed to load signature data");
                }
                this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);
                signatureConfig = ((XadesSignatureSettingsList) this.signatureList).getItem(index);

                curSig = this.verifiers.get(index) instanceof TElXMLVerifier ? (TElXMLVerifier)this.verifiers.get(index) : null;
                xadesObject = curSig.getXAdESProcessor();
                if (!(xadesObject != null)) {
                    CoreUtils.throwError("Unsupported signature type");
                }
                if (!signatureConfig.isKeyInfoIncluded()) {
                    CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                }

                applyVerifierOptions(xadesObject);
                loadChainStorages();
                try {
                    // Same sequence as signAt, with addValidationValues as the modifying step.
                    addValidationValues(xadesObject, signatureConfig);
                } finally {
                        clearStorages();
                }

                if(this.updateDepth>1){
                    refreshSignature(index);
                }

            }  finally {
            this.endOperation(this.validationDataAdded);
            this.validatorSettingsItem = this.signatureItem;
            }
        } catch (XmlSecurityException in) {
            throw in;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Adds timestamp validation data to the signature at index, with the chain storages loaded.
     */
    public void upgradeAt(int index)
    {
        this.outputData = CoreUtils.emptyBytes();
        try {
            ClaimedRoleHolder signatureConfig;
            TElXMLVerifier curSig = null;
            TElXAdESVerifier xadesObject = null;
            this.validationDataAdded = false;
            beginOperation();
            try
            {
                if ((index < 0) || (index >= this.verifiers.getCount())) {
                    CoreUtils.throwError("Failed to load signature data");
                }

                this.validatorSettingsItem = this.signatureList.getSignatureConfig(index);
                signatureConfig = ((XadesSignatureSettingsList) this.signatureList).getItem(index);

                curSig = this.verifiers.get(index) instanceof TElXMLVerifier ? (TElXMLVerifier)this.verifiers.get(index) : null;
                xadesObject = curSig.getXAdESProcessor();
                if (!(xadesObject != null)) {
                    CoreUtils.throwError("Unsupported signature type");
                }
                if (!signatureConfig.isKeyInfoIncluded()) {
                    CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                }

                applyVerifierOptions(xadesObject);
                loadChainStorages();
                try {
                    // Same sequence as extendAt, with addTimestampValidation as the modifying
                    // step.
                    addTimestampValidation(xadesObject, signatureConfig);
                } finally {clearStorages();}
                if(this.updateDepth>1){
                    refreshSignature(index);
                }
            } finally {
                this.endOperation(this.validationDataAdded);
                this.validatorSettingsItem = this.signatureItem;
            }

        } catch (XmlSecurityException in) {
            throw in;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Operation failed");
            return;
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }
    /**
     * The listener is cleared first, so passing null or an object that is not SigningEvents leaves
     * no listener, and the forwarding methods below then do nothing.
     */
    @Override
    protected void setListener(Object listener) {
        this.listener = null;
        if (listener instanceof SigningEvents) {
            this.listener = (SigningEvents) listener;
        }
    }
    /**
     * Forwarded to the listener's fireExternalSign with the arguments unchanged; without a
     * listener the event is dropped.
     */
    @Override
    protected void handleUnsupportedEvent(String eventType, String value, String reason, String certId, String[] certData) {
        if (this.listener != null) {
            SigningEvents safeSink;
            safeSink = (this.listener instanceof SigningEvents) ? (SigningEvents) this.listener : null;
                    safeSink.fireExternalSign(eventType, value, reason, certId, certData);
        }
    }
    /**
     * causeData and errorData are passed as the same array objects, so values the listener stores
     * into them are visible to the caller.
     */
    @Override
    protected void fireTimestampRequest(String valueType, String causeValue, String[] causeData, boolean[] errorData) {
        if (this.listener != null) {
            SigningEvents safeSink;
            safeSink = (this.listener instanceof SigningEvents) ? (SigningEvents) this.listener : null;
                    safeSink.fireTimestampRequest(valueType, causeValue, causeData, errorData);
        }
    }
    /**
     * After the base setup, each verifier gets a fresh XAdES processor, configured by
     * applyVerifierOptions before the intercept "XAdESSigner.AfterPrepareVerifier.XAdESVerifier"
     * hands it to handlers. The *At methods read this processor back through getXAdESProcessor.
     */
    @Override
    protected void attachResolver(TElXMLVerifier verifier) {
        super.attachResolver(verifier);

            verifier.setXAdESProcessor(new TElXAdESVerifier(null));
            applyVerifierOptions(verifier.getXAdESProcessor());
            String prefix = this.eventPrefix;
            fireIntercept(0, prefix != null ? prefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", verifier.getXAdESProcessor());
        }
    /**
     * Ends a use opened by open; saves the document when value is true and no other use is open.
     */
    public void close(boolean value) {
        endOperation(value);
    }
    /**
     * Formatting callbacks reach the listener only when one is set, with the arrays passed through
     * unchanged.
     */
    @Override
    protected void notifyFormatText(String[] text, int level, int pos, String textType) {
        if (this.listener != null) {
            SigningEvents safeSink;
            safeSink = (this.listener instanceof SigningEvents) ? (SigningEvents)this.listener : null;
            safeSink.fireFormatText(text, level, pos, textType);
        }
    }
    @Override
    protected void notifyFormatElement(String[] qualifiedName, String[] namespace, int level, String elementType, boolean longForm) {
        if (this.listener != null) {
            SigningEvents safeSink;
            safeSink = (this.listener instanceof SigningEvents) ? (SigningEvents)this.listener : null;
            safeSink.fireFormatElement(qualifiedName, namespace, level, elementType, longForm);
        }
    }
    @Override
    protected void afterGenerateSignature() {
        super.afterGenerateSignature();
    }
    /**
     * configureSigPropRef runs after the base preparation, on the current signer.
     */
    @Override
    protected void beforePrepareSignature() {
        super.beforePrepareSignature();
        configureSigPropRef(this.signer);
        }
    /**
     * Key info is adjusted before configureSignature receives the signer and its XAdES processor.
     */
    @Override
    protected void beforeSaveSignature() {
        super.beforeSaveSignature();

            adjustKeyInfo(this.signer);
            configureSignature(this.signer, this.signer.getXAdESProcessor());
    }
    /**
     * prepareSigner runs after the base afterSign step.
     */
    @Override
    protected void afterSign() {
        super.afterSign();

            prepareSigner(this.signer);
        }
    /**
     * The XAdES processor is detached from the signer and released before super.releaseSigner
     * runs, so the base release sees a signer without it.
     */
    @Override
    protected void releaseSigner()
        {
            TElXAdESSigner xadesObject;
            // Empties the storages loaded in createSigner. This runs even when no signer exists.
            clearStorages();
                if ((this.signer != null) && (this.signer.getXAdESProcessor() != null))
                {
                    xadesObject = this.signer.getXAdESProcessor();
                    this.signer.setXAdESProcessor(null);
                    CoreUtils.ignore(xadesObject);
                }
                super.releaseSigner();
    }
    /**
     * Returns signatureItem itself, the same object the constructor flagged as XAdES.
     */
    public ClaimedRoleHolder getConfig() {
        return (ClaimedRoleHolder) this.signatureItem;
    }
    /**
     * open and close only wrap beginOperation and endOperation, so their calls pair up the same
     * way.
     */
    public void open() {
        this.beginOperation();
    }
     /**
      * Counts own entries whose position is -1; for example, positions -1, 0, -1 give 2.
      * pruneEntries keeps exactly these entries.
      */
     int countUnsigned() {
        int total = this.ownEntries.size();
        int cnt = 0;
        for (int i = 0; i< total; i++) {
            if (this.ownEntries.getParam(i).getPosition() == -1) {
                cnt++;
            }
        }
            return cnt;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
