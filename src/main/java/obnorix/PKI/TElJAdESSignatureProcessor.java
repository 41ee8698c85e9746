/*
 * Holds one JWS/JAdES signed object: a raw payload buffer plus an owned list of
 * TElJAdESSignatureInfo entries, and converts it between the compact "header.payload.signature"
 * form and the JSON form (flattened, or general with a "signatures" array). Both load paths build
 * signature entries first, then copy the payload encoding flag and content type from the first
 * entry whose signed-data type has ordinal 0, and only then decode the payload, because decoding
 * depends on that flag. Signing adds a new entry built from a settings object, and validation
 * folds the results of every entry into one. Event handlers are copied by value into and out of
 * fixed holder objects, while the validator and certificate storages are external references that
 * Destroy drops without freeing.
 */
package obnorix.PKI;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;

public class TElJAdESSignatureProcessor extends TSBBaseObject
{
	/**
	 * Every event holder is created in the constructor and never replaced, so the getters and
	 * setters can copy through fpcDeepCopy without null checks.
	 */
	TSBJAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate;
	TSBJAdESAfterCertificateValidateEvent FOnAfterCertificateValidate;
	TSBJAdESCertificateNeededEvent FOnCertificateNeeded;
	TSBJAdESStoreCertificateEvent FOnStoreCertificate;
	TSBJAdESStoreCRLEvent FOnStoreCRL;
	TSBJAdESStoreOCSPResponseEvent FOnStoreOCSPResponse;
	TSBJAdESRetrieveCertificateEvent FOnRetrieveCertificate;
	TSBJAdESRetrieveCRLEvent FOnRetrieveCRL;
	TSBJAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse;
	TSBJAdESSignatureValidationStartEvent FOnSignatureValidationStart;
	TSBJAdESSignatureValidationResultEvent FOnSignatureValidationResult;
	TSBJAdESTimestampValidationStartEvent FOnTimestampValidationStart;
	TSBJAdESTimestampValidationResultEvent FOnTimestampValidationResult;
	TSBJAdESRetrieveHTTPHeaderRequestTargetEvent FOnRetrieveHTTPHeaderRequestTarget;
	TSBJAdESRetrieveHTTPHeaderFieldEvent FOnRetrieveHTTPHeaderField;
	TSBJAdESResolveObjectByURIEvent FOnResolveObjectByURI;
	TSBJAdESFeedObjectByURIEvent FOnFeedObjectByURI;
	TSBJAdESValidateObjectByURIWithHashEvent FOnValidateObjectByURIWithHash;

	/**
	 * Created as a TElJWSignatureEx in the constructor; the crypto provider manager accessors
	 * delegate to it, and Destroy frees it.
	 */
	TElJWSignature FJWS;
	/**
	 * Owned list of TElJAdESSignatureInfo; its items are freed only through clearSignatures, which
	 * runs on reset and in Destroy.
	 */
	ArrayList FSignatures;

	/**
	 * Unencoded payload bytes; base64url or UTF-8 text is produced only when saving, through
	 * getEncodedPayload.
	 */
	byte[] FPayload;
	String FContentType;
	/**
	 * Set by loadPayload when the serialized payload is empty; when true, both save paths leave
	 * the payload out.
	 */
	boolean FDetachedContent;
	/**
	 * saveToJSON writes the fields of a lone signature straight into the top-level object only
	 * when this is true and exactly one signature exists.
	 */
	boolean FFlattenedSignature;
	/**
	 * Chooses between base64url and raw UTF-8 text for the payload, both when decoding in
	 * loadPayload and when encoding in getEncodedPayload.
	 */
	boolean FPayloadBase64;

	boolean FUseFeedObjectByURIEvent;

	int FJAdESOptions;
	boolean FOfflineMode;
	boolean FIgnoreTimestampFailure;
	boolean FForceCompleteChainValidation;
	boolean FIgnoreChainValidationErrors;
	/**
	 * Starts as SBDateUtils.emptyDateTime() in the constructor; in this class it is only stored
	 * and returned.
	 */
	Date FValidationMoment;

	/**
	 * These three are assigned from outside and only set to null in Destroy, never freed here.
	 */
	TElX509CertificateValidator FCertificateValidator;
	TElCustomCertStorage FTrustedCertificates;
	TElCustomCertStorage FCertStorage;

	public final int addArchiveTimestamp(int SignatureIndex, TElCustomTSPClient TSPClient)
	{
		// getSignatures throws EElJAdESError for an out-of-range index, so no timestamping is
		// attempted; the returned int comes from the signature entry.
		return getSignatures(SignatureIndex).addArchiveTimestamp(TSPClient);
	}

