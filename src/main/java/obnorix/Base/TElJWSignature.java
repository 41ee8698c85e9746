/*
 * Signs a payload and checks signatures over it in a JSON Web Signature layout, producing either
 * the dot-joined compact form or a JSON object, and parsing either form back. Signing goes from
 * signToCompact or signToJSON into sign, which settles the algorithm, writes the headers and
 * encodes header and payload, then into signCalc and an HMAC, ECDSA or RSA helper chosen by the
 * algorithm ordinal. Validation goes from validate through validateString, validateCompact or
 * validateJSON into validateParsed, which picks a key or certificate and calls validateCalc. The
 * FEncodedHeader, FEncodedPayload and FEncodedSignature fields carry state between these steps, so
 * each caller fills them before the next step reads them and releases them afterwards.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * FData, FProtectedHeader, FUnprotectedHeader, getCPM and the header get/set helpers are used here
 * but not declared in this class; they come through TElJWCryptoBase.
 */
public class TElJWSignature extends TElJWCryptoBase
{
	/**
	 * Preferred algorithm for signing; ordinal 0 makes sign fall back to the alg header, then the
	 * key or certificate. Validation overwrites it with the algorithm it found, or with
	 * jwsalUnknown when a multi-signature input mixes algorithms.
	 */
	protected TSBJWSignAlgorithm FAlgorithm;
	/**
	 * Read in two places: isValidationSuccess counts a not-signed result as success only when this
	 * is set, and validateParsed throws on an unsigned input when it is clear.
	 */
	protected boolean FAcceptNotSigned;
	/**
	 * When set, signing leaves the payload out of the output. validateParsed also sets it to true
	 * by itself whenever the encoded payload it is handed is empty.
	 */
	protected boolean FDetachedContent;
	/**
	 * True by default from the constructor. When false, sign adds a b64 header entry set to false
	 * and uses the UTF-8 text of FData as the payload instead of its base64-url form;
	 * validateParsed reloads this field from the b64 header.
	 */
	protected boolean FPayloadBase64;
	/**
	 * Scratch fields shared between steps: FEncodedHeader and FEncodedPayload make up the signing
	 * input "header.payload", and FEncodedSignature is the base64-url signature text.
	 */
	protected String FEncodedHeader;
	protected String FEncodedPayload;
	protected String FEncodedSignature;
	/**
	 * Per-signature header objects, indexed like the keys of a key set in signToJSON(TElJWKeySet)
	 * and like the entries of a "signatures" array after a multi-signature validation.
	 */
	protected TElJsonArray FProtectedHeaders;
	protected TElJsonArray FUnprotectedHeaders;
	/**
	 * One result per validated signature from the last validate call; getValidationResults returns
	 * this array.
	 */
	protected TSBJWValidationResult[] FResults;
	/**
	 * Algorithm of the most recent signature parsed in general JSON syntax; validateJSON compares
	 * it with every recorded algorithm to see whether all signatures agree.
	 */
	protected TSBJWSignAlgorithm FActualAlgorithm;

	static
	{
		// The helper called here has an empty body, so loading the class does no other work.
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		Object[] TempObj;
		// freeAndNil takes a one-element array so it can clear the slot; the field is then
		// reassigned from that slot. Both arrays were created in the constructor and are owned by
		// this object.
		TempObj = new Object[]{FProtectedHeaders}; SBUtils.freeAndNil(TempObj); FProtectedHeaders = (TElJsonArray)TempObj[0];
		TempObj = new Object[]{FUnprotectedHeaders}; SBUtils.freeAndNil(TempObj); FUnprotectedHeaders = (TElJsonArray)TempObj[0];
		super.Destroy();
	}
	
	protected final boolean isValidationSuccess(TSBJWValidationResult value)
	{
		// Success, or not signed when unsigned content is accepted.
		switch (value.fpcOrdinal())
		{
			case 0 : 
				return true;
			
			case 2 : 
				return FAcceptNotSigned;
		}
		
		// Every other ordinal, such as failure or key-not-found, counts as a failed check.
		return false;
	}
	
	/**
	 * True when at least one entry passes the single-value check; null or empty input gives false.
	 * Example: [failure, success] gives true, [failure, failure] gives false.
	 */
	protected final boolean isValidationSuccess(TSBJWValidationResult[] value)
	{
		if (((value == null) ? 0 : value.length) <= 0)
			return false;
		for (int i = 0; i < value.length; i++)
			if (isValidationSuccess(value[i]))
				return true;
		return false;
	}
	
	public final void setProtectedHeaders(TElJsonArray value)
	{
		// Calls assign on the array made in the constructor instead of replacing the field, so the
		// object freed in Destroy stays the one this class created.
		FProtectedHeaders.assign(value);
	}
	
	protected final void setUnprotectedHeadersHeaders(TElJsonArray value)
	{
		FUnprotectedHeaders.assign(value);
	}
	
	/**
	 * Sets the hash of an ECDSA crypto object from the algorithm ordinal: 7 and 13, 8 and 14, 9
	 * and 15 share one hash id per pair. Any other ordinal leaves the hash the object already had.
	 * signCalcECDSA and validateCalcECDSA call this after setting the key material.
	 */
	protected static void setupECDSA(Class<? extends TElJWSignature> obj, TElECDSAPublicKeyCrypto cr, TSBJWSignAlgorithm sa)
	{
		switch (sa.fpcOrdinal())
		{
			case 7 : 
			case 13 : 
			{
				cr.setHashAlgorithm(28932);
				break;
			}
			
			case 8 : 
			case 14 : 
			{
				cr.setHashAlgorithm(28933);
				break;
			}
			
			case 9 : 
			case 15 : 
			{
				cr.setHashAlgorithm(28934);
				break;
			}
		}
	}
	
