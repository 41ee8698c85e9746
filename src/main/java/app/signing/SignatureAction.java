/*
 * Updates one signature of an ASiC container held by an AsicSigner, chosen by a flat index over
 * the signature entries. applySignature walks the container's signatures in order, counting each
 * CAdES or XAdES entry and each timestamp as one position; only a XAdES entry can be updated, and
 * landing on a CAdES entry or a timestamp fails. For that entry it applies verifier options and
 * validation references and then updates the signature. signDocument opens, loads and optionally
 * validates the container, applies the update, saves a copy and closes the container, while
 * signOnce works on a document already open in edit mode, once per session.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.XMLSecurity.TElXAdESVerifier;

final class SignatureAction {
    /**
     * Flat position among all entries and timestamps, checked against the document's signature
     * list count.
     */
    public int index;
    public AsicSigner document;

    public SignatureAction() {}
    
    public void applySignature() {
        // Bounds come from the document's signature list, while the walk below counts container
        // entries, so the two are expected to line up.
        if (this.index < 0 || this.index >= this.document.signatureList.count()) {
            CoreUtils.throwError("Index out of bounds");
        }
        boolean succ = false;
        try {
            // counts down over all signature entries until the requested index is reached
            int cnt = this.index;
            // Example: with index 1, a CAdES signature holding one entry and then a XAdES
            // signature with one entry, cnt goes from 1 to 0 on the CAdES entry and from 0 to -1
            // on the XAdES entry, which is then updated.
            for (int ii = 0, ubound = this.document.container.getASiCSignatureCount() - 1; ii <= ubound; ++ii) {
                final TElASiCSignature sig = this.document.container.getASiCSignatures(ii);
                if (sig instanceof TElASiCCAdESSignature) {
                    final TElASiCCAdESSignature casig = (TElASiCCAdESSignature)((sig instanceof TElASiCCAdESSignature) ? sig : null);
                    for (int jj = 0, lastEntry = casig.getSignatureEntryCount() - 1; jj <= lastEntry; ++jj) {
                        --cnt;
                        // Landing on a CAdES entry is an error, because only XAdES entries are
                        // updated.
                        if (cnt < 0) {
                            CoreUtils.throwError("Operation failed");
                        }
                    }
                }
                else if (sig instanceof TElASiCXAdESSignature) {
                    final TElASiCXAdESSignature xasig = (TElASiCXAdESSignature)((sig instanceof TElASiCXAdESSignature) ? sig : null);
                    for (int jj = 0, lastEntry = xasig.getSignatureEntryCount() - 1; jj <= lastEntry; ++jj) {
                        --cnt;
                        if (cnt < 0) {
                            final ClaimedRoleHolder holder = this.document.getAsicSignatureList().itemAt(this.index);
                            // The holder at the same index in the signature list supplies the
                            // settings; it must report key info as included or the update is
                            // refused.
                            if (!holder.isKeyInfoIncluded()) {
                                CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                            }
                            // Swaps the validator settings to this holder for the update only; the
                            // finally below puts signatureItem back even when the update throws.
                            this.document.validatorSettingsItem = holder;
                            try {
                                this.document.applyVerifierOptionsF((TElXAdESVerifier) xasig.getSignatureEntries(jj).getXAdESProcessor());
                                // Chain buffers are reset before references are added, and
                                // storages are reset afterwards even on failure.
                                this.document.resetChainBuffers();
                                try {
                                    this.document.addValidationRefsF((TElXAdESVerifier) xasig.getSignatureEntries(jj).getXAdESProcessor(), holder);
                                }
                                finally {
                                    this.document.resetStorages();
                                }
                                xasig.updateSignature();
                            }
                            finally {
                                this.document.validatorSettingsItem = this.document.signatureItem;
                            }
                            succ = true;
                            // break leaves only the entry loop; the succ check below then leaves
                            // the signature loop.
                            break;
                        }
                    }
                }
                else if (sig instanceof TElASiCTimestamp) {
                    // A timestamp takes one position; landing on it fails.
                    if (--cnt >= 0) {
                        continue;
                    }
                    CoreUtils.throwError("Operation failed");
                }
                if (succ) {
                    break;
                }
            }
        }
        catch (XmlSecurityException ce) {
            throw ce;
        }
        catch (Exception cause) {
            StreamUtils.throwWithMessage(cause, "Operation failed");
        }
        catch (Throwable t) {
            // The XAdES update declares Throwable; errors that are not exceptions pass through.
            throw rethrowUnchecked(t);
        }
        // If nothing matched after the walk, the index lies beyond the container's entries.
        if (!succ) {
            CoreUtils.throwError("Index out of bounds");
        }
    }
    
    /**
     * applySignature checks the index against the signature list, so it runs only after the
     * container is loaded and the signatures are refreshed. closeContainer receives succ, which is
     * set only after the copy is saved.
     */
    public void signDocument() {
        if (this.index < 0) {
            CoreUtils.throwError("Index out of bounds");
        }
        boolean succ = false;
        try {
            this.document.openContainerThird();
            try {
                this.document.loadEntriesThird();
                this.document.refreshSignaturesB();
                // Validation runs only when autoValidate is on and at least one signature was
                // found.
                if (this.document.autoValidate && this.document.signatureList.count() > 0) {
                    this.document.validateSignaturesB();
                }
                this.document.notifyLoadedB();
                this.applySignature();
                this.document.saveContainerCopy(this.document.container, false);
                succ = true;
            }
            catch (XmlSecurityException ce) {
                throw ce;
            }
            catch (Exception cause) {
                StreamUtils.wrapAndThrow(cause);
            }
        }
        finally {
            this.document.resetStorages2();
            this.document.closeContainer(succ);
        }
    }
    
    public void signOnce() {
        // signed is set only after applySignature returns, so a failed attempt leaves the session
        // free to try again.
        if (!this.document.editMode) {
            CoreUtils.throwIntError(1048579, "The document is not opened");
        }
        if (this.document.signed) {
            CoreUtils.throwIntError(16777223, "The document has already been signed once during this session");
        }
        try {
            this.applySignature();
            this.document.signed = true;
        }
        catch (XmlSecurityException ce) {
            throw ce;
        }
        catch (Exception cause) {
            StreamUtils.wrapAndThrow(cause);
        }
    }

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