	public final int addArchiveTimestamps(int SignatureIndex, ArrayList TSPClients)
	{
		return getSignatures(SignatureIndex).addArchiveTimestamps(TSPClients);
	}

	public final int addRefsOnlyTimestamp(int SignatureIndex, TElCustomTSPClient TSPClient)
	{
		return getSignatures(SignatureIndex).addRefsOnlyTimestamp(TSPClient);
	}

	public final int addRefsOnlyTimestamps(int SignatureIndex, ArrayList TSPClients)
	{
		return getSignatures(SignatureIndex).addRefsOnlyTimestamps(TSPClients);
	}

	public final int addSigAndRefsTimestamp(int SignatureIndex, TElCustomTSPClient TSPClient)
	{
		return getSignatures(SignatureIndex).addSigAndRefsTimestamp(TSPClient);
	}

	public final int addSigAndRefsTimestamps(int SignatureIndex, ArrayList TSPClients)
	{
		return getSignatures(SignatureIndex).addSigAndRefsTimestamps(TSPClients);
	}

	public final int addSignatureTimestamp(int SignatureIndex, TElCustomTSPClient TSPClient)
	{
		return getSignatures(SignatureIndex).addSignatureTimestamp(TSPClient);
	}

	public final int addSignatureTimestamps(int SignatureIndex, ArrayList TSPClients)
	{
		return getSignatures(SignatureIndex).addSignatureTimestamps(TSPClients);
	}

	/**
	 * Frees every signature entry and then empties the list. Each slot is set to null before its
	 * entry is freed, so the list never points at a freed object while the loop runs. The loop
	 * runs for stop_ = count - 1: with two entries i_ goes 0, then 1, and stops; with none the
	 * body is skipped.
	 */
	final void clearSignatures() {
		{
			int stop_ = FSignatures.getCount() - 1;
			int i_ = -1;
			if (stop_ >= 0)
				do {
					i_ = i_ + 1;
					TElJAdESSignatureInfo s = (TElJAdESSignatureInfo) FSignatures.getItem(i_);
					FSignatures.setItem(i_, null);
					SBUtils.freeAndNil(new Object[] {s});
				} while (!(stop_ <= i_));
		}
		FSignatures.clear();
	}

	@Override
	public void Destroy()
	{
		// Entries are reached through the list, so they must be freed before the list itself is
		// freed.
		clearSignatures();
		// The helpers take one-element arrays so they can update the slot; each slot is copied
		// back to its field afterwards.
		Object[] signaturesRef = {FSignatures};
		SBUtils.freeAndNil(signaturesRef);
		FSignatures = (ArrayList) signaturesRef[0];
		Object[] jwsRef = {FJWS};
		SBUtils.freeAndNil(jwsRef);
		FJWS = (TElJWSignature) jwsRef[0];
		byte[][] payloadRef = {FPayload};
		SBUtils.releaseArray(payloadRef);
		FPayload = payloadRef[0];
		String[] contentTypeRef = {FContentType};
		SBUtils.releaseString(contentTypeRef);
		FContentType = contentTypeRef[0];
		// These are external references, so they are only cleared here.
		FCertificateValidator = null;
		FTrustedCertificates = null;
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * Scans the entries in order and, at the first whose signed-data type ordinal is 0, copies its
	 * payload-Base64 flag and content type into this object and returns true. For example, with
	 * ordinals [1, 0, 0] the second entry supplies the values. If no entry matches, both fields
	 * keep their current values and the result is false.
	 */
	final boolean detectPayloadBase64AndContent() {
		boolean result = false;
		{
			int stop_ = FSignatures.getCount() - 1;
			int i_ = -1;
			if (stop_ >= 0)
				do {
					i_ = i_ + 1;
					TElJAdESSignatureInfo s = (TElJAdESSignatureInfo) FSignatures.getItem(i_);
					if ((s.getSignedDataType().fpcOrdinal() == 0)) {
						FPayloadBase64 = s.getPayloadBase64();
						FContentType = s.getContentType();
						result = true;
						return result;
					}
				} while (!(stop_ <= i_));
		}
		return result;
	}

	public final TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FJWS.getCryptoProviderManager();
	}

	/**
	 * Callers pass FPayloadBase64 as the flag: true gives base64url text, false gives the payload
	 * bytes read as UTF-8 text.
	 */
	final String getEncodedPayload(boolean Compact)
	{
		if (!Compact)
			return SBStrUtils.utf8ToStr(FPayload);
		else
			return SBJWCrypto.base64UrlEncodeBytes(FPayload);
	}

