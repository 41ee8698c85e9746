/*
 * Builds a XAdES signer for Office documents and runs single XAdES operations on one existing
 * signature, chosen by index. createXAdESProcessor prepares a signer only when the settings item's
 * key-info flag is set, then fires an intercept event. The five public per-signature methods share
 * one template. Each clears outputData, enters edit mode, and points validatorSettingsItem at that
 * signature's config. It then checks the handler and verifier, applies verifier options and runs
 * one step. The handler is written back only when validationDataAdded ends true. A finally block
 * always calls endUpdate and restores validatorSettingsItem to signatureItem.
 */
package app.signing;

import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;

public class OfficeXAdESProcessor extends OfficeDocumentSigner {

	/**
	 * signatureItem must be a SignatureInfoSettings or the cast fails here. Setting key-info to
	 * true means createXAdESProcessor proceeds by default instead of returning null.
	 */
	public OfficeXAdESProcessor(Object owner, Object listenerOwner) {
		super(owner, listenerOwner);
		// Used as the first part of the intercept event name in createXAdESProcessor.
		eventPrefix = "OfficeSigner";
		((SignatureInfoSettings)signatureItem).setKeyInfoIncluded(true);
	}

	@Override
	protected TElXAdESSigner createXAdESProcessor() {
		SignatureInfoSettings item = ((SignatureInfoSettings)signatureItem);
		// With key-info off, the method returns null before the document store or chain storages
		// are touched.
		if (!item.isKeyInfoIncluded()) {
			return null;
		}
		resetDocumentStore();
		loadChainStorages();
		// The signer is built only after the stores are reset and loaded, then configured with the
		// item's digest algorithm.
		TElXAdESSigner result = new TElXAdESSigner(null);
		try {
			configureSigner(result, item.getDigestAlgorithm());
		} catch(Throwable e) {
			// If configuration throws, the half-built signer goes to CoreUtils.ignore and the same
			// throwable propagates, so no intercept event fires for it.
			CoreUtils.ignore(result);
			throw e;
		}
		// With the prefix "OfficeSigner" set by the constructor, the event name is
		// "OfficeSigner.AfterPrepareSigner.XAdESSigner". With a null prefix it is
		// ".AfterPrepareSigner.XAdESSigner".
		fireIntercept(0, ((eventPrefix != null) ? (eventPrefix + ".AfterPrepareSigner.XAdESSigner") : (".AfterPrepareSigner.XAdESSigner")), result);
		return result;
	}

	/**
	 * Unlike the other four operations, this one checks documentId before clearing outputData. It
	 * also calls requestTimestamp with the caller's options without a loadChainStorages and
	 * clearStorages pair around it.
	 */
	public void verifyAt(int signatureIndex, int options) {
		try {
			if (CoreUtils.isNullOrEmpty(documentId)) {
				CoreUtils.throwIntError(1048578, "No timestamp server specified");
			}
			outputData = CoreUtils.emptyBytes();
			try {
				boolean documentChanged = false;
				// Reset before the step so that only data added by this call makes the handler be
				// written back.
				validationDataAdded = false;
				setEditMode(true);
				try {
					// Valid indexes run from 0 to getSignatureHandlerCount() minus 1. With three
					// handlers, index 3 or -1 goes to throwError before any config or handler is
					// fetched.
					if ((signatureIndex < 0) || (signatureIndex >= document.getSignatureHandlerCount())) {
						CoreUtils.throwError("Failed to load signature data");
					}
					// validatorSettingsItem is swapped to this signature's config for the step's
					// duration. The finally block below puts signatureItem back even when the step
					// throws.
					this.validatorSettingsItem = signatureList.getSignatureConfig(signatureIndex);
					ClaimedRoleHolder item = ((SignatureInfoSettings)this.validatorSettingsItem);
					TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(signatureIndex);
					TElXAdESVerifier verifier = getXAdESVerifier(handler);
					// getXAdESVerifier returns null for a handler it cannot treat as XAdES, and
					// that case is reported before the key-info check.
					if ((verifier != null ? 1 : 0) == 0) {
						CoreUtils.throwError("Unsupported signature type");
					}
					if (!item.isKeyInfoIncluded()) {
						CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
					}
					applyVerifierOptions(verifier);
					requestTimestamp(verifier, item, options);
					// documentChanged stays false unless the handler was rewritten, and endUpdate
					// receives that flag.
					if (validationDataAdded) {
						updateSignatureHandler(handler);
						documentChanged = true;
					}
					// The signature is refreshed only when updateDepth exceeds 1.
					if (updateDepth > 1) {
						refreshSignature(signatureIndex);
					}
				} finally {
					// Runs on both success and failure, so edit mode entered by setEditMode(true)
					// is always closed by endUpdate.
					endUpdate(documentChanged);
					this.validatorSettingsItem = signatureItem;
				}
			} catch (XmlSecurityException e) {
				// XmlSecurityException passes through unchanged. Any other Exception is handed to
				// StreamUtils.throwWithMessage with the text "Operation failed".
				throw e;
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Operation failed");
			}
		} catch(Throwable e) {
			// Anything still escaping, checked or not, leaves through rethrow so the method needs
			// no throws clause.
			throw rethrow(e);
		}
	}

