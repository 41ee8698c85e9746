/*
 * Wraps a VerifierWrapper core as an event-source component that checks XML signatures. Property
 * getters and setters forward straight to the core, and setters wrap XmlSecurityException in
 * ObnoRixException. Action methods such as open, verify, close and the XPath editors first run a
 * one-time runtime-key check and then call into the core. The core calls back through the
 * InterceptEvents and PdfEvents fire methods. These copy the arguments into event objects for the
 * one registered listener and copy any in/out flags back into the core's arrays. A handler that
 * throws is reported as an error and passed to the core's handleError.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapperList;
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.PdfEvents;
import app.signing.VerifierWrapper;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Adapts the native verifier core to Java-style events. Every public operation goes through the
 * core, and checked exceptions from the core are rethrown as ObnoRixException.
 */
public class Xmlverifier implements InterceptEvents, PdfEvents, Serializable {
    /**
     * Codes accepted by setDataType and returned by getDataType; the constructor selects cxdtXML
     * (0) as the default.
     */
    public static final int cxdtXML = 0;
    public static final int cxdtBinary = 1;
    public static final int cxdtBase64 = 2;
    private transient String scratchString = null;
    private VerifierWrapper core = null;
    /**
     * Monitor object created once in the constructor and handed to the core, which shares it.
     */
    private Object lock = null;
    /**
     * Holds at most one listener. It is transient, so a deserialized instance has none and every
     * fire method does nothing until one is added.
     */
    private transient XmlverifierEventListener eventListener = null;
    /**
     * Becomes true after the first key check that passes or ends in the evaluation dialog, so
     * action methods run checkLicense only until then.
     */
    private boolean licenseChecked = false;
    private String runtimeLicense;
    /**
     * Used only for the evaluation dialog. checkLicense sets it to null after its first run, so
     * the dialog can appear at most once per instance.
     */
    private Context context;

    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    public Xmlverifier() {
        this(null, null);
    }

    public Xmlverifier(Context context) {
        this(context, null);
    }

    public Xmlverifier(String runtimeLicense) {
        this(null, runtimeLicense);
    }

    /**
     * Publishes the runtime key to the endpoint before the core exists, then builds the core and
     * pushes the default settings while core.initializing is true. Exceptions from loading the
     * library or from applying the defaults are caught and dropped, so construction does not throw
     * for them.
     */
    public Xmlverifier(Context context, String runtimeLicense) {
        super();

        this.runtimeLicense = runtimeLicense;
        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            JNIExtractor.loadLib(); // Load the native library
        } catch (Exception e) {

        }

