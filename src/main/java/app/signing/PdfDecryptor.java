package app.signing;

import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;

/**
 * Decrypts PDF documents; most inherited validation callbacks are deliberately left empty here.
 */
public class PdfDecryptor extends PdfSignatureValidator {
    protected EncryptionListener listener;
    protected FileEntry store;

    public PdfDecryptor(Object owner, Object context) {
        super(owner, context);
        if ((owner instanceof EncryptionListener)) {
            listener = ((EncryptionListener)owner);
        }
        store = new FileEntry();

        // Provider setup runs once per instance before any document is opened.
        AttributeCodec.newInstance();
        Registry registry = Registry.getInstance();
        registry.initialize();
    }

    protected void openDocument() {
        openStreams();
        document = new TElPDFDocument();
        try {
            // Handlers and temporary-stream events are attached before open, so they are in place
            // while the file is read.
            document.setOwnActivatedSecurityHandlers(true);
            document.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            // The underlying PDF file gets its own temporary-stream handler as well as the
            // document.
            document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            fireIntercept(0, "CPDFDecryptor.BeforeOpenDocument.PDFDocument", document);
            document.open(this.stream);
            fireIntercept(0, "CPDFDecryptor.AfterOpenDocument.PDFDocument", document);
        } catch (Exception e_od) {
                // On a failed open, the document and certificate storage are released and the
                // operation ends as unsuccessful before the error is rethrown.
                CoreUtils.ignore(document);
                document = null;
                finishStream(false);
                CoreUtils.ignore(certStorage);
                certStorage = null;
                StreamUtils.throwWithMessage(e_od, "Failed to load the file");
        }
        // A file that is neither encrypted nor decrypted is rejected; the operation is not
        // finished here, unlike the open failure.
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

    /**
     * outputBytes is reset before opening so a failed run leaves empty output.
     */
    public void processDocument() {
        outputBytes = CoreUtils.emptyBytes();
        openDocument();
        boolean xSaved = false;
        try {
            prepareDecryption();
            notifyDocumentLoaded();
            xSaved = true;
        } finally      {
            // The document is saved only when every step succeeded; it is always closed.
            closeDocument(xSaved);
        }
    }


    @Override
	protected void confirmPromptEvent(String paramName, boolean[] outValue)  {
	}
    @Override
	protected void confirmStringEvent(String msg, String instructions, boolean[] outValue)  {
	}
    @Override
	protected void confirmSignature(int signatureIndex, String signatureFormat, byte[] recipients, byte[] audienceTarget, boolean value, boolean[] validWithNoKey, boolean[] attestationContentType)  {
	}

    @Override
	protected void process(boolean[] outValue)   {
		EncryptionListener target = this.listener;
		if(target != null) {
			target.fireDocumentLoaded(outValue);
		}
	}
    @Override
	protected void reportChainInfo(int nLevel, String fileName, String fileType, String completionFileName, int[] downloadFlags)  {
	}
    @Override
	protected void reportMessage(int elementIndex, String elementName, String issuer)  {
	}
    @Override
	protected void reportPasswordEvent(String key, String value)  {
	}
    @Override
	protected void reportStatus(int stage, String message, int subStage, int total)  {
	}
    @Override
	protected void reportStringBytesEvent(String aValue1, String aValue2, String aValue3, byte[] aValue4, boolean[] aValue5)  {
	}
    @Override
	protected void reportStringIntsEvent(String aValue1, String aValue2, String aValue3, int[] aValue4)  {
	}
    @Override
	protected void reportSignatureDetails(int index, String id, byte[] signingTime, byte[] decodedData, String issuerName, int hashAlgorithm, int signingAlgorithm, int signedAttributesEncoding)  {
	}
    
	@Override
    protected void confirmSignerRecipient(int signatureType, String issuer, byte[] aInfo, byte[] serialNumber, boolean isLast, boolean[] attestationContentType, boolean[] aValue7)  {
	}
    
    @Override
	protected void confirmPublicKeyRecipient(boolean isTrusted, String issuerName, byte[] reserved, byte[] audienceTarget, boolean value, boolean[] attestationContentType)  {
        EncryptionListener target = this.listener;

        if(target != null)
            target.fireEncrypted(isTrusted, issuerName, reserved, audienceTarget, value, attestationContentType);
    }

    @Override
	protected void reportSignerInfo(int index, String signingCertificate, byte[] serialNumber, byte[] timestamp, int signedAttributesEncoding)  {
	}
    @Override
	protected void reportError(int errorCode, String errorMessage)  {
	}
	@Override
	protected void reportFatal(String errorMessage)  {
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
            } catch (Exception e_cD) {
                bool = false;
                StreamUtils.throwWithMessage(e_cD, "Failed to save the file");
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
