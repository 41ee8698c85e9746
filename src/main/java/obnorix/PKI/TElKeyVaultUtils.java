/*
 * Static helpers for a key vault client that turn signature, encryption and key-type enums and
 * operation bit masks into their names, convert bytes to and from base64url, and parse HTTP
 * responses and object IDs. processServerResponse is the main path: it reads the media type
 * through getContentType and getFieldValue, checks the status code, then wraps the body either as
 * a raw stream or as a JSON object parsed by readJsonObject. getBearerParam extracts one parameter
 * from a bearer challenge header, and splitRawId breaks an object ID into a name and a version.
 * Each method's selfType argument is only passed along and never read otherwise.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElKeyVaultUtils extends TObject {
	public static boolean isOperationAllowed(Class<? extends TElKeyVaultUtils> selfType, int operations, int operation) {
		// True when any bit of operation is set in operations, so one matching bit is enough for a
		// multi-bit operation, and operation 0 always gives false.
		return (operations & operation) != 0;
	}

	public static void setOperation(Class<? extends TElKeyVaultUtils> selfType, int[] operations, int operation, boolean allowed) {
		// operations is a one-element in/out slot. Example: mask 6 with operation 4 cleared
		// becomes 2, and mask 6 with operation 1 set becomes 7.
		if (!allowed) {
			operations[0] = ~operation & operations[0];
		}
		else  {
			operations[0] = operation | operations[0];
		}
	}

	public static String signatureAlgorithmToStr(Class<? extends TElKeyVaultUtils> selfType, TSBKeyVaultSignatureAlgorithm algorithm) {
		String result = new String();
		{
			TSBKeyVaultSignatureAlgorithm selected = algorithm;
			// Ordinals 0 to 9 map in order to the RS, PS and ES names, and any other ordinal
			// throws EElKeyVaultError.
			switch (selected.fpcOrdinal()) {
				case 0:  {
					result = "RS256";
				break; }
				case 1:  {
					result = "RS384";
				break; }
				case 2:  {
					result = "RS512";
				break; }
				case 3:  {
					result = "PS256";
				break; }
				case 4:  {
					result = "PS384";
				break; }
				case 5:  {
					result = "PS512";
				break; }
				case 6:  {
					result = "ES256";
				break; }
				case 7:  {
					result = "ES256K";
				break; }
				case 8:  {
					result = "ES384";
				break; }
				case 9:  {
					result = "ES512";
				break; }
				default: {
					throw new EElKeyVaultError(28673, "Unsupported signature algorithm");
				}
			}
		}
		return result;
	}

	public static String encryptionAlgorithmToStr(Class<? extends TElKeyVaultUtils> selfType, TSBKeyVaultEncryptionAlgorithm algorithm) {
		String result = new String();
		{
			TSBKeyVaultEncryptionAlgorithm selected = algorithm;
			// Only ordinals 0 to 2 are mapped, and any other ordinal throws.
			switch (selected.fpcOrdinal()) {
				case 0:  {
					result = "RSA1_5";
				break; }
				case 1:  {
					result = "RSA-OAEP";
				break; }
				case 2:  {
					result = "RSA-OAEP-256";
				break; }
				default: {
					throw new EElKeyVaultError(28673, "Unsupported encryption algorithm");
				}
			}
		}
		return result;
	}

	public static String keyTypeToStr(Class<? extends TElKeyVaultUtils> selfType, TSBKeyVaultKeyType keyType) {
		String result = new String();
		{
			TSBKeyVaultKeyType selected = keyType;
			// Ordinal 0 has no case, so it throws just like any ordinal above 2.
			switch (selected.fpcOrdinal()) {
				case 1:  {
					result = "RSA";
				break; }
				case 2:  {
					result = "EC";
				break; }
				default: {
					throw new EElKeyVaultError(28673, "Unsupported key type");
				}
			}
		}
		return result;
	}

	public static TElJsonArray formatOperations(Class<? extends TElKeyVaultUtils> selfType, int operations) {
		// Names are appended in alphabetical order, not in bit order, and bits outside 1 to 32 are
		// ignored. Example: mask 5 (1 and 4) gives encrypt then sign.
		TElJsonArray result = new TElJsonArray();
		if (isOperationAllowed(selfType, operations, 2)) {
			result.append("decrypt");
		}
		if (isOperationAllowed(selfType, operations, 1)) {
			result.append("encrypt");
		}
		if (isOperationAllowed(selfType, operations, 4)) {
			result.append("sign");
		}
		if (isOperationAllowed(selfType, operations, 32)) {
			result.append("unwrapKey");
		}
		if (isOperationAllowed(selfType, operations, 8)) {
			result.append("verify");
		}
		if (isOperationAllowed(selfType, operations, 16)) {
			result.append("wrapKey");
		}
		return result;
	}

	public static String base64UrlEncodeArray(Class<? extends TElKeyVaultUtils> selfType, byte[] data) {
		String result = new String();
		;
		// A null array and a zero-length array both give an empty string without calling the
		// encoder.
		if (!Boolean.valueOf((data != null ? data.length : 0) != 0).booleanValue()) {
			result = SBStrUtils.EmptyString;
			return result;
		}
		;
		// The data is encoded as standard base64 first and then rewritten into the URL-safe
		// alphabet, after which the intermediate string is released.
		String tmp = SBEncoding.base64EncodeArray(data, false);
		result = SBEncoding.base64ToBase64Url(tmp);
		String[] tmpHolder = new String[1];
		system.fpc_initialize_array_unicodestring(tmpHolder,0);
		tmpHolder[0] = tmp;
		SBUtils.releaseString(tmpHolder);
		tmp = tmpHolder[0];
		return result;
	}

	public static byte[] base64UrlDecodeArray(Class<? extends TElKeyVaultUtils> selfType, String data) {
		byte[] result;
		;
		// Null or empty text gives an empty array. Otherwise the URL alphabet is mapped back to
		// standard base64 before decoding.
		if (!Boolean.valueOf(!SBStrUtils.stringIsEmpty(data)).booleanValue()) {
			result = SBUtils.emptyArray();
			return result;
		}
		;
		String tmp = SBEncoding.base64UrlToBase64(data);
		result = SBEncoding.base64DecodeArray(tmp);
		String[] tmpHolder = new String[1];
		system.fpc_initialize_array_unicodestring(tmpHolder,0);
		tmpHolder[0] = tmp;
		SBUtils.releaseString(tmpHolder);
		tmp = tmpHolder[0];
		return result;
	}

	public static boolean isJson(Class<? extends TElKeyVaultUtils> selfType, String contentType) {
		boolean result = false;
		// The whole string is compared, so parameters such as charset must be stripped first, as
		// getContentType does.
		result = SBStrUtils.stringEquals(contentType, "application/json", true);
		return result;
	}

	public static TElKeyVaultResponse processServerResponse(Class<? extends TElKeyVaultUtils> selfType, int responseCode, String responseString, TElStringList headers, TElStream[] data, int expectedCode, boolean storeHeaders, boolean jsonRequired, boolean emptyAllowed) {
		TElKeyVaultResponse result = null;
		TElJsonObject errorData = null;
		boolean isJson;
		String contentType = new String();
		contentType = getContentType(selfType, headers);
		isJson = isJson(selfType, contentType);
		// data is a one-element slot that holds the body stream. When a non-zero expectedCode
		// differs from responseCode, the code is passed to EElKeyVaultServerError.report, together
		// with the body parsed as a JSON object if the content type is JSON. An expectedCode of 0
		// skips this check.
		if ((expectedCode != 0) && (expectedCode != responseCode)) {
			if (isJson) {
				errorData = readJsonObject(selfType, data[0]);
			}
			EElKeyVaultServerError.report(EElKeyVaultServerError.class, responseCode, responseString, errorData);
		}
		if (!storeHeaders) {
			headers = null;
		}
		// A missing or zero-length body is accepted only when emptyAllowed is set, and then gives
		// a response with no payload. Otherwise it throws.
		if ((data[0] == null) || (SBStreams.streamSize(data[0]) == 0)) {
			if (emptyAllowed) {
				result = new TElKeyVaultResponse(responseCode, responseString, headers, null);
			}
			else  {
				throw new EElKeyVaultError(28676, "Empty server response received");
			}
		}
		else  if (!jsonRequired) {
			// When JSON is not required, the stream goes to the response whatever its content
			// type. The slot is then cleared, so the caller no longer refers to the stream.
			result = new TElKeyVaultResponse(responseCode, responseString, headers, data[0]);
			data[0] = null;
		}
		else  if (isJson) {
			errorData = readJsonObject(selfType, data[0]);
			// readJsonObject returns null for a body that fails to parse or is not a single
			// object, and such a body is rejected here.
			if (errorData == null) {
				throw new EElKeyVaultError(28676, "Invalid received data format or JSON type");
			}
			result = new TElKeyVaultResponse(responseCode, responseString, headers, errorData);
			errorData = null;
		}
		else  {
			// A body that must be JSON but arrives with another content type is rejected, and the
			// message names the type that was received.
			throw new EElKeyVaultError(28676, SBStrUtils.format("Invalid content type received: %s; expected \"%s\" or similar", new Object[] {contentType, "application/json"}));
		}
		return result;
	}

	/**
	 * Reads the whole stream and parses it. The result is null for a null or empty stream, for
	 * content that is not a JSON object (that entity is freed), and for any exception thrown while
	 * reading or parsing, which is caught here.
	 */
	public static TElJsonObject readJsonObject(Class<? extends TElKeyVaultUtils> selfType, TElStream data) {
		TElJsonObject result = null;
		byte[] content = new byte[]{};
		TElJsonEntity jsonValue = null;
		if ((data != null) && (SBStreams.streamSize(data) != 0)) {
			try {
				content = SBStreams.streamReadAll(data);
				if (Boolean.valueOf((content != null ? content.length : 0) != 0).booleanValue()) {
					jsonValue = TElJsonEntity.read(content);
					if (!(jsonValue instanceof TElJsonObject)) {
						Object[] entityHolder = {jsonValue};
						SBUtils.freeAndNil(entityHolder);
						jsonValue = (TElJsonEntity)entityHolder[0];
					}
					else  {
						result = (TElJsonObject)jsonValue;
						jsonValue = null;
					}
				}
			}
			catch (Throwable exception) {
				Object[] entityHolder = {jsonValue};
				SBUtils.freeAndNil(entityHolder);
				jsonValue = (TElJsonEntity)entityHolder[0];
			}
		}
		return result;
	}

	public static String getContentType(Class<? extends TElKeyVaultUtils> selfType, TElStringList headers) {
		String result = new String();
		// Gives the media type without its parameters. A missing header passes through unchanged
		// as an empty value.
		result = TElHTTPUtils.getHeaderByName(headers, "Content-Type");
		if (!SBStrUtils.stringIsEmpty(result)) {
			result = getFieldValue(selfType, result);
		}
		return result;
	}

	public static String getFieldValue(Class<? extends TElKeyVaultUtils> selfType, String headerField) {
		String result = new String();
		int[] pos = new int[1];
		;
		if (Boolean.valueOf(!SBStrUtils.stringIsEmpty(headerField)).booleanValue()) {
			// Positions are 1-based. For "application/json; charset=utf-8" the ';' is at 17, so
			// the first 16 characters are returned. Without a ';' the whole field is returned.
			pos[0] = SBStrUtils.stringIndexOf(headerField, (char)(59));
			if (pos[0] < 1) {
				result = headerField;
			}
			else  {
				result = SBStrUtils.stringSubstring(headerField, 1, pos[0] - 1);
			}
		}
		else {
			result = SBStrUtils.EmptyString;
		}
		return result;
	}

	public static String getUrlOnly(Class<? extends TElKeyVaultUtils> selfType, String url) {
		String result = new String();
		;
		result = TElHTTPUtils.removeURLParams(url);
		return result;
	}

	/**
	 * Searches header for the lowercased paramName followed by '=' and returns the value, quoted
	 * or bare. The result is empty if the parameter is absent or an opening quote has no closing
	 * quote.
	 */
	public static String getBearerParam(Class<? extends TElKeyVaultUtils> selfType, String header, String paramName) {
		String result = new String();
		int pos = 0;
		int len = 0;
		String match = new String();
		String[] matchHolder = new String[1];
		;
		result = SBStrUtils.EmptyString;
		system.fpc_initialize_array_unicodestring(matchHolder,0);
		matchHolder[0] = "";
		system.fpc_unicodestr_concat(matchHolder,SBStrUtils.stringToLower(paramName),"=");
		match = matchHolder[0];
		pos = SBStrUtils.stringIndexOf(header, match);
		if (pos < 1) {
			return result;
		}
		;
		// pos now points, 1-based, at the first character after '='. Example: in realm="abc",
		// scope=xyz the match scope= starts at 14, so pos becomes 20, the 'x'.
		pos += (match != null ? match.length() : 0);
		if ((header).charAt((pos - 1))!=(char)(34)) {
			// A bare value ends before the next comma, or else at the end of the header. In the
			// example no comma follows, so len is 22 + 1 = 23, and the 3 characters from position
			// 20 give xyz.
			len = SBStrUtils.stringIndexOf(header, (char)(44), pos+1);
			if (len < 1) {
				len = Math.max((header != null ? header.length() : 0),0) + 1;
			}
		}
		else  {
			// A quoted value starts one past the quote and ends before the closing quote. For
			// realm, pos 7 becomes 8 and the closing quote is at 11, which gives abc.
			pos += 1;
			len = SBStrUtils.stringIndexOf(header, (char)(34), pos);
			if (!Boolean.valueOf(len >= 1).booleanValue()) {
				return result;
			}
		}
		;
		result = SBStrUtils.stringSubstring(header, pos, len - pos);
		return result;
	}

	// a vault object name is non-empty and holds only ASCII letters, digits and dashes
	public static boolean isNameValid(Class<? extends TElKeyVaultUtils> selfType, String name) {
		if (SBStrUtils.stringIsEmpty(name)) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits an object ID into name and version, both returned through one-element slots that
	 * start out empty. An empty ID returns both empty without an error.
	 */
	public static void splitRawId(Class<? extends TElKeyVaultUtils> selfType, String objectId, String allowedObjectType, String[] name, String[] version) {
		int posFrom = 0;
		int pos = 0;
		String path = new String();
		String[] splittedPath = new String[]{};
		;
		name[0] = null;
		version[0] = null;
		splittedPath = new String[]{};
		name[0] = SBStrUtils.EmptyString;
		version[0] = SBStrUtils.EmptyString;
		;
		if (!Boolean.valueOf(!SBStrUtils.stringIsEmpty(objectId)).booleanValue()) {
			return;
		}
		;
		pos = SBStrUtils.stringIndexOf(objectId, "://");
		if (pos < 1) {
			throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", objectId);
		}
		;
		// Skips '://' and then the host, so the path begins after the first '/' that follows the
		// host.
		posFrom = pos + 3;
		pos = SBStrUtils.stringIndexOf(objectId, (char)(47), posFrom);
		if (pos < 1) {
			throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", objectId);
		}
		;
		path = SBStrUtils.stringSubstring(objectId, pos+1);
		splittedPath = SBStrUtils.stringSplit(path, (char)(47));
		String[] pathHolder = new String[1];
		system.fpc_initialize_array_unicodestring(pathHolder,0);
		pathHolder[0] = path;
		SBUtils.releaseString(pathHolder);
		path = pathHolder[0];
		;
		// The first path segment is the object type. It is compared with allowedObjectType through
		// stringEquals whenever allowedObjectType is non-empty, and at least a type segment and a
		// name segment are required.
		if ((splittedPath == null) || (splittedPath.length < 2) || (!SBStrUtils.stringIsEmpty(allowedObjectType) && !SBStrUtils.stringEquals(splittedPath[0], allowedObjectType, true))) {
			throw new EElKeyVaultError(28676, "Invalid object ID \"%s\" - cannot extract its name", objectId);
		}
		;
		// A third segment, if present, is the version, so the path keys/k1/v2 gives name k1 and
		// version v2. Any further segments are ignored.
		name[0] = splittedPath[1];
		if ((splittedPath != null) && (splittedPath.length > 2)) {
			version[0] = splittedPath[2];
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