        try {
            lock = new Object();
            core = new VerifierWrapper(this, lock);
            core.initializing = true;
            // When the core reports itself disabled, the flag is reset to whether the constructing
            // thread has a Looper: true on a Looper thread, false on a plain worker thread.
            if (VerifierWrapper.isDisabled()) {
                VerifierWrapper.setDisabled(Looper.myLooper() != null);
            }
            core.setAutoValidateSignatures(true);
            core.setDataFileName("");
            core.setDataType(cxdtXML);
            core.setDetachedResourceUri("");
            core.setKeyName("");
            core.setFIPSMode(false);
            core.setInputFile("");
            core.setOutputFile("");
        } catch(XmlSecurityException e) {

        }
        // Set outside the try, so the flag is lowered even when one of the default setters above
        // throws.
        core.initializing = false;
    }

    

    public boolean isAllSignaturesValid() {
        
        return core.isAllSignaturesValid();
    }

    

    public boolean isAutoValidateSignatures() {
        
        return core.isAutoValidateSignatures();
    }
    public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
        try {
                    core.setAutoValidateSignatures(autoValidateSignatures);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    /**
     * Builds a new CertificateList around the core's certificate list on each call.
     */
    public CertificateList getCertificates() {
        
        return new CertificateList(core.getCertIndex(), true);
    }

    

    public byte[] getDataBytes() {
        
        return core.getDataBytes();
    }
    /**
     * The array is cloned before it reaches the core, so later changes to the caller's array have
     * no effect there; null is passed on as null.
     */
    public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
        try {
                    byte[] copy;
            copy = (dataBytes != null) ? dataBytes.clone() : null;
            core.setDataBytes(copy);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public String getDataFile() {
        
        return core.getDataFileName();
    }
    public void setDataFile(String dataFile) throws ObnoRixException {
        try {
            
                    core.setDataFileName(dataFile);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public InputStream getDataStream() {
        
        return core.getDataStream();
    }
    /**
     * Gives the stream to the core's applySignatureInput; this method neither reads nor closes it.
     */
    public void setDataStream(InputStream dataStream) throws ObnoRixException {
        try {
                    core.applySignatureInput(dataStream);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public int getDataType() {
        
        return core.getDataTypeCode();
    }
    public void setDataType(int dataType) throws ObnoRixException {
        try {
                    core.setDataType(dataType);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public String getDataURI() {
        
        return core.getDetachedResourceUri();
    }
    public void setDataURI(String dataURI) throws ObnoRixException {
        try {
            
                    core.setDetachedResourceUri(dataURI);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public String getEncoding() {
        
        return core.getKeyName();
    }
    /**
     * The value is stored through the core's key-name setter, and getEncoding reads it back
     * through getKeyName.
     */
    public void setEncoding(String encoding) throws ObnoRixException {
        try {
            
                    core.setKeyName(encoding);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public boolean isFIPSMode() {
        
        return core.isFIPSMode();
    }
    public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
        try {
                    core.setFIPSMode(FIPSMode);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public byte[] getInputBytes() {
        
        return core.getInputBytes();
    }
    /**
     * Same cloning as setDataBytes: a null array reaches the core as null, and any other array
     * reaches it as a private copy.
     */
    public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
        try {
                    byte[] copy;
            copy = (inputBytes != null) ? inputBytes.clone() : null;
            core.setInputBytes(copy);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public String getInputFile() {
        
        return core.getInputFile();
    }
    public void setInputFile(String inputFile) throws ObnoRixException {
        try {
            
                    core.setInputFile(inputFile);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public InputStream getInputStream() {
        
        return core.getInputStream();
    }
    public void setInputStream(InputStream inputStream) throws ObnoRixException {
        try {
                    core.setInputStream(inputStream);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public CertificateList getKnownCertificates() {
        
        return new CertificateList(core.getTimestampCertificates(), false);
    }

    /**
     * Unwraps the list to the core's CertificateWrapperList, and null clears the core's list. A
     * list whose getList result is not a CertificateWrapperList fails with ClassCastException.
     */
    public void setKnownCertificates(CertificateList knownCertificates) {
        
        CertificateWrapperList nativeList = null;
        if (knownCertificates != null) {
            nativeList = (CertificateWrapperList) knownCertificates.getList();
        }
        core.setTimestampCertificates(nativeList);
    }

    

    public byte[] getOutputBytes() {
        
        return core.getOutputBytes();
    }

    

    public String getOutputFile() {
        
        return core.getOutputFile();
    }
    public void setOutputFile(String outputFile) throws ObnoRixException {
        try {
            
                    core.setOutputFile(outputFile);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public OutputStream getOutputStream() {
        
        return core.getOutputStream();
    }
    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        try {
                    core.setOutputStream(outputStream);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    

    public XMLReferenceList getReferences() {
        
        return new XMLReferenceList(core.getEntries(), true);
    }

    

    public XMLSignatureList getSignatures() {
        
        return new XMLSignatureList(core.getXmlSignatureList(), true);
    }

    

    public XMLNamespaceList getXPathNamespaces() {
        
        return new XMLNamespaceList(core.getRefs(), false);
    }

    /**
     * Unwraps to the core's NameValueList through getNativeList; null clears the core's namespace
     * list, and any other native type fails the cast.
     */
    public void setXPathNamespaces(XMLNamespaceList xPathNamespaces) {
        
        NameValueList nativeList = null;
        if (xPathNamespaces != null) {
            nativeList = (NameValueList) xPathNamespaces.getNativeList();
        }
        core.setRefs(nativeList);
    }

    /**
     * Every fire method follows one pattern. Without a listener it does nothing. Otherwise it
     * copies the core's arguments into a fresh event and calls the handler. Any Throwable from the
     * handler becomes an XmlSecurityException with code -1, which goes first to the listener's
     * error handler and then to core.handleError.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            XmlverifierSupercoreInterceptEvent e = new XmlverifierSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
        }
    }

    /**
     * cancel is a one-element in/out array. Its incoming value seeds the event, and the event's
     * value is written back after the handler, even if the handler threw, so a handler can set
     * e.cancel to change the core's flag.
     */
    @Override
    public void fireDocumentLoaded(boolean[] cancel) {
        if (eventListener != null) {
            XmlverifierDocumentLoadedEvent e = new XmlverifierDocumentLoadedEvent(this);
            e.cancel = cancel[0];
            try {
                eventListener.documentLoaded(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
            cancel[0] = e.cancel;
        }
    }

    /**
     * A throwing error handler is not passed back to the error handler, so the failing handler is
     * not called again; only core.handleError receives the wrapped exception.
     */
    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            XmlverifierErrorEvent e = new XmlverifierErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try {
                eventListener.error(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());

                core.handleError(ex);
            }
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            XmlverifierNotificationEvent e = new XmlverifierNotificationEvent(this);
            e.eventID = eventID;
            e.eventParam = eventParam;
            try {
                eventListener.notification(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
        }
    }

    @Override
    public void fireReferenceValidated(int referenceIndex, String id, String uri, String refType, boolean digestValid) {
        if (eventListener != null) {
            XmlverifierReferenceValidatedEvent e = new XmlverifierReferenceValidatedEvent(this);
            e.referenceIndex = referenceIndex;
            e.ID = id;
            e.URI = uri;
            e.refType = refType;
            e.digestValid = digestValid;
            try {
                eventListener.referenceValidated(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReferenceValidated event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
        }
    }

    @Override
    public void fireResolveReference(int referenceIndex, String uri) {
        if (eventListener != null) {
            XmlverifierResolveReferenceEvent e = new XmlverifierResolveReferenceEvent(this);
            e.referenceIndex = referenceIndex;
            e.URI = uri;
            try {
                eventListener.resolveReference(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ResolveReference event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
        }
    }

    /**
     * validateSignature and validateChain are in/out arrays. After the handler returns or throws,
     * its choices are copied back into element 0, so it can switch either check off for this
     * signature.
     */
    @Override
    public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
            XmlverifierSignatureFoundEvent e = new XmlverifierSignatureFoundEvent(this);
            e.index = index;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.certFound = certFound;
            e.validateSignature = validateSignature[0];
            e.validateChain = validateChain[0];
            try {
                eventListener.signatureFound(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
            validateSignature[0] = e.validateSignature;
            validateChain[0] = e.validateChain;
        }
    }

    @Override
    public void fireSignatureValidated(int sigIndex, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
        if (eventListener != null) {
            XmlverifierSignatureValidatedEvent e = new XmlverifierSignatureValidatedEvent(this);
            e.sigIndex = sigIndex;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.validationResult = validationResult;
            try {
                eventListener.signatureValidated(e);
            } catch (Throwable t) {
                XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
                XmlverifierErrorEvent err;

                err = new XmlverifierErrorEvent(this);
                err.errorCode = ex.getErrorCode();
                err.description = ex.getMessage();
                eventListener.error(err);
                core.handleError(ex);
            }
        }
    }

    /**
     * Replaces any listener already registered; only one is kept.
     */
    public synchronized void addXmlverifierEventListener(XmlverifierEventListener listener) throws TooManyListenersException {
        eventListener = listener;

    }

    /**
     * Clears the listener no matter which listener is passed.
     */
    public synchronized void removeXmlverifierEventListener(XmlverifierEventListener listener) {
        eventListener = null;

    }

    

    /**
     * Ignores its argument; getAbout always returns the text from AboutPropertyEditor.
     */
    public void setAbout(String about) {
        
    }

    

    /**
     * A non-empty stored key is returned as is. Otherwise the key is looked up through
     * checkMachineKey, and any exception from it is ignored. A key that is found is stored and
     * published to the endpoint, and a null key comes back as an empty string.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            return runtimeLicense;
        }
        try {
            runtimeLicense = LicenseChecker.checkMachineKey(783, Xmlverifier.class, new int[1]);
        } catch (Exception e) {}
        if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        return (runtimeLicense == null) ? "" : runtimeLicense;
    }

    /**
     * Null and empty values leave the key unchanged. Worked case: "-" is non-empty, so it is first
     * stored and published; the second test then sets the field to null and publishes an empty key
     * instead.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
    
    /**
     * Checks the stored runtime key, and any RuntimeException is logged. If a Context is present
     * and the message contains neither "code: N" nor "code: O", the evaluation dialog is shown and
     * the instance counts as checked. In every other case the exception is rethrown unwrapped, so
     * callers get it instead of ObnoRixException. The finally block drops the Context on every
     * path, so a failure in any later check is always rethrown.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(783, Xmlverifier.class, this.runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2022", e.getMessage());
            if (context != null) {
                if (!e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
                    showEvaluationDialog("ObnoRix 2022 (Xmlverifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
                    licenseChecked = true;
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        } finally {
            context = null;
        }
    }
    
    /**
     * Shows the dialog with the stored Context. On a thread without a Looper it prepares one,
     * posts the show and blocks in Looper.loop until the OK button quits that looper. On a Looper
     * thread it shows the dialog and returns at once.
     */
    private void showEvaluationDialog(final String message) {
        boolean threadStarted = false;
        if (Looper.myLooper() == null) {
            threadStarted = true;
        }
        if (threadStarted) {
            Looper.prepare();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare so that it binds to this thread's looper, the one the click
        // listener quits.
        final Handler handler = new Handler();
        final boolean finalThreadStarted = threadStarted;
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (finalThreadStarted) {
                    handler.getLooper().quit();
                }
            }
        };
        // The dialog is not cancelable, so only the OK button closes it and, on a prepared thread,
        // ends the blocking loop.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
        if (threadStarted) {
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");            
        } else {
            builder.show();
        }
    }

    /**
     * Every action method has the same guard, which checks the key only while licenseChecked is
     * false. A check that throws leaves the flag false, so the next action checks again. A check
     * that passes sets the flag and republishes the key before the core call. Here force is then
     * handed to the core's verifyWith.
     */
    public void close(boolean force) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.verifyWith(force);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the configuration string to the core's parseLine and returns its reply unchanged.
     */
    public String config(String configurationString)
            throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            String retVal = core.parseLine(configurationString);

            return retVal;
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Forwards the action ID and parameters to the core's lookup and returns its result.
     */
    public String doAction(String actionID, String parameters)
            throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            String retVal = core.lookup(actionID, parameters);

            return retVal;
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The xPath string goes to the core as given. This method, getOuterXML and getTextContent each
     * return the core's string for the addressed element.
     */
    public String getInnerXML(String xPath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            String retVal = core.getElementInnerXml(xPath);

            return retVal;
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String getOuterXML(String xPath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            String retVal = core.getElementOuterXml(xPath);

            return retVal;
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String getTextContent(String xPath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            String retVal = core.getElementText(xPath);

            return retVal;
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * After the key check, resets the core through core.reset.
     */
    public void open() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.reset();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Validates one signature again by index through core.verify(int, boolean), passing
     * validateChain along.
     */
    public void revalidate(int signatureIndex, boolean validateChain)
            throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.verify(signatureIndex, validateChain);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void setInnerXML(String xPath, String innerXML)
            throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.setInnerXml(xPath, innerXML);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void setTextContent(String xPath, String textContent)
            throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.setTextContent(xPath, textContent);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Removes the signature at signatureIndex through the core's removeSignature.
     */
    public void unsign(int signatureIndex) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.removeSignature(signatureIndex);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void verify() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.verify();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Calls the core's onPrepare, not verify, after the key check.
     */
    public void verifyDetached() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            core.onPrepare();
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Releases the core only when one exists; release failures are rethrown as ObnoRixException.
     */
    public void dispose() throws ObnoRixException {
        try {
            if (core != null) {
                core.release();
            }
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Calls dispose when the object is collected; super.finalize runs even if dispose throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }
}