	@Override
	protected void setEventListener(Object owner) {
		// listener is always cleared. signatureListener is replaced only when owner is a
		// DocumentLoadedSignListener, and otherwise keeps whatever value it had.
		listener = null;
		if (owner instanceof DocumentLoadedSignListener) {
			signatureListener = (DocumentLoadedSignListener) owner;
		}
	}

	@Override
	protected void fireTimestampRequest(String tsa, String request, String[] response, boolean[] suppressDefault) {
		// With no signatureListener, response and suppressDefault are left exactly as the caller
		// passed them.
		if (signatureListener != null) {
			(((signatureListener instanceof DocumentLoadedSignListener) ? (DocumentLoadedSignListener)signatureListener : null)).fireTimestampRequest(tsa, request, response, suppressDefault);
		}
	}

	@Override
	protected void onProgressFlags(boolean[] cancel) {
		// The cancel array is filled in by the listener through fireDocumentLoaded. Without a
		// listener it stays unchanged.
		if (signatureListener != null) {
			(((signatureListener instanceof DocumentLoadedSignListener) ? (DocumentLoadedSignListener)signatureListener : null)).fireDocumentLoaded(cancel);
		}
	}

	/**
	 * Same template as verifyAt without the documentId check. Its step is addValidationRefs, run
	 * between loadChainStorages and clearStorages.
	 */
	public void validateAt(int signatureIndex) {
		try {
			outputData = CoreUtils.emptyBytes();
			try {
				boolean documentChanged = false;
				validationDataAdded = false;
				setEditMode(true);
				try {
					if ((signatureIndex < 0) || (signatureIndex >= document.getSignatureHandlerCount())) {
						CoreUtils.throwError("Failed to load signature data");
					}
					this.validatorSettingsItem = signatureList.getSignatureConfig(signatureIndex);
					ClaimedRoleHolder item = ((SignatureInfoSettings)this.validatorSettingsItem);
					TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(signatureIndex);
					TElXAdESVerifier verifier = getXAdESVerifier(handler);
					if ((verifier != null ? 1 : 0) == 0) {
						CoreUtils.throwError("Unsupported signature type");
					}
					if (!item.isKeyInfoIncluded()) {
						CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
					}
					applyVerifierOptions(verifier);
					// Paired with clearStorages in finally so the stores are always emptied even when
					// validation throws.
					loadChainStorages();
					try {
						addValidationRefs(verifier, item);
					} finally {
						clearStorages();
					}
					if (validationDataAdded) {
						updateSignatureHandler(handler);
						documentChanged = true;
					}
					if (updateDepth > 1) {
						refreshSignature(signatureIndex);
					}
				} finally {
					endUpdate(documentChanged);
					this.validatorSettingsItem = signatureItem;
				}
			} catch (XmlSecurityException e) {
				throw e;
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Operation failed");
			}
		} catch(Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Same template, with upgradeToForm as the step, receiving the caller's options.
	 */
	public void verifyWithOptions(int signatureIndex, int options) {
		try {
			outputData = CoreUtils.emptyBytes();
			try {
				boolean documentChanged = false;
				validationDataAdded = false;
				setEditMode(true);
				try {
					if ((signatureIndex < 0) || (signatureIndex >= document.getSignatureHandlerCount())) {
						CoreUtils.throwError("Failed to load signature data");
					}
					this.validatorSettingsItem = signatureList.getSignatureConfig(signatureIndex);
					ClaimedRoleHolder item = ((SignatureInfoSettings)this.validatorSettingsItem);
					TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(signatureIndex);
					TElXAdESVerifier verifier = getXAdESVerifier(handler);
					if ((verifier != null ? 1 : 0) == 0) {
						CoreUtils.throwError("Unsupported signature type");
					}
					if (!item.isKeyInfoIncluded()) {
						CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
					}
					applyVerifierOptions(verifier);
					// Same load and clear pairing as in validateAt, around the upgrade step.
					loadChainStorages();
					try {
						upgradeToForm(verifier, item, options);
					} finally {
						clearStorages();
					}
					if (validationDataAdded) {
						updateSignatureHandler(handler);
						documentChanged = true;
					}
					if (updateDepth > 1) {
						refreshSignature(signatureIndex);
					}
				} finally {
					endUpdate(documentChanged);
					this.validatorSettingsItem = signatureItem;
				}
			} catch (XmlSecurityException e) {
				throw e;
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Operation failed");
			}
		} catch(Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Same template, with addValidationValues as the step, wrapped in loadChainStorages and
	 * clearStorages.
	 */
	public void validateChainAt(int signatureIndex) {
		try {
			outputData = CoreUtils.emptyBytes();
			try {
				boolean documentChanged = false;
				validationDataAdded = false;
				setEditMode(true);
				try {
					if ((signatureIndex < 0) || (signatureIndex >= document.getSignatureHandlerCount())) {
						CoreUtils.throwError("Failed to load signature data");
					}
					this.validatorSettingsItem = signatureList.getSignatureConfig(signatureIndex);
					ClaimedRoleHolder item = ((SignatureInfoSettings)this.validatorSettingsItem);
					TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(signatureIndex);
					TElXAdESVerifier verifier = getXAdESVerifier(handler);
					if ((verifier != null ? 1 : 0) == 0) {
						CoreUtils.throwError("Unsupported signature type");
					}
					if (!item.isKeyInfoIncluded()) {
						CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
					}
					applyVerifierOptions(verifier);
					loadChainStorages();
					try {
						addValidationValues(verifier, item);
					} finally {
						clearStorages();
					}
					if (validationDataAdded) {
						updateSignatureHandler(handler);
						documentChanged = true;
					}
					if (updateDepth > 1) {
						refreshSignature(signatureIndex);
					}
				} finally {
					endUpdate(documentChanged);
					this.validatorSettingsItem = signatureItem;
				}
			} catch (XmlSecurityException e) {
				throw e;
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Operation failed");
			}
		} catch(Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Same template, with addTimestampValidation as the step, wrapped in loadChainStorages and
	 * clearStorages.
	 */
	public void validateTimestampAt(int signatureIndex) {
		try {
			outputData = CoreUtils.emptyBytes();
			try {
				boolean documentChanged = false;
				validationDataAdded = false;
				setEditMode(true);
				try {
					if ((signatureIndex < 0) || (signatureIndex >= document.getSignatureHandlerCount())) {
						CoreUtils.throwError("Failed to load signature data");
					}
					this.validatorSettingsItem = signatureList.getSignatureConfig(signatureIndex);
					ClaimedRoleHolder item = ((SignatureInfoSettings)this.validatorSettingsItem);
					TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(signatureIndex);
					TElXAdESVerifier verifier = getXAdESVerifier(handler);
					if ((verifier != null ? 1 : 0) == 0) {
						CoreUtils.throwError("Unsupported signature type");
					}
					if (!item.isKeyInfoIncluded()) {
						CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
					}
					applyVerifierOptions(verifier);
					loadChainStorages();
					try {
						addTimestampValidation(verifier, item);
					} finally {
						clearStorages();
					}
					if (validationDataAdded) {
						updateSignatureHandler(handler);
						documentChanged = true;
					}
					if (updateDepth > 1) {
						refreshSignature(signatureIndex);
					}
				} finally {
					endUpdate(documentChanged);
					this.validatorSettingsItem = signatureItem;
				}
			} catch (XmlSecurityException e) {
				throw e;
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Operation failed");
			}
		} catch(Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Ends the update that lockDocument begins, passing the caller's flag to endUpdate.
	 */
	public void close(boolean value) {
		endUpdate(value);
	}

	public SignatureInfoSettings getSignatureInfo() {
		// signatureItem is the default settings item that each per-signature operation restores
		// into validatorSettingsItem.
		return (SignatureInfoSettings) signatureItem;
	}

	public void lockDocument() {
		setEditMode(true);
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw rethrow(e), ending the path
		// for the compiler.
		throw (T) thrown;
	}

}