	/**
	 * The false branch returns a copy, so the caller may modify the result without touching
	 * FPayload.
	 */
	final byte[] getEncodedPayloadBytes(boolean Compact)
	{
		if (!Compact)
			return SBBufferUtils.cloneArray(FPayload);
		else
			return SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(FPayload));
	}

	/**
	 * Parses FPayload on each call, so the returned object reflects the payload as it is at that
	 * moment.
	 */
	public final TElJsonObject getPayloadAsJSON()
	{
		return SBJWCrypto.getJSONObject(TElJsonEntity.read(FPayload), true);
	}

	public final String getPayloadAsString()
	{
		return SBStrUtils.utf8ToStr(FPayload);
	}

	public TElX509CertificateValidator getCertificateValidator()
	{
		return FCertificateValidator;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public boolean getDetachedContent()
	{
		return FDetachedContent;
	}

	public boolean getFlattenedSignature()
	{
		return FFlattenedSignature;
	}

	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	public boolean getIgnoreTimestampFailure()
	{
		return FIgnoreTimestampFailure;
	}

	public int getJAdESOptions()
	{
		return FJAdESOptions;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public TSBJAdESAfterCertificateValidateEvent getOnAfterCertificateValidate()
	{
		// Returns a fresh holder filled from the stored one; changing it does not change the
		// handler this object uses.
		TSBJAdESAfterCertificateValidateEvent result = new TSBJAdESAfterCertificateValidateEvent();
		FOnAfterCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate()
	{
		TSBJAdESBeforeCertificateValidateEvent result = new TSBJAdESBeforeCertificateValidateEvent();
		FOnBeforeCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBJAdESCertificateNeededEvent result = new TSBJAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESFeedObjectByURIEvent getOnFeedObjectByURI()
	{
		TSBJAdESFeedObjectByURIEvent result = new TSBJAdESFeedObjectByURIEvent();
		FOnFeedObjectByURI.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESResolveObjectByURIEvent getOnResolveObjectByURI()
	{
		TSBJAdESResolveObjectByURIEvent result = new TSBJAdESResolveObjectByURIEvent();
		FOnResolveObjectByURI.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESRetrieveCRLEvent getOnRetrieveCRL()
	{
		TSBJAdESRetrieveCRLEvent result = new TSBJAdESRetrieveCRLEvent();
		FOnRetrieveCRL.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESRetrieveCertificateEvent getOnRetrieveCertificate()
	{
		TSBJAdESRetrieveCertificateEvent result = new TSBJAdESRetrieveCertificateEvent();
		FOnRetrieveCertificate.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESRetrieveHTTPHeaderFieldEvent getOnRetrieveHTTPHeaderField()
	{
		TSBJAdESRetrieveHTTPHeaderFieldEvent result = new TSBJAdESRetrieveHTTPHeaderFieldEvent();
		FOnRetrieveHTTPHeaderField.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESRetrieveHTTPHeaderRequestTargetEvent getOnRetrieveHTTPHeaderRequestTarget()
	{
		TSBJAdESRetrieveHTTPHeaderRequestTargetEvent result = new TSBJAdESRetrieveHTTPHeaderRequestTargetEvent();
		FOnRetrieveHTTPHeaderRequestTarget.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESRetrieveOCSPResponseEvent getOnRetrieveOCSPResponse()
	{
		TSBJAdESRetrieveOCSPResponseEvent result = new TSBJAdESRetrieveOCSPResponseEvent();
		FOnRetrieveOCSPResponse.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESSignatureValidationResultEvent getOnSignatureValidationResult()
	{
		TSBJAdESSignatureValidationResultEvent result = new TSBJAdESSignatureValidationResultEvent();
		FOnSignatureValidationResult.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESSignatureValidationStartEvent getOnSignatureValidationStart()
	{
		TSBJAdESSignatureValidationStartEvent result = new TSBJAdESSignatureValidationStartEvent();
		FOnSignatureValidationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESStoreCRLEvent getOnStoreCRL()
	{
		TSBJAdESStoreCRLEvent result = new TSBJAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESStoreCertificateEvent getOnStoreCertificate()
	{
		TSBJAdESStoreCertificateEvent result = new TSBJAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESStoreOCSPResponseEvent getOnStoreOCSPResponse()
	{
		TSBJAdESStoreOCSPResponseEvent result = new TSBJAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESTimestampValidationResultEvent getOnTimestampValidationResult()
	{
		TSBJAdESTimestampValidationResultEvent result = new TSBJAdESTimestampValidationResultEvent();
		FOnTimestampValidationResult.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESTimestampValidationStartEvent getOnTimestampValidationStart()
	{
		TSBJAdESTimestampValidationStartEvent result = new TSBJAdESTimestampValidationStartEvent();
		FOnTimestampValidationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBJAdESValidateObjectByURIWithHashEvent getOnValidateObjectByURIWithHash()
	{
		TSBJAdESValidateObjectByURIWithHashEvent result = new TSBJAdESValidateObjectByURIWithHashEvent();
		FOnValidateObjectByURIWithHash.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Returns the internal array itself, not a copy; setPayload likewise stores the caller's array
	 * as given.
	 */
	public byte[] getPayload()
	{
		return FPayload;
	}

	public boolean getPayloadBase64()
	{
		return FPayloadBase64;
	}

	/**
	 * Accepts 0 to count - 1; with two signatures, index 2 or -1 throws EElJAdESError with the
	 * index in the message.
	 */
	final TElJAdESSignatureInfo getSignature(int Index)
	{
		if ((Index < 0) || (FSignatures.getCount() <= Index))
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		return (TElJAdESSignatureInfo) FSignatures.getItem(Index);
	}

	public final TElJAdESSignatureInfo getSignatures(int Index)
	{
		return getSignature(Index);
	}

	public final int getSignatureCount()
	{
		return FSignatures.getCount();
	}

	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}

	public boolean getUseFeedObjectByURIEvent()
	{
		return FUseFeedObjectByURIEvent;
	}

	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	/**
	 * Splits the compact form on dots. Empty tokens are kept, so "H..S" yields an empty payload
	 * token, which loadPayload treats as detached content. getRest takes everything after the
	 * second dot as the signature. This method does not reset existing state; loadFromString
	 * resets before calling it.
	 */
	final void loadFromCompact(String Value)
	{
		String[] EncodedHeader = {""};
		String[] EncodedSignature = {""};
		String[] EncodedPayload = {""};
		TElStringTokenizer st = new TElStringTokenizer();
		try
		{
			st.setDelimiters(".");
			st.setTrimSpaces(true);
			st.setReturnEmptyTokens(true);
			st.setSourceString(Value);
			if (!st.getNext(EncodedHeader) || !st.getNext(EncodedPayload) || !st.getRest(EncodedSignature))
				throw new EElJAdESError("Invalid compact encoded signed JSON");
			// The header is loaded and the flags are detected before the payload, because
			// loadPayload decodes according to FPayloadBase64.
			loadSignature(EncodedHeader[0], EncodedSignature[0], null);
			detectPayloadBase64AndContent();
			loadPayload(EncodedPayload[0]);
			// The one-element arrays are released only on the success path; the tokenizer is freed
			// in every case.
			SBUtils.releaseString(EncodedHeader);
			SBUtils.releaseString(EncodedPayload);
			SBUtils.releaseString(EncodedSignature);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {st});
		}
	}

	/**
	 * Clears all state first. An object with a "signatures" array is read as the general form, one
	 * entry per element, and an empty array loads no entries. An object without that array is
	 * itself read as one flattened signature. A missing "payload" becomes an empty string, which
	 * marks the content as detached. If no entry has ordinal 0, FPayloadBase64 keeps the value
	 * true set by reset.
	 */
	public final void loadFromJSON(TElJsonObject ht)
	{
		reset();
		TElJsonArray arr = ht.getArrayIfExists("signatures");
		if (arr == null)
			loadSignatureFromJSON(ht);
		else
		{
			{
				int stop_ = arr.getLength() - 1;
				int i_ = -1;
				if (stop_ >= 0)
					do {
						i_ = i_ + 1;
						loadSignatureFromJSON(arr.getObject(i_));
					} while (!(stop_ <= i_));
			}
		}

		String Pld = SBJWCrypto.getJSONValueIfExists(ht, "payload", SBStrUtils.EmptyString);
		detectPayloadBase64AndContent();
		loadPayload(Pld);
		SBUtils.releaseString(new String[] {Pld});
	}

	/**
	 * A '{' index below 1 sends the text to the compact parser. Otherwise the text is parsed into
	 * a JSON object, which is freed in the finally block even if loading throws.
	 */
	public final void loadFromString(String value)
	{
		reset();
		if (SBStrUtils.stringIndexOf(value, '{') < 1)
			loadFromCompact(value);
		else
		{
			String s = value;
			TElJsonObject ht = SBJWCrypto.getJSONObject(TElJsonEntity.read(s), true);
			try
			{
				loadFromJSON(ht);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {ht});
			}
		}
	}

	/**
	 * A non-empty value clears the detached flag and is decoded according to FPayloadBase64; for
	 * example, "abc" with the flag false becomes the UTF-8 bytes 0x61 0x62 0x63. A null or empty
	 * value only sets the detached flag and leaves FPayload unchanged, so after reset it stays
	 * empty.
	 */
	final void loadPayload(String Value)
	{
		if ((Value == null ? 0 : Value.length()) != 0)
		{
			FDetachedContent = false;
			if (!FPayloadBase64)
				FPayload = SBStrUtils.strToUTF8(Value);
			else
				FPayload = SBJWCrypto.base64UrlDecodeBytes(Value);
		}
		else
			FDetachedContent = true;
	}

	/**
	 * The entry is added to the list only after load succeeds; if load throws, the entry is freed
	 * and the exception rethrown, so the list never holds a half-loaded entry.
	 */
	final void loadSignature(String EncodedHeader, String EncodedSignature, TElJsonObject Header)
	{
		TElJAdESSignatureInfo signature = new TElJAdESSignatureInfo(this);
		try
		{
			signature.load(EncodedHeader, EncodedSignature, Header);
			FSignatures.add(signature);
		}
		catch (java.lang.Throwable __exception)
		{
			SBUtils.freeAndNil(new Object[] {signature});
			throw __exception;
		}
	}

	final void loadSignatureFromJSON(TElJsonObject ht)
	{
		// A missing "protected" or "signature" member is passed on as an empty string, and a
		// missing "header" is passed as null.
		String ProtHeader = SBJWCrypto.getJSONValueIfExists(ht, "protected", SBStrUtils.EmptyString);
		String Sig = SBJWCrypto.getJSONValueIfExists(ht, "signature", SBStrUtils.EmptyString);
		loadSignature(ProtHeader, Sig, ht.getObjectIfExists("header"));
		SBUtils.releaseString(new String[] {ProtHeader});
		SBUtils.releaseString(new String[] {Sig});
	}

	/**
	 * Restores the same payload defaults the constructor sets and frees all signature entries.
	 * Validation settings, event handlers and external references are left untouched.
	 */
	public final void reset()
	{
		FPayload = SBUtils.emptyArray();
		FContentType = SBStrUtils.EmptyString;
		FDetachedContent = false;
		FFlattenedSignature = true;
		FPayloadBase64 = true;
		clearSignatures();
	}

	/**
	 * Compact form needs exactly one signature, a non-empty encoded signature and no unprotected
	 * header entries; each failure throws EElJAdESError before any output is built.
	 */
	public final String saveToCompact()
	{
		String result = "";

		if (FSignatures.getCount() == 0)
			throw new EElJAdESError("Failed to save signature: not signed");
		if (FSignatures.getCount() > 1)
			throw new EElJAdESError("Failed to save signature in compact form: contains more than one signature");

		TElJAdESSignatureInfo sig = (TElJAdESSignatureInfo) FSignatures.getItem(0);
		if ((sig.FEncodedSignature == null ? 0 : sig.FEncodedSignature.length()) == 0)
			throw new EElJAdESError("Failed to save signature: not signed");

		if (sig.getUnprotectedHeader() != null && sig.getUnprotectedHeader().getCount() > 0)
			throw new EElJAdESError("Failed to save signature in compact form: signature contains an unprotected header");

		if (!FDetachedContent)
		{
			String EncodedPayload = getEncodedPayload(FPayloadBase64);
			// Raw text containing a dot would add separators and break the three-part split on
			// reload, so it is rejected; base64url text never contains a dot.
			if (!FPayloadBase64 && SBStrUtils.stringIndexOf(EncodedPayload, '.') >= 1)
				throw new EElJAdESError("Failed to save signature in compact form: payload is not Base64 encoded and contains dot character(s)");
			result = sig.FEncodedHeader + "." + EncodedPayload + "." + sig.FEncodedSignature;
			SBUtils.releaseString(new String[] {EncodedPayload});
		}
		else
			result = sig.FEncodedHeader + ".." + sig.FEncodedSignature;
		return result;
	}

	/**
	 * The caller owns the returned object. If any step fails, the partly built object is freed and
	 * the exception rethrown.
	 */
	public final TElJsonObject saveToJSON()
	{
		TElJsonObject result = null;

		if (FSignatures.getCount() == 0)
			throw new EElJAdESError("Failed to save signature: not signed");

		result = new TElJsonObject();
		try
		{
			if (!FDetachedContent)
				result.setStringValue("payload", getEncodedPayload(FPayloadBase64));
			// With more than one signature, or with flattening turned off, the general form is
			// used, with one object per entry in a "signatures" array.
			if (FSignatures.getCount() == 1 && FFlattenedSignature)
				((TElJAdESSignatureInfo) FSignatures.getItem(0)).saveToJSON(result);
			else
			{
				TElJsonArray sigArray = new TElJsonArray();
				try
				{
					{
						int stop_ = FSignatures.getCount() - 1;
						int i_ = -1;
						if (stop_ >= 0)
							do {
								i_ = i_ + 1;
								TElJAdESSignatureInfo sig = (TElJAdESSignatureInfo) FSignatures.getItem(i_);
								TElJsonObject hdr = new TElJsonObject();
								try
								{
									sig.saveToJSON(hdr);
									sigArray.append(hdr);
								}
								catch (java.lang.Throwable __exception)
								{
									SBUtils.freeAndNil(new Object[] {hdr});
									throw __exception;
								}
							} while (!(stop_ <= i_));
					}
					result.setValue("signatures", sigArray);
				}
				catch (java.lang.Throwable __exception)
				{
					SBUtils.freeAndNil(new Object[] {sigArray});
					throw __exception;
				}
			}
		}
		catch (java.lang.Throwable __exception)
		{
			SBUtils.freeAndNil(new Object[] {result});
			throw __exception;
		}
		return result;
	}

	public final String saveToJSONString()
	{
		// The JSON tree exists only long enough to render its text and is freed even if rendering
		// throws.
		TElJsonObject ht = saveToJSON();
		try
		{
			return ht.getText();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {ht});
		}
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FJWS.setCryptoProviderManager(Value);
	}

	public void setContentType(String Value)
	{
		FContentType = Value;
	}

	public void setDetachedContent(boolean Value)
	{
		FDetachedContent = Value;
	}

	public void setFlattenedSignature(boolean Value)
	{
		FFlattenedSignature = Value;
	}

	public void setForceCompleteChainValidation(boolean Value)
	{
		FForceCompleteChainValidation = Value;
	}

	public void setIgnoreChainValidationErrors(boolean Value)
	{
		FIgnoreChainValidationErrors = Value;
	}

	public void setIgnoreTimestampFailure(boolean Value)
	{
		FIgnoreTimestampFailure = Value;
	}

	public void setJAdESOptions(int Value)
	{
		FJAdESOptions = Value;
	}

	public void setOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}

	public void setOnAfterCertificateValidate(TSBJAdESAfterCertificateValidateEvent Value)
	{
		// Copies the handler into the existing holder instead of storing Value, so later changes
		// to Value have no effect here.
		Value.fpcDeepCopy(FOnAfterCertificateValidate);
	}

	public void setOnBeforeCertificateValidate(TSBJAdESBeforeCertificateValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeCertificateValidate);
	}

	public void setOnCertificateNeeded(TSBJAdESCertificateNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnCertificateNeeded);
	}

	public void setOnFeedObjectByURI(TSBJAdESFeedObjectByURIEvent Value)
	{
		Value.fpcDeepCopy(FOnFeedObjectByURI);
	}

	public void setOnResolveObjectByURI(TSBJAdESResolveObjectByURIEvent Value)
	{
		Value.fpcDeepCopy(FOnResolveObjectByURI);
	}

	public void setOnRetrieveCRL(TSBJAdESRetrieveCRLEvent Value)
	{
		Value.fpcDeepCopy(FOnRetrieveCRL);
	}

	public void setOnRetrieveCertificate(TSBJAdESRetrieveCertificateEvent Value)
	{
		Value.fpcDeepCopy(FOnRetrieveCertificate);
	}

	public void setOnRetrieveHTTPHeaderField(TSBJAdESRetrieveHTTPHeaderFieldEvent Value)
	{
		Value.fpcDeepCopy(FOnRetrieveHTTPHeaderField);
	}

	public void setOnRetrieveHTTPHeaderRequestTarget(TSBJAdESRetrieveHTTPHeaderRequestTargetEvent Value)
	{
		Value.fpcDeepCopy(FOnRetrieveHTTPHeaderRequestTarget);
	}

	public void setOnRetrieveOCSPResponse(TSBJAdESRetrieveOCSPResponseEvent Value)
	{
		Value.fpcDeepCopy(FOnRetrieveOCSPResponse);
	}

	public void setOnSignatureValidationResult(TSBJAdESSignatureValidationResultEvent Value)
	{
		Value.fpcDeepCopy(FOnSignatureValidationResult);
	}

	public void setOnSignatureValidationStart(TSBJAdESSignatureValidationStartEvent Value)
	{
		Value.fpcDeepCopy(FOnSignatureValidationStart);
	}

	public void setOnStoreCRL(TSBJAdESStoreCRLEvent Value)
	{
		Value.fpcDeepCopy(FOnStoreCRL);
	}

	public void setOnStoreCertificate(TSBJAdESStoreCertificateEvent Value)
	{
		Value.fpcDeepCopy(FOnStoreCertificate);
	}

	public void setOnStoreOCSPResponse(TSBJAdESStoreOCSPResponseEvent Value)
	{
		Value.fpcDeepCopy(FOnStoreOCSPResponse);
	}

	public void setOnTimestampValidationResult(TSBJAdESTimestampValidationResultEvent Value)
	{
		Value.fpcDeepCopy(FOnTimestampValidationResult);
	}

	public void setOnTimestampValidationStart(TSBJAdESTimestampValidationStartEvent Value)
	{
		Value.fpcDeepCopy(FOnTimestampValidationStart);
	}

	public void setOnValidateObjectByURIWithHash(TSBJAdESValidateObjectByURIWithHashEvent Value)
	{
		Value.fpcDeepCopy(FOnValidateObjectByURIWithHash);
	}

	public void setPayload(byte[] Value)
	{
		FPayload = Value;
	}

	public final void setPayloadAsJSON(TElJsonObject value)
	{
		FPayload = SBUtils.bytesOfString(value.write());
	}

	public final void setPayloadAsString(String value)
	{
		FPayload = SBStrUtils.strToUTF8(value);
	}

	public void setPayloadBase64(boolean Value)
	{
		FPayloadBase64 = Value;
	}

	public final void setCertificateValidator(TElX509CertificateValidator Value)
	{
		FCertificateValidator = Value;
	}

	public final void setTrustedCertificates(TElCustomCertStorage Value)
	{
		FTrustedCertificates = Value;
	}

	public void setUseFeedObjectByURIEvent(boolean Value)
	{
		FUseFeedObjectByURIEvent = Value;
	}

	public void setValidationMoment(Date Value)
	{
		FValidationMoment = Value;
	}

	final public void upgradeToBaselineLT(int signatureNumber, TElCustomTSPClient TSPClient)
	{
	}

	final public void upgradeToBaselineLT(int signatureNumber)
	{
	}

	final public void upgradeToBaselineLTA(int signatureNumber, TElCustomTSPClient TSPClientFrom3851, TElCustomTSPClient TSPClientFromRfc4998)
	{
	}

	final public void upgradeToBaselineLTA(int signatureNumber, TElCustomTSPClient TSPClient)
	{
	}

	final public void upgradeToBaselineT(int signatureNumber, TElCustomTSPClient TSPClient)
	{
	}

	public final int signBaselineB(TElX509Certificate Certificate)
	{
		// Uses no extra certificates and an empty object type.
		return signBaselineB(Certificate, null, "");
	}

	public final int signBaselineB(TElX509Certificate Certificate, TElCustomCertStorage OtherCerts)
	{
		return signBaselineB(Certificate, OtherCerts, "");
	}

	/**
	 * Signs the payload with the current content type and the current UTC time as the claimed
	 * signing time. The settings object exists only for this call and is freed afterwards.
	 */
	public final int signBaselineB(TElX509Certificate Certificate, TElCustomCertStorage OtherCerts, String ObjectType)
	{
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(ObjectType);
			settings.setClaimedSigningTime(SBDateUtils.dateTimeUtcNow());

			return sign(Certificate, OtherCerts, settings);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {settings});
		}
	}

	public final int signBaselineB(TElX509Certificate Certificate, TElCustomCertStorage OtherCerts, String ObjectType, String PolicyId, int PolicyDigestAlgorithm, byte[] PolicyDigestValue, String PolicyId2, String PolicyId3, int[] QualifiedPolicyIDs, String PolicyDescription)
	{
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(ObjectType);
			settings.setClaimedSigningTime(SBDateUtils.dateTimeUtcNow());

			// Of the policy arguments, only the id, the digest algorithm and the digest value are
			// written into the settings.
			settings.getPolicyId().getId().setId(PolicyId);
			settings.getPolicyId().setDigestAlgorithm(PolicyDigestAlgorithm);
			settings.getPolicyId().setDigestValue(PolicyDigestValue);

			return sign(Certificate, OtherCerts, settings);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {settings});
		}
	}

	public final int signJWS(TElX509Certificate Certificate)
	{
		return signJWS(Certificate, null, "");
	}

	/**
	 * Same as signBaselineB, except that no claimed signing time is set.
	 */
	public final int signJWS(TElX509Certificate Certificate, TElCustomCertStorage OtherCerts, String ObjectType)
	{
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(ObjectType);

			return sign(Certificate, OtherCerts, settings);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {settings});
		}
	}

	/**
	 * internalSign runs first, and the entry joins the list only if it succeeds; the value
	 * returned by add_2 is the method's result. After adding, the payload flag and content type
	 * are refreshed from the entries. On failure the entry is freed and the list stays unchanged.
	 */
	public final int sign(TElX509Certificate Certificate, TElCustomCertStorage OtherCerts, TElJAdESSignatureSettings Settings)
	{
		TElJAdESSignatureInfo signature = new TElJAdESSignatureInfo(this);
		try
		{
			signature.internalSign(Certificate, OtherCerts, Settings);
			int result = FSignatures.add_2(signature);
			detectPayloadBase64AndContent();
			return result;
		}
		catch (java.lang.Throwable __exception)
		{
			SBUtils.freeAndNil(new Object[] {signature});
			throw __exception;
		}
	}

	/**
	 * Returns jasvValid with reasons 0 when there are no signatures. Reason bits from every entry
	 * are combined with OR; for example, 0x1 and 0x4 give 0x5.
	 */
	public final TElJAdESVerifierResult validate()
	{
		TElJAdESVerifierResult result = new TElJAdESVerifierResult();
		result.Validity = TSBJAdESValidity.jasvValid;
		result.Reasons = 0;
		{
			int stop_ = FSignatures.getCount() - 1;
			int i_ = -1;
			if (stop_ >= 0)
				do {
					i_ = i_ + 1;
					TElJAdESSignatureInfo s = (TElJAdESSignatureInfo) FSignatures.getItem(i_);

					TElJAdESVerifierResult tmpResult = s.validate();
					result.Reasons = result.Reasons | tmpResult.Reasons;
					// An entry result of ordinal 0 sets jasvInvalid at any point in the loop.
					// Ordinal 1 downgrades to jasvIncomplete only while the running result's
					// ordinal is 2. Other ordinals leave the running result unchanged.
					switch (tmpResult.Validity.fpcOrdinal())
					{
						case 1 :
							if (result.Validity.fpcOrdinal() == 2)
								result.Validity = TSBJAdESValidity.jasvIncomplete;
							break;
						case 0 : {
							result.Validity = TSBJAdESValidity.jasvInvalid;
							break;
						}
					}
				} while (!(stop_ <= i_));
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Builds every event holder, the JWS helper and an empty signature list, and sets the same
	 * payload defaults as reset: flattened output and Base64 payload on, detached content off.
	 * Complete chain validation defaults to true; the other validation flags default to false.
	 */
	public TElJAdESSignatureProcessor() {
		super();
		FOnBeforeCertificateValidate = new TSBJAdESBeforeCertificateValidateEvent();
		FOnAfterCertificateValidate = new TSBJAdESAfterCertificateValidateEvent();
		FOnCertificateNeeded = new TSBJAdESCertificateNeededEvent();
		FOnStoreCertificate = new TSBJAdESStoreCertificateEvent();
		FOnStoreCRL = new TSBJAdESStoreCRLEvent();
		FOnStoreOCSPResponse = new TSBJAdESStoreOCSPResponseEvent();
		FOnRetrieveCertificate = new TSBJAdESRetrieveCertificateEvent();
		FOnRetrieveCRL = new TSBJAdESRetrieveCRLEvent();
		FOnRetrieveOCSPResponse = new TSBJAdESRetrieveOCSPResponseEvent();
		FOnSignatureValidationStart = new TSBJAdESSignatureValidationStartEvent();
		FOnSignatureValidationResult = new TSBJAdESSignatureValidationResultEvent();
		FOnTimestampValidationStart = new TSBJAdESTimestampValidationStartEvent();
		FOnTimestampValidationResult = new TSBJAdESTimestampValidationResultEvent();
		FOnRetrieveHTTPHeaderRequestTarget = new TSBJAdESRetrieveHTTPHeaderRequestTargetEvent();
		FOnRetrieveHTTPHeaderField = new TSBJAdESRetrieveHTTPHeaderFieldEvent();
		FOnResolveObjectByURI = new TSBJAdESResolveObjectByURIEvent();
		FOnFeedObjectByURI = new TSBJAdESFeedObjectByURIEvent();
		FOnValidateObjectByURIWithHash = new TSBJAdESValidateObjectByURIWithHashEvent();
		FJWS = new TElJWSignatureEx();
		FSignatures = new ArrayList();
		FPayload = SBUtils.emptyArray();
		FContentType = SBStrUtils.EmptyString;
		FDetachedContent = false;
		FFlattenedSignature = true;
		FPayloadBase64 = true;
		FUseFeedObjectByURIEvent = false;
		FJAdESOptions = 0;
		FOfflineMode = false;
		FIgnoreTimestampFailure = false;
		FForceCompleteChainValidation = true;
		FIgnoreChainValidationErrors = false;
		FValidationMoment = SBDateUtils.emptyDateTime();
		FCertificateValidator = null;
		FTrustedCertificates = null;
		FCertStorage = null;

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
