/*
 * Loads, inspects and validates the signatures of Office-family documents through
 * TElOfficeDocument, on top of the XAdES machinery of XadesSigningEngine. A session opens through
 * setEditMode. At the outermost level it opens either a writable working stream or a read-only
 * view. loadSignatures then turns every signature handler into an entry in signatureList plus
 * signed-part entries in signedParts, and validateAllSignatures may follow. updateDepth counts
 * nested sessions: endUpdate and reopenDocument decrement it, and only the call that brings it
 * back to zero closes the document, writing output through finishStream in edit mode. Each signed
 * part records its signature's index in kind, which validateSignature uses to find and walk that
 * signature's parts.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Office.SBOfficeSecurity;
import obnorix.Office.TElOfficeBinaryCryptoAPISignatureHandler;
import obnorix.Office.TElOfficeBinaryInvalidSignatureHandler;
import obnorix.Office.TElOfficeBinaryXMLSignatureHandler;
import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.Office.TElOfficeDocument;
import obnorix.Office.TElOfficeOpenXMLBaseSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLInvalidSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLSignatureHandler;
import obnorix.Office.TElOfficeOpenXPSSignatureHandler;
import obnorix.Office.TElOpenOfficeSignatureHandler;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESProcessor;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLVerifier;

/**
 * Holds the open document, its backing stream and the session nesting state. document is null
 * before any open and after every close or failed-open path below.
 */
public class SignatureDocument extends XadesSigningEngine {
	protected TElOfficeDocument document = null;
	/**
	 * Working stream behind document. It stays null in read mode when an input file name is given,
	 * because openDocumentForRead then opens the document by path.
	 */
	protected TElStream stream = null;
	/**
	 * Temp copy made only when an input file is opened for editing with a nonempty tempPath. It is
	 * empty otherwise, and finishStream deletes the file only when the name is nonempty.
	 */
	protected String tempFileName = "";
	/**
	 * Nesting count of successful setEditMode calls. Only the call made at 0 opens the document,
	 * and only the decrement back to 0 closes it. Decrements are clamped so it never stays below
	 * 0.
	 */
	protected int updateDepth = 0;
	/**
	 * Set only by the outermost setEditMode. Nested calls keep that value, and a nested request
	 * for edit mode inside a read-only session throws.
	 */
	protected boolean editMode = false;
	/**
	 * Signed parts of all signatures in one flat list, appended in handler order, so each
	 * signature's parts are contiguous and tagged with its index in kind.
	 */
	protected SignedPartList signedParts = new SignedPartList();
	
	public SignatureDocument(Object ownerObj, Object classID) {
		super(ownerObj, classID);
		// The Office security unit is initialized here, before any open path creates a
		// TElOfficeDocument.
		SBOfficeSecurity.initialize();
	}
	
	@Override
	protected void applySetting(String name, String value) {
		// Delegates unchanged to the base class.
		super.applySetting(name, value);
	}
	