	/**
	 * Prepares an RSA crypto object in two passes. The first pass picks the hash with ordinals
	 * paired as 4/10, 5/11 and 6/12. The second picks the padding: 4 to 6 get PKCS#1 with MGF id
	 * 0, and 10 to 12 get PSS with an MGF id and salt size per ordinal. Any other ordinal leaves
	 * the object unchanged.
	 */
	protected static void setupRSASSA(Class<? extends TElJWSignature> obj, TElRSAPublicKeyCrypto cr, TSBJWSignAlgorithm sa)
	{
		switch (sa.fpcOrdinal())
		{
			case 4 : 
			case 10 : 
			{
				cr.setHashAlgorithm(28932);
				break;
			}
			
			case 5 : 
			case 11 : 
			{
				cr.setHashAlgorithm(28933);
				break;
			}
			
			case 6 : 
			case 12 : 
			{
				cr.setHashAlgorithm(28934);
				break;
			}
		}
		
		switch (sa.fpcOrdinal())
		{
			case 4 : 
			case 5 : 
			case 6 : 
			{
				cr.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
				cr.setMGFAlgorithm(0);
				break;
			}
			
			case 10 : 
			case 11 : 
			case 12 : 
			{
				// Example: ordinal 11 takes the second hash id from the first switch, then MGF id
				// 517 and salt size 48 here.
				cr.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
				
				// MGF algorithm and salt size follow the hash size.
				switch (sa.fpcOrdinal())
				{
					case 10 : 
					{
						cr.setMGFAlgorithm(516);
						cr.setSaltSize(32);
						break;
					}
					
					case 11 : 
					{
						cr.setMGFAlgorithm(517);
						cr.setSaltSize(48);
						break;
					}
					
					case 12 : 
					{
						cr.setMGFAlgorithm(518);
						cr.setSaltSize(64);
						break;
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Fills FEncodedHeader, FEncodedPayload and FEncodedSignature for one signature made with a JW
	 * key. The algorithm comes from the first source that is not ordinal 0: the property, the alg
	 * header, the key, and otherwise jwsalNone. Example: with the property left unknown and an alg
	 * header present, the header decides and the key's own algorithm is not consulted. The caller
	 * must release the three fields.
	 */
	protected final void sign(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJWKey key)
	{
		TSBJWSignAlgorithm signAlgorithm;

		TElJsonObject headers;
		signAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		String toSignStr = "";
		headers = new TElJsonObject();
		try
		{
			try
			{
				// All header edits go to this local object, filled from protectedHeader, so the
				// caller's protected header is not written here; the outer finally frees it.
				headers.assign(protectedHeader);
				// Use property value.
				signAlgorithm = FAlgorithm;
				// Use value from "alg" header.
				if (signAlgorithm.fpcOrdinal() == 0)
					signAlgorithm = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(headers, unprotectedHeader, null, false, "alg", SBStrUtils.EmptyString));
				// Use value from the provided key.
				if ((signAlgorithm.fpcOrdinal() == 0) && key != null)
					signAlgorithm = key.getSignAlgorithm();
				// Still not defined - not signed.
				if (signAlgorithm.fpcOrdinal() == 0)
					signAlgorithm = TSBJWSignAlgorithm.jwsalNone;
				// Assign alg header just to be sure.
				setStringValueInHeaders(headers, unprotectedHeader, null, "alg", SBJWCrypto.SSignAlgorithmValues[signAlgorithm.fpcOrdinal()]);
				// Update headers from key.
				updateHeadersFromKey(headers, unprotectedHeader, null, key);
				// Reassign alg header in case if it has been overwritten.
				setStringValueInHeaders(headers, unprotectedHeader, null, "alg", SBJWCrypto.SSignAlgorithmValues[signAlgorithm.fpcOrdinal()]);
				// Only the local protected copy is passed for the b64 entry. With b64 off, the
				// payload is the text of FData itself and is placed in the signing input without
				// base64-url encoding.
				if (!FPayloadBase64)
				{
					setBooleanValueInHeaders(headers, null, null, "b64", false);
					FEncodedPayload = SBStrUtils.utf8ToStr(FData);
				}
				else
					FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
				// Encode headers and payload into base64-url format.
				if (headers.getCount() <= 0)
					FEncodedHeader = SBStrUtils.EmptyString;
				else
					FEncodedHeader = SBJWCrypto.base64UrlEncode(headers.write());
				// Concat to get input string to sign.
				toSignStr = FEncodedHeader + "." + FEncodedPayload;
				// Create the signature.
				FEncodedSignature = signCalc(toSignStr, signAlgorithm, key);
			}
			finally
			{
				// Runs even when signCalc throws, so the joined signing input is always handed to
				// releaseString.
				String[] TempStr = new String[1];
				system.fpc_initialize_array_unicodestring(TempStr, 0);
				TempStr[0] = toSignStr;
				SBUtils.releaseString(TempStr);
				toSignStr = TempStr[0];
			}
		}
		finally
		{
			// Frees the local header copy on every path, including when an exception escapes from
			// the inner block.
			Object[] TempObj = {headers}; SBUtils.freeAndNil(TempObj); headers = (TElJsonObject)TempObj[0];
		}
	}
	
	/**
	 * Same steps as the key variant, with two differences: an undefined algorithm is derived from
	 * the certificate's public key algorithm with a fixed hash id, and the headers are updated
	 * from the certificate before alg is written. Because of that order, alg is written only once
	 * here.
	 */
	protected final void sign(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		TSBJWSignAlgorithm signAlgorithm;

		TElJsonObject headers;
		signAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		String toSignStr = "";
		headers = new TElJsonObject();
		try
		{
			try
			{
				// If the certificate is null, the algorithm falls to jwsalNone unless the property
				// or header sets one; signCalc then throws only when the chosen algorithm is not
				// ordinal 16.
				headers.assign(protectedHeader);
				// Use property value.
				signAlgorithm = FAlgorithm;
				// Use value from "alg" header.
				if (signAlgorithm.fpcOrdinal() == 0)
					signAlgorithm = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(headers, unprotectedHeader, null, false, "alg", SBStrUtils.EmptyString));
				// Use value from the provided certificate.
				if ((signAlgorithm.fpcOrdinal() == 0) && certificate != null)
					signAlgorithm = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), 28932, false);
				// Still not defined - not signed.
				if (signAlgorithm.fpcOrdinal() == 0)
					signAlgorithm = TSBJWSignAlgorithm.jwsalNone;
				// Update headers from cert;
				updateHeadersFromCert(headers, unprotectedHeader, null, certificate, certStorage);
				// Assign alg header just to be sure.
				setStringValueInHeaders(headers, unprotectedHeader, null, "alg", SBJWCrypto.SSignAlgorithmValues[signAlgorithm.fpcOrdinal()]);
				// Same payload rule as in the key variant: with b64 off, the text of FData goes
				// into the signing input as is.
				if (!FPayloadBase64)
				{
					setBooleanValueInHeaders(headers, null, null, "b64", false);
					FEncodedPayload = SBStrUtils.utf8ToStr(FData);
				}
				else
					FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
				// Encode headers and payload into base64-url format.
				if (headers.getCount() <= 0)
					FEncodedHeader = SBStrUtils.EmptyString;
				else
					FEncodedHeader = SBJWCrypto.base64UrlEncode(headers.write());
				// Concat to get input string to sign.
				toSignStr = FEncodedHeader + "." + FEncodedPayload;
				// Create the signature.
				FEncodedSignature = signCalc(toSignStr, signAlgorithm, certificate);
			}
			finally
			{
				String[] TempStr = new String[1];
				system.fpc_initialize_array_unicodestring(TempStr, 0);
				TempStr[0] = toSignStr;
				SBUtils.releaseString(TempStr);
				toSignStr = TempStr[0];
			}
		}
		finally
		{
			Object[] TempObj = {headers}; SBUtils.freeAndNil(TempObj); headers = (TElJsonObject)TempObj[0];
		}
	}
	
	/**
	 * Returns the base64-url signature for a key. Ordinal 16 gives an empty string without
	 * touching the key. Ordinals 1 to 3 go to HMAC, 7 to 9 and 13 to 15 to ECDSA, and 4 to 6 and
	 * 10 to 12 to RSA. Any other ordinal leaves signatureArray as an empty array, which is then
	 * encoded like any other result.
	 */
	protected final String signCalc(String stringToSign, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		String result;
		byte[] arrayToSign;
		String TempArray;
		byte[] signatureArray;
		result = SBStrUtils.EmptyString;
		if (signAlgorithm.fpcOrdinal() != 16)
		{
			arrayToSign = SBUtils.bytesOfString(stringToSign);
			try
			{
				// ---------- Perform signing ----------
				signatureArray = new byte[0];
				switch (signAlgorithm.fpcOrdinal())
				{
					case 1 : 
					case 2 : 
					case 3 : 
					{
						signatureArray = signCalcHMACSHA(arrayToSign, signAlgorithm, key);
						break;
					}
					
					case 7 : 
					case 8 : 
					case 9 : 
					case 13 : 
					case 14 : 
					case 15 : 
					{
						signatureArray = signCalcECDSA(arrayToSign, signAlgorithm, key);
						break;
					}
					
					case 4 : 
					case 5 : 
					case 6 : 
					case 10 : 
					case 11 : 
					case 12 : 
					{
						signatureArray = signCalcRSASSA(arrayToSign, signAlgorithm, key);
						break;
					}
				}
			}
			finally
			{
				// The input bytes are released even if a signing helper throws. signatureArray is
				// released further down, outside any finally.
				byte[][] TempBytes = new byte[1][];
				system.fpc_initialize_array_dynarr(TempBytes, 0);
				TempBytes[0] = arrayToSign;
				SBUtils.releaseArray(TempBytes);
				arrayToSign = TempBytes[0];
			}
			// Encodes in standard base64 first and then converts the text to the URL-safe alphabet
			// used by the compact and JSON forms.
			TempArray = SBEncoding.base64EncodeArray(signatureArray, false);
			result = SBEncoding.base64ToBase64Url(TempArray);
			byte[][] TempBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(TempBytes, 0);
			TempBytes[0] = signatureArray;
			SBUtils.releaseArray(TempBytes);
			signatureArray = TempBytes[0];
		}
		return result;
	}
	
	protected final String signCalc(String stringToSign, TSBJWSignAlgorithm signAlgorithm, TElX509Certificate certificate)
	{
		String result;
		result = signCalc(SBUtils.bytesOfString(stringToSign), false, signAlgorithm, certificate);
		return result;
	}
	
	/**
	 * Public entry that can sign data already hashed (dataIsHash) with a certificate's key. A null
	 * certificate throws only when the algorithm is not ordinal 16. The key material is cast to
	 * the RSA or EC type chosen by the algorithm family, so the certificate's key must match that
	 * family or the Java cast fails. HMAC ordinals are not listed, so they leave the signature
	 * array empty.
	 */
	public final String signCalc(byte[] dataToSign, boolean dataIsHash, TSBJWSignAlgorithm signAlgorithm, TElX509Certificate certificate)
	{
		String result;
		String TempArray;
		byte[] signatureArray;
		result = SBStrUtils.EmptyString;
		if (signAlgorithm.fpcOrdinal() != 16)
		{
			if (certificate == null)
				throw new EElJWCryptoError("No certificate available");
			// ---------- Perform signing ----------
			signatureArray = new byte[0];
			switch (signAlgorithm.fpcOrdinal())
			{
				case 4 : 
				case 5 : 
				case 6 : 
				case 10 : 
				case 11 : 
				case 12 : 
				{
					signatureArray = signCalcRSASSA(dataToSign, dataIsHash, signAlgorithm, (TElRSAKeyMaterial)(certificate.getKeyMaterial()));
					break;
				}
				
				case 7 : 
				case 8 : 
				case 9 : 
				case 13 : 
				case 14 : 
				case 15 : 
				{
					signatureArray = signCalcECDSA(dataToSign, dataIsHash, signAlgorithm, (TElECKeyMaterial)(certificate.getKeyMaterial()));
					break;
				}
			}
			TempArray = SBEncoding.base64EncodeArray(signatureArray, false);
			result = SBEncoding.base64ToBase64Url(TempArray);
			byte[][] TempBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(TempBytes, 0);
			TempBytes[0] = signatureArray;
			SBUtils.releaseArray(TempBytes);
			signatureArray = TempBytes[0];
		}
		return result;
	}
	
	/**
	 * Exports the JW key into fresh EC key material, passing false for the flag that the
	 * validation counterparts pass as true, signs with it, and frees the material in finally.
	 */
	protected final byte[] signCalcECDSA(byte[] stringToSign, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		byte[] result;
		TElECKeyMaterial keyMaterial;
		keyMaterial = new TElECKeyMaterial(getCPM(), null);
		try
		{
			key.saveToKeyMaterial(keyMaterial, false);
			result = signCalcECDSA(stringToSign, false, signAlgorithm, keyMaterial);
		}
		finally
		{
			Object[] TempObj = {keyMaterial}; SBUtils.freeAndNil(TempObj); keyMaterial = (TElECKeyMaterial)TempObj[0];
		}
		return result;
	}
	
	protected final byte[] signCalcECDSA(byte[] stringToSign, boolean dataIsHash, TSBJWSignAlgorithm signAlgorithm, TElECKeyMaterial keyMaterial)
	{
		byte[] result = null;
		TElECDSAPublicKeyCrypto cr;
		byte[] ts;
		int sigSize;
		// Built with a fixed ECDSA OID; setupECDSA then replaces the hash for ordinals it knows.
		cr = new TElECDSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_PLAIN_SHA256), null);
		try
		{
			cr.setKeyMaterial(keyMaterial);
			cr.setInputIsHash(dataIsHash);
			setupECDSA(getClass(), cr, signAlgorithm);
			ts = new byte[0];
			// First call only reports the required signature size.
			sigSize = cr.signDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, ts, 0, 0);
			// The first signDetached call passes a zero-length output and returns the size it
			// needs; the buffer is grown to that size before the real call below.
			ts = (byte []) system.fpc_setlength_dynarr_generic(ts, new byte[sigSize], false, true);
			// Now perform the actual signing.
			ts = (byte []) system.fpc_setlength_dynarr_generic(ts, new byte[cr.signDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, ts, 0, sigSize)], false, true);
			// The second call's return value is the real signature length, and the buffer has been
			// resized to it. Example: 72 reported first and 70 written gives a 70-byte result.
			result = ts;
		}
		finally
		{
			Object[] TempObj = {cr}; SBUtils.freeAndNil(TempObj); cr = (TElECDSAPublicKeyCrypto)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Picks one of three hash ids from the ordinal: 2 and 3 have their own ids, and 1 or any other
	 * value keeps the default. The MAC key is the JW key's raw key value.
	 */
	protected final byte[] signCalcHMACSHA(byte[] stringToSign, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		byte[] result;
		int hashAlgorithm;
		hashAlgorithm = 29443;
		switch (signAlgorithm.fpcOrdinal())
		{
			case 2 : 
			{
				hashAlgorithm = 29444;
				break;
			}
			
			case 3 : 
			{
				hashAlgorithm = 29445;
				break;
			}
		}
		// Returns the MAC bytes themselves; validateCalcHMACSHA checks a signature by recomputing
		// this value and comparing.
		result = calcHMACSHA(hashAlgorithm, key.getKeyValue(), stringToSign);
		return result;
	}
	
	/**
	 * RSA counterpart of the key-based ECDSA wrapper: the key goes into fresh RSA key material
	 * with the flag false, and the material is freed after signing.
	 */
	protected final byte[] signCalcRSASSA(byte[] stringToSign, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		byte[] result;
		TElRSAKeyMaterial keyMaterial;
		keyMaterial = new TElRSAKeyMaterial(getCPM(), null);
		try
		{
			key.saveToKeyMaterial(keyMaterial, false);
			result = signCalcRSASSA(stringToSign, false, signAlgorithm, keyMaterial);
		}
		finally
		{
			Object[] TempObj = {keyMaterial}; SBUtils.freeAndNil(TempObj); keyMaterial = (TElRSAKeyMaterial)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Same two-call sizing as the ECDSA signer, but with a crypto object built from getCPM and set
	 * up through setupRSASSA for PKCS#1 or PSS.
	 */
	protected final byte[] signCalcRSASSA(byte[] stringToSign, boolean dataIsHash, TSBJWSignAlgorithm signAlgorithm, TElRSAKeyMaterial keyMaterial)
	{
		byte[] result = null;
		TElRSAPublicKeyCrypto cr;
		byte[] ts;
		int sigSize;
		cr = new TElRSAPublicKeyCrypto(getCPM(), null);
		try
		{
			cr.setKeyMaterial(keyMaterial);
			cr.setInputIsHash(dataIsHash);
			setupRSASSA(getClass(), cr, signAlgorithm);
			ts = new byte[0];
			// First call only reports the required signature size.
			sigSize = cr.signDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, ts, 0, 0);
			ts = (byte []) system.fpc_setlength_dynarr_generic(ts, new byte[sigSize], false, true);
			// Now perform the actual signing.
			ts = (byte []) system.fpc_setlength_dynarr_generic(ts, new byte[cr.signDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, ts, 0, sigSize)], false, true);
			result = ts;
		}
		finally
		{
			Object[] TempObj = {cr}; SBUtils.freeAndNil(TempObj); cr = (TElRSAPublicKeyCrypto)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Builds the compact form from the common protected header, with no unprotected header.
	 * Example: header "h", payload "p", signature "s" give "h.p.s", or "h..s" when content is
	 * detached.
	 */
	public final String signToCompact(TElJWKey key)
	{
		String result;
		String[] TempStr;
		sign(FProtectedHeader, null, key);
		if (!FDetachedContent)
			result = FEncodedHeader + "." + FEncodedPayload + "." + FEncodedSignature;
		else
			result = FEncodedHeader + ".." + FEncodedSignature;
		// The result already holds its own joined string, since Java strings are immutable, so the
		// three scratch fields can be released before returning.
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedHeader;
		SBUtils.releaseString(TempStr);
		FEncodedHeader = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedPayload;
		SBUtils.releaseString(TempStr);
		FEncodedPayload = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedSignature;
		SBUtils.releaseString(TempStr);
		FEncodedSignature = TempStr[0];
		return result;
	}
	
	/**
	 * Certificate version of the compact signer; it follows the same layout and releases the same
	 * three fields.
	 */
	public final String signToCompact(TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		String result;
		String[] TempStr;
		sign(FProtectedHeader, null, certificate, certStorage);
		if (!FDetachedContent)
			result = FEncodedHeader + "." + FEncodedPayload + "." + FEncodedSignature;
		else
			result = FEncodedHeader + ".." + FEncodedSignature;
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedHeader;
		SBUtils.releaseString(TempStr);
		FEncodedHeader = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedPayload;
		SBUtils.releaseString(TempStr);
		FEncodedPayload = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedSignature;
		SBUtils.releaseString(TempStr);
		FEncodedSignature = TempStr[0];
		return result;
	}
	
	/**
	 * Builds a flattened JSON object with payload, protected, header and signature members. Each
	 * member is added only when it has content: payload is left out for detached content and
	 * header when no unprotected entries remain. The caller owns the returned object.
	 */
	public final TElJsonObject signToJSON(TElJWKey key)
	{
		TElJsonObject result;
		TElJsonObject protHeaders;
		String[] TempStr;
		result = new TElJsonObject();
		try
		{
			protHeaders = new TElJsonObject();
			try
			{
				// This copy of the common unprotected header is passed to sign as the unprotected
				// header, so whatever sign adds to it ends up under "header".
				protHeaders.assign(FUnprotectedHeader);
				sign(FProtectedHeader, protHeaders, key);
				if (!FDetachedContent)
					result.setStringValue("payload", FEncodedPayload);
				if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
					result.setStringValue("protected", FEncodedHeader);
				if (protHeaders.getCount() > 0)
					result.setObject("header", protHeaders);
				if (!SBStrUtils.stringIsEmpty(FEncodedSignature))
					result.setStringValue("signature", FEncodedSignature);
			}
			finally
			{
				Object[] TempObj = {protHeaders}; SBUtils.freeAndNil(TempObj); protHeaders = (TElJsonObject)TempObj[0];
			}
		}
		catch (Throwable e)
		{
			// A partly built result is freed before the exception is rethrown, so the caller
			// receives no object to free.
			Object[] TempObj = {result}; SBUtils.freeAndNil(TempObj); result = (TElJsonObject)TempObj[0];
			throw e;
		}
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedHeader;
		SBUtils.releaseString(TempStr);
		FEncodedHeader = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedPayload;
		SBUtils.releaseString(TempStr);
		FEncodedPayload = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedSignature;
		SBUtils.releaseString(TempStr);
		FEncodedSignature = TempStr[0];
		return result;
	}
	
	/**
	 * Certificate version of the flattened JSON signer, with the same members and the same
	 * ownership rules.
	 */
	public final TElJsonObject signToJSON(TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		TElJsonObject result;
		TElJsonObject protHeaders;
		String[] TempStr;
		result = new TElJsonObject();
		try
		{
			protHeaders = new TElJsonObject();
			try
			{
				protHeaders.assign(FUnprotectedHeader);
				sign(FProtectedHeader, protHeaders, certificate, certStorage);
				if (!FDetachedContent)
					result.setStringValue("payload", FEncodedPayload);
				if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
					result.setStringValue("protected", FEncodedHeader);
				if (protHeaders.getCount() > 0)
					result.setObject("header", protHeaders);
				if (!SBStrUtils.stringIsEmpty(FEncodedSignature))
					result.setStringValue("signature", FEncodedSignature);
			}
			finally
			{
				Object[] TempObj = {protHeaders}; SBUtils.freeAndNil(TempObj); protHeaders = (TElJsonObject)TempObj[0];
			}
		}
		catch (Throwable e)
		{
			Object[] TempObj = {result}; SBUtils.freeAndNil(TempObj); result = (TElJsonObject)TempObj[0];
			throw e;
		}
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedHeader;
		SBUtils.releaseString(TempStr);
		FEncodedHeader = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedPayload;
		SBUtils.releaseString(TempStr);
		FEncodedPayload = TempStr[0];
		TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedSignature;
		SBUtils.releaseString(TempStr);
		FEncodedSignature = TempStr[0];
		return result;
	}
	
	/**
	 * Builds the general JSON form with one entry in "signatures" per key of the set. An empty set
	 * throws before anything is allocated. The "payload" member is encoded once up front; sign
	 * still recomputes FEncodedPayload for each signing input.
	 */
	public final TElJsonObject signToJSON(TElJWKeySet key)
	{
		TElJsonObject result;
		TElJsonArray signaturesArr;
		int i;
		int keyCount;
		TElJsonObject protHeaders;
		TElJsonObject signatureObject;
		TElJsonObject selectedProtected;
		TElJsonObject selectedUnprotected;
		String[] TempStr;
		if (key.getCount() == 0)
			throw new EElJWCryptoError("Cannot perform the operation with empty key set");
		result = new TElJsonObject();
		try
		{
			if (!FDetachedContent)
			{
				if (!FPayloadBase64)
					FEncodedPayload = SBStrUtils.utf8ToStr(FData);
				else
					FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
				result.setStringValue("payload", FEncodedPayload);
			}
			signaturesArr = new TElJsonArray();
			try
			{
				keyCount = key.getCount() - 1;
				for (i = 0; i <= keyCount; i++)
				{
					protHeaders = new TElJsonObject();
					try
					{
						// Per-signature headers take precedence over the common ones.
						selectedProtected = (FProtectedHeaders.getLength() <= i) ? null : FProtectedHeaders.getObjectIfExists(i);
						if (selectedProtected == null)
							selectedProtected = FProtectedHeader;
						selectedUnprotected = null;
						if (FUnprotectedHeaders.getLength() > i)
							selectedUnprotected = FUnprotectedHeaders.getObjectIfExists(i);
						if (selectedUnprotected == null)
							selectedUnprotected = FUnprotectedHeader;
						// The unprotected header is copied into protHeaders for each key, so
						// changes sign makes for one key do not leak into the next key's header.
						protHeaders.assign(selectedUnprotected);
						sign(selectedProtected, protHeaders, key.getKey(i));
						signatureObject = new TElJsonObject();
						try
						{
							if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
								signatureObject.setStringValue("protected", FEncodedHeader);
							if (protHeaders.getCount() > 0)
								signatureObject.setObject("header", protHeaders);
							if (!SBStrUtils.stringIsEmpty(FEncodedSignature))
								signatureObject.setStringValue("signature", FEncodedSignature);
							signaturesArr.append(signatureObject);
						}
						catch (Throwable e)
						{
							// signatureObject is freed here only on failure; after a successful
							// append this code does not free it.
							Object[] TempObj = {signatureObject}; SBUtils.freeAndNil(TempObj); signatureObject = (TElJsonObject)TempObj[0];
							throw e;
						}
					}
					finally
					{
						Object[] TempObj = {protHeaders}; SBUtils.freeAndNil(TempObj); protHeaders = (TElJsonObject)TempObj[0];
					}
					// Header and signature differ per key and are released at the end of each
					// pass; the payload is shared by all keys and is released once after the loop.
					TempStr = new String[1];
					system.fpc_initialize_array_unicodestring(TempStr, 0);
					TempStr[0] = FEncodedHeader;
					SBUtils.releaseString(TempStr);
					FEncodedHeader = TempStr[0];
					TempStr = new String[1];
					system.fpc_initialize_array_unicodestring(TempStr, 0);
					TempStr[0] = FEncodedSignature;
					SBUtils.releaseString(TempStr);
					FEncodedSignature = TempStr[0];
				}
				result.setArray("signatures", signaturesArr);
			}
			finally
			{
				Object[] TempObj = {signaturesArr}; SBUtils.freeAndNil(TempObj); signaturesArr = (TElJsonArray)TempObj[0];
			}
			TempStr = new String[1];
			system.fpc_initialize_array_unicodestring(TempStr, 0);
			TempStr[0] = FEncodedPayload;
			SBUtils.releaseString(TempStr);
			FEncodedPayload = TempStr[0];
		}
		catch (Throwable e)
		{
			Object[] TempObj = {result}; SBUtils.freeAndNil(TempObj); result = (TElJsonObject)TempObj[0];
			throw e;
		}
		return result;
	}
	
	public final String signToJSONString(TElJWKey key)
	{
		String result;
		TElJsonObject resultObject;
		// Serializes the object from signToJSON to text and frees the object in finally, so only
		// the string reaches the caller.
		resultObject = signToJSON(key);
		try
		{
			result = resultObject.getText();
		}
		finally
		{
			Object[] TempObj = {resultObject}; SBUtils.freeAndNil(TempObj); resultObject = (TElJsonObject)TempObj[0];
		}
		return result;
	}
	
	public final String signToJSONString(TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		String result;
		TElJsonObject resultObject;
		// Certificate version: the intermediate JSON object is freed whether getText succeeds or
		// throws.
		resultObject = signToJSON(certificate, certStorage);
		try
		{
			result = resultObject.getText();
		}
		finally
		{
			Object[] TempObj = {resultObject}; SBUtils.freeAndNil(TempObj); resultObject = (TElJsonObject)TempObj[0];
		}
		return result;
	}
	
	public final String signToJSONString(TElJWKeySet key)
	{
		String result;
		TElJsonObject resultObject;
		// Key-set version: returns the text of the general form with its "signatures" array.
		resultObject = signToJSON(key);
		try
		{
			result = resultObject.getText();
		}
		finally
		{
			Object[] TempObj = {resultObject}; SBUtils.freeAndNil(TempObj); resultObject = (TElJsonObject)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Each validate overload passes its single credential into one of the four credential slots of
	 * validateString or validateJSON and nulls the rest. It stores the per-signature results in
	 * FResults and returns true when at least one passes.
	 */
	public final boolean validate(String source, TElJWKey key)
	{
		boolean result;
		FResults = validateString(source, key, null, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	public final boolean validate(String source, TElJWKeySet key)
	{
		boolean result;
		FResults = validateString(source, null, key, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * JSON object sources skip the brace test in validateString and go straight to validateJSON.
	 */
	public final boolean validate(TElJsonObject source, TElJWKey key)
	{
		boolean result;
		FResults = validateJSON(source, key, null, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	public final boolean validate(TElJsonObject source, TElJWKeySet key)
	{
		boolean result;
		FResults = validateJSON(source, null, key, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * A certificate is tried only after the key search in validateParsed, which finds no key here
	 * because no key or key set is given.
	 */
	public final boolean validate(String source, TElX509Certificate key)
	{
		boolean result;
		FResults = validateString(source, null, null, key, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * Every certificate in the storage is tried in order until one verifies.
	 */
	public final boolean validate(String source, TElCustomCertStorage key)
	{
		boolean result;
		FResults = validateString(source, null, null, null, key);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	public final boolean validate(TElJsonObject source, TElX509Certificate key)
	{
		boolean result;
		FResults = validateJSON(source, null, null, key, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	public final boolean validate(TElJsonObject source, TElCustomCertStorage key)
	{
		boolean result;
		FResults = validateJSON(source, null, null, null, key);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * Checks one signature with a JW key and maps the low-level verification result through
	 * SBJWCrypto.VerificationResults, indexed by its ordinal. Ordinal 16 counts as verified
	 * without looking at the signature, and any ordinal not listed, such as 0, becomes a failure.
	 */
	protected final TSBJWValidationResult validateCalc(String stringToSign, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		TSBJWValidationResult result;
		TSBPublicKeyVerificationResult verificationResult;
		byte[] arrayToSign;
		result = TSBJWValidationResult.jwvrSuccess;
		verificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
		arrayToSign = SBUtils.bytesOfString(stringToSign);
		try
		{
			switch (signAlgorithm.fpcOrdinal())
			{
				case 1 : 
				case 2 : 
				case 3 : 
				{
					verificationResult = validateCalcHMACSHA(arrayToSign, signature, signAlgorithm, key);
					break;
				}
				
				case 7 : 
				case 8 : 
				case 9 : 
				case 13 : 
				case 14 : 
				case 15 : 
				{
					verificationResult = validateCalcECDSA(arrayToSign, signature, signAlgorithm, key);
					break;
				}
				
				case 4 : 
				case 5 : 
				case 6 : 
				case 10 : 
				case 11 : 
				case 12 : 
				{
					verificationResult = validateCalcRSASSA(arrayToSign, signature, signAlgorithm, key);
					break;
				}
				
				case 16 : 
				{
					verificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
					break;
				}
				
				default : 
				{
					verificationResult = TSBPublicKeyVerificationResult.pkvrFailure;
					break;
				}
			}
		}
		finally
		{
			// The UTF-8-style conversion of the signing input is released even if a verifier
			// throws.
			byte[][] TempBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(TempBytes, 0);
			TempBytes[0] = arrayToSign;
			SBUtils.releaseArray(TempBytes);
			arrayToSign = TempBytes[0];
		}
		result = SBJWCrypto.VerificationResults[verificationResult.fpcOrdinal()];
		return result;
	}
	
	protected final TSBJWValidationResult validateCalc(String stringToSign, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElX509Certificate certificate)
	{
		TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
		result = validateCalc(SBUtils.bytesOfString(stringToSign), false, signature, signAlgorithm, certificate);
		return result;
	}
	
	/**
	 * Public certificate check, also usable on data already hashed. Ordinal 16 returns success
	 * even with no certificate; otherwise a null certificate gives jwvrKeyNotFound. HMAC ordinals
	 * give key-not-found because no shared secret comes from a certificate. The key material cast
	 * must match the algorithm family, as in the matching signCalc.
	 */
	public final TSBJWValidationResult validateCalc(byte[] stringToSign, boolean dataIsHash, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElX509Certificate certificate)
	{
		TSBJWValidationResult result;
		TSBPublicKeyVerificationResult verificationResult;
		result = TSBJWValidationResult.jwvrSuccess;
		verificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (signAlgorithm.fpcOrdinal() != 16)
		{
			if (certificate != null)
			{
				switch (signAlgorithm.fpcOrdinal())
				{
					// HMAC algorithms cannot use a certificate key.
					case 1 : 
					case 2 : 
					case 3 : 
					{
						verificationResult = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
						break;
					}
					
					case 4 : 
					case 5 : 
					case 6 : 
					case 10 : 
					case 11 : 
					case 12 : 
					{
						verificationResult = validateCalcRSASSA(stringToSign, dataIsHash, signature, signAlgorithm, (TElRSAKeyMaterial)(certificate.getKeyMaterial()));
						break;
					}
					
					case 7 : 
					case 8 : 
					case 9 : 
					case 13 : 
					case 14 : 
					case 15 : 
					{
						verificationResult = validateCalcECDSA(stringToSign, dataIsHash, signature, signAlgorithm, (TElECKeyMaterial)(certificate.getKeyMaterial()));
						break;
					}
					
					default : 
					{
						verificationResult = TSBPublicKeyVerificationResult.pkvrFailure;
						break;
					}
				}
				result = SBJWCrypto.VerificationResults[verificationResult.fpcOrdinal()];
			}
			else
				result = TSBJWValidationResult.jwvrKeyNotFound;
		}
		else
			result = TSBJWValidationResult.jwvrSuccess;
		return result;
	}
	
	/**
	 * Loads the JW key into fresh EC key material, passing true for the same flag that signing
	 * passes as false, then verifies and frees the material.
	 */
	protected final TSBPublicKeyVerificationResult validateCalcECDSA(byte[] stringToSign, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		TSBPublicKeyVerificationResult result;
		TElECKeyMaterial keyMaterial;
		result = TSBPublicKeyVerificationResult.pkvrSuccess;

		keyMaterial = new TElECKeyMaterial(getCPM(), null);
		try
		{
			key.saveToKeyMaterial(keyMaterial, true);
			result = validateCalcECDSA(stringToSign, false, signature, signAlgorithm, keyMaterial);
		}
		finally
		{
			Object[] TempObj = {keyMaterial}; SBUtils.freeAndNil(TempObj); keyMaterial = (TElECKeyMaterial)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Unlike signCalcECDSA, the crypto object here is built with getCPM passed in. The verifier's
	 * own result is returned unchanged; null input or signature counts as zero length.
	 */
	protected final TSBPublicKeyVerificationResult validateCalcECDSA(byte[] stringToSign, boolean dataIsHash, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElECKeyMaterial keyMaterial)
	{
		TSBPublicKeyVerificationResult result;

		TElECDSAPublicKeyCrypto cr;
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		cr = new TElECDSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_PLAIN_SHA256), getCPM(), null);
		try
		{
			cr.setKeyMaterial(keyMaterial);
			cr.setInputIsHash(dataIsHash);
			// Perform actual validation
			setupECDSA(getClass(), cr, signAlgorithm);
			result = cr.verifyDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, signature, 0, (signature == null) ? 0 : signature.length);
		}
		finally
		{
			Object[] TempObj = {cr}; SBUtils.freeAndNil(TempObj); cr = (TElECDSAPublicKeyCrypto)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Recomputes the MAC over the same input and compares it with the supplied bytes; any
	 * difference from compareArrays gives pkvrInvalidSignature.
	 */
	protected final TSBPublicKeyVerificationResult validateCalcHMACSHA(byte[] stringToSign, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		TSBPublicKeyVerificationResult result;
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (SBBufferUtils.compareArrays(signature, signCalcHMACSHA(stringToSign, signAlgorithm, key)) != 0)
			result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		else
			result = TSBPublicKeyVerificationResult.pkvrSuccess;
		return result;
	}
	
	/**
	 * RSA version of the key export wrapper, again passing true as the export flag.
	 */
	protected final TSBPublicKeyVerificationResult validateCalcRSASSA(byte[] stringToSign, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElJWKey key)
	{
		TSBPublicKeyVerificationResult result;
		TElRSAKeyMaterial keyMaterial;
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		keyMaterial = new TElRSAKeyMaterial(getCPM(), null);
		try
		{
			key.saveToKeyMaterial(keyMaterial, true);
			result = validateCalcRSASSA(stringToSign, false, signature, signAlgorithm, keyMaterial);
		}
		finally
		{
			Object[] TempObj = {keyMaterial}; SBUtils.freeAndNil(TempObj); keyMaterial = (TElRSAKeyMaterial)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Same set-up as signCalcRSASSA, so a signature made with ordinal 11 is checked with the same
	 * hash, PSS padding, MGF id and salt size.
	 */
	protected final TSBPublicKeyVerificationResult validateCalcRSASSA(byte[] stringToSign, boolean dataIsHash, byte[] signature, TSBJWSignAlgorithm signAlgorithm, TElRSAKeyMaterial keyMaterial)
	{
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		TElRSAPublicKeyCrypto cr;
		cr = new TElRSAPublicKeyCrypto(getCPM(), null);
		try
		{
			cr.setKeyMaterial(keyMaterial);
			cr.setInputIsHash(dataIsHash);
			setupRSASSA(getClass(), cr, signAlgorithm);
			result = cr.verifyDetached(stringToSign, 0, (stringToSign == null) ? 0 : stringToSign.length, signature, 0, (signature == null) ? 0 : signature.length);
		}
		finally
		{
			Object[] TempObj = {cr}; SBUtils.freeAndNil(TempObj); cr = (TElRSAPublicKeyCrypto)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Parses "header.payload.signature" into the three scratch fields and returns a one-element
	 * result array that starts as failure. Empty tokens are kept, so "h..s" gives an empty
	 * payload, which validateParsed treats as detached content. getRest takes everything after the
	 * second dot, so "a.b.c.d" gives the signature "c.d". If any read fails, the method throws.
	 */
	protected final TSBJWValidationResult[] validateCompact(String source, TElJWKey key, TElJWKeySet keySet, TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		TSBJWValidationResult[] result;
		TElStringTokenizer st;
		byte[] signature;
		String[] TempStr;
		boolean parsed;
		result = new TSBJWValidationResult[0];
		system.fpc_initialize_array_object(result, 0, TSBJWValidationResult.jwvrSuccess);
		result = (TSBJWValidationResult[]) system.fpc_setlength_dynarr_generic(result, new TSBJWValidationResult[1], false, true);
		result[0] = TSBJWValidationResult.jwvrFailure;
		st = new TElStringTokenizer();
		try
		{
			st.setDelimiters(".");
			st.setTrimSpaces(true);
			st.setReturnEmptyTokens(true);
			st.setSourceString(source);
			TempStr = new String[1];
			system.fpc_initialize_array_unicodestring(TempStr, 0);
			TempStr[0] = FEncodedHeader;
			parsed = st.getNext(TempStr);
			FEncodedHeader = TempStr[0];
			if (parsed)
			{
				TempStr = new String[1];
				system.fpc_initialize_array_unicodestring(TempStr, 0);
				TempStr[0] = FEncodedPayload;
				parsed = st.getNext(TempStr);
				FEncodedPayload = TempStr[0];
			}
			if (parsed)
			{
				TempStr = new String[1];
				system.fpc_initialize_array_unicodestring(TempStr, 0);
				TempStr[0] = FEncodedSignature;
				parsed = st.getRest(TempStr);
				FEncodedSignature = TempStr[0];
			}
			if (!parsed)
				throw new EElJWCryptoError("Invalid compact encoded signed JSON");
			// An empty signature token, as in an unsigned "h.p." input, becomes an empty byte
			// array instead of being decoded.
			signature = !SBStrUtils.stringIsEmpty(FEncodedSignature) ? SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedSignature)) : SBUtils.emptyArray();
			// Compact input has no unprotected header, so null is passed, along with null arrays
			// to select the single-signature path.
			result[0] = validateParsed(signature, null, key, keySet, certificate, certStorage, null, null);
			byte[][] TempBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(TempBytes, 0);
			TempBytes[0] = signature;
			SBUtils.releaseArray(TempBytes);
			signature = TempBytes[0];
			TempStr = new String[1];
			system.fpc_initialize_array_unicodestring(TempStr, 0);
			TempStr[0] = FEncodedHeader;
			SBUtils.releaseString(TempStr);
			FEncodedHeader = TempStr[0];
			TempStr = new String[1];
			system.fpc_initialize_array_unicodestring(TempStr, 0);
			TempStr[0] = FEncodedPayload;
			SBUtils.releaseString(TempStr);
			FEncodedPayload = TempStr[0];
			TempStr = new String[1];
			system.fpc_initialize_array_unicodestring(TempStr, 0);
			TempStr[0] = FEncodedSignature;
			SBUtils.releaseString(TempStr);
			FEncodedSignature = TempStr[0];
		}
		finally
		{
			Object[] TempObj = {st}; SBUtils.freeAndNil(TempObj); st = (TElStringTokenizer)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Takes the payload from "payload", or an empty string when absent, and chooses the syntax:
	 * without "signatures" the object itself is one flattened signature, and a "signatures" array
	 * of length one is checked like one. Longer arrays are checked entry by entry, recording
	 * per-signature headers and algorithms in local arrays.
	 */
	protected final TSBJWValidationResult[] validateJSON(TElJsonObject source, TElJWKey key, TElJWKeySet keySet, TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		TSBJWValidationResult[] result;
		TElJsonArray signaturesArr;
		TSBJWSignAlgorithm[] algos;
		int i;
		int signatureCount;
		TElJsonArray pa;
		TElJsonArray ua;
		result = new TSBJWValidationResult[0];
		system.fpc_initialize_array_object(result, 0, TSBJWValidationResult.jwvrSuccess);
		algos = new TSBJWSignAlgorithm[0];
		system.fpc_initialize_array_object(algos, 0, TSBJWSignAlgorithm.jwsalUnknown);
		FEncodedPayload = SBJWCrypto.getJSONValueIfExists(source, "payload", SBStrUtils.EmptyString);
		signaturesArr = source.getArrayIfExists("signatures");
		if (signaturesArr == null)
		{
			// Flattened JSONSerialization Syntax
			result = (TSBJWValidationResult[]) system.fpc_setlength_dynarr_generic(result, new TSBJWValidationResult[1], false, true);
			result[0] = validateParsedJSON(source, key, keySet, certificate, certStorage, null, null);
		}
		else
		{
			// General JSONSerialization Syntax
			if (signaturesArr.getLength() <= 1)
			{
				// Single-entry arrays go through the non-general path of validateParsed, which
				// writes the common header properties directly.
				result = (TSBJWValidationResult[]) system.fpc_setlength_dynarr_generic(result, new TSBJWValidationResult[1], false, true);
				result[0] = validateParsedJSON(signaturesArr.getObject(0), key, keySet, certificate, certStorage, null, null);
			}
			else
			{
				// Validate each signature and update unprotected/protected headers if all signatures are valid. 
				result = (TSBJWValidationResult[]) system.fpc_setlength_dynarr_generic(result, new TSBJWValidationResult[signaturesArr.getLength()], false, true);
				algos = (TSBJWSignAlgorithm[]) system.fpc_setlength_dynarr_generic(algos, new TSBJWSignAlgorithm[signaturesArr.getLength()], false, true);
				pa = new TElJsonArray();
				try
				{
					ua = new TElJsonArray();
					try
					{
						signatureCount = signaturesArr.getLength() - 1;
						for (i = 0; i <= signatureCount; i++)
						{
							// validateParsed appends to pa and ua and sets FActualAlgorithm for
							// every entry that reaches its end; if one throws, the exception
							// leaves this method and the finally blocks free pa and ua.
							result[i] = validateParsedJSON(signaturesArr.getObject(i), key, keySet, certificate, certStorage, pa, ua);
							algos[i] = FActualAlgorithm;
						}
						// Just fill a fields with valid result.
						if (isValidationSuccess(result))
						{
							// Check that all algorithms are of the same type.
							for (i = 0; i < signaturesArr.getLength(); i++)
								if (FActualAlgorithm.fpcOrdinal() != algos[i].fpcOrdinal())
								{
									// FActualAlgorithm holds the last signature's algorithm.
									// Example: recorded algorithms A, B, A leave A, B differs from
									// it, so the stored algorithm becomes jwsalUnknown.
									FActualAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
									break;
								}
							// Update protected/unprotected headers
							FAlgorithm = FActualAlgorithm;
							// The header properties are replaced only when the array check passes,
							// which needs at least one entry to succeed.
							FProtectedHeader.clear();
							FProtectedHeaders.assign(pa);
							FUnprotectedHeader.clear();
							FUnprotectedHeaders.assign(ua);
						}
					}
					finally
					{
						Object[] TempObj = {ua}; SBUtils.freeAndNil(TempObj); ua = (TElJsonArray)TempObj[0];
					}
				}
				finally
				{
					Object[] TempObj = {pa}; SBUtils.freeAndNil(TempObj); pa = (TElJsonArray)TempObj[0];
				}
			}
		}
		String[] TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedPayload;
		SBUtils.releaseString(TempStr);
		FEncodedPayload = TempStr[0];
		return result;
	}
	
	/**
	 * Checks one parsed signature against the scratch fields, with the field FEncodedHeader as the
	 * protected header and unprotectedHeader as the "header" member. It finds the algorithm,
	 * resolves detached content, tries the key and key set, then the certificate, then the
	 * storage. Finally it either appends headers to protArr and unprotArr or writes the common
	 * header properties.
	 */
	protected final TSBJWValidationResult validateParsed(byte[] signature, TElJsonObject unprotectedHeader, TElJWKey key, TElJWKeySet keySet, TElX509Certificate certificate, TElCustomCertStorage certStorage, TElJsonArray protArr, TElJsonArray unprotArr)
	{
		TSBJWValidationResult result;

		TElJsonObject unprotHeaders;
		TSBJWSignAlgorithm signAlgorithm;
		String keyID;
		int i;
		int certCount;
		TSBJWKeyType keyType;
		int keyBits;
		TElJWKey aKey;
		TElJWKey foundKey;
		String toSignStr;

		result = TSBJWValidationResult.jwvrSuccess;
		signAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		result = TSBJWValidationResult.jwvrFailure;
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
		{
			try
			{
				// A header that is not valid base64-url JSON is written to the dumper when one is
				// active at a nonzero level and then reported as an EElJWCryptoError.
				unprotHeaders = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecode(FEncodedHeader)), true);
			}
			catch (java.lang.Exception e)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWSignature", "ValidateParsed", e);
				throw new EElJWCryptoError("Invalid encoded JSON signing/encryption header");
			}
		}
		else
			unprotHeaders = new TElJsonObject();
		try
		{
			keyID = SBStrUtils.EmptyString;
			signAlgorithm = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(unprotHeaders, unprotectedHeader, null, true, "alg", keyID));
			if (signAlgorithm.fpcOrdinal() == 0)
				throw new EElJWCryptoError("Unknown signing algorithm");
			else
				if (signAlgorithm.fpcOrdinal() != 16)
				{
					keyID = getStringValueFromHeaders(unprotHeaders, unprotectedHeader, null, false, "kid", SBStrUtils.EmptyString);
					// b64 is read from the protected header alone, defaulting to true when absent.
					FPayloadBase64 = getBooleanValueFromHeaders(unprotHeaders, null, null, false, "b64", true);
					if (SBStrUtils.stringIsEmpty(FEncodedPayload))
					{
						// An empty payload means detached content: the signing input is rebuilt
						// from FData, so for detached input the caller must set the payload before
						// calling validate.
						FDetachedContent = true;
						if (!FPayloadBase64)
							FEncodedPayload = SBStrUtils.utf8ToStr(FData);
						else
							FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
					}
					// Try the given key first, then each matching key of the set.
					i = 0;
					// The key search: each pass asks getKey for a key matching kid, the key type
					// and bit count tabled by algorithm ordinal, index i, the explicit key and the
					// set. Without a key set it tries once. With one, a failed explicit key is
					// dropped first, leaving i at 0, and later failures advance i. The loop ends
					// when a check succeeds or getKey returns null.
					aKey = key;
					while (true)
					{
						keyType = SBJWCrypto.SignAlgKeys[signAlgorithm.fpcOrdinal()];
						keyBits = SBJWCrypto.SignAlgBits[signAlgorithm.fpcOrdinal()];
						foundKey = getKey(keyID, keyType, keyBits, i, aKey, keySet);
						if (foundKey == null)
						{
							// Only a miss at index 0 is reported as key-not-found. If the explicit
							// key failed and the set also yields nothing at index 0, that failure
							// is replaced by key-not-found; a miss later keeps the last
							// verification result.
							if (i == 0)
								result = TSBJWValidationResult.jwvrKeyNotFound;
							break;
						}
						toSignStr = FEncodedHeader + "." + FEncodedPayload;
						result = validateCalc(toSignStr, signature, signAlgorithm, foundKey);
						if (isValidationSuccess(result))
							break;
						if (keySet != null)
						{
							if (aKey != null)
								aKey = null;
							else
								i++;
						}
						if (keySet == null)
							break;
					}
					if (!isValidationSuccess(result))
					{
						// Try certificate if unknown
						if (certificate != null)
						{
							// The certificate is tried only when no key verified, and its result
							// replaces the key search result.
							toSignStr = FEncodedHeader + "." + FEncodedPayload;
							result = validateCalc(toSignStr, signature, signAlgorithm, certificate);
						}
						// Try each certificate in the store, if set
						if (!isValidationSuccess(result) && (certStorage != null))
						{
							// Each storage certificate is tried in order; result ends as the first
							// success or the last certificate's outcome.
							certCount = certStorage.getCount() - 1;
							for (i = 0; i <= certCount; i++)
							{
								toSignStr = FEncodedHeader + "." + FEncodedPayload;
								result = validateCalc(toSignStr, signature, signAlgorithm, certStorage.getCertificate(i));
								if (isValidationSuccess(result))
									break;
							}
						}
					}
				}
				else {
				// Reached for ordinal 16, where the error message names the "none" algorithm: such
				// input throws unless unsigned content is accepted. Its result is jwvrNotSigned,
				// which isValidationSuccess then accepts.
				if (!FAcceptNotSigned)
					throw new EElJWCryptoError("Signing algorithm \"none\" does not allowed");
				else
					result = TSBJWValidationResult.jwvrNotSigned;
			}
			// Fill up fields for signature list.
			if ((protArr != null) && (unprotArr != null))
			{
				// General-syntax path. The header arrays receive clone_2 results rather than
				// unprotHeaders itself, since that object is freed in the finally below.
				FActualAlgorithm = signAlgorithm;
				protArr.append(unprotHeaders.clone_2());
				// A missing "header" still appends an empty object, so ua stays index-aligned with
				// pa and with the signatures array.
				if (unprotectedHeader == null)
					unprotArr.append(new TElJsonObject());
				else
					unprotArr.append(unprotectedHeader.clone_2());
			}
			else
			{
				// FOR non-general serialization only.
				FAlgorithm = signAlgorithm;
				// Single-signature path: the common headers take this signature's values and the
				// per-signature arrays are emptied, so they describe no earlier input.
				FProtectedHeader.assign(unprotHeaders);
				if (unprotectedHeader == null)
					FUnprotectedHeader.clear();
				else
					FUnprotectedHeader.assign(unprotectedHeader);
				FProtectedHeaders.clear();
				FUnprotectedHeaders.clear();
			}
			// Assign payload if not assigned yet
			if (!FDetachedContent)
			{
				// Decodes the payload back into FData when it was carried in the input; with b64
				// off the payload text is converted to its UTF-8 bytes instead.
				if (!FPayloadBase64)
					FData = SBStrUtils.strToUTF8(FEncodedPayload);
				else
					FData = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedPayload));
			}
		}
		finally
		{
			Object[] TempObj = {unprotHeaders}; SBUtils.freeAndNil(TempObj); unprotHeaders = (TElJsonObject)TempObj[0];
		}
		return result;
	}
	
	/**
	 * Reads "protected" into FEncodedHeader and the base64-url "signature" bytes, then validates
	 * with the "header" object as the unprotected header. FEncodedPayload must already be set by
	 * validateJSON. The signature bytes and FEncodedHeader are released only after validateParsed
	 * returns.
	 */
	protected final TSBJWValidationResult validateParsedJSON(TElJsonObject source, TElJWKey key, TElJWKeySet keySet, TElX509Certificate certificate, TElCustomCertStorage certStorage, TElJsonArray protArr, TElJsonArray unprotArr)
	{
		TSBJWValidationResult result;
		byte[] signature;
		result = TSBJWValidationResult.jwvrSuccess;
		FEncodedHeader = SBJWCrypto.getJSONValueIfExists(source, "protected", SBStrUtils.EmptyString);
		signature = SBJWCrypto.getJSONByteArrayUrl(source, "signature", false);
		result = validateParsed(signature, source.getObjectIfExists("header"), key, keySet, certificate, certStorage, protArr, unprotArr);
		byte[][] TempBytes = new byte[1][];
		system.fpc_initialize_array_dynarr(TempBytes, 0);
		TempBytes[0] = signature;
		SBUtils.releaseArray(TempBytes);
		signature = TempBytes[0];
		String[] TempStr = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr, 0);
		TempStr[0] = FEncodedHeader;
		SBUtils.releaseString(TempStr);
		FEncodedHeader = TempStr[0];
		return result;
	}
	
	/**
	 * Chooses the parser by looking for an opening brace with a 1-based style index check: a
	 * result below 1 sends the text to validateCompact, and anything else is read as JSON, wrapped
	 * as an object, validated and freed.
	 */
	protected final TSBJWValidationResult[] validateString(String source, TElJWKey key, TElJWKeySet keySet, TElX509Certificate certificate, TElCustomCertStorage certStorage)
	{
		TSBJWValidationResult[] result = null;
		TElJsonObject srcObject;
		result = new TSBJWValidationResult[0];
		system.fpc_initialize_array_object(result, 0, TSBJWValidationResult.jwvrSuccess);
		// Sources without an opening brace are treated as compact serialization.
		if (SBStrUtils.stringIndexOf(source, (char)123) < 1)
			result = validateCompact(source, key, keySet, certificate, certStorage);
		else
		{
			srcObject = SBJWCrypto.getJSONObject(TElJsonEntity.read(source), true);
			try
			{
				result = validateJSON(srcObject, key, keySet, certificate, certStorage);
			}
			finally
			{
				Object[] TempObj = {srcObject}; SBUtils.freeAndNil(TempObj); srcObject = (TElJsonObject)TempObj[0];
			}
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Starts with an unknown algorithm, so sign falls back to headers or key; with owned, empty
	 * per-signature arrays; and with base64 payloads. AcceptNotSigned and DetachedContent keep
	 * Java's false default.
	 */
	public TElJWSignature()
	{
		super();
		FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FProtectedHeaders = new TElJsonArray();
		FUnprotectedHeaders = new TElJsonArray();
		FPayloadBase64 = true;
	}
	
	public boolean getAcceptNotSigned()
	{
		return FAcceptNotSigned;
	}
	
	/**
	 * Before any validation this is the value set by setAlgorithm; after validation it is the
	 * algorithm that validateParsed or validateJSON stored.
	 */
	public TSBJWSignAlgorithm getAlgorithm()
	{
		TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
		result = FAlgorithm;
		return result;
	}
	
	public boolean getDetachedContent()
	{
		return FDetachedContent;
	}
	
	/**
	 * The payload accessors delegate to the Data accessors of the base class, so payload and FData
	 * are the same bytes.
	 */
	public final byte[] getPayload()
	{
		return getData();
	}
	
	public final TElJsonObject getPayloadAsJSON()
	{
		return getDataAsJSON();
	}
	
	public final String getPayloadAsString()
	{
		return getDataAsString();
	}
	
	public boolean getPayloadBase64()
	{
		return FPayloadBase64;
	}
	
	/**
	 * Returns the owned array itself; the setters use assign on it and never replace it.
	 */
	public TElJsonArray getProtectedHeaders()
	{
		return FProtectedHeaders;
	}
	
	public TElJsonArray getUnprotectedHeaders()
	{
		return FUnprotectedHeaders;
	}
	
	/**
	 * Returns FResults itself, which is null until the first validate call; the empty array built
	 * first is discarded.
	 */
	public TSBJWValidationResult[] getValidationResults()
	{
		TSBJWValidationResult[] result = null;
		result = new TSBJWValidationResult[0];
		system.fpc_initialize_array_object(result, 0, TSBJWValidationResult.jwvrSuccess);
		result = FResults;
		return result;
	}
	
	public void setAcceptNotSigned(boolean value)
	{
		FAcceptNotSigned = value;
	}
	
	public void setAlgorithm(TSBJWSignAlgorithm value)
	{
		FAlgorithm = value;
	}
	
	/**
	 * validateParsed may also set this to true when it meets an empty payload, so its value after
	 * validation reflects the input.
	 */
	public void setDetachedContent(boolean value)
	{
		FDetachedContent = value;
	}
	
	public final void setPayload(byte[] value)
	{
		setData(value);
	}
	
	public final void setPayloadAsJSON(TElJsonObject value)
	{
		setDataAsJSON(value);
	}
	
	public final void setPayloadAsString(String value)
	{
		setDataAsString(value);
	}
	
	public void setPayloadBase64(boolean value)
	{
		FPayloadBase64 = value;
	}
	
	/**
	 * Public entry that forwards to the protected setter, which assigns into the owned array.
	 */
	public final void setUnprotectedHeaders(TElJsonArray value)
	{
		setUnprotectedHeadersHeaders(value);
	}
}
