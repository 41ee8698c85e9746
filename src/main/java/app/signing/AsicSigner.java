/*
 * Builds an ASiC container from input files, a stream or a byte buffer and adds one CAdES
 * signature, XAdES signature or timestamp to it, chosen by the signature type in the signature
 * settings (1, 2 or 3). Two paths lead there: executeSign opens the document, loads existing
 * entries and signatures, adds the inputs and the new signature, then compresses and closes; in
 * edit mode openDocument opens first and signOpenedDocument adds to the open container. The
 * container and signature processors call back into this object through callbacks registered in
 * newContainer, configureProcessor and executeSign, which pick a level-specific creation method or
 * start remote or asynchronous signing. The signingInProgress flag routes validator callbacks
 * while signing, and asyncState carries an asynchronous signing state from the external-sign
 * callbacks to saveAsyncState, after which completeAsyncSign reopens the container to finish its
 * last signature.
 */
package app.signing;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCContainer;
import obnorix.ASiC.TElASiCManifest;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.ASiC.TSBASiCCAdESExternalSignEvent;
import obnorix.ASiC.TSBASiCSignatureType;
import obnorix.ASiC.TSBASiCXAdESExternalSignEvent;
import obnorix.ASiC.TSBASiCXAdESPrepareSignatureEvent;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCAdESBeforeSignEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESRemoteSignEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TSBXMLRemoteSignEvent;

//
// ASiC signing component: builds an ASiC container from the input files or data and adds
// a CAdES signature, a XAdES signature or a timestamp to it.
//