	/**
	 * Asks XML-based handlers to rewrite their signature; any other handler type is left
	 * untouched. The OpenXML base check comes first, so both OpenXML and XPS handlers take that
	 * branch.
	 */
	protected void updateSignatureHandler(TElOfficeCustomSignatureHandler handler) {
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			((TElOfficeOpenXMLBaseSignatureHandler)handler).updateSignature();
			return;
		}
		if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			((TElOfficeBinaryXMLSignatureHandler)handler).updateSignature();
			return;
		}
		if (handler instanceof TElOpenOfficeSignatureHandler)
			((TElOpenOfficeSignatureHandler)handler).updateSignature();
	}
	
	/**
	 * Hook for subclasses. Setting flags[0] to true here makes notifyLoaded throw a cancellation
	 * error, and the default leaves it false.
	 */
	protected void onProgressFlags(boolean[] flags) {
	}
	
	@Override
	protected String readSetting(String name) {
		// Setting names with the SignatureLine prefix are read from the open document's properties
		// through OfficeStatus instead of from the base settings.
		if (SBStrUtils.stringStartsWith(name, "SignatureLine", true))
			return OfficeStatus.getConfigProperty(document, name);
		return super.readSetting(name);
	}
	
	/**
	 * Returns the plain XML verifier only for the three XML handler families, and null for any
	 * other handler, such as the binary CryptoAPI one. Callers check for null before use.
	 */
	protected TElXMLVerifier getXmlVerifier(TElOfficeCustomSignatureHandler handler) {
		TElXMLVerifier res = null;
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			res = ((TElOfficeOpenXMLBaseSignatureHandler)handler).getVerifier();
			return res;
		}
		if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			res = ((TElOfficeBinaryXMLSignatureHandler)handler).getVerifier();
			return res;
		}
		if (handler instanceof TElOpenOfficeSignatureHandler)
			res = ((TElOpenOfficeSignatureHandler)handler).getVerifier();
		return res;
	}
	
	/**
	 * Fetches the handler's XAdES processor and casts it to TElXAdESVerifier; the cast throws
	 * ClassCastException if the processor is some other kind. Handlers outside the three XML
	 * families yield null.
	 */
	protected TElXAdESVerifier getXAdESVerifier(TElOfficeCustomSignatureHandler handler) {
		TElXAdESVerifier res = null;
		TElXAdESProcessor proc = null;
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			proc = ((TElOfficeOpenXMLBaseSignatureHandler)handler).getXAdESProcessor();
			res = (TElXAdESVerifier)proc;
			return res;
		}
		if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			proc = ((TElOfficeBinaryXMLSignatureHandler)handler).getXAdESProcessor();
			res = (TElXAdESVerifier)proc;
			return res;
		}
		if (handler instanceof TElOpenOfficeSignatureHandler) {
			proc = ((TElOpenOfficeSignatureHandler)handler).getXAdESProcessor();
			res = (TElXAdESVerifier)proc;
		}
		return res;
	}
	
	/**
	 * Copies format-specific fields into item. The invalid-handler types are tested first: they
	 * carry only an error message, kept in policyName, and validationMode 4. Within the OpenXML
	 * family the concrete OpenXML handler is tested before XPS. A base handler of neither kind
	 * only gets its signing time.
	 */
	protected void fillSignatureInfo(TElOfficeCustomSignatureHandler handler, SignatureInfoSettings item) {
		TElOfficeCustomSignatureHandler sig = handler;
		if (handler instanceof TElOfficeOpenXMLInvalidSignatureHandler) {
			TElOfficeOpenXMLInvalidSignatureHandler sigh = (TElOfficeOpenXMLInvalidSignatureHandler)sig;
			item.policyName = sigh.getErrorMessage();
			item.mode = 3;
			item.validationMode = 4;
			return;
		}
		if (handler instanceof TElOfficeBinaryInvalidSignatureHandler) {
			TElOfficeBinaryInvalidSignatureHandler sigh = (TElOfficeBinaryInvalidSignatureHandler)sig;
			item.policyName = sigh.getErrorMessage();
			item.mode = 1;
			item.validationMode = 4;
			return;
		}
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			item.signingTime = ((TElOfficeOpenXMLBaseSignatureHandler)handler).getSignatureTime().getValueUTC();
			if (handler instanceof TElOfficeOpenXMLSignatureHandler) {
				item.mode = 3;
				item.signatureInfo.assign(((TElOfficeOpenXMLSignatureHandler)handler).getSignatureInfoV1());
				int code = ((TElOfficeOpenXMLSignatureHandler)handler).getDigestMethod();
				// The handler's XML digest-method code is mapped to the library's hash algorithm
				// id and then to a readable name. The short cast matches
				// digestMethodToHashAlgorithm's parameter type.
				int algid = SBXMLSec.digestMethodToHashAlgorithm((short)code);
				item.digestAlgorithm = HashAlgorithms.hashAlgorithmName(algid);
				// enabled and autoSign record whether the document body and the core properties
				// are covered by this signature.
				item.enabled = ((TElOfficeOpenXMLSignatureHandler)handler).isDocumentSigned();
				item.autoSign = ((TElOfficeOpenXMLSignatureHandler)handler).isCorePropertiesSigned();
				return;
			} 
			if (handler instanceof TElOfficeOpenXPSSignatureHandler) {
				item.mode = 4;
				int code = ((TElOfficeOpenXPSSignatureHandler)handler).getDigestMethod();
				int algid = SBXMLSec.digestMethodToHashAlgorithm((short)code);
				item.digestAlgorithm = HashAlgorithms.hashAlgorithmName(algid);
				item.autoSign = ((TElOfficeOpenXPSSignatureHandler)handler).isCorePropertiesSigned();
				item.enabled = ((TElOfficeOpenXPSSignatureHandler)handler).isDocumentSigned();
				// XPS signatures also record whether the signature origin part is signed, kept in
				// autoCertificate.
				item.autoCertificate = ((TElOfficeOpenXPSSignatureHandler)handler).isSignatureOriginSigned();
			} 
			return;
		} 
		if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
			// CryptoAPI signatures supply signing and expiry times but no digest method, so
			// digestAlgorithm is not set on this branch.
			item.mode = 1;
			item.signingTime = ((TElOfficeBinaryCryptoAPISignatureHandler) handler).getSignTime();
			item.expireTime = ((TElOfficeBinaryCryptoAPISignatureHandler) handler).getExpireTime();
			return;
		} 
		if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			item.mode = 2;
			item.signatureInfo.assign(((TElOfficeBinaryXMLSignatureHandler)handler).getSignatureInfoV1());
			item.signingTime = ((TElOfficeBinaryXMLSignatureHandler)handler).getSignatureTime().getValueUTC();
			int code = ((TElOfficeBinaryXMLSignatureHandler)handler).getDigestMethod();
			int algid = SBXMLSec.digestMethodToHashAlgorithm((short)code);
			item.digestAlgorithm = HashAlgorithms.hashAlgorithmName(algid);
			return;
			
		} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			item.mode = 5;
			item.signingTime = ((TElOpenOfficeSignatureHandler)handler).getSignatureTime().getValueUTC();
			int code = ((TElOpenOfficeSignatureHandler)handler).getDigestMethod();
			int algid = SBXMLSec.digestMethodToHashAlgorithm((short)code);
			item.digestAlgorithm = HashAlgorithms.hashAlgorithmName(algid);
			item.enabled = ((TElOpenOfficeSignatureHandler)handler).isDocumentSigned();
		} 
	}
	
	/**
	 * Builds one SignatureInfoSettings for handler index from its verifiers and format fields and
	 * appends it to signatureList. It then appends one SignedPartInfo per signed part or entry,
	 * each tagged with kind = index. For example, signature 2 with three signed parts adds three
	 * entries with kind 2, right after those of signature 1.
	 */
	protected void loadSignature(int index) {
		// Valid indices run from 0 to getSignatureHandlerCount() - 1; anything else throws before
		// the handler is read.
		if (index < 0 || index >= document.getSignatureHandlerCount())
			CoreUtils.throwError("Index out of bounds"); 
		TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(index);
		SignatureInfoSettings item = new SignatureInfoSettings();
		// If reading verifier state fails, the half-filled item is released and the throwable
		// propagates, so signatureList gets no partial entry.
		try {
			TElXMLVerifier xmlVerifier = getXmlVerifier(handler);
			if (xmlVerifier != null)
				copyXmlVerifierResult(xmlVerifier, item);
			TElXAdESVerifier xadesVerifier = getXAdESVerifier(handler);
			if (xadesVerifier != null) {
				// The XAdES verifier's callbacks are configured first, then its results are copied
				// into item, its material is stored, and the timestamps are reported under this
				// signature's index.
				configureCallbacks(xadesVerifier);
				copyVerifierResult(xadesVerifier, item);
				storeVerifierMaterial(xadesVerifier);
				reportTimestamps(index, xadesVerifier);
			} 
			// Runs after the verifier copies, so any field it sets overrides the value taken from
			// the verifiers.
			fillSignatureInfo(handler, item);
		} catch (Throwable throwable) {
			CoreUtils.ignore(item);
			throw throwable;
		} 
		signatureList.addAndIndex(item);
		TElOfficeOpenXMLBaseSignatureHandler openXMLHandler = null;
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler)
				openXMLHandler = (TElOfficeOpenXMLBaseSignatureHandler)handler;
			int count = openXMLHandler.getSignedPartCount();
			for (int i = 0; i < count; i++) {
				SignedPartInfo part = new SignedPartInfo();
				// A part that fails to load is released before the throwable propagates. Parts
				// already appended for this signature stay in signedParts.
				try {
					part.loadOpenXmlPart(openXMLHandler.getSignedPart(i));
					part.kind = index;
				} catch (Throwable throwable) {
					CoreUtils.ignore(part);
					throw throwable;
				} 
				signedParts.addAndIndex(part);
			} 
			return;
		} 
		if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			TElOfficeBinaryXMLSignatureHandler binaryXMLHandler = null;
			if (handler instanceof TElOfficeBinaryXMLSignatureHandler)
				binaryXMLHandler = (TElOfficeBinaryXMLSignatureHandler)handler;
			int count = binaryXMLHandler.getSignedEntryCount();
			for (int i = 0; i < count; i++) {
				SignedPartInfo part = new SignedPartInfo();
				try {
					part.loadBinaryEntry(binaryXMLHandler.getSignedEntry(i));
					part.kind = index;
				} catch (Throwable throwable) {
					CoreUtils.ignore(part);
					throw throwable;
				} 
				signedParts.addAndIndex(part);
			} 
			return;
		} 
		if (handler instanceof TElOpenOfficeSignatureHandler) {
			TElOpenOfficeSignatureHandler openOfficeHandler = null;
			if (handler instanceof TElOpenOfficeSignatureHandler)
				openOfficeHandler = (TElOpenOfficeSignatureHandler)handler;
			int count = openOfficeHandler.getSignedEntryCount();
			for (int i = 0; i < count; i++) {
				SignedPartInfo part = new SignedPartInfo();
				try {
					part.loadOpenOfficeEntry(openOfficeHandler.getSignedEntry(i));
					part.kind = index;
				} catch (Throwable throwable) {
					CoreUtils.ignore(part);
					throw throwable;
				} 
				signedParts.addAndIndex(part);
			} 
		} 
	}
	
	/**
	 * With updateOutput set, the whole working stream is copied to outputFileName or outputStream,
	 * and the result of StreamUtils.copyStream is stored in outputData. The stream is then closed
	 * and dropped, and any temp copy is deleted. stream must be non-null here.
	 */
	protected void finishStream(boolean updateOutput) {
		if (updateOutput)
			outputData = StreamUtils.copyStream(stream, outputFileName, outputStream, tempPath);
		stream.close();
		CoreUtils.ignore(stream);
		stream = null;
		if (!CoreUtils.isNullOrEmpty(tempFileName))
			SBUtils.deleteFile(tempFileName);
	}
	
	/**
	 * Re-reads XAdES results for an already loaded signature into its existing settings item
	 * instead of adding a new one. Handlers without a XAdES verifier are left as they are.
	 */
	protected void refreshSignature(int index) {
		if (index < 0 || index >= document.getSignatureHandlerCount())
			CoreUtils.throwError("Index out of bounds"); 
		TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(index);
		TElXAdESVerifier verifier = getXAdESVerifier(handler);
		if (verifier != null) {
			SignatureInfoSettings item = getSignatureStore().getSettings(index);
			copyVerifierResult(verifier, item);
			storeVerifierMaterial(verifier);
			// Old timestamp entries for this index are removed before reportTimestamps adds fresh
			// ones, so they are not duplicated. Walking backwards keeps removals from shifting
			// entries not yet visited.
			for (int i = timestampInfoList.count() - 1; i >= 0; i--) {
				if (timestampInfoList.getItem(i).getLookupIndex() == index)
					timestampInfoList.removeAndRelease(i);
			} 
			reportTimestamps(index, verifier);
			copyVerifierTimes(verifier, item);
		} 
	}

	/**
	 * Ends an edit session at depth 0. document.close() is where the document is written into its
	 * stream. Any failure is recorded rather than thrown at once, so the document is always
	 * released and finishStream always runs before the first recorded failure is rethrown.
	 */
	protected void closeDocument(boolean approve) {
		if (updateDepth > 0)
			CoreUtils.throwIntError(1048579, "Invalid component state"); 
		Throwable failure = null;
		try {
			document.close();
		} catch (Exception exception) {
			try {
				// throwWithMessage rewraps the close error with a save message. The throwable is
				// caught and kept, and approve is forced false so finishStream copies nothing to
				// the output.
				StreamUtils.throwWithMessage(exception, "Failed to save the file");
			} catch (Throwable throwable) {
				failure = throwable;
			} 
			approve = false;
		} catch (Throwable throwable) {
			failure = throwable;
		} 
		if (failure == null) {
			try {
				// The output checks run only when close succeeded. Their error is recorded like a
				// close failure.
				if (approve && !CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null)
					CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both"); 
				if (approve && !editMode)
					CoreUtils.throwIntError(1048579, "The component is not in edit mode"); 
			} catch (Throwable throwable) {
				failure = throwable;
			} 
		} 
		CoreUtils.ignore(document);
		document = null;
		finishStream(approve);
		if (failure != null)
			throw rethrow(failure); 
	}
	
	/**
	 * Validates one loaded signature. It resets the item's validity and reports a preliminary
	 * signer taken from the handler's embedded certificates, which lets listeners skip the
	 * signature. It then runs the format's own validate(), writes per-part statuses and, while
	 * validationMode is 0, goes on to XAdES verification or certificate validation. Handler types
	 * outside the four handled families return early with only the reset applied.
	 */
	protected void validateSignature(int index) {
		boolean isOpenXML = false;
		boolean stop = false;
		TElOfficeCustomSignatureHandler handler = document.getSignatureHandler(index);
		validatorSettingsItem = signatureList.getSignatureConfig(index);
		SignatureInfoSettings item = ((SignatureInfoList)signatureList).getSettings(index);
		item.resetValidity();
		int kind = -1;
		int i;
		int count;
		// Finds the position of the first signed part whose kind equals index; the later loops
		// advance kind by one per part. For example, if signature 0 has 2 parts and this is
		// signature 1, kind becomes 2 and parts 2, 3 and onward get signature 1's statuses.
		for (i = 0, count = signedParts.count(); i < count; i++) {
			if (signedParts.getEntry(i).getKind() == index) {
				kind = i;
				break;
			} 
		} 
		TElX509Certificate lastCertificate = null;
		TElCustomCertStorage lastStorage = null;
		// Picks the first embedded certificate as a preliminary signer and keeps the handler's
		// certificate storage even when it is empty. For CryptoAPI signatures the storage is the
		// intermediate-certificates one.
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			TElOfficeOpenXMLBaseSignatureHandler openXMLHandler = null;
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler)
				openXMLHandler = (TElOfficeOpenXMLBaseSignatureHandler)handler;
			if (openXMLHandler.getCertificates().getCount() > 0) {
				lastCertificate = openXMLHandler.getCertificates().getCertificate(0);
				lastStorage = openXMLHandler.getCertificates();
			} else {
				lastStorage = openXMLHandler.getCertificates();
			} 
		} else if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
			TElOfficeBinaryCryptoAPISignatureHandler binaryCryptoAPIHandler = 
				null;
			if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler)
				binaryCryptoAPIHandler = (TElOfficeBinaryCryptoAPISignatureHandler)handler;
			if (binaryCryptoAPIHandler.getCertificate() != null) {
				lastCertificate = binaryCryptoAPIHandler.getCertificate();
				lastStorage = binaryCryptoAPIHandler.getIntermediateCertificatesStorage();
			} else {
				lastStorage = binaryCryptoAPIHandler.getIntermediateCertificatesStorage();
			} 
		} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			TElOfficeBinaryXMLSignatureHandler binaryXMLHandler = null;
			if (handler instanceof TElOfficeBinaryXMLSignatureHandler)
				binaryXMLHandler = (TElOfficeBinaryXMLSignatureHandler)handler;
			if (binaryXMLHandler.getCertificates().getCount() > 0) {
				lastCertificate = binaryXMLHandler.getCertificates().getCertificate(0);
				lastStorage = binaryXMLHandler.getCertificates();
			} else {
				lastStorage = binaryXMLHandler.getCertificates();
			} 
		} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			TElOpenOfficeSignatureHandler openOfficeHandler = null;
			if (handler instanceof TElOpenOfficeSignatureHandler)
				openOfficeHandler = (TElOpenOfficeSignatureHandler)handler;
			if (openOfficeHandler.getCertificates().getCount() > 0) {
				lastCertificate = openOfficeHandler.getCertificates().getCertificate(0);
				lastStorage = openOfficeHandler.getCertificates();
			} else {
				lastStorage = openOfficeHandler.getCertificates();
			} 
		} else {
			return;
		} 
		if (lastStorage != null)
			PgpStorageUtils.saveCertList(lastStorage, certIndex, false); 
		TElX509Certificate certificate = lastCertificate;
		// This first fill uses the storage's first certificate, so listeners of
		// reportSignatureFound see a signer before validation has run.
		fillSignerInfo(item, certificate);

		// temp and signatureValid are one-element out-parameters for reportSignatureFound. temp
		// starts true and stop is its negation, so a listener that clears temp skips validation of
		// this signature.
		boolean[] temp = CoreUtils.singletonBooleanArray(true);
		boolean[] signatureValid = CoreUtils.singletonBooleanArray(true);
		reportSignatureFound(index, item.getSignerName(), item.getSignerCertificate(), item.getSignedData(), (item.getSignatureCount() >= 0), temp, signatureValid);
		stop = !CoreUtils.unpackBoolean(temp);
		// isOpenXML takes the listener's signatureValid output. It later decides whether
		// certificate validation runs for non-XAdES signatures and is passed to the full XAdES
		// verification.
		isOpenXML = CoreUtils.unpackBoolean(signatureValid);
		if (stop) {
			// A skipped signature gets validationMode 3 when its signatureIndex is below 0, and 1
			// otherwise.
			if (item.signatureIndex < 0) {
				item.validationMode = 3;
			} else {
				item.validationMode = 1;
			} 
			return;
		} 
		fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".BeforeValidateSignature.Signature")
			: ".BeforeValidateSignature.Signature", handler);
		// the signer certificate is taken from the handler only once validation has run
		certificate = null;
		try {
			// Chain storages are loaded before validate(), and each handler is given
			// timestampCertStorage as its certificate storage.
			loadChainStorages();
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
				TElOfficeOpenXMLBaseSignatureHandler openXMLHandler = null;
				if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler)
					openXMLHandler = (TElOfficeOpenXMLBaseSignatureHandler)handler;
				TElXAdESVerifier verifier = (TElXAdESVerifier)openXMLHandler.getXAdESProcessor();
				applyVerifierOptions(verifier);
				openXMLHandler.setCertStorage(timestampCertStorage);
				// validate() returns a library status that OfficeStatus maps to the item's
				// validationMode; each handler family has its own mapping for signatures and for
				// parts.
				item.validationMode = OfficeStatus.openXMLSignatureStatusCode(openXMLHandler.validate());
				certificate = openXMLHandler.getSignerCertificate();
				// Each signed part's status goes into the matching signedParts entry's order
				// field, consuming entries from kind onward.
				for (int j = 0, c = openXMLHandler.getSignedPartCount(); j < c; j++) {
					signedParts.getEntry(kind++).order = OfficeStatus.openXMLPartStatusCode(openXMLHandler.getSignedPart(j).getValidationStatus());
				} 
			} else if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
				TElOfficeBinaryCryptoAPISignatureHandler binaryCryptoAPIHandler = 
					null;
				if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler)
					binaryCryptoAPIHandler = (TElOfficeBinaryCryptoAPISignatureHandler)handler;
				binaryCryptoAPIHandler.setCertStorage(timestampCertStorage);
				item.validationMode = OfficeStatus.binarySignatureStatusCode(binaryCryptoAPIHandler.validate());
				certificate = binaryCryptoAPIHandler.getSignerCertificate();
			} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
				TElOfficeBinaryXMLSignatureHandler binaryXMLHandler = null;
				if (handler instanceof TElOfficeBinaryXMLSignatureHandler)
					binaryXMLHandler = (TElOfficeBinaryXMLSignatureHandler)handler;
				TElXAdESVerifier verifier = (TElXAdESVerifier)binaryXMLHandler.getXAdESProcessor();
				applyVerifierOptions(verifier);
				binaryXMLHandler.setCertStorage(timestampCertStorage);
				item.validationMode = OfficeStatus.binarySignatureStatusCode(binaryXMLHandler.validate());
				certificate = binaryXMLHandler.getSignerCertificate();
				for (int j = 0, c = binaryXMLHandler.getSignedEntryCount(); j < c; j++) {
					signedParts.getEntry(kind++).order = OfficeStatus.binaryEntryStatusCode(binaryXMLHandler.getSignedEntry(j).getValidationStatus());
				} 
			} else if (handler instanceof TElOpenOfficeSignatureHandler) {
				TElOpenOfficeSignatureHandler openOfficeHandler = null;
				if (handler instanceof TElOpenOfficeSignatureHandler)
					openOfficeHandler = (TElOpenOfficeSignatureHandler)handler;
				TElXAdESVerifier verifier = (TElXAdESVerifier)openOfficeHandler.getXAdESProcessor();
				applyVerifierOptions(verifier);
				openOfficeHandler.setCertStorage(timestampCertStorage);
				item.validationMode = OfficeStatus.openOfficeSignatureStatusCode(openOfficeHandler.validate());
				certificate = openOfficeHandler.getSignerCertificate();
				for (int j = 0, c = openOfficeHandler.getSignedEntryCount(); j < c; j++) {
					signedParts.getEntry(kind++).order = OfficeStatus.openOfficeEntryStatusCode(openOfficeHandler.getSignedEntry(j).getValidationStatus());
				} 
			} else {
				certificate = null;
			} 
		} catch (Throwable throwable) {
			// Any failure while loading storages or validating becomes validationMode 4 instead of
			// propagating. validateAllSignatures therefore still reaches the remaining signatures,
			// and certificate stays null if the failure came before it was read.
			item.validationMode = 4;
		} 
		// This second fill replaces the preliminary signer with the certificate the handler
		// reports after validation.
		fillSignerInfo(item, certificate);
		TElXAdESVerifier xadesVerifier = getXAdESVerifier(handler);
		if (xadesVerifier != null) {
			fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".AfterPrepareVerifier.XAdESVerifier")
				: ".AfterPrepareVerifier.XAdESVerifier", xadesVerifier);
			// XAdES results are copied, and a non-final XAdES check is run, only while the core
			// status is 0. A failed check sets validationMode 2.
			if (item.validationMode == 0) {
				copyVerifierResult(xadesVerifier, item);
				if (item.getXAdES() && 
					!verifySignature(xadesVerifier, index, item, false, false))
					item.validationMode = 2; 
			} 
		} else {
			copyVerifierResult(xadesVerifier, item);
		} 
		// Listeners receive the final validationMode after all the steps above.
		reportSignatureValidated(index, item.getSignerName(), item.getSignerCertificate(), item.getSignedData(), item.validationMode);
		// Still valid signatures get a second step. XAdES ones run a full verification with the
		// last argument true. Others validate the signer certificate against the handler's
		// storage, but only when isOpenXML is set. clearStorages runs even when the step throws,
		// and the error is rethrown afterwards.
		if (item.validationMode == 0) {
			if (item.getXAdES()) {
				fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".BeforeVerifyXAdES.Signature")
					: ".BeforeVerifyXAdES.Signature", handler);
				fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".BeforeVerifyXAdES.XAdESVerifier")
					: ".BeforeVerifyXAdES.XAdESVerifier", xadesVerifier);
				Throwable failure = null;
				loadChainStorages();
				try {
					verifySignature(xadesVerifier, index, item, isOpenXML, true);
				} catch (Throwable throwable) {
					failure = throwable;
				} 
				clearStorages();
				if (failure != null)
					throw rethrow(failure); 
			} else if (isOpenXML) {
				Throwable failure = null;
				loadChainStorages();
				try {
					validateCertificate(index, item, certificate, lastStorage);
				} catch (Throwable throwable) {
					failure = throwable;
				} 
				clearStorages();
				if (failure != null)
					throw rethrow(failure); 
			} 
		}
		// validating is cleared once a signature ends with a nonzero status while its flags
		// are also set.
		if (item.validationMode != 0 && 
			item.validity != 0) {
			validating = false;
		} 
	}
	
	/**
	 * Opens the document only at the outermost call (updateDepth 0). Writable mode gets a private
	 * stream copy and read mode opens the input directly. Signatures are loaded, and validated too
	 * when autoValidate is set and any were found.
	 */
	protected void setEditMode(boolean value) {
		// Only the outermost call opens anything. The mode is stored first so loadSignatures,
		// endUpdate and closeDocument later see it.
		if (updateDepth == 0) {
			editMode = value;
			if (editMode) {
				openDocumentStream();
			} else {
				openDocumentForRead();
			} 
			// Load failures release the document without saving. XmlSecurityException passes
			// through unchanged, and other exceptions are rewrapped with a load message. Throwing
			// skips the increment below, so updateDepth stays 0 after any failed open.
			try {
				loadSignatures();
				notifyLoaded();
				if (autoValidate && signatureList.count() > 0)
					validateAllSignatures(); 
			} catch (XmlSecurityException xmlSecurityException) {
				releaseOpenDocument();
				throw xmlSecurityException;
			} catch (Exception exception) {
				releaseOpenDocument();
				StreamUtils.throwWithMessage(exception, "Failed to load the file");
			} 
		} else if (!editMode && value) {
			CoreUtils.throwIntError(1048579, "The component is not in edit mode");
		} 
		// Each successful call must be matched by one endUpdate or reopenDocument.
		updateDepth++;
	}
	
	/**
	 * Opens a read-only session, or joins one already open, and validates just one signature. It
	 * restores validatorSettingsItem to the default signatureItem and ends the session without
	 * writing output. A validation error is held until endUpdate has decremented the nesting
	 * count, then rethrown.
	 */
	public void reload(int index) {
		// outputData is cleared first, so a result from an earlier write does not stay there after
		// this read-only pass.
		outputData = CoreUtils.emptyBytes();
		try {
			setEditMode(false);
			Throwable failure = null;
			try {
				validateSignature(index);
			} catch (Throwable throwable) {
				failure = throwable;
			} 
			validatorSettingsItem = signatureItem;
			endUpdate(false);
			if (failure != null)
				throw rethrow(failure); 
		} catch (XmlSecurityException xmlSecurityException) {
			// XmlSecurityException passes through unchanged, while other exceptions are rewrapped
			// with a generic message.
			throw xmlSecurityException;
		} catch (Exception exception) {
			StreamUtils.throwWithMessage(exception, "Operation failed");
		} 
	}
	
	/**
	 * The call that brings the count to 0 closes the session: closeDocument in edit mode, which
	 * writes output when updateOutput is set, and closeDocumentStream otherwise. An unmatched call
	 * goes from 0 to -1 and is clamped back to 0 without closing anything.
	 */
	protected void endUpdate(boolean updateOutput) {
		if (--updateDepth == 0)
			if (editMode) {
				closeDocument(updateOutput);
			} else {
				closeDocumentStream();
			}  
		if (updateDepth < 0)
			updateDepth = 0; 
	}
	
	@Override
	protected SignatureConfigList createConfigRoot() {
		// Returning a SignatureInfoList makes the casts in getSignatureStore and validateSignature
		// hold.
		return new SignatureInfoList();
	}
	
	/**
	 * At the outermost level this behaves like endUpdate. At an inner level it saves the document
	 * into its stream, reopens it from the start and reloads all signatures, while the session
	 * stays open one level shallower. For example, depth 2 saves and reopens at 1, while depth 1
	 * closes at 0.
	 */
	protected void reopenDocument(boolean updateOutput) {
		if (--updateDepth == 0) {
			if (editMode) {
				closeDocument(updateOutput);
			} else {
				closeDocumentStream();
				// In read mode the document is closed before this check, so a request for output
				// still releases the session before throwing.
				if (updateOutput && !editMode)
					CoreUtils.throwIntError(1048579, "The component is not in edit mode"); 
			} 
		} else if (updateDepth > 0) {
			// At an inner level, output can be requested only in edit mode, and this is checked
			// before the document is touched.
			if (updateOutput && !editMode)
				CoreUtils.throwIntError(1048579, "The component is not in edit mode"); 
			try {
				document.close();
			} catch (Exception exception) {
				// A failed save abandons the whole session: the depth is reset to 0, the document
				// is released and the stream is discarded with no output before the error is
				// thrown.
				updateDepth = 0;
				CoreUtils.ignore(document);
				document = null;
				finishStream(false);
				StreamUtils.throwWithMessage(exception, "Failed to save the file");
			} 
			try {
				// Rewinds to 0 so document.open reads the saved stream from its start.
				stream.setPosition(0L);
				document.open(stream);
				fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".AfterOpenDocument.OfficeDocument")
					: ".AfterOpenDocument.OfficeDocument", document);
			} catch (Exception exception) {
				updateDepth = 0;
				CoreUtils.ignore(document);
				document = null;
				finishStream(false);
				StreamUtils.throwWithMessage(exception, "Failed to load the Office file");
			} 
			try {
				loadSignatures();
				notifyLoaded();
			} catch (XmlSecurityException xmlSecurityException) {
				throw xmlSecurityException;
			} catch (Exception exception) {
				StreamUtils.throwWithMessage(exception, "Failed to load the file");
			} 
		} 
		if (updateDepth < 0)
			updateDepth = 0; 
	}
	
	protected void notifyLoaded() {
		// Listeners get DocumentLoaded before the cancellation check, which throws when
		// onProgressFlags sets its flag.
		reportNotification("DocumentLoaded", "");
		boolean[] stop = CoreUtils.singletonBooleanArray(false);
		onProgressFlags(stop);
		if (CoreUtils.unpackBoolean(stop))
			CoreUtils.throwIntError(1048582, "Cancelled by the user"); 
	}
	
	/**
	 * Builds a temp name from the input file's name with its extension replaced, adding a counter
	 * until no such file exists. For example, report.docx gives report.tmp, then the extensions
	 * tmp1, tmp2 and so on when those files exist. Without an input file name the base temp.tmp is
	 * used.
	 */
	protected void createTempFileName() {
		String baseName = "temp.tmp";
		if (!CoreUtils.isNullOrEmpty(inputFileName))
			baseName = SBStrUtils.sbExtractFileName(inputFileName); 
		tempFileName = SBStrUtils.pathConcatenate(tempPath, SBStrUtils.replaceExt(baseName, "tmp"));
		int counter = 0;
		while (SBUtils.fileExists(tempFileName)) {
			counter++;
			tempFileName = SBStrUtils.pathConcatenate(tempPath, SBStrUtils.replaceExt(baseName, "tmp" + 
						CoreUtils.intToString(counter)));
		} 
	}
	
	/**
	 * Opens the input for editing on a working stream separate from the input file. With an empty
	 * tempPath a file is copied into memory; otherwise it is copied to a temp file opened for
	 * appending. An input stream is wrapped in a memory or temp-file stream, and with neither
	 * source inputData is used. The file-or-stream and output conflicts are all checked before
	 * anything is opened.
	 */
	protected void openDocumentStream() {
		if (updateDepth > 0)
			CoreUtils.throwIntError(1048579, "Invalid component state"); 
		// inputData counts as input only when neither a file name nor a stream is set. A null or
		// zero-length array with no other source fails here.
		if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null && ((inputData != null) ? inputData.length : 0) == 0)
			CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided"); 
		if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both"); 
		if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			CoreUtils.throwIntError(24117249, "The input file does not exist"); 
		if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both"); 
		// Cleared first so finishStream never deletes a temp file left over from an earlier
		// session.
		tempFileName = "";
		if (!CoreUtils.isNullOrEmpty(inputFileName)) {
			if (CoreUtils.isNullOrEmpty(tempPath)) {
				Throwable failure = null;
				TElStream src = null;
				src = StreamUtils.openStreamRead(inputFileName);
				try {
					stream = new TElMemoryStream();
					SBStreams.copyStream(src, stream, 0L, SBStreams.streamSize(src), false);
					SBStreams.setStreamPosition(stream, 0L);
				} catch (Throwable throwable) {
					failure = throwable;
				} 
				// The source stream is released whether or not the copy succeeded, before any copy
				// failure is rethrown.
				CoreUtils.ignore(src);
				if (failure != null)
					throw rethrow(failure); 
			} else {
				try {
					createTempFileName();
					SBUtils.copyFile(inputFileName, tempFileName, false);
				} catch (Exception exception) {
					StreamUtils.throwWithMessage(exception, "Failed to create a temporary file");
				} 
				stream = StreamUtils.openStreamAppend(tempFileName);
			} 
		} else {
			if (inputStream == null) {
				stream = StreamUtils.toMemoryStream(inputData);
			} else if (CoreUtils.isNullOrEmpty(tempPath)) {
				stream = new TElMemoryStream(inputStream);
			} else {
				stream = new TElTempFileStream(tempPath, inputStream);
			} 
		} 
		document = new TElOfficeDocument();
		try {
			document.open(stream);
			fireIntercept(0, (eventPrefix != null) ? eventPrefix.concat(".AfterOpenDocument.OfficeDocument")
				: ".AfterOpenDocument.OfficeDocument", document);
		} catch (Exception exception) {
			// On an open failure the working stream is closed and any temp file deleted, without
			// output, before the error is rewrapped.
			CoreUtils.ignore(document);
			document = null;
			finishStream(false);
			StreamUtils.throwWithMessage(exception, "Failed to load the Office file");
		} 
	}
	
	/**
	 * Read-only counterpart of openDocumentStream. A named file is opened by path, so stream stays
	 * null. Output settings are not checked here because this path writes nothing.
	 */
	protected void openDocumentForRead() {
		if (updateDepth > 0)
			CoreUtils.throwIntError(1048579, "Invalid component state"); 
		if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null && ((inputData != null) ? inputData.length : 0) == 0)
			CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided"); 
		if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both"); 
		if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			CoreUtils.throwIntError(24117249, "The input file does not exist"); 
		document = new TElOfficeDocument();
		try {
			if (!CoreUtils.isNullOrEmpty(inputFileName)) {
				document.open(inputFileName, true);
			} else {
				if (inputStream == null) {
					stream = StreamUtils.toMemoryStream(inputData);
				} else if (CoreUtils.isNullOrEmpty(tempPath)) {
					stream = new TElMemoryStream(inputStream);
				} else {
					stream = new TElTempFileStream(tempPath, inputStream);
				} 
				document.open(stream, false, true);
			} 
		} catch (Exception exception) {
			// On failure, a stream created for stream or byte input is closed as well, so no
			// half-open state remains.
			CoreUtils.ignore(document);
			document = null;
			if (stream != null) {
				stream.close();
				CoreUtils.ignore(stream);
				stream = null;
			} 
			StreamUtils.throwWithMessage(exception, "Failed to load the Office file");
		} 
	}
	
	/**
	 * Closes a read-mode session. Release and stream close run even if document.close() fails, and
	 * that failure is rethrown afterwards. stream is null-checked because a file opened by path
	 * has none.
	 */
	protected void closeDocumentStream() {
		if (updateDepth > 0)
			CoreUtils.throwIntError(1048579, "Invalid component state"); 
		Throwable failure = null;
		try {
			document.close();
		} catch (Throwable throwable) {
			failure = throwable;
		} 
		CoreUtils.ignore(document);
		document = null;
		if (stream != null) {
			stream.close();
			CoreUtils.ignore(stream);
			stream = null;
		} 
		if (failure != null)
			throw rethrow(failure); 
	}
	
	protected void loadSignatures() {
		// Every per-document collection is cleared first, so reopenDocument can call this again
		// without duplicating entries. Handlers are then loaded in index order.
		certIndex.clear();
		crlList.clear();
		ocspList.clear();
		signatureList.clear();
		validatorSettingsItem = signatureItem;
		signedParts.clear();
		timestampInfoList.clear();
		int signatureCount = document.getSignatureHandlerCount();
		for (int i = 0; i < signatureCount; i++)
			loadSignature(i); 
		// validating is reset to false after each load.
		validating = false;
		reportNotification("SignaturesLoaded", "");
	}
	
	/**
	 * Sets validating true and uses a fresh certificate validator for this pass; any
	 * validateSignature call may clear validating. The default validator is reattached and the
	 * temporary one released even on failure, then the first failure is rethrown.
	 */
	protected void validateAllSignatures() {
		validating = true;
		certValidator = new TElX509CertificateValidator();
		Throwable failure = null;
		try {
			certificateValidator.attachToValidator(certValidator);
			int signatureCount = document.getSignatureHandlerCount();
			for (int i = 0; i < signatureCount; i++)
				validateSignature(i); 
		} catch (Throwable throwable) {
			failure = throwable;
		} 
		validatorSettingsItem = signatureItem;
		certificateValidator.attachDefaultValidator(certValidator);
		CoreUtils.ignore(certValidator);
		certValidator = null;
		if (failure != null)
			throw rethrow(failure); 
	}
		
	public int getSignatureCount() {
		// The value is OfficeStatus's format code for the open document, not the size of
		// signatureList.
		return OfficeStatus.documentFormatCode(document);
	}
	
	public String getSignatureText() {
		// The text is the document type reported by OfficeStatus for the open document.
		return OfficeStatus.getDocumentType(document);
	}
	
	public SignatureInfoList getSignatureStore() {
		return (SignatureInfoList)signatureList;
	}

	public SignedPartList getSignedPartsList() {
		return signedParts;
	}

	// releases the document and its stream without saving when loading fails at depth 0
	private void releaseOpenDocument() {
		// In edit mode the document is dropped without close(), so nothing is written, and the
		// working stream and temp file are freed. In read mode any error from closing is
		// swallowed, so the caller sees the original load error.
		if (editMode) {
			CoreUtils.ignore(document);
			document = null;
			finishStream(false);
		} else {
			try {
				closeDocumentStream();
			} catch (Throwable ignored) {
			} 
		} 
	}

	// rethrows any throwable without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable, checked or not, is
		// thrown unchanged. The RuntimeException return type only lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}
}
