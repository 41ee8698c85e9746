/*
 * Decrypts a PDF by reusing the PdfSignatureValidator stream and event plumbing: processDocument
 * opens the document, runs prepareDecryption, notifies that the document was loaded and closes it,
 * passing closeDocument true only when those steps completed. openDocument wires decryption-info
 * and temporary-stream events back to this object and rejects files that are neither encrypted nor
 * decrypted. Recipient, document-loaded and property notifications go to the owner when it
 * implements EncryptionListener, while the signature, chain and TLS callbacks inherited from the
 * validator do nothing.
 */
package app.signing;

import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;

public class PdfDecryptor extends PdfSignatureValidator {
    protected EncryptionListener listener;
    protected FileEntry store;

    /**
     * An owner that is not an EncryptionListener leaves listener null, and every forwarding
     * callback below then does nothing.
     */
    public PdfDecryptor(Object owner, Object context) {
        super(owner, context);
        if ((owner instanceof EncryptionListener)) {
            listener = ((EncryptionListener)owner);
        }
        store = new FileEntry();

        AttributeCodec.newInstance();
        Registry registry = Registry.getInstance();
        registry.initialize();
    }

    /**
     * Open failures release the document and certificate storage and finish the stream as
     * unsuccessful before rethrowing with Failed to load the file.
     */
    protected void openDocument() {
        openStreams();
        document = new TElPDFDocument();
        try {
            // Both the document and its PDF file get the temporary-stream handler, and the
            // intercept hooks fire with the document just before and just after open.
            document.setOwnActivatedSecurityHandlers(true);
            document.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            fireIntercept(0, "CPDFDecryptor.BeforeOpenDocument.PDFDocument", document);
            document.open(this.stream);
            fireIntercept(0, "CPDFDecryptor.AfterOpenDocument.PDFDocument", document);
        } catch (Exception e_od) {
                CoreUtils.ignore(document);
                document = null;
                finishStream(false);
                CoreUtils.ignore(certStorage);
                certStorage = null;
                StreamUtils.throwWithMessage(e_od, "Failed to load the file");
        }
        // A file that opened but is neither encrypted nor already decrypted is released and
        // rejected with code 0x01900003.
        if ((!document.getEncrypted()) && (!document.getDecrypted())) {
            CoreUtils.ignore(document);
            document = null;
            CoreUtils.ignore(certStorage);
            certStorage = null;
            CoreUtils.throwIntError(0x01900003, "The file is not encrypted");
        }
    }

    public FileEntry getStore() {
        return store;
    }

    public void processDocument() {
        outputBytes = CoreUtils.emptyBytes();
        // openDocument runs outside the try, so a failed open never reaches closeDocument;
        // openDocument releases its own state in that case.
        openDocument();
        boolean xSaved = false;
        try {
            prepareDecryption();
            notifyDocumentLoaded();
            // xSaved becomes true only after both prepareDecryption and notifyDocumentLoaded
            // return, and closeDocument receives that value.
            xSaved = true;
        } finally      {
            closeDocument(xSaved);
        }
    }


    /**
     * This and the other empty overrides below drop signature, chain and TLS events while
     * decrypting.
     */
    @Override
	protected void confirmPromptEvent(String host, boolean[] abort)  {
	}
    @Override
	protected void confirmStringEvent(String serverHost, String serverIP, boolean[] accept)  {
	}
    @Override
	protected void confirmSignature(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain)  {
	}

    @Override
	protected void process(boolean[] outValue)   {
		// Copying listener to a local reads the field once for both the null test and the call.
		EncryptionListener target = this.listener;
		if(target != null) {
			target.fireDocumentLoaded(outValue);
		}
	}
    @Override
	protected void reportChainInfo(int kind, String certRDN, String caCertRDN, String url, int[] action)  {
	}
    @Override
	protected void reportMessage(int kind, String certRDN, String caCertRDN)  {
	}
    @Override
	protected void reportPasswordEvent(String host, String caNames)  {
	}
    @Override
	protected void reportStatus(int index, String subjectRDN, int validationResult, int validationDetails)  {
	}
    @Override
	protected void reportStringBytesEvent(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)  {
	}
    @Override
	protected void reportStringIntsEvent(String eventKind, String certRDN, String caCertRDN, int[] action)  {
	}
    @Override
	protected void reportSignatureDetails(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails)  {
	}
    
	@Override
    protected void confirmSignerRecipient(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain)  {
	}
    
    /**
     * skipThis is passed on as the same array, so any value the listener writes into it is what
     * the caller sees.
     */
    @Override
	protected void confirmPublicKeyRecipient(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis)  {
        EncryptionListener target = this.listener;

        if(target != null)
            target.fireEncrypted(certUsed, issuerRDN, serialNumber, subjectKeyID, needCredential, skipThis);
    }

    @Override
	protected void reportSignerInfo(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult)  {
	}
    @Override
	protected void reportError(int errorCode, String description)  {
	}
	@Override
	protected void reportFatal(String host)  {
	}
	@Override
	protected void onPropertySet(String name, String value)  {
	        EncryptionListener target = this.listener;
		
		if (target != null) {
			target.fireNotification(name, value);
		}
	}


    /**
     * A failed save is reported to finishStream as unsuccessful, and the document and storage
     * are released in every case.
     */
    protected void closeDocument(boolean bool) {
        try {
            try {
                document.close(bool);
            } catch (Exception e) {
                bool = false;
                StreamUtils.throwWithMessage(e, "Failed to save the file");
            }
        }
        finally  {
            CoreUtils.ignore(document);
            document = null;
            CoreUtils.ignore(certStorage);
            certStorage = null;
            finishStream(bool);
        }
    }

}