public class AsicSigner
extends BaseVerifier
implements
    TSBASiCCAdESExternalSignEvent.Callback,
    TSBASiCXAdESExternalSignEvent.Callback,
    TSBASiCXAdESPrepareSignatureEvent.Callback,
    TSBCAdESBeforeSignEvent.Callback,
    TSBCAdESRemoteSignEvent.Callback
{
    /**
     * Nested class whose single shared instance converts setting strings in applySetting and
     * formats them back in readSetting.
     */
    public static class Codec
    extends BaseVerifier.Descriptor
    {
        /**
         * Shared instance used by every AsicSigner; the constructor is protected, so this field is
         * how the rest of the class reaches it.
         */
        public static final AsicSigner.Codec instance = new AsicSigner.Codec();

        protected Codec()
        {
            super();
        }

    }

    /**
     * File names or wildcard patterns, one per line, set through setInputText; collectInputFiles
     * expands them into the list actually added to the container.
     */
    protected TElStringList inputFiles;
    /**
     * Read into memory by addInputFiles only when a non-empty password is set; without a password
     * it is never added.
     */
    protected InputStream sourceStream;
    // the source document to be signed (SourceBytes); the container's own input is the inherited inputData
    protected byte[] inputData;
    /**
     * Stays null unless the owner passed to the constructor implements ExternalSignEventListener;
     * while it is null, external-sign and timestamp requests are not forwarded anywhere.
     */
    protected ExternalSignEventListener eventListener;
    protected String password;
    /**
     * Filled by the external-sign callbacks during an external executeSign, then serialized and
     * released by saveAsyncState, which always sets it back to null.
     */
    protected TElDCAsyncState asyncState;
    /**
     * Recorded by executeSign and signOpenedDocument so that the container callbacks, which get no
     * such argument, know which signing mode is active.
     */
    protected boolean externalSign;
    protected boolean remoteSign;
    protected String contentType;
    protected String refHashAlgorithm;
    protected String refMimeType;
    protected String xmlRefId;
    /**
     * Copied into each container by newContainer, so changing it affects only containers created
     * afterwards.
     */
    protected boolean generateMetaInfEntry;
    /**
     * Holds the parsed ASiCOptions setting; readSetting turns it back into text with
     * optionsToString.
     */
    protected int asicOptions;
    /**
     * True from the end of configureProcessor until resetRemoteState; while true, prepareValidator
     * and finishValidator use the signing-time handling instead of the base class behaviour.
     */
    protected boolean signingInProgress;
    /**
     * Stops a second signature in one edit session; signOpenedDocument sets it after a successful
     * signature and newContainer clears it.
     */
    protected boolean signed;

    /**
     * Sets defaults: automatic validation of existing signatures is off, a META-INF entry is
     * generated, and the password is empty, so byte or stream input is not added until a password
     * is given.
     */
    public AsicSigner(Object owner, Object target)
    {
        super(owner, target);
        // The owner doubles as the listener for external-sign and timestamp requests only when it
        // implements the listener interface.
        if (owner instanceof ExternalSignEventListener)
            this.eventListener = (ExternalSignEventListener)((owner instanceof ExternalSignEventListener) ? owner : null);
        this.eventPrefix = "ASiCSigner";
        this.autoValidate = false;
        this.inputFiles = new TElStringList();
        this.sourceStream = null;
        this.inputData = CoreUtils.emptyBytes();
        this.password = "";
        this.asyncState = null;
        this.externalSign = false;
        this.remoteSign = false;
        this.contentType = "";
        this.refHashAlgorithm = "";
        this.refMimeType = "";
        this.xmlRefId = "";
        this.generateMetaInfEntry = true;
        this.asicOptions = 0;
        this.signingInProgress = false;
        this.signed = false;
    }

    /**
     * Applies the META-INF and ASiC option settings to each new container and registers the XAdES
     * prepare and CAdES external-sign callbacks on it. It also resets the signature item, the
     * document store, the async certificate storage and the signed flag, so a container never
     * inherits state from a previous one. The XAdES external-sign callback is not registered here;
     * executeSign adds it only for external signing.
     */
    @Override
    protected TElASiCContainer newContainer()
    {
        TElASiCContainer container = super.newContainer();
        container.setGenerateMetaInfEntry(this.generateMetaInfEntry);
        container.setASiCOptions(this.asicOptions);
        container.setOnPrepareXAdESSignature(new TSBASiCXAdESPrepareSignatureEvent(this));
        container.setOnExternalCAdESSign(new TSBASiCCAdESExternalSignEvent(this));
        this.signatureItem.reset();
        this.resetDocumentStore();
        this.asyncCertStorage.clear();
        this.signed = false;
        return container;
    }

    /**
     * Fills a TimestampOperation with the index, this component and the level, then fails if no
     * timestamp service URL is set before the helper runs. In edit mode the helper's signOnce
     * runs, otherwise its signDocument.
     */
    public void requestTimestamp(int documentIndex, int timestampLevel)
    {
        TimestampOperation helper = new TimestampOperation();
        helper.index = documentIndex;
        helper.session = this;
        helper.timestampType = timestampLevel;
        if (CoreUtils.isEmpty(this.getServiceUrl()))
            CoreUtils.raise(0x100002, "No timestamp server specified");

        if (this.editMode)
            helper.signOnce();
        else
            helper.signDocument();
    }

    /**
     * Only the reference is kept; the stream is read later, in addInputFiles, and only when a
     * password is set.
     */
    public void setSourceStream(InputStream value)
    {
        this.sourceStream = value;
    }

    /**
     * Handles six ASiC-specific keys and passes every other key to the base class. Values are
     * stored in fields and take effect when newContainer, addSignatureToContainer or the callbacks
     * next read them; ASiCOptions is kept as parsed flags rather than text.
     */
    @Override
    protected void applySetting(String key, String value)
    {
        if (CoreUtils.sameText(key, "ContentType"))
        {
            this.contentType = Codec.instance.asText(value);
        }
        else if (CoreUtils.sameText(key, "GenerateMetaInfEntry"))
        {
            this.generateMetaInfEntry = Codec.instance.validateBoolean(value);
        }
        else if (CoreUtils.sameText(key, "ASiCOptions"))
        {
            this.asicOptions = ProtocolFlags.parseOptions(Codec.instance.asText(value));
        }
        else if (CoreUtils.sameText(key, "RefMimeType"))
        {
            this.refMimeType = Codec.instance.asText(value);
        }
        else if (CoreUtils.sameText(key, "RefHashAlgorithm"))
        {
            this.refHashAlgorithm = Codec.instance.asText(value);
        }
        else if (CoreUtils.sameText(key, "XmlRefID"))
        {
            this.xmlRefId = Codec.instance.asText(value);
        }
        else
        {
            super.applySetting(key, value);
        }
    }

    /**
     * Forwards a signing request to the listener, which writes its answer into result[0]; with no
     * listener the request is dropped and result keeps its initial value, which remoteSignHash
     * then decodes as the signature.
     */
    @Override
    protected void handleUnsupportedEvent(String operationId, String hashAlgorithm, String parameters, String data, String[] result)
    {
        if (this.eventListener != null)
            (((this.eventListener instanceof ExternalSignEventListener) ? (ExternalSignEventListener)this.eventListener : null)).fireExternalSign(operationId, hashAlgorithm, parameters, data, result);
    }

    /**
     * Forwards a timestamp request to the listener in the same way; without a listener, response
     * and handled keep whatever the caller put in them.
     */
    @Override
    protected void fireTimestampRequest(String operationId, String data, String[] response, boolean[] handled)
    {
        if (this.eventListener != null)
            (((this.eventListener instanceof ExternalSignEventListener) ? (ExternalSignEventListener)this.eventListener : null)).fireTimestampRequest(operationId, data, response, handled);
    }

    /**
     * Adds each collected entry to the container: a non-empty name is added as a file, while an
     * empty name is the placeholder collectInputFiles appends for in-memory input. For the
     * placeholder the stream is preferred over inputData, and both are added with the password.
     * Example: files "a.txt" plus 10 bytes of inputData and password "p" give the list ["a.txt",
     * ""], so the file is added, then the 10 bytes with password "p". An empty entry without a
     * password adds nothing.
     */
    protected void addInputFiles(TElStringList sourceFiles)
    {
        int numFiles = sourceFiles.getCount();

        for (int k = 0, lastFile = numFiles - 1; k <= lastFile; k += 1)
        {
            if (!SBStrUtils.stringIsEmpty(sourceFiles.getString(k)))
            {
                this.container.add(sourceFiles.getString(k));
            }
            else if ((this.sourceStream != null) && ((((this.password != null) ? this.password.length() : 0) > 0)))
            {
                byte[] streamData = null;
                streamData = SBUtils.streamToBuffer(this.sourceStream, 0);
                // A null buffer is passed with length 0, so an empty stream adds an empty entry
                // rather than failing here.
                this.container.add(streamData, 0, (streamData != null) ? streamData.length : 0, this.password);
            }
            else if (((((this.inputData != null) ? this.inputData.length : 0) > 0) && ((((this.password != null) ? this.password.length() : 0) > 0))))
            {
                this.container.add(this.inputData, 0, (this.inputData != null) ? this.inputData.length : 0, this.password);
            }
        }
    }

    /**
     * While signing, configures the validator from the component settings and attaches the
     * component's certificate validator to it; outside signing the base class prepares it as for
     * verification.
     */
    @Override
    protected void prepareValidator(TElX509CertificateValidator validator, TElX509Certificate certificate)
    {
        if (this.signingInProgress)
        {
            this.configureValidator(validator);
            this.certificateValidator.attachToValidator(validator);
        }
        else
        {
            super.prepareValidator(validator, certificate);
        }
    }

    /**
     * While signing, stores the validator's log text, validity and validation type in the
     * validator settings item and reattaches the default validator; outside signing the base class
     * handles the result.
     */
    @Override
    protected void finishValidator(TElX509CertificateValidator validator, TElX509Certificate certificate, TSBCertificateValidity validity, int validationType)
    {
        if (this.signingInProgress)
        {
            this.validatorSettingsItem.setValidity(validator.getInternalLogger().getLog().getText(), validity, validationType);
            this.certificateValidator.attachDefaultValidator(validator);
        }
        else
        {
            super.finishValidator(validator, certificate, validity, validationType);
        }
    }

    /**
     * Clears signingInProgress so that later validator callbacks fall back to the base class; the
     * CAdES external-sign callback calls it in its finally block, so the flag is cleared however
     * signing ends.
     */
    protected void resetRemoteState(TElCAdESSignatureProcessor remoteCAdESSignatureProcessor)
    {
        this.signingInProgress = false;
    }

    /**
     * Prepares a CAdES processor for signing: revocation checking is on whenever the validation
     * mode is non-zero, and the chain, offline and grace-period settings are copied across. It
     * registers the validator and before-sign callbacks, and for remote signing sets the signature
     * type and the remote-sign callback. It sets signingInProgress last, so an unsupported async
     * sign method raises before the flag is set.
     */
    protected void configureProcessor(TElCAdESSignatureProcessor cadesSignatureProcessor, boolean remoteSigning)
    {
        cadesSignatureProcessor.setPerformRevocationCheck(this.getValidationMode() != 0);
        // The ForceCompleteChainValidation setting is held in ignoreChainValidationErrors, the
        // IgnoreChainValidationErrors one in ignoreChainIssues, and OfflineMode in
        // forceCompleteChainValidation (see applySetting and the component's setters).
        cadesSignatureProcessor.setForceCompleteChainValidation(this.ignoreChainValidationErrors);
        cadesSignatureProcessor.setIgnoreChainValidationErrors(this.ignoreChainIssues);
        cadesSignatureProcessor.setOfflineMode(this.isForceCompleteChainValidation());
        cadesSignatureProcessor.setGracePeriod(this.gracePeriod);

        // The enabled bit is checked first, so if both bits are set the option is forced on; if
        // neither is set, the processor's own value is left unchanged.
        if ((this.getSignatureParams().enabledOptions & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage)
            cadesSignatureProcessor.setForceSigningCertificateV2(true);
        else if ((this.getSignatureParams().disabledOptions & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage)
            cadesSignatureProcessor.setForceSigningCertificateV2(false);

        this.signatureItem.reset();
        this.resetDocumentStore();

        cadesSignatureProcessor.setTrustedCertificates(this.trustedCertStorage);

        cadesSignatureProcessor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
        cadesSignatureProcessor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
        cadesSignatureProcessor.setOnBeforeSign(new TSBCAdESBeforeSignEvent(this));

        if (remoteSigning)
        {
            // An async document state of 1 asks the remote side for a CMS signature and 0 for a
            // raw PKCS#1 one; any other state is rejected.
            if (this.asyncDocument.getState() == 1)
                cadesSignatureProcessor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
            else if (this.asyncDocument.getState() == 0)
                cadesSignatureProcessor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            else
                CoreUtils.raise(0x100002, "Unsupported async sign method");

            // remoteSignHash reads this back to choose InputIsHash=0 or InputIsHash=1 in the
            // request it sends.
            cadesSignatureProcessor.getRemoteSigningParams().setExternalHashCalculation(this.asyncDocument.isReadOnly());
            cadesSignatureProcessor.setOnRemoteSign(new TSBCAdESRemoteSignEvent(this));
            cadesSignatureProcessor.setRemoteSigningMode(true);
        }

        this.signingInProgress = true;
    }


    /**
     * Checks the settings in a fixed order, then collects the inputs, opens the document, loads
     * its entries and signatures, adds the inputs and the new signature, and compresses the
     * container. The document is always closed in the finally block, and only a run that reached
     * the end of the try block closes it as signed. Every check runs before anything is opened, so
     * a bad setting leaves no open document behind.
     */
    protected void executeSign(boolean remoteSign, boolean externalSign)
    {
        this.remoteSign = remoteSign;
        this.externalSign = externalSign;
        if (this.getSignatureParams().signatureType == 0)
            CoreUtils.raise(0x100002, "The signature type is not set");

        // Timestamps (type 3) need no level; every other type must have one.
        if ((this.getSignatureParams().level == 0) && (this.getSignatureParams().signatureType != 3))
            CoreUtils.raise(0x100002, "The level is not set");

        // Because && binds tighter than ||, this reads as CAdES with level 22, or XAdES with
        // levels 9 to 12. Example: type 2 with level 10 raises, while type 1 with level 10 passes.
        if (
            (this.getSignatureParams().signatureType == 1) && (this.getSignatureParams().level == 22) ||
            (this.getSignatureParams().signatureType == 2) && ((this.getSignatureParams().level == 9) || (this.getSignatureParams().level == 10) || (this.getSignatureParams().level == 11) || (this.getSignatureParams().level == 12))
            )
            CoreUtils.raise(0x100002, "The selected level cannot be used with the signature type");


        // Timestamps can be added only with a local timestamp client, never through remote or
        // external signing.
        if ((remoteSign || externalSign) && (this.getSignatureParams().signatureType == 3))
            CoreUtils.raise(0x100002, "The operation is not supported for this signature type");


        if (!SBStrUtils.stringIsEmpty(this.inputFileName) && (this.inputStream != null))
            CoreUtils.raise(0x100002, "Either input filename or input stream should be specified, but not both");


        if (!SBStrUtils.stringIsEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName))
            CoreUtils.raise(0x1000005, "The input file does not exist");


        if (!SBStrUtils.stringIsEmpty(this.outputFileName) && (this.outputStream != null))
            CoreUtils.raise(0x100002, "Either output filename or output stream should be specified, but not both");


        if (!SBStrUtils.stringIsEmpty(this.outputFileName) && SBUtils.fileExists(this.outputFileName))
            CoreUtils.raise(0x1000006, "The output file with this name already exists");


        // Only local CAdES and XAdES signing needs a certificate with a private key; remote,
        // external and timestamp operations skip this check.
        boolean isCertificateNeeded = (!this.remoteSign && !externalSign) && (this.getSignatureParams().signatureType != 3);
        if (isCertificateNeeded)
        {
            if (this.signingCertificate == null  ||  this.signingCertificate.getCertificate() == null)
                CoreUtils.raise(0x100002, "Certificate is required");


            if (!this.signingCertificate.getCertificate().getPrivateKeyExists())
                CoreUtils.raise(0x100005, "The certificate does not have an associated private key");

        }

        // The inherited input (inputFileName, inputStream or super.inputData) is the container
        // being extended, as opposed to this class's own inputData. When it is present,
        // collectInputFiles does not raise if no new files are found, so an existing container can
        // be signed without adding files.
        boolean inputProvided = !SBStrUtils.stringIsEmpty(this.inputFileName) || (this.inputStream != null) || (((super.inputData != null) ? super.inputData.length : 0) > 0);
        TElStringList inputFilesCopy = this.collectInputFiles(inputProvided);
        try
        {
            // the document is closed as signed only when every step up to saving succeeded
            boolean signResult = false;
            try
            {
                boolean succeeded = true;
                // The argument is true when more than one file is collected; the no-argument
                // openDocument passes extendedForm in the same position.
                this.openDocument(inputFilesCopy.getCount() > 1);
                try
                {
                    this.loadEntries();
                    this.refreshSignatures();
                    // Existing signatures are checked only when autoValidate is on and at least
                    // one file is listed, and before the new inputs are added.
                    if (this.autoValidate && (this.fileList.count() > 0))
                        this.validateSignatures();

                    this.notifyContainerLoaded();
                    // New inputs go in after the existing entries have been loaded, so the
                    // manifests built in addSignatureToContainer cover both.
                    this.addInputFiles(inputFilesCopy);
                    // The external XAdES callback is attached only for this external run;
                    // newContainer does not register it.
                    if (externalSign)
                        this.container.setOnExternalXAdESSign(new TSBASiCXAdESExternalSignEvent(this));

                    this.addSignatureToContainer();
                    this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeSign.ASiCContainer" : ".BeforeSign.ASiCContainer"), this.container);
                    this.compressContainer(this.container, false);
                }
                catch (XmlSecurityException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    StreamUtils.handleException(e);
                    succeeded = false;
                }
                signResult = succeeded;
            }
            finally
            {
                // finishOperation runs before closeDocument, on both success and failure.
                this.finishOperation();
                this.closeDocument(signResult);
            }
        }
        finally
        {
            // The collected list is released even when opening or signing fails.
            CoreUtils.free(inputFilesCopy);
        }

    }



    /**
     * Holds the bytes until clearInputs or the next call; they are added only when a non-empty
     * password is also set.
     */
    public void setInputData(byte[] value)
    {
        this.inputData = CoreUtils.copyOfBytes(value);
    }



    /**
     * Signs a hash by sending it to the external listener. The parameter string starts with
     * InputIsHash=0 when the processor calculates the hash externally and InputIsHash=1 otherwise,
     * then names the PSS or PKCS1 scheme, with the certificate's RSA-PSS parameters appended when
     * there are any. Example: PKCS1 without external hashing gives "InputIsHash=1;Scheme=PKCS1".
     * With async document flags 3 or 4, the request is wrapped by createSignRequest and the
     * response unwrapped by extractSignature; otherwise the encoded hash goes out and the response
     * is decoded directly.
     */
    protected byte[] remoteSignHash(TElCAdESSignatureProcessor signProc, byte[] hash)
    {
        byte[] returnResult = null;
        try
        {
            String signatureAlgorithm = "";
            String signatureParams = "";

            // With a null processor, the algorithm and parameter strings stay empty but the
            // request is still sent.
            if (signProc != null)
            {
                signatureAlgorithm = this.signatureItem.getDigestAlgorithm();

                String signParamsStr = "";
                String flagsStr = "";

                if (signProc.getRemoteSigningParams().getExternalHashCalculation())
                    flagsStr = "InputIsHash=0";
                else
                    flagsStr = "InputIsHash=1";


                if (signProc.getSignature().getUsePSS())
                {
                    signParamsStr = flagsStr + ";Scheme=PSS";
                    String pssPars = HashAlgorithms.rsaPssParamsOfCert(this.signingCertificate.getCertificate());
                    if (pssPars == null)
                        signatureParams = signParamsStr;
                    else if (pssPars != null)
                        signatureParams = signParamsStr + pssPars;

                }
                else
                {
                    signParamsStr = flagsStr + ";Scheme=PKCS1";
                    signatureParams = signParamsStr;
                }

            }

            String requestData = "";
            if ((this.asyncDocument.getFlags() == 3) || (this.asyncDocument.getFlags() == 4))
                requestData = HashAlgorithms.createSignRequest(this.asyncDocument, "", signatureAlgorithm, signatureParams, CoreUtils.encodeBytes(hash, 0, (hash != null) ? hash.length : 0));
            else
                requestData = CoreUtils.encodeBytes(hash, 0, (hash != null) ? hash.length : 0);

            String[] responseData = CoreUtils.newStringRef("");
            // The operation id is always empty here, and the answer comes back through
            // responseData[0].
            handleUnsupportedEvent("", signatureAlgorithm, signatureParams, requestData, responseData);


            if ((this.asyncDocument.getFlags() == 3) || (this.asyncDocument.getFlags() == 4))
                returnResult = CoreUtils.decodeBytes(HashAlgorithms.extractSignature(this.asyncDocument, CoreUtils.refValue(responseData)));
            else
                returnResult = CoreUtils.decodeBytes(CoreUtils.refValue(responseData));


        }
        catch (Throwable ex)
        {
            returnResult = CoreUtils.emptyBytes();
        }

        return returnResult;
    }


    /**
     * Adds the new signature according to the signature type: 1 adds a CAdES signature with one
     * signer entry, 2 a XAdES signature, and 3 a timestamp, but only when a service URL is set.
     * Any other type adds nothing. In extended form a manifest is also created that references
     * every directory entry except the mimetype and META-INF entries, reporting each as
     * AddReference, and is then bound to the new signature or timestamp.
     */
    protected void addSignatureToContainer()
    {
        // Certificates from the document buffers are loaded into asyncCertStorage first, because
        // both signature branches pass that storage to the container.
        PgpStorageUtils.loadCertList(this.documentBuffers, this.asyncCertStorage, true);
        int signingDigestAlgorithm = HashAlgorithms.digestAlgorithmCode(this.getSignatureParams().digestAlgorithm);
        // Manifest references fall back to the signing digest. Example: with RefHashAlgorithm
        // empty and signing digest SHA256, both codes are the SHA256 code.
        int manifestDigestAlgorithm = CoreUtils.isEmpty(this.refHashAlgorithm) ? signingDigestAlgorithm : HashAlgorithms.digestAlgorithmCode(this.refHashAlgorithm);

        if (this.getSignatureParams().signatureType == 1)
        {
            TElASiCCAdESSignature cadesSigProc = this.container.addCAdESSignature();
            int signerIdx = cadesSigProc.addSignatureEntry(this.signingCertificate.getCertificate(), this.asyncCertStorage);
            // The signer entry's digest is set from the settings rather than left at the
            // processor's default.
            cadesSigProc.getCMSMessage().getSignature(signerIdx).setDigestAlgorithm(signingDigestAlgorithm);

            if (this.extendedForm)
            {
                TElASiCManifest manifest = this.container.addManifest(TSBASiCSignatureType.astCAdES);
                manifest.setHashAlgorithm(manifestDigestAlgorithm);

                int dirCount = this.container.getDirectory().getEntriesCount();
                for (int i = 0, lastEntry = dirCount - 1; i <= lastEntry; i += 1)
                    if (!SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMimeTypeEntry) && !SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMETAINF))
                    {
                        this.reportNotification("AddReference", this.container.getDirectory().getEntry(i).getPath());
                        manifest.addReference(this.container.getDirectory().getEntry(i), this.refMimeType);
                    }


                manifest.setSignature(cadesSigProc);
            }

        }
        else if (this.getSignatureParams().signatureType == 2)
        {
            TElASiCXAdESSignature xadesSigProc = this.container.addXAdESSignature(this.signingCertificate.getCertificate(), this.asyncCertStorage, (short)XadesHelper.getSigningAlgorithm(this.signingCertificate.getCertificate(), signingDigestAlgorithm, false), manifestDigestAlgorithm);
            // The last entry is the one the previous line just added, and it gets the same
            // references as the manifest below.
            TElASiCXAdESSignatureEntry signatureEntry = xadesSigProc.getSignatureEntries(xadesSigProc.getSignatureEntryCount() - 1);
            if (this.extendedForm)
            {
                TElASiCManifest manifest = this.container.addManifest(TSBASiCSignatureType.astXAdES);
                manifest.setHashAlgorithm(manifestDigestAlgorithm);

                int dirCount = this.container.getDirectory().getEntriesCount();
                for (int i = 0, lastEntry = dirCount - 1; i <= lastEntry; i += 1)
                    if (!SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMimeTypeEntry) && !SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMETAINF))
                    {
                        this.reportNotification("AddReference", this.container.getDirectory().getEntry(i).getPath());
                        manifest.addReference(this.container.getDirectory().getEntry(i), this.refMimeType);
                        // XAdES signatures reference each entry directly as well as through the
                        // manifest.
                        signatureEntry.addReference(this.container.getDirectory().getEntry(i));
                    }


                manifest.setSignature(xadesSigProc);
            }

        }
        else if (this.getSignatureParams().signatureType == 3)
        {
            // With no service URL, no timestamp is added and nothing is raised here;
            // requestTimestamp does check the URL.
            if (!SBStrUtils.stringIsEmpty(this.serviceUrl))
            {
                this.configureTimestampClient();
                TElASiCTimestamp timestamp = this.container.addTimestamp(this.selectTimestampClient());
                if (this.extendedForm)
                {
                    TElASiCManifest manifest = this.container.addManifest();
                    manifest.setHashAlgorithm(manifestDigestAlgorithm);

                    int dirCount = this.container.getDirectory().getEntriesCount();
                    for (int i = 0, lastEntry = dirCount - 1; i <= lastEntry; i += 1)
                        if (!SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMimeTypeEntry) && !SBStrUtils.stringEquals(this.container.getDirectory().getEntry(i).getFileName(), SBASiCContainer.ASiCMETAINF))
                        {
                            this.reportNotification("AddReference", this.container.getDirectory().getEntry(i).getPath());
                            manifest.addReference(this.container.getDirectory().getEntry(i), this.refMimeType);
                        }


                    manifest.setSignature(timestamp);
                }

            }

        }

    }



    /**
     * Returns the input file list as one text block, the form setInputText accepts.
     */
    public String getInputText()
    {
        return this.inputFiles.getText();
    }


    public InputStream getSourceStream()
    {
        return this.sourceStream;
    }


    public byte[] getInputData()
    {
        return this.inputData;
    }


    public String getPassword()
    {
        return this.password;
    }


    /**
     * Casts on every call, so callers always get the live signatureItem, not a copy.
     */
    public SignatureSettings getSignatureParams()
    {
        return (SignatureSettings) this.signatureItem;
    }




    /**
     * Starts edit mode. It raises if any inherited input is set, opens the document with the
     * extendedForm flag and sets editMode, which makes sign, signRemote and the step and timestamp
     * methods use their edit-mode paths.
     */
    public void openDocument()
    {
        boolean inputProvided = (!SBStrUtils.stringIsEmpty(this.inputFileName)) || (this.inputStream != null) || (((super.inputData != null) ? super.inputData.length : 0) > 0);
        if (inputProvided)
            CoreUtils.raise(0x100002, "Either input filename or input stream should be specified, but not both");


        this.openDocument(this.extendedForm);
        this.editMode = true;
    }



    /**
     * In edit mode this signs the already-open container; otherwise it runs the full open, sign
     * and close cycle.
     */
    public void sign()
    {
        if (this.editMode)
            this.signOpenedDocument(false);
        else
            this.executeSign(false, false);
    }



    /**
     * Same split as sign, but the signature is produced through the remote-sign callbacks instead
     * of a local private key.
     */
    public void signRemote()
    {
        if (this.editMode)
            this.signOpenedDocument(true);
        else
            this.executeSign(true, false);
    }



    /**
     * Runs executeSign in external mode so the external-sign callbacks fill asyncState, then
     * serializes that state as JSON when the async document flags are 4 and as XML otherwise, and
     * returns it as text decoded from UTF-8. The state is released and set back to null in the
     * finally block whether or not signing succeeded, so each call needs a fresh signing run.
     */
    public String saveAsyncState()
    {
        String result = null;
        try
        {
            this.executeSign(false, true);
            TElMemoryStream memoryStream = new TElMemoryStream();
            try
            {
                if (this.asyncDocument.getFlags() == 4)
                    this.asyncState.saveToStream(memoryStream, SBDCJSONEnc.dcjsonEncoding());
                else
                    this.asyncState.saveToStream(memoryStream, SBDCXMLEnc.dcxmlEncoding());

                result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(memoryStream));
            }
            finally
            {
                CoreUtils.free(memoryStream);
            }
        }
        finally
        {
            CoreUtils.free(this.asyncState);
            this.asyncState = null;
        }

        return result;
    }



    /**
     * Adds the current inputs to the container, then empties the file list, the stream reference,
     * the byte buffer and the password. Because inherited input suppresses the no-files error, the
     * call also works when only an existing container is set.
     */
    public void clearInputs()
    {
        boolean inputProvided = (!SBStrUtils.stringIsEmpty(this.inputFileName)) || (this.inputStream != null) || (((super.inputData != null) ? super.inputData.length : 0) > 0);
        TElStringList inputFilesCopy = this.collectInputFiles(inputProvided);
        try
        {
            try
            {
                this.addInputFiles(inputFilesCopy);
            }
            catch (XmlSecurityException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                StreamUtils.handleException(e);
            }

            // Reached after a non-XmlSecurityException failure as well, as long as handleException
            // returns.
            this.inputFiles.clear();
            this.sourceStream = null;
            this.inputData = CoreUtils.emptyBytes();
            this.password = "";
        }
        finally
        {
            CoreUtils.free(inputFilesCopy);
        }

    }



    /**
     * Mirrors applySetting for the same six keys, formatting each stored value back to text; any
     * other key is read by the base class.
     */
    @Override
    protected String readSetting(String key)
    {
        String returnResult = "";
        if (CoreUtils.sameText(key, "ContentType"))
        {
            returnResult = Codec.instance.asIs(this.contentType);
        }
        else if (CoreUtils.sameText(key, "GenerateMetaInfEntry"))
        {
            returnResult = Codec.instance.formatBoolean(this.generateMetaInfEntry);
        }
        else if (CoreUtils.sameText(key, "ASiCOptions"))
        {
            returnResult = Codec.instance.asIs(ProtocolFlags.optionsToString(this.asicOptions));
        }
        else if (CoreUtils.sameText(key, "RefMimeType"))
        {
            returnResult = Codec.instance.asIs(this.refMimeType);
        }
        else if (CoreUtils.sameText(key, "RefHashAlgorithm"))
        {
            returnResult = Codec.instance.asIs(this.refHashAlgorithm);
        }
        else if (CoreUtils.sameText(key, "XmlRefID"))
        {
            returnResult = Codec.instance.asIs(this.xmlRefId);
        }
        else
        {
            returnResult = super.readSetting(key);
        }

        return returnResult;
    }



    /**
     * Closing the component ends any operation still in progress.
     */
    @Override
    protected void onClose()
    {
        this.finishOperation();
    }



    /**
     * Fills a SignatureJob with the index, this component and the level, then calls markSigned in
     * edit mode and verifySignatures otherwise. Unlike requestTimestamp, it does not check for a
     * service URL first.
     */
    public void requestTimestampAsync(int documentIndex, int timestampLevel)
    {
        SignatureJob helper = new SignatureJob();
        helper.index = documentIndex;
        helper.document = this;
        helper.level = timestampLevel;

        if (this.editMode)
            helper.markSigned();
        else
            helper.verifySignatures();

    }




    /**
     * Final package-level entry point that delegates to the overridable resetRemoteState.
     */
    final void resetProcessor(TElCAdESSignatureProcessor remoteCAdESSignatureProcessor)
    {
        this.resetRemoteState(remoteCAdESSignatureProcessor);
    }





    /**
     * Final package-level entry point that delegates to the overridable configureProcessor.
     */
    final void configureProcessorBase(TElCAdESSignatureProcessor cadesSignatureProcessor, boolean remoteSigning)
    {
        this.configureProcessor(cadesSignatureProcessor, remoteSigning);
    }

    /**
     * Replaces the whole file list with the given text, one name or pattern per line.
     */
    public void setInputText(String value)
    {
        this.inputFiles.setText(value);
    }


    /**
     * A non-empty password is the condition under which inputData or the source stream is added at
     * all, and both are added with it.
     */
    public void setPassword(String value)
    {
        this.password = value;
    }




    /**
     * Finishes a signature begun by saveAsyncState. It finds the async state in the returned
     * signature text using the async document label, reading it as JSON when the flags are 4. It
     * then opens the input into a new container and completes the container's last signature. For
     * CAdES, the last signer entry's CMS signature is completed; for XAdES, a new XML signer is
     * completed. The container is then compressed and closed. Edit mode is rejected because the
     * container must be reopened from the input.
     */
    public void completeAsyncSign(String signature)
    {
        if (this.editMode)
            CoreUtils.fail("Method not supported in edit mode");


        TElDCAsyncState asyncSignState = AsyncStateDocs.findAsyncState(signature, this.asyncDocument.getLabel(), this.asyncDocument.getFlags() == 4);
        TElASiCContainer asicContainer = this.newContainer();
        TElStream iStream = null;
        try
        {
            iStream = this.openInput(asicContainer);
            // At least one signature must exist, and the last one must be the signature prepared
            // by the earlier external run.
            if (asicContainer.getASiCSignatureCount() <= 0)
                CoreUtils.fail("No signature found to complete the asynchronous signing");

            try
            {
                TElASiCSignature lastSignature = asicContainer.getASiCSignatures(asicContainer.getASiCSignatureCount() - 1);
                if (lastSignature instanceof TElASiCCAdESSignature)
                {
                    TElASiCCAdESSignature cadesSignature = null;
                    TElCMSSignature cmsSignature = null;
                    if ((lastSignature instanceof TElASiCCAdESSignature))
                        cadesSignature = (TElASiCCAdESSignature)((lastSignature instanceof TElASiCCAdESSignature) ? lastSignature : null);
                    else
                        cadesSignature = null;

                    // The last signer entry is taken as the one the external run added;
                    // updateSignature then writes the completed CMS back into the container.
                    cmsSignature = cadesSignature.getSignatureEntries(cadesSignature.getSignatureEntryCount() - 1).getSignature();
                    this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeCompleteSign.CMSSignature" : ".BeforeCompleteSign.CMSSignature"), cmsSignature);
                    cmsSignature.completeAsyncSign(asyncSignState);
                    this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".AfterCompleteSign.CMSSignature" : ".AfterCompleteSign.CMSSignature"), cmsSignature);
                    cadesSignature.updateSignature();
                }
                else if ((lastSignature instanceof TElASiCXAdESSignature))
                {
                    TElASiCXAdESSignature xadesSignature = null;
                    TElXMLSigner processor = null;

                    if ((lastSignature instanceof TElASiCXAdESSignature))
                        xadesSignature = (TElASiCXAdESSignature)((lastSignature instanceof TElASiCXAdESSignature) ? lastSignature : null);
                    else
                        xadesSignature = null;

                    processor = new TElXMLSigner(null);
                    TElX509Certificate certificate = null;
                    TElXMLKeyInfoX509Data keyInfo = null;
                    try
                    {
                        certificate = SBXMLUtils.extractSigningCertificateFromAsyncState(asyncSignState);
                        // Key info with the certificate is attached only when one can be extracted
                        // from the state; otherwise the signer has no key data.
                        if (certificate != null)
                        {
                            keyInfo = new TElXMLKeyInfoX509Data(false);
                            keyInfo.setIncludeKeyValue(false);
                            keyInfo.setCertificate(certificate);
                            processor.setKeyData(keyInfo);
                        }

                        this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeCompleteAsyncSign.XMLSigner" : ".BeforeCompleteAsyncSign.XMLSigner"), processor);
                        processor.completeAsyncSign(xadesSignature.getXMLDocument(), asyncSignState);
                    }
                    finally
                    {
                        // The signer, key info and extracted certificate are released even if
                        // completion fails.
                        CoreUtils.free(processor);
                        CoreUtils.free(keyInfo);
                        CoreUtils.free(certificate);
                    }

                    xadesSignature.updateSignature();
                }
                else
                {
                    CoreUtils.fail("No signature found to complete the asynchronous signing");
                }
            }
            catch (XmlSecurityException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                StreamUtils.handleException(e, "Failed to sign data");
            }

            this.compressContainer(asicContainer, false);
            asicContainer.close();
        }
        finally
        {
            // Cleanup runs on every exit: the operation is finished, the state and container are
            // released, and the input stream is closed if it was opened.
            this.finishOperation();
            CoreUtils.free(asyncSignState);
            CoreUtils.free(asicContainer);
            if (iStream != null)
            {
                iStream.close();
                CoreUtils.free(iStream);
            }
        }

    }



    /**
     * Reads the additional data stored in an async signing state, using the same lookup as
     * completeAsyncSign, and returns it decoded from UTF-8; the state is released afterwards.
     */
    public String extractAdditionalData(String signature)
    {
        String result = null;
        if (this.editMode)
            CoreUtils.fail("Method not supported in edit mode");


        TElDCAsyncState asyncSignState = AsyncStateDocs.findAsyncState(signature, this.asyncDocument.getLabel(), this.asyncDocument.getFlags() == 4);
        try
        {
            this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeExtractAsyncData.AsyncState" : ".BeforeExtractAsyncData.AsyncState"), asyncSignState);
            result = SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, asyncSignState));
        }
        finally
        {
            CoreUtils.free(asyncSignState);
        }

        return result;
    }




    /**
     * Fills a SignatureAction with the index and this component, then runs signOnce in edit mode
     * or signDocument otherwise.
     */
    public void processSigningStep(int documentIndex)
    {
        SignatureAction helper = new SignatureAction();
        helper.index = documentIndex;
        helper.document = this;
        if (this.editMode)
            helper.signOnce();
        else
            helper.signDocument();

    }



    /**
     * Fills a SignatureOperation with the index and this component, with the same edit-mode
     * dispatch as processSigningStep.
     */
    public void processVerifyStep(int documentIndex)
    {
        SignatureOperation helper = new SignatureOperation();
        helper.index = documentIndex;
        helper.document = this;
        if (this.editMode)
            helper.signOnce();
        else
            helper.signDocument();

    }



    /**
     * Fills a TimestampValidationOperation with the index and this component, then runs signOnce
     * in edit mode or signAndCommit otherwise.
     */
    public void processArchiveStep(int documentIndex)
    {
        TimestampValidationOperation helper = new TimestampValidationOperation();
        helper.index = documentIndex;
        helper.context = this;
        if (this.editMode)
            helper.signOnce();
        else
            helper.signAndCommit();

    }



    /**
     * Turns the configured inputs into the list addInputFiles consumes. A name containing * or ?
     * is split at its last path separator into a directory and a pattern, and only matching
     * entries of file type are added; directories are skipped. Plain names must exist. One empty
     * placeholder is appended for in-memory input when a password is set. On every error the
     * partial list is released before raising, so callers only free a list that was returned.
     */
    protected TElStringList collectInputFiles(boolean suppressNoFilesError)
    {
        // Early check: fails when nothing at all is configured, unless inherited input makes an
        // empty list acceptable.
        if (!suppressNoFilesError && (this.inputFiles.getCount() == 0) && (((this.inputData != null) ? this.inputData.length : 0) == 0) && (this.sourceStream == null))
            CoreUtils.raise(0x100002, "No source data files");


        TElStringList returnResult = new TElStringList();
        int fileCount = this.inputFiles.getCount();
        for (int k = 0, lastFile = fileCount - 1; k <= lastFile; k += 1)
        {
            String fileName = this.inputFiles.getString(k);

            //wildcard detection
            if ((SBStrUtils.stringIndexOf(fileName, '*') >= 1) || (SBStrUtils.stringIndexOf(fileName, '?') >= 1))
            {
                int fileNameIndex = SBStrUtils.stringLastIndexOf(fileName, this.fileSystemAdapter.getPathSeparator());
                String dirName = "";
                // Without a separator, dirName stays empty and the whole string is used as the
                // pattern.
                if (fileNameIndex >= 1)
                {
                    dirName = SBStrUtils.stringSubstring(fileName, 1, fileNameIndex);
                    fileName = SBStrUtils.stringSubstring(fileName, fileNameIndex + 1);
                }
                TElVFSEntryInformationList subdirList = new TElVFSEntryInformationList();
                try
                {
                    int r = this.fileSystemAdapter.enumDirectoryEntries(dirName, fileName, false, subdirList);
                    // A non-zero result from the adapter is raised with that same code as the
                    // error.
                    if (r != 0)
                    {
                        CoreUtils.free(returnResult);
                        CoreUtils.raise(r, "Failed to enumerate directory");
                    }

                    int subdirCount = subdirList.getCount();
                    for (int i = 0, lastEntry = subdirCount - 1; i <= lastEntry; i += 1)
                        if (subdirList.getItem(i).getFileType() == TSBFileType.sftFile)
                            returnResult.add(subdirList.getItem(i).getFullName());

                }
                finally
                {
                    CoreUtils.free(subdirList);
                }

            }
            else if (SBUtils.fileExists(fileName))
            {
                returnResult.add(fileName);
            }
            else
            {
                CoreUtils.free(returnResult);
                CoreUtils.raise(0x1000005, "The input file does not exist");
            }

        }

        // Example: no files, 5 bytes of inputData and password "p" give the list [""], which
        // addInputFiles turns into one 5-byte entry.
        if ((((this.inputData != null) ? this.inputData.length : 0) > 0) || (this.sourceStream != null))
        {
            if ((((this.password != null) ? this.password.length() : 0) > 0))
                returnResult.add("");

        }

        // Catches what the early check cannot: patterns that match nothing, or buffer or stream
        // input without a password. Example: no files, 5 bytes of inputData and an empty password
        // pass the first check, add no placeholder and raise here.
        if (!suppressNoFilesError && (returnResult.getCount() == 0))
        {
            CoreUtils.free(returnResult);
            CoreUtils.raise(0x100002, "No source data files");
        }

        return returnResult;
    }



    /**
     * Edit-mode counterpart of executeSign. It applies the same type, level, remote and
     * certificate checks, skips the input and output file checks and never uses external signing,
     * then adds the inputs and the signature to the already-open container. Nothing is compressed
     * or closed here; the container stays open.
     */
    protected void signOpenedDocument(boolean remoteSign)
    {
        this.remoteSign = remoteSign;
        this.externalSign = false;
        if (!this.editMode)
            CoreUtils.raise(0x100003, "The document is not opened");


        if (this.signed)
            CoreUtils.raise(0x1000007, "The document has already been signed once during this session");


        if (this.getSignatureParams().signatureType == 0)
            CoreUtils.raise(0x100002, "The signature type is not set");


        if ((this.getSignatureParams().level == 0) && (this.getSignatureParams().signatureType != 3))
            CoreUtils.raise(0x100002, "The level is not set");


        if (
            (this.getSignatureParams().signatureType == 1) && (this.getSignatureParams().level == 22) ||
            (this.getSignatureParams().signatureType == 2) && ((this.getSignatureParams().level == 9) || (this.getSignatureParams().level == 10) || (this.getSignatureParams().level == 11) || (this.getSignatureParams().level == 12))
            )
            CoreUtils.raise(0x100002, "The selected level cannot be used with the signature type");


        if ((remoteSign) && (this.getSignatureParams().signatureType == 3))
            CoreUtils.raise(0x100002, "The operation is not supported for this signature type");


        // Only remote signing and timestamps can proceed without a local certificate.
        boolean isCertificateNeeded = !this.remoteSign && (this.getSignatureParams().signatureType != 3);
        if (isCertificateNeeded)
        {
            if (this.signingCertificate == null  ||  this.signingCertificate.getCertificate() == null)
                CoreUtils.raise(0x100002, "Certificate is required");


            if (!this.signingCertificate.getCertificate().getPrivateKeyExists())
                CoreUtils.raise(0x100005, "The certificate does not have an associated private key");

        }

        boolean inputProvided = !SBStrUtils.stringIsEmpty(this.inputFileName) || (this.inputStream != null) || (((super.inputData != null) ? super.inputData.length : 0) > 0);
        TElStringList inputFilesCopy = this.collectInputFiles(inputProvided);
        try
        {
            try
            {
                this.addInputFiles(inputFilesCopy);
                this.addSignatureToContainer();
                // Set only after both steps succeed, so a failed attempt can be retried in the
                // same session.
                this.signed = true;
            }
            catch (XmlSecurityException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                StreamUtils.handleException(e);
            }

        }
        finally
        {
            CoreUtils.free(inputFilesCopy);
        }

    }



    /**
     * Called by the container to produce a CAdES signature. It configures the processor, sets the
     * signing time, picks a timestamp client when a service URL is set, and converts the content
     * type and policy id to OIDs. It then creates the signature for the configured level, locally
     * or as an asynchronous request whose state is stored in asyncState. The finally block clears
     * signingInProgress and releases the processor, parameters and handler on every exit.
     */
    @Override
    public final void tsbaSiCCAdESExternalSignEventCallback(TObject sender, TElCMSSignature signature, TElX509Certificate certificate, TElCustomCertStorage chain)
    {
        SignatureSettings opts = (SignatureSettings)this.signatureItem;
        TElCAdESSignatureProcessor signProc = new TElCAdESSignatureProcessor(signature);
        TElDCParameters asyncParam = null;
        TElDCClientPSKRequestSignatureHandler signExHandler = null;

        try
        {
            this.configureProcessor(signProc, this.remoteSign);

            signature.setSigningTime(this.getSignatureParams().signingTime);

            TElCustomTSPClient currentClient = null;
            // With no service URL, the timestamping levels receive a null client.
            if (!CoreUtils.isEmpty(this.serviceUrl))
            {
                this.configureTimestampClient();
                currentClient = this.selectTimestampClient();
            }
            else
            {
                currentClient = null;
            }

            this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeSign.SignatureProcessor" : ".BeforeSign.SignatureProcessor"), signProc);
            this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeSign.CMSSignature" : ".BeforeSign.CMSSignature"), signature);

            byte[] contentTypeOID = null;
            byte[] spPolicyIdOID = null;

            // A blank content type or policy id becomes an empty OID array rather than being
            // converted.
            if (SBStrUtils.stringIsEmpty(this.contentType))
                contentTypeOID = SBUtils.emptyArray();
            else
                contentTypeOID = SBStrUtils.strToOID(this.contentType);

            if (SBStrUtils.stringIsEmpty(opts.getSigPolicyId()))
                spPolicyIdOID = SBUtils.emptyArray();
            else
                spPolicyIdOID = SBStrUtils.strToOID(opts.getSigPolicyId());

            if (!this.externalSign)
            {
                // Each level maps to one creation method. Example: level 11 calls
                // createBaselineLT. Levels 12 and 21 take no content-type OID, and level 12 takes
                // no chain. Levels 0 and above 21 raise; level 22 never reaches this point because
                // executeSign rejects it for CAdES.
                switch (this.getSignatureParams().level)
                {
                    case 1:
                        signProc.createBES(certificate, chain, contentTypeOID);
                        break;

                    case 2:
                        signProc.createEPES(certificate, chain, contentTypeOID, spPolicyIdOID, HashAlgorithms.digestAlgorithmCode(opts.sigPolicyHashAlgorithm), opts.sigPolicyHash, opts.sigPolicyUri, opts.sigPolicyNoticeOrganization, opts.sigPolicyNoticeNumbers, opts.sigPolicyExplicitText);
                        break;

                    case 3:
                        signProc.createT(certificate, chain, contentTypeOID, currentClient);
                        break;

                    case 4:
                        signProc.createC(certificate, chain, contentTypeOID, currentClient, true);
                        break;

                    case 5:
                        signProc.createXType1(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 6:
                        signProc.createXType2(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 7:
                        signProc.createXLType1(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 8:
                        signProc.createXLType2(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 9:
                        signProc.createBaselineB(certificate, chain, contentTypeOID);
                        break;

                    case 10:
                        signProc.createBaselineT(certificate, chain, contentTypeOID, currentClient);
                        break;

                    case 11:
                        signProc.createBaselineLT(certificate, chain, contentTypeOID, currentClient);
                        break;

                    case 12:
                        signProc.createBaselineLTA(certificate, currentClient, currentClient);
                        break;

                    case 13:
                        signProc.createExtendedBES(certificate, chain, contentTypeOID);
                        break;

                    case 14:
                        signProc.createExtendedEPES(certificate, chain, contentTypeOID, spPolicyIdOID, HashAlgorithms.digestAlgorithmCode(opts.sigPolicyHashAlgorithm), opts.sigPolicyHash, opts.sigPolicyUri, opts.sigPolicyNoticeOrganization, opts.sigPolicyNoticeNumbers, opts.sigPolicyExplicitText);
                        break;

                    case 15:
                        signProc.createExtendedT(certificate, chain, contentTypeOID, currentClient);
                        break;

                    case 16:
                        signProc.createExtendedC(certificate, chain, contentTypeOID, currentClient, true);
                        break;

                    case 17:
                        signProc.createExtendedXType1(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 18:
                        signProc.createExtendedXType2(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 19:
                        signProc.createExtendedXLType1(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 20:
                        signProc.createExtendedXLType2(certificate, chain, contentTypeOID, currentClient, currentClient);
                        break;

                    case 21:
                        signProc.createExtendedA(certificate, chain, currentClient, currentClient);
                        break;

                    default:
                        CoreUtils.raise(0x1000001, "Unsupported level");
                        break;
                }

            }
            else
            {
                TSBDCAsyncSignMethod asyncSignMethod = null;
                // State 1 requests a PKCS#7 signature and state 0 a PKCS#1 one; any other state
                // raises before any object is created.
                if (this.asyncDocument.getState() == 1)
                {
                    asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
                }
                else
                {
                    if (this.asyncDocument.getState() != 0)
                        CoreUtils.raise(0x100002, "Unsupported async sign method");

                    asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                }

                signExHandler = new TElDCClientPSKRequestSignatureHandler();
                asyncParam = new TElDCParameters();
                String profile = this.asyncDocument.tag;
                // The extra parameter is added only when the async document tag is non-empty.
                if (((profile != null) ? profile.length() : 0) > 0)
                    asyncParam.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.asyncDocument.tag), (byte)0);

                // The key id and secret for authenticated requests come from the async document's
                // name and path fields as stored.
                signExHandler.setKeyID(this.asyncDocument.getName());
                signExHandler.setKeySecret(this.asyncDocument.getPath());

                asyncParam.setAsyncSignMethod(asyncSignMethod);
                asyncParam.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                asyncParam.getSecurityParameters().setSignatureHandler(signExHandler);
                asyncParam.getSecurityParameters().setUseAuthenticatedRequests(true);
                asyncParam.getSecurityParameters().setHashAlgorithm(this.asyncDocument.code);
                asyncParam.setPublicKeyAlgorithm(this.asyncDocument.size);
                asyncParam.setDocumentID(this.asyncDocument.getLabel());

                // Asynchronous signing supports only levels 1, 2, 9, 13 and 14; any other level
                // raises with its own error code. The EPES variants take the policy data before
                // the content type, unlike their synchronous counterparts.
                switch (this.getSignatureParams().level)
                {
                    case 1:
                        this.asyncState = signProc.createBESAsync(certificate, chain, contentTypeOID, asyncParam, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
                        break;

                    case 2:
                        this.asyncState = signProc.createEPESAsync(certificate, chain, spPolicyIdOID, HashAlgorithms.digestAlgorithmCode(opts.sigPolicyHashAlgorithm), opts.sigPolicyHash, opts.sigPolicyUri, opts.sigPolicyNoticeOrganization, opts.sigPolicyNoticeNumbers, opts.sigPolicyExplicitText, contentTypeOID, asyncParam, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
                        break;

                    case 9:
                        this.asyncState = signProc.createBaselineBAsync(certificate, chain, contentTypeOID, asyncParam, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
                        break;

                    case 13:
                        this.asyncState = signProc.createExtendedBESAsync(certificate, chain, contentTypeOID, asyncParam, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
                        break;

                    case 14:
                        this.asyncState = signProc.createExtendedEPESAsync(certificate, chain, spPolicyIdOID, HashAlgorithms.digestAlgorithmCode(opts.sigPolicyHashAlgorithm), opts.sigPolicyHash, opts.sigPolicyUri, opts.sigPolicyNoticeOrganization, opts.sigPolicyNoticeNumbers, opts.sigPolicyExplicitText, contentTypeOID, asyncParam, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
                        break;

                    default:
                        CoreUtils.raise(0x1B0000F, "Unsupported signature level");
                        break;
                }

            }

        }
        finally
        {
            this.resetRemoteState(signProc);
            CoreUtils.free(signProc);
            CoreUtils.free(asyncParam);
            CoreUtils.free(signExHandler);
        }

    }



    /**
     * Called by the container for external XAdES signing, which is registered only in external
     * mode. Only async document state 0 (PKCS#1) is accepted. The callback fills the same request
     * parameters as the CAdES path, sets the signer's signature type, wraps the prepared element
     * in a TSBObject and stores the state returned by initiateAsyncSign in asyncState for
     * saveAsyncState. The parameters and handler are released on every exit.
     */
    @Override
    public final void tsbaSiCXAdESExternalSignEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner xadesPrepare, TElXMLDOMElement prepareResult)
    {
        TElDCParameters asyncParam = null;
        TElDCClientPSKRequestSignatureHandler signExHandler = new TElDCClientPSKRequestSignatureHandler();

        try
        {
            asyncParam = new TElDCParameters();
            if (this.asyncDocument.getState() == 0)
            {
                TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;

                String profile = this.asyncDocument.tag;
                if (((profile != null) ? profile.length() : 0) > 0)
                    asyncParam.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.asyncDocument.tag), (byte)0);


                signExHandler.setKeyID(this.asyncDocument.getName());
                signExHandler.setKeySecret(this.asyncDocument.getPath());

                asyncParam.setAsyncSignMethod(asyncSignMethod);
                asyncParam.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                asyncParam.getSecurityParameters().setSignatureHandler(signExHandler);
                asyncParam.getSecurityParameters().setUseAuthenticatedRequests(true);
                asyncParam.getSecurityParameters().setHashAlgorithm(this.asyncDocument.code);
                asyncParam.setPublicKeyAlgorithm(this.asyncDocument.size);
                asyncParam.setDocumentID(this.asyncDocument.getLabel());

                signer.setSignatureType((short)4);
                TSBObject document = new TSBObject();
                document.value = prepareResult;
                this.asyncState = signer.initiateAsyncSign(asyncParam, document, SBStrUtils.strToUTF8(this.asyncDocument.getOwner()));
            }
            else
            {
                CoreUtils.raise(0x100002, "Unsupported async sign method");
            }

        }
        finally
        {
            CoreUtils.free(asyncParam);
            CoreUtils.free(signExHandler);
        }

    }





    /**
     * Called by the container before each XAdES signature. In remote mode it accepts only PKCS#1
     * and installs the remote-sign callback. It reports each reference URI, derives the XAdES form
     * from the level, sets version 3 with key info included, and hands these settings and the
     * digest algorithm to the signer and the XAdES signer. Interception hooks run before and after
     * the settings are applied.
     */
    @Override
    public final void tsbaSiCXAdESPrepareSignatureEventCallback(TObject sender, TElXMLSigner signer, TElXAdESSigner xadesPrepare)
    {
        if (this.remoteSign)
        {
            if (this.asyncDocument.getState() == 0)
                signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            else
                CoreUtils.raise(0x100002, "Unsupported async sign method");

            signer.getRemoteSigningParams().setExternalHashCalculation(this.asyncDocument.isReadOnly());
            signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
        }

        for (int i = 0, lastReference = signer.getReferences().getCount() - 1; i <= lastReference; i += 1)
        {
            this.reportNotification("AddXMLReference", signer.getReferences().getReference(i).getURI());

            // When XmlRefID is set, the same ID is given to every reference. Example: with two
            // references, both receive it.
            if(((this.xmlRefId != null) ? this.xmlRefId.length() : 0) > 0)
                signer.getReferences().getReference(i).setID(this.xmlRefId);

        }

        this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeSign.XMLSigner" : ".BeforeSign.XMLSigner"), signer);
        // The key info, form and version are set after this reset and then passed to the signer by
        // applySignatureSettings.
        this.signatureItem.reset();
        this.getSignatureParams().setKeyInfoIncluded(true);
        this.getSignatureParams().setXAdESForm(ProtocolFlags.levelToSslCode(this.getSignatureParams().level));
        this.getSignatureParams().setXAdESVersion(3);
        this.applySignatureSettings(signer, false);
        this.resetDocumentStore();

        this.configureSigner(xadesPrepare, this.getSignatureParams().digestAlgorithm);
        this.fireIntercept(0, ((this.eventPrefix != null) ? this.eventPrefix + ".BeforeSign.XAdESSigner" : ".BeforeSign.XAdESSigner"), xadesPrepare);
    }





    /**
     * Called just before CAdES signing. The helper holds this component and the CMS signature, and
     * each listed signing option is passed to it in turn. A null signature returns before any
     * option is applied.
     */
    @Override
    public final void tsbcAdESBeforeSignEventCallback(TObject sender, TElCMSSignature signature, TElX509Certificate certificate, TElCustomCertStorage chain)
    {
        CmsSigningOptions helper = new CmsSigningOptions();
        helper.owner = this;
        helper.cmsSignature = signature;
        if (helper.cmsSignature == null)
            return;

        helper.applySigningFlags(SBCMS.csoInsertMessageDigests);
        helper.applySigningFlags(SBCMS.csoInsertSigningTime);
        helper.applySigningFlags(SBCMS.csoInsertContentType);
        helper.applySigningFlags(SBCMS.csoUseGeneralizedTimeFormat);
        helper.applySigningFlags(SBCMS.csoIncludeCertToMessage);
        helper.applySigningFlags(SBCMS.csoIncludeCertToAttributes);
        helper.applySigningFlags(SBCMS.csoImzagerMIMCompatibility);
        helper.applySigningFlags(SBCMS.csoForceSigningCertificateV2Usage);
        helper.applySigningFlags(SBCMS.csoAnnexKArchiveTimestampV2Mode);
        helper.applySigningFlags(SBCMS.csoDigitPADSSCompatibility);
        helper.applySigningFlags(SBCMS.csoCompareRDNAsStrings);
        helper.applySigningFlags(SBCMS.csoIgnoreDERReqInArchiveTimestamps);
        helper.applySigningFlags(SBCMS.csoSkipEnvContentInfoOnSigArchival);
        helper.applySigningFlags(SBCMS.csoUseGenericSigAlgorithmOIDs);
        helper.applySigningFlags(SBCMS.csoUsePlainContentForTimestampHashes);
        helper.applySigningFlags(SBCMS.csoUseATSHashIndexV1);
        helper.applySigningFlags(SBCMS.csoCheckATSHashIndexElements);
        helper.applySigningFlags(SBCMS.csoDEREncodeContentForATSv2);
    }




    /**
     * The sender is passed on as a CAdES processor only when it is one, otherwise as null; the
     * signature bytes come from remoteSignHash.
     */
    @Override
    public final byte[] tsbcAdESRemoteSignEventCallback(TObject sender, byte[] hash)
    {
        return this.remoteSignHash((sender instanceof TElCAdESSignatureProcessor) ? (TElCAdESSignatureProcessor)((sender instanceof TElCAdESSignatureProcessor) ? sender : null) : null, hash);
    }


}
