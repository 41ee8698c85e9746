/*
 * Verifies or strips the signatures of an Office document held by the SignatureDocument base:
 * verify leaves edit mode, validates each signature handler in turn and then ends the update,
 * while removeDocumentSignature enters edit mode, removes one or all signatures and reopens the
 * document. Document-loaded notifications go to the owner only when it implements
 * DocumentLoadedListener.
 */
package app.signing;

public class OfficeVerifier extends SignatureDocument {

    /**
     * Only an owner implementing DocumentLoadedListener becomes signatureListener; any other owner
     * leaves that field untouched.
     */
    public OfficeVerifier(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof DocumentLoadedListener) {
            this.signatureListener = (DocumentLoadedListener)owner;
        }
        this.eventPrefix = "OfficeVerifier";
        this.autoValidate = true;
    }

    /**
     * validating is cleared first so a failure before counting leaves it false.
     */
    public void verify() {
        validating = false;
        // autoValidate is forced false only around setEditMode and restored in finally, even if
        // setEditMode throws.
        boolean xTempEnabled = this.autoValidate;
        this.autoValidate = false;
        try  {
            setEditMode(false);
        }
        finally  {
            this.autoValidate = xTempEnabled;
        }
        try  {
            validating = document.getSignatureHandlerCount() > 0;
            int hi = document.getSignatureHandlerCount();
            for (int i = 0; i <= hi - 1; i++) {
                validateSignature(i);
            }
        }
        finally  {
            // endUpdate and the settings restore run even when a signature fails to validate.
            endUpdate(false);
            validatorSettingsItem = signatureItem;
        }
    }
    
    
    public void removeDocumentSignature(int index) {
        outputData = CoreUtils.emptyBytes();
        try  {
            setEditMode(true);
            boolean pStatus = false;
            try  {
                // Valid indices run from -1 to count-1: with 3 signatures, 2 removes the last, -1
                // removes indices 2, 1, 0 from the end, and 3 or -2 fails.
                if ((index < -1) || (index >= document.getSignatureHandlerCount())) {
                    CoreUtils.throwError("Failed to load signature data");
                }
                // a negative index removes every signature
                if (index >= 0) {
                    document.removeSignature(index);
                } else {
                    while (document.getSignatureHandlerCount() > 0) {
                        document.removeSignature(document.getSignatureHandlerCount() - 1);
                    }
                }
                // pStatus turns true only after removal succeeds, telling reopenDocument whether
                // the change completed.
                pStatus = true;
            }
            finally  {
                reopenDocument(pStatus);
            }
        }
        catch(XmlSecurityException e) { throw e;  }
        catch(Exception e) { StreamUtils.throwWithMessage(e, "Operation failed");  }
    }
    

    
    
    public void setHandlersEnabled(boolean value)  {
        setEditMode(value);
    }

    
    @Override
    protected void onProgressFlags(boolean aProgressFlags[])  {
        if (this.signatureListener != null) {
            DocumentLoadedListener listener = (!(this.signatureListener instanceof DocumentLoadedListener) ? null : (DocumentLoadedListener)this.signatureListener);
            listener.fireDocumentLoaded(aProgressFlags);
        }
    }

    public void finishVerification(boolean aADone) {
        endUpdate(aADone);
    }
    
}
