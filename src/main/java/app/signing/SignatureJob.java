/*
 * Upgrades one signature inside an ASiC container to a chosen level and drives the surrounding
 * open, validate and save steps. The job is configured through its public fields: document
 * supplies the container, settings lists and processor helpers, index picks the target and level
 * picks the upgrade. upgradeSignatures finds the entry and upgrades it through a CAdES processor
 * or a XAdES verifier. verifySignatures wraps it in reopening, validation and saving, and
 * markSigned runs it once per edit session.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.Base.TElCustomTSPClient;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.XMLSecurity.TElXAdESVerifier;

final class SignatureJob {

    public SignatureJob() {
        super();
    }

    public AsicSigner document;
    /**
     * Zero-based position counted over every CAdES and XAdES signature entry and every timestamp,
     * in container order. The same value picks the settings item from the ASiC signature list.
     */
    public int index;
    /**
     * For CAdES entries several codes lead to one upgrade; for example 3, 10 and 15 all upgrade to
     * T. For XAdES entries the code is passed through ProtocolFlags.levelToSslCode.
     */
    public int level;

    /**
     * The index is first checked against the document's signature list count. If the walk below
     * still does not reach it, the same error is raised after the loop.
     */
    public void upgradeSignatures() {
        if ((index < 0) || (index >= document.signatureList.count())) {
            CoreUtils.throwError("Index out of bounds");
        }
        TElASiCSignature s = null;
        TElASiCCAdESSignature cadesSignature = null;
        TElASiCXAdESSignature xadesSignature = null;
        TElCustomTSPClient tc = null;
        TElCMSSignature cs = null;
        TElCAdESSignatureProcessor cp = null;
        TElXAdESVerifier xv = null;
        // the index counts signature entries and timestamps across all ASiC signatures of the container
        int ii = index;
        // Set once the target entry is upgraded; it stops both loops and tells the final check
        // that the index was found.
        boolean f = false;
        try {
            int i = 0;
            int len = document.container.getASiCSignatureCount();
            {
                int forLimit = len - 1;
                if (i <= forLimit) {
                    do {
                        s = document.container.getASiCSignatures(i);
                        if (s instanceof TElASiCCAdESSignature) {
                            cadesSignature = (s instanceof TElASiCCAdESSignature) ? (TElASiCCAdESSignature) s : (TElASiCCAdESSignature) null;
                            int j = 0;
                            int entryCount = cadesSignature.getSignatureEntryCount();
                            {
                                int lastEntry = entryCount - 1;
                                if (j <= lastEntry) {
                                    do {
                                        // ii is decremented before the test, so it drops below
                                        // zero on the entry at position index. Example: a CAdES
                                        // signature with two entries is followed by a XAdES
                                        // signature with one, and index is 2. ii goes to 1 and 0
                                        // over the CAdES entries and to -1 on the XAdES entry,
                                        // which is the one upgraded.
                                        ii--;
                                        if (ii < 0) {
                                            // The settings item is looked up by the overall index,
                                            // not by j. It becomes the document's active validator
                                            // settings for the duration of the upgrade.
                                            SignatureSettings ss = document.getAsicSignatureList().itemAt(index);
                                            document.validatorSettingsItem = ss;
                                            try {
                                                cs = cadesSignature.getSignatureEntries(j).getSignature();
                                                // A timestamp client is refreshed and fetched only
                                                // when the document has a non-empty id; otherwise tc
                                                // stays null and null is what every upgrade call
                                                // receives.
                                                if (!(CoreUtils.isNullOrEmpty(document.getDocumentId()))) {
                                                    document.refreshTimestampClient();
                                                    tc = document.getActiveTimestampClient();
                                                }
                                                cp = new TElCAdESSignatureProcessor(cs);
                                                try {
                                                    document.configureProcessorBase(cp, false);
                                                    // Only the codes listed here are valid for CAdES,
                                                    // and any other level goes to throwIntError. Upgrade
                                                    // methods that take two client arguments receive tc
                                                    // for both.
                                                    switch (level) {
                                                        case 3:
                                                        case 10:
                                                        case 15: {
                                                            cp.upgradeToT(tc);
                                                            break;
                                                        }
                                                        case 4:
                                                        case 16: {
                                                            cp.upgradeToC(tc, true);
                                                            break;
                                                        }
                                                        case 5:
                                                        case 17: {
                                                            cp.upgradeToXType1(tc, tc);
                                                            break;
                                                        }
                                                        case 6:
                                                        case 18: {
                                                            cp.upgradeToXType2(tc, tc);
                                                            break;
                                                        }
                                                        case 7:
                                                        case 19: {
                                                            cp.upgradeToXLType1(tc, tc);
                                                            break;
                                                        }
                                                        case 8:
                                                        case 20: {
                                                            cp.upgradeToXLType2(tc, tc);
                                                            break;
                                                        }
                                                        case 11: {
                                                            cp.upgradeToBaselineLT(tc);
                                                            break;
                                                        }
                                                        case 12: {
                                                            cp.upgradeToBaselineLTA(tc, tc);
                                                            break;
                                                        }
                                                        case 21: {
                                                            cp.upgradeToExtendedA(tc, tc);
                                                            break;
                                                        }
                                                        default: {
                                                            CoreUtils.throwIntError(1048577, "Unsupported signature level");
                                                            break;
                                                        }
                                                    }
                                                    // The result is recorded on the settings item: the
                                                    // last validator log goes to policyName, and the
                                                    // validity and reason are converted through
                                                    // HashAlgorithms into validity and timeUnit.
                                                    ss.policyName = cs.getLastValidatorLog();
                                                    ss.validity = HashAlgorithms.cmsValidityCode(cs.getLastValidatorValidity());
                                                    ss.timeUnit = HashAlgorithms.sameCode(cs.getLastValidatorReason());
                                                } finally {
                                                    // The processor is reset whether or not the upgrade
                                                    // throws. updateSignature below runs only when the
                                                    // upgrade completed, and it writes the changed entry
                                                    // back into the ASiC signature.
                                                    document.resetProcessor(cp);
                                                    CoreUtils.ignore(cp);
                                                }
                                                cadesSignature.updateSignature();
                                            } finally {
                                                // Put back on every exit path, so code that runs
                                                // after this upgrade sees signatureItem again
                                                // whether or not the upgrade succeeded.
                                                document.validatorSettingsItem = document.signatureItem;
                                            }
                                            f = true;
                                            break;
                                        }
                                    } while (!(++j == entryCount));
                                }
                            }
                        } else if (s instanceof TElASiCXAdESSignature) {
                            xadesSignature = (s instanceof TElASiCXAdESSignature) ? (TElASiCXAdESSignature) s : (TElASiCXAdESSignature) null;
                            int j = 0;
                            int entryCount = xadesSignature.getSignatureEntryCount();
                            {
                                int lastEntry = entryCount - 1;
                                if (j <= lastEntry) {
                                    do {
                                        ii--;
                                        if (ii < 0) {
                                            ClaimedRoleHolder ss = document.getAsicSignatureList().itemAt(index);
                                            // XAdES entries require the settings item to report
                                            // isKeyInfoIncluded; otherwise throwIntError is
                                            // reached before validatorSettingsItem is changed.
                                            if (!(ss.isKeyInfoIncluded())) {
                                                CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                                            }
                                            document.validatorSettingsItem = ss;
                                            try {
                                                xv = (TElXAdESVerifier) xadesSignature.getSignatureEntries(j).getXAdESProcessor();
                                                // Callbacks and TLS state are prepared before the
                                                // upgrade. resetValidatorsAlt is in a finally block
                                                // so it runs even when the upgrade throws.
                                                document.configureCallbacks(xv);
                                                document.resetTlsState();
                                                try {
                                                    document.upgradeVerifierToForm((TElXAdESVerifier) xadesSignature.getSignatureEntries(j).getXAdESProcessor(), ss, ProtocolFlags.levelToSslCode(level));
                                                } finally {
                                                    document.resetValidatorsAlt();
                                                }
                                                xadesSignature.updateSignature();
                                            } finally {
                                                document.validatorSettingsItem = document.signatureItem;
                                            }
                                            f = true;
                                            break;
                                        }
                                    } while (!(++j == entryCount));
                                }
                            }
                        } else if (s instanceof TElASiCTimestamp) {
                            // A timestamp takes one index position but is never upgraded: landing
                            // on it goes to throwError, and passing over it only moves ii on.
                            if (--ii < 0) {
                                CoreUtils.throwError("Operation failed");
                            }
                        }
                        if (f) {
                            break;
                        }
                    } while (!(++i == len));
                }
            }
        } catch (XmlSecurityException e) {
            throw e;
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Timestamping failed");
        } catch (Throwable t) {
            // The XAdES upgrade declares Throwable; errors that are not exceptions pass through.
            throw rethrowUnchecked(t);
        }
        if (!(f)) {
            CoreUtils.throwError("Index out of bounds");
        }
    }

    /**
     * Runs the full reopen, upgrade and save cycle. Only a negative index is rejected here,
     * because the upper bound is checked inside upgradeSignatures.
     */
    public void verifySignatures() {
        boolean savedFl = false;
        if (index < 0) {
            CoreUtils.throwError("Index out of bounds");
        }
        try {
            document.openContainerAgain();
            try {
                {
                    document.loadEntriesAgain();
                    document.refreshSignaturesAgain();
                    // Validation runs only when autoValidate is on and the signature list is not
                    // empty.
                    if ((document.autoValidate) && (document.signatureList.count() > 0)) {
                        document.validateSignaturesAgain();
                    }
                }
                document.notifyLoadedThird();
                upgradeSignatures();
                // savedFl becomes true only after the save returns, and closeAll receives it, so
                // closing can tell a saved container from a failed run.
                document.saveContainer(document.container, false);
                savedFl = true;
            } catch (XmlSecurityException e) {
                throw e;
            } catch (Exception e) {
                StreamUtils.wrapAndThrow(e);
            }
        } finally {
            // Runs on every exit, including XmlSecurityException and wrapped failures.
            document.resetValidators();
            document.closeAll(savedFl);
        }
    }

    /**
     * Requires editMode and allows one successful call per session. signed is set only after
     * upgradeSignatures returns, so a failed upgrade leaves signed false and the call can be
     * repeated.
     */
    public void markSigned() {
        if (!(document.editMode)) {
            CoreUtils.throwIntError(1048579, "The document is not opened");
        }
        if (document.signed) {
            CoreUtils.throwIntError(16777223, "The document has already been signed once during this session");
        }
        try {
            upgradeSignatures();
            document.signed = true;
        } catch (XmlSecurityException e) {
            throw e;
        } catch (Exception e) {
            StreamUtils.wrapAndThrow(e);
        }
    }

	/**
	 * Throws any Throwable without wrapping it and without a throws clause. The cast to T is
	 * erased at run time, and the RuntimeException return type lets callers write throw
	 * rethrowUnchecked(t) so the compiler sees that branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
