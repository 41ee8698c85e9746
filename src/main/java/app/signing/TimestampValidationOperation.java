/*
 * Adds timestamp validation data to one XAdES signature entry of an ASiC container held by an
 * AsicSigner context, chosen by an index that counts entries across all signatures. signAndCommit
 * runs the open, load, optional validation, update and store cycle and closes the document in a
 * finally block; signOnce updates an already opened document and marks it signed. Both rely on
 * addTimestampValidation, which walks the container to find the entry, applies verifier options,
 * adds the data and updates the signature. XmlSecurityException passes through unchanged, while
 * other exceptions are wrapped.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.XMLSecurity.TElXAdESVerifier;

/**
 * Adds timestamp validation data to one XAdES signature of a signed ASiC container.
 */
final class TimestampValidationOperation {

    /**
     * Must be set before any method runs; it supplies the container, signature lists and helper
     * steps used here.
     */
    public AsicSigner context;
    /**
     * Position across all signature entries in container order, counting each CAdES entry, each
     * XAdES entry and each timestamp as one.
     */
    public int index;

    public TimestampValidationOperation() {
    }

    /**
     * Prepares the signing, updates the selected XAdES signature and stores the container.
     */
    public void signAndCommit() {
        try {
            if (index < 0) {
                CoreUtils.throwError("Index out of bounds");
            }
            // Set true only after storeContainer returns, so closeDocument receives false for any
            // earlier failure.
            boolean opened = false;
            try {
                context.openContainerE();
                try {
                    context.loadEntriesE();
                    context.refreshSignaturesF();
                    // Validation runs only when autoValidate is on and at least one signature was
                    // loaded.
                    if (context.autoValidate && context.signatureList.count() > 0) {
                        context.validateSignaturesG();
                    }
                    context.notifyLoadedF();
                    addTimestampValidation();
                    // save the container
                    context.storeContainer(context.container, false);
                    opened = true;
                } catch (XmlSecurityException connectionError) {
                    throw connectionError;
                } catch (Exception exception) {
                    StreamUtils.wrapUnknown(exception);
                }
            } finally {
                // Runs on every path, including a failure before the container opened.
                context.resetStorages6();
                context.closeDocument(opened);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Updates the selected XAdES signature without storing the container.
     * Allowed only once per session on an opened document.
     */
    public void signOnce() {
        try {
            if (!context.editMode) {
                CoreUtils.throwIntError(1048579, "The document is not opened");
            }
            // Only the first successful call per session gets through; signed is set only after
            // addTimestampValidation returns, so a failed attempt leaves it false and can be
            // repeated.
            if (context.signed) {
                CoreUtils.throwIntError(16777223, "The document has already been signed once during this session");
            }

            try {
                addTimestampValidation();
                context.signed = true;
            } catch (XmlSecurityException connectionError) {
                throw connectionError;
            } catch (Exception exception) {
                StreamUtils.wrapUnknown(exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adds timestamp validation data to the XAdES signature entry at {@link #index}, counting
     * the entries of all signatures in the container.
     */
    public void addTimestampValidation() {
        try {
            // This bound uses the loaded signature list, while the walk below counts container
            // entries, so an index passing here can still end in Index out of bounds after the
            // loop.
            if (index < 0 || index >= context.signatureList.count()) {
                CoreUtils.throwError("Index out of bounds");
            }

            boolean done = false;
            try {
                for (int remaining = index, signatureIndex = 0, signatureCount = context.container.getASiCSignatureCount(); signatureIndex < signatureCount; signatureIndex++) {
                    TElASiCSignature signature = context.container.getASiCSignatures(signatureIndex);

                    if (signature instanceof TElASiCCAdESSignature) {   // a cades
                        TElASiCCAdESSignature cadesSignature = (signature instanceof TElASiCCAdESSignature) ? (TElASiCCAdESSignature) signature : null;
                        for (int entryCount = cadesSignature.getSignatureEntryCount(), j = 0; j < entryCount; j++) {
                            // Landing on a CAdES entry is an error. Example: with a CAdES
                            // signature of two entries followed by a XAdES one, index 1 fails on
                            // the second CAdES entry, while index 3 runs remaining to 2 and 1
                            // through the CAdES entries, 0 at XAdES k = 0 and -1 at k = 1, which
                            // becomes the target.
                            if (--remaining < 0) {
                                CoreUtils.throwError("Operation failed");
                            }
                        }

                    } else if (signature instanceof TElASiCXAdESSignature) { // an xades
                        TElASiCXAdESSignature xadesSignature = (signature instanceof TElASiCXAdESSignature) ? (TElASiCXAdESSignature) signature : null;
                        for (int entryCount = xadesSignature.getSignatureEntryCount(), k = 0; k < entryCount; k++) {
                            if (--remaining < 0) {
                                // The settings for the target come from the signature list at the
                                // same index and must be marked XAdES.
                                ClaimedRoleHolder instance = context.getAsicSignatureList().itemAt(index);
                                if (!instance.getXAdES()) {
                                    CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                                }
                                /*  Now set that as the current signer. */
                                context.validatorSettingsItem = instance;
                                try {
                                    // The entry's processor is configured from the swapped-in
                                    // settings before the validation data is added; resetStorages5
                                    // runs even if adding fails.
                                    context.applyVerifierOptionsH((TElXAdESVerifier) xadesSignature.getSignatureEntries(k).getXAdESProcessor());
                                    context.resetChainBuffers3();
                                    try {
                                        context.addTimestampValidationH((TElXAdESVerifier) xadesSignature.getSignatureEntries(k).getXAdESProcessor(), instance);
                                    } finally {
                                        context.resetStorages5();
                                    }
                                    // Rewrites the container signature only after the entry's data
                                    // was added without an exception.
                                    xadesSignature.updateSignature();
                                } finally {
                                    /*  restore the current signer to the default signer. */
                                    context.validatorSettingsItem = context.signatureItem;
                                }
                                done = true;
                                break;
                            }
                        }

                    } else if (signature instanceof TElASiCTimestamp) { // a timestamp counts as one entry
                        // A timestamp takes one index position and cannot be the target.
                        if (--remaining < 0) {
                            CoreUtils.throwError("Operation failed");
                        }
                    }
                    if (done)
                        break;
                }

            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                // Other failures are reported with the Operation failed message;
                // XmlSecurityException keeps its own.
                StreamUtils.throwWithMessage(e, "Operation failed");
            }
            // Reached when the walk ends without finding the target, for example index 5 against a
            // container of five entries.
            if (!done)
                CoreUtils.throwError("Index out of bounds");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /* Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is rethrown unchanged.
        throw (T) thrown;
    }

}
