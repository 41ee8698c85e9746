package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBJWCrypto {
	
	static final String SEmptyKeySet = "Cannot perform the operation with empty key set";
	static final String SEmptyPlaintext = "Cannot perform the operation on empty plaintext";
	static final String SEmptyValueNotAllowed = "Value \"%s\" must not be empty";
	static final String SHeaderMustNotExists = "Header \"%s\" must not exists";
	static final String SIncompleteKeyInformation = "Incomplete key information";
	static final String SInvalidCompactEncrypted = "Invalid compact encoded encrypted JSON";
	static final String SInvalidCompactSigned = "Invalid compact encoded signed JSON";
	static final String SInvalidCurve = "Invalid curve";
	static final String SInvalidDecriptionInput = "Invalid decription input";
	static final String SInvalidEncodedHeader = "Invalid encoded JSON signing/encryption header";
	static final String SInvalidHeaderFormat = "Invalid JSON signing/encryption header format";
	static final String SInvalidHeaderParams = "Invalid header params";
	static final String SInvalidJWTFormat = "Invalid JWT format";
	static final String SInvalidKeyInformation = "Invalid key information";
	static final String SInvalidKeySet = "Key set cannot contains few keys with same ID and type";
	static final String SInvalidKeyType = "Invalid key type";
	static final String SJSONObjectExpected = "JSON object expected";
	static final String SKeyAbsent = "Key must be provided";
	static final String SKeyValueExpected = "Expected key with value \"%s\" set to \"%s\"";
	static final String SNoCertificateAvailable = "No certificate available";
	static final String SNoneSignAlgNotAllowed = "Signing algorithm \"none\" does not allowed";
	static final String SRequiredArrayNotFound = "Required array \"%s\" not found in JSON";
	static final String SRequiredValueNotFound = "Required value \"%s\" not found in JSON";
	static final String SUnknownCompression = "Unknown compression";
	static final String SUnknownEncAlgorithm = "Unknown encryption algorithm";
	static final String SUnknownKeyAlgorithm = "Unknown key encrypt/agreement algorithm";
	static final String SUnknownSignAlgorithm = "Unknown signing algorithm";
	static final String SUnsupportedKeyFormat = "Unsupported key format";
	static final String SUnsupportedKeyValue = "Key contains value \"%s\" which is not supported";
	static final String SValueNotFoundInHeaders = "Required value \"%s\" not found in headers";

	static String[] SKeyTypeValues;
	static String[] SSignAlgorithmValues;
	static String[] SKeyAlgorithmValues;
	static String[] SEncAlgorithmValues;
	static String[] SCompressionValues;
	static String[] SECCurveValues;
	static int[] ECCurveBits;
	static String[] SKeyUseValues;
	static TSBJWKeyType[] SignAlgKeys;
	static int[] SignAlgBits;
	static TSBJWKeyType[] KeyAlgKeys;
	static int[] KeyAlgBits;
	static int[] EncAlgBits;
	static int[] EncAlgID;
	static int[] EncHashAlgID;
	static int[] EncIVSize;
	static TSBJWValidationResult[] VerificationResults;
	static String SKeys;

	static {
		SKeyTypeValues = new String[4];
		system.fpc_initialize_array_unicodestring(SKeyTypeValues, 0);
		SSignAlgorithmValues = new String[17];
		system.fpc_initialize_array_unicodestring(SSignAlgorithmValues, 0);
		SKeyAlgorithmValues = new String[18];
		system.fpc_initialize_array_unicodestring(SKeyAlgorithmValues, 0);
		SEncAlgorithmValues = new String[6];
		system.fpc_initialize_array_unicodestring(SEncAlgorithmValues, 0);
		SCompressionValues = new String[2];
		system.fpc_initialize_array_unicodestring(SCompressionValues, 0);
		SECCurveValues = new String[7];
		system.fpc_initialize_array_unicodestring(SECCurveValues, 0);
		ECCurveBits = new int[7];
		SKeyUseValues = new String[3];
		system.fpc_initialize_array_unicodestring(SKeyUseValues, 0);
		SignAlgKeys = new TSBJWKeyType[17];
		system.fpc_initialize_array_object(SignAlgKeys, 0, TSBJWKeyType.jwkUnknown);
		SignAlgBits = new int[17];
		KeyAlgKeys = new TSBJWKeyType[18];
		system.fpc_initialize_array_object(KeyAlgKeys, 0, TSBJWKeyType.jwkUnknown);
		KeyAlgBits = new int[18];
		EncAlgBits = new int[6];
		EncAlgID = new int[6];
		EncHashAlgID = new int[6];
		EncIVSize = new int[6];
		VerificationResults = new TSBJWValidationResult[4];
		system.fpc_initialize_array_object(VerificationResults, 0, TSBJWValidationResult.jwvrSuccess);

		SKeyTypeValues[0] = "";
		SKeyTypeValues[1] = "EC";
		SKeyTypeValues[2] = "oct";
		SKeyTypeValues[3] = "RSA";

		SSignAlgorithmValues[0] = "";
		SSignAlgorithmValues[1] = "HS256";
		SSignAlgorithmValues[2] = "HS384";
		SSignAlgorithmValues[3] = "HS512";
		SSignAlgorithmValues[4] = "RS256";
		SSignAlgorithmValues[5] = "RS384";
		SSignAlgorithmValues[6] = "RS512";
		SSignAlgorithmValues[7] = "ES256";
		SSignAlgorithmValues[8] = "ES384";
		SSignAlgorithmValues[9] = "ES512";
		SSignAlgorithmValues[10] = "PS256";
		SSignAlgorithmValues[11] = "PS384";
		SSignAlgorithmValues[12] = "PS512";
		SSignAlgorithmValues[13] = "";
		SSignAlgorithmValues[14] = "";
		SSignAlgorithmValues[15] = "";
		SSignAlgorithmValues[16] = "none";

		SKeyAlgorithmValues[0] = "";
		SKeyAlgorithmValues[1] = "dir";
		SKeyAlgorithmValues[2] = "RSA1_5";
		SKeyAlgorithmValues[3] = "RSA-OAEP";
		SKeyAlgorithmValues[4] = "RSA-OAEP-256";
		SKeyAlgorithmValues[5] = "A128KW";
		SKeyAlgorithmValues[6] = "A192KW";
		SKeyAlgorithmValues[7] = "A256KW";
		SKeyAlgorithmValues[8] = "ECDH-ES";
		SKeyAlgorithmValues[9] = "ECDH-ES+A128KW";
		SKeyAlgorithmValues[10] = "ECDH-ES+A192KW";
		SKeyAlgorithmValues[11] = "ECDH-ES+A256KW";
		SKeyAlgorithmValues[12] = "A128GCMKW";
		SKeyAlgorithmValues[13] = "A192GCMKW";
		SKeyAlgorithmValues[14] = "A256GCMKW";
		SKeyAlgorithmValues[15] = "PBES2-HS256+A128KW";
		SKeyAlgorithmValues[16] = "PBES2-HS384+A192KW";
		SKeyAlgorithmValues[17] = "PBES2-HS512+A256KW";

		SEncAlgorithmValues[0] = "A128CBC-HS256";
		SEncAlgorithmValues[1] = "A192CBC-HS384";
		SEncAlgorithmValues[2] = "A256CBC-HS512";
		SEncAlgorithmValues[3] = "A128GCM";
		SEncAlgorithmValues[4] = "A192GCM";
		SEncAlgorithmValues[5] = "A256GCM";

		SCompressionValues[0] = "";
		SCompressionValues[1] = "DEF";

		SECCurveValues[0] = "";
		SECCurveValues[1] = "P-256";
		SECCurveValues[2] = "P-384";
		SECCurveValues[3] = "P-521";
		SECCurveValues[4] = "";
		SECCurveValues[5] = "";
		SECCurveValues[6] = "";
		system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0100\u0000\u0180\u0000\u0209\u0000\u0100\u0000\u0180\u0000\u0200", ECCurveBits, 0, 7);

		SKeyUseValues[0] = "";
		SKeyUseValues[1] = "sig";
		SKeyUseValues[2] = "enc";

		SignAlgKeys[0] = TSBJWKeyType.jwkUnknown;
		SignAlgKeys[1] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[2] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[3] = TSBJWKeyType.jwkOctetSequence;
		SignAlgKeys[4] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[5] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[6] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[7] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[8] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[9] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[10] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[11] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[12] = TSBJWKeyType.jwkRSA;
		SignAlgKeys[13] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[14] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[15] = TSBJWKeyType.jwkEllipticCurve;
		SignAlgKeys[16] = TSBJWKeyType.jwkUnknown;
		system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0100\u0000\u0180\u0000\u0209\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0100\u0000\u0180\u0000\u0200\u0000\u0000", SignAlgBits, 0, 17);

		KeyAlgKeys[0] = TSBJWKeyType.jwkUnknown;
		KeyAlgKeys[1] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[2] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[3] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[4] = TSBJWKeyType.jwkRSA;
		KeyAlgKeys[5] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[6] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[7] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[8] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[9] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[10] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[11] = TSBJWKeyType.jwkEllipticCurve;
		KeyAlgKeys[12] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[13] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[14] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[15] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[16] = TSBJWKeyType.jwkOctetSequence;
		KeyAlgKeys[17] = TSBJWKeyType.jwkOctetSequence;
		system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0080\u0000\u00c0\u0000\u0100\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0080\u0000\u00c0\u0000\u0100\u0000\u0000\u0000\u0000\u0000\u0000", KeyAlgBits, 0, 18);

		system.fpc_tcon_longint_array_from_string("\u0000\u0100\u0000\u0180\u0000\u0200\u0000\u0080\u0000\u00c0\u0000\u0100", EncAlgBits, 0, 6);
		system.fpc_tcon_longint_array_from_string("\u0000\u7005\u0000\u7006\u0000\u7007\u0000\u7005\u0000\u7006\u0000\u7007", EncAlgID, 0, 6);
		system.fpc_tcon_longint_array_from_string("\u0000\u7303\u0000\u7304\u0000\u7305\u0000\u0000\u0000\u0000\u0000\u0000", EncHashAlgID, 0, 6);
		system.fpc_tcon_longint_array_from_string("\u0000\u0010\u0000\u0010\u0000\u0010\u0000\u000c\u0000\u000c\u0000\u000c", EncIVSize, 0, 6);

		SKeys = "keys";

		VerificationResults[0] = TSBJWValidationResult.jwvrSuccess;
		VerificationResults[1] = TSBJWValidationResult.jwvrInvalidSignature;
		VerificationResults[2] = TSBJWValidationResult.jwvrKeyNotFound;
		VerificationResults[3] = TSBJWValidationResult.jwvrFailure;
	}

	public static final String base64UrlEncodeBytes(byte[] value) {
		return SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(value, false));
	}

	public static final byte[] base64UrlDecodeBytes(String value) {
		return SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(value));
	}

	public static final String base64UrlEncode(String s) {
		return base64UrlEncodeBytes(SBStrUtils.strToUTF8(s));
	}

	public static final String base64UrlDecode(String s) {
		return SBStrUtils.utf8ToStr(base64UrlDecodeBytes(s));
	}

	static final void checkJSONNotEmpty(byte[] data, String name) {
		if (((data != null) ? (data.length) : (0)) == 0) {
			throw new EElJWCryptoError(SBStrUtils.format(SEmptyValueNotAllowed, new Object[]{name}));
		}
	}

	public static final TElJsonObject getJSONObject(TElJsonEntity entity, boolean owned) {
		if (!(entity instanceof TElJsonObject)) {
			if (owned) {
				Object[] holder = {entity};
				SBUtils.freeAndNil(holder);
			}
			throw new EElJWCryptoError(SJSONObjectExpected);
		}
		return (TElJsonObject)entity;
	}

	static final String getJSONValue(TElJsonObject obj, String name) {
		TElJsonValue v = (TElJsonValue)obj.getValueIfExists(name);
		if (v == null) {
			throw new EElJWCryptoError(SBStrUtils.format(SRequiredValueNotFound, new Object[]{name}));
		}
		return v.getAsString();
	}

	public static final String getJSONValueIfExists(TElJsonObject obj, String name, String defaultValue) {
		TElJsonValue v = (TElJsonValue)obj.getValueIfExists(name);
		return (v != null) ? (v.getAsString()) : (defaultValue);
	}

	public static final byte[] getJSONByteArray(TElJsonObject obj, String name, boolean required, boolean base64Url, boolean testOnly) {
		TElJsonValue v = (TElJsonValue)obj.getValueIfExists(name);
		byte[] result = null;
		if (v == null) {
			if (required) {
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredValueNotFound, new Object[]{name}));
			}
			result = new byte[0];
		}
		else {
			if (!base64Url) {
				result = SBEncoding.base64DecodeArray(v.getAsString());
			}
			else {
				result = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(v.getAsString()));
			}
		}
		return result;
	}

	public static final byte[] getJSONByteArray(TElJsonObject obj, String name, boolean required) {
		return getJSONByteArray(obj, name, required, false, false);
	}

	public static final byte[] getJSONByteArrayUrl(TElJsonObject obj, String name, boolean required) {
		return getJSONByteArray(obj, name, required, true, false);
	}

	static final byte[] getJSONByteArrayUrlInt(TElJsonObject obj, String name, boolean required) {
		return getJSONByteArray(obj, name, required, true, true);
	}

	// Counts the dot-separated parts of a compact serialization, empty parts included
	static final int isCompactSerialized(String value) {
		TElStringTokenizer tokenizer = new TElStringTokenizer();
		try {
			tokenizer.setDelimiters(".");
			tokenizer.setTrimSpaces(true);
			tokenizer.setReturnEmptyTokens(true);
			tokenizer.setSourceString(value);

			int count;
			count = 0;
			String entry;
			entry = "";
			while (true) {
				String[] entryRef = new String[]{ entry };
				boolean hasNext = tokenizer.getNext(entryRef);
				entry = entryRef[0];
				if (!hasNext) {
					return count;
				}
				count++;
			}
		}
		finally {
			Object[] holder = {tokenizer};
			SBUtils.freeAndNil(holder);
		}
	}

	static final String jwEncrypt(String data, String pd, TElCustomCryptoProviderManager prov) {
		String result;

		TElJWEncryption ctx = new TElJWEncryption();
		try {
			ctx.setCryptoProviderManager(prov);
			ctx.setEncAlgorithm(TSBJWEncAlgorithm.jwealA128CBC_HS256);
			ctx.setKeyAlgorithm(TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW);
			ctx.getProtectedHeader().setStringValue("", "");
			ctx.setPlaintextAsString(data);
			result = ctx.encryptToCompact(pd);
		}
		finally {
			Object[] holder = {ctx};
			SBUtils.freeAndNil(holder);
		}
		return result;
	}

	static final TElJsonObject jwDecrypt(String data, String pd, TElCustomCryptoProviderManager prov) {
		TElJsonObject result;

		TElJWEncryption ctx = new TElJWEncryption();
		try {
			ctx.setCryptoProviderManager(prov);
			TElJWKey key;
			key = ctx.createPasswordKey(pd);
			result = null;
			try {
				if (ctx.tryDecrypt(data, key)) {
					result = ctx.getPlaintextAsJSON();
				}
			}
			catch (java.lang.Throwable e) {
			}
			Object[] keyHolder = {key};
			SBUtils.freeAndNil(keyHolder);
		}
		finally {
			Object[] holder = {ctx};
			SBUtils.freeAndNil(holder);
		}
		return result;
	}

	public static final void parseJSONByteArrayList(TElJsonObject obj, String name, TElByteArrayList list, boolean required, boolean base64Url) {
		list.clear();
		TElJsonArray arr = obj.getArrayIfExists(name);
		if (arr == null) {
			if (required) {
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredArrayNotFound, new Object[]{name}));
			}
		}
		else {
			int i;
			for (i = 0; i < arr.getLength(); i ++) {
				if (!base64Url) {
					list.add(SBEncoding.base64DecodeArray(arr.getStringValue(i)));
				}
				else {
					list.add(SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(arr.getStringValue(i))));
				}
			}
		}
	}

	public static final void parseJSONStringList(TElJsonObject obj, String name, TElStringList list, boolean required) {
		list.clear();
		TElJsonArray arr = obj.getArrayIfExists(name);
		if (arr == null) {
			if (required) {
				throw new EElJWCryptoError(SBStrUtils.format(SRequiredArrayNotFound, new Object[]{name}));
			}
		}
		else {
			int i;
			for (i = 0; i < arr.getLength(); i ++) {
				list.add(arr.getStringValue(i));
			}
		}
	}

	static final TSBJWKeyType parseKeyType(String s) {
		TSBJWKeyType result;
		result = TSBJWKeyType.jwkUnknown;
		for (int i = 1; i <= 3; i++) {
			TSBJWKeyType keyType = TSBJWKeyType.fpcValueOf(i);
			if (SBStrUtils.stringEquals(s, SKeyTypeValues[keyType.fpcOrdinal()], true)) {
				result = keyType;
				return result;
			}
		}
		return result;
	}

	public static final TSBJWSignAlgorithm parseJWSignAlgorithm(String s) {
		TSBJWSignAlgorithm result;
		result = TSBJWSignAlgorithm.jwsalUnknown;
		for (int i = 1; i <= 16; i++) {
			TSBJWSignAlgorithm algorithm = TSBJWSignAlgorithm.fpcValueOf(i);
			if (SBStrUtils.stringEquals(s, SSignAlgorithmValues[algorithm.fpcOrdinal()], true)) {
				result = algorithm;
				return result;
			}
		}
		return result;
	}

	public static final String jwSignAlgorithmToString(TSBJWSignAlgorithm sa) {
		String result;
		result = "";
		if ((sa.fpcOrdinal() < 0) || (sa.fpcOrdinal() > 16)) {
			return result;
		}
		return SSignAlgorithmValues[sa.fpcOrdinal()];
	}

	static final TSBJWKeyAlgorithm parseKeyAlgorithm(String s) {
		TSBJWKeyAlgorithm result;
		result = TSBJWKeyAlgorithm.jwkalUnknown;
		for (int i = 1; i <= 17; i++) {
			TSBJWKeyAlgorithm algorithm = TSBJWKeyAlgorithm.fpcValueOf(i);
			if (SBStrUtils.stringEquals(s, SKeyAlgorithmValues[algorithm.fpcOrdinal()], true)) {
				result = algorithm;
				return result;
			}
		}
		return result;
	}

	static final TSBJWEncAlgorithm parseEncAlgorithm(String s) {
		for (int i = 0; i <= 5; i++) {
			TSBJWEncAlgorithm algorithm = TSBJWEncAlgorithm.fpcValueOf(i);
			if (SBStrUtils.stringEquals(s, SEncAlgorithmValues[algorithm.fpcOrdinal()], true)) {
				return algorithm;
			}
		}
		throw new EElJWCryptoError(SUnknownEncAlgorithm);
	}

	static final TSBJWCompression parseCompression(String s) {
		TSBJWCompression result;
		result = TSBJWCompression.jwcNone;
		if (SBStrUtils.stringEquals(s, SCompressionValues[1], true)) {
			result = TSBJWCompression.jwcDeflate;
		}
		else {
			if (!SBStrUtils.stringIsEmpty(s)) {
				throw new EElJWCryptoError(SUnknownCompression);
			}
		}
		return result;
	}

	public static final void saveStringToJSON(TElJsonObject dst, String name, String value) {
		if (!SBStrUtils.stringIsEmpty(value)) {
			dst.setStringValue(name, value);
		}
	}

	public static final void saveByteArrayToJSON(TElJsonObject dst, String name, byte[] value , boolean base64Url) {
		if (((value != null) ? (value.length) : (0)) > 0) {
			if (!base64Url) {
				dst.setStringValue(name, SBEncoding.base64EncodeArray(value, false));
			}
			else {
				dst.setStringValue(name, SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(value, false)));
			}
		}
	}

	public static final void saveByteArrayToJSON(TElJsonObject dst, String name, byte[] value ) {
		saveByteArrayToJSON(dst, name, value, false);
	}

	public static final void saveByteArrayUrlToJSON(TElJsonObject dst, String name, byte[] value ) {
		saveByteArrayToJSON(dst, name, value, true);
	}

	static final void saveByteArrayUrlIntToJSON(TElJsonObject dst, String name, byte[] value ) {
		saveByteArrayToJSON(dst, name, value, true);
	}

	public static final void saveByteArrayListToJSON(TElJsonObject dst, String name, TElByteArrayList list, boolean base64Url) {
		TElJsonArray arr;
		arr = new TElJsonArray();
		try {
			int i;
			for (i = 0; i < list.getCount(); i ++) {
				if (!base64Url) {
					arr.append(SBEncoding.base64EncodeArray(list.getItem(i), false));
				}
				else {
					arr.append(SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(list.getItem(i), false)));
				}
			}
			dst.setArray(name, arr);
		}
		finally {
			Object[] holder = {arr};
			SBUtils.freeAndNil(holder);
		}
	}

	public static final void saveStringListToJSON(TElJsonObject dst, String name, TElStringList list) {
		TElJsonArray arr = new TElJsonArray();
		try {
			int i;
			for (i = 0; i < list.getCount(); i ++) {
				arr.append(list.getString(i));
			}
			dst.setArray(name, arr);
		}
		finally {
			Object[] holder = {arr};
			SBUtils.freeAndNil(holder);
		}
	}

	public static final TSBJWSignAlgorithm chooseJWSignAlgorithmByCertificateAlgorithm(int pKeyAlg, int pDigestAlg, boolean rsaPSS) {
		TSBJWSignAlgorithm result;
		result = TSBJWSignAlgorithm.jwsalUnknown;
		if (pKeyAlg >= 0) {
			if (pKeyAlg == 0) {
			}
			else if (pKeyAlg < 11) {
				return result;
			}
			else if ((pKeyAlg == 11) || (pKeyAlg == 12)) {
			}
			else {
				if (pKeyAlg != 21) {
					return result;
				}
				switch (pDigestAlg) {
					case 28932: result = TSBJWSignAlgorithm.jwsalES256; break;
					case 28933: result = TSBJWSignAlgorithm.jwsalES384; break;
					case 28934: result = TSBJWSignAlgorithm.jwsalES512; break;
				}
				return result;
			}
			if (!rsaPSS) {
				switch (pDigestAlg) {
					case 28932: result = TSBJWSignAlgorithm.jwsalRS256; break;
					case 28933: result = TSBJWSignAlgorithm.jwsalRS384; break;
					case 28934: result = TSBJWSignAlgorithm.jwsalRS512; break;
				}
			}
			else {
				switch (pDigestAlg) {
					case 28932: result = TSBJWSignAlgorithm.jwsalPS256; break;
					case 28933: result = TSBJWSignAlgorithm.jwsalPS384; break;
					case 28934: result = TSBJWSignAlgorithm.jwsalPS512; break;
				}
			}
		}
		return result;
	}

	static final int doubleToInteger(double d) {
		return (int) (long) d;
	}

}
