package obnorix.HTTPClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

// Protected helpers that compose HTTP requests, move data streams to the sent list,
// encode header and form values, split parameters and report web tunnel settings,
// with optional debug dumping of each step.
public class TElHTTPSClient extends TElCustomSimpleSSLClient  {
	/** Indicates whether to use the encryption. */
	protected boolean FUseEncryption;
	/** Indicates whether an HTTP proxy is used. */
	protected boolean FUseHTTPProxy = false;
	/** Data streams waiting to be sent. */
	protected TSBObjectList FDataStreams =  new TSBObjectList();
	/** Data streams that have been sent. */
	protected TSBObjectList FSentStreams =  new TSBObjectList();
	/**
	 * Builds the request line "<method> <path> <version>" and inserts it at index 0 of the request
	 * headers, then inserts a cookie line at index 1 if the path has cookies.
	 */
	protected final void composeRequest(int method, String path) {
		ComposeRequestNestedVars nestedVars = new ComposeRequestNestedVars();
		nestedVars.$self = this;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] methodMsg = {""};
			system.fpc_initialize_array_unicodestring(methodMsg, 0);
			methodMsg[0] = "";
			system.fpc_unicodestr_concat(methodMsg, "Method: ", SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", methodMsg[0]);
			String[] pathMsg = {""};
			system.fpc_initialize_array_unicodestring(pathMsg, 0);
			pathMsg[0] = "";
			system.fpc_unicodestr_concat(pathMsg, "Path: ", path);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", pathMsg[0]);
		}
		String methodStr;
		// Method 0 selects FCustomRequestMethod; any other value v indexes HTTPCommandStrings at v
		// - 1, so method 1 maps to the first entry and an out-of-range value throws.
		if (method == 0) {
			methodStr = nestedVars.$self.FCustomRequestMethod;
		}
		else {
			methodStr = SBHTTPSConstants.HTTPCommandStrings[method - 1];
		}
		String[] requestLineBuf = {""};
		system.fpc_initialize_array_unicodestring(requestLineBuf, 0);
		requestLineBuf[0] = "";
		// The path passes through safePath before it goes into the request line, and the protocol
		// token comes from FVersion's ordinal.
		String[] requestLineParts = {methodStr, " ", SBHTTPSClient.safePath(path), " ", SBHTTPSConstants.HTTPVersionStrings[nestedVars.$self.FVersion.fpcOrdinal()]};
		system.fpc_unicodestr_concat_multi(requestLineBuf, requestLineParts);
		String requestLine = requestLineBuf[0];
		// Inserting at index 0 puts the request line ahead of every header already in the list, so
		// it must stay the first line sent.
		nestedVars.$self.getRequestHeaders().insert(0, requestLine);
		String[] requestLineRef = {requestLine};
		system.fpc_initialize_array_unicodestring(requestLineRef, 0);
		requestLineRef[0] = requestLine;
		SBUtils.releaseString(requestLineRef);
		requestLine = requestLineRef[0];
		String[] methodRef = {methodStr};
		system.fpc_initialize_array_unicodestring(methodRef, 0);
		methodRef[0] = methodStr;
		SBUtils.releaseString(methodRef);
		methodStr = methodRef[0];
		int[] cookieCountRef = new int[1];
		String reqCookies = getRequestCookiesForPath(nestedVars, path, cookieCountRef);
		int storedCount = cookieCountRef[0];
		// The cookie line is inserted only when it is non-empty, so a path with no matching
		// cookies adds no header. It sits right after the request line.
		if ((reqCookies == null ? 0 : reqCookies.length()) > 0) {
			nestedVars.$self.getRequestHeaders().insert(1, reqCookies);
			String[] cookiesRef = {reqCookies};
			system.fpc_initialize_array_unicodestring(cookiesRef, 0);
			cookiesRef[0] = reqCookies;
			SBUtils.releaseString(cookiesRef);
			reqCookies = cookiesRef[0];
		}
	}
	/**
	 * Moves every finished data stream from FDataStreams to FSentStreams, keeping their order.
	 * With disposeSent it then frees the sent wrappers and empties the sent list.
	 */
	protected final void moveStreamsToSent(boolean forceToSent, boolean disposeSent) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] forceMsg = {""};
			system.fpc_initialize_array_unicodestring(forceMsg, 0);
			forceMsg[0] = "";
			system.fpc_unicodestr_concat(forceMsg, "ForceToSent: ", SBUtils.sbBoolToStr(forceToSent));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", forceMsg[0]);
			String[] disposeMsg = {""};
			system.fpc_initialize_array_unicodestring(disposeMsg, 0);
			disposeMsg[0] = "";
			system.fpc_unicodestr_concat(disposeMsg, "DisposeSent: ", SBUtils.sbBoolToStr(disposeSent));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", disposeMsg[0]);
		}
		// A removed stream shifts the next one into index i, so i only advances on kept streams
		int i = 0;
		while (i < FDataStreams.getCount()) {
			TElDataStream dataStream = (TElDataStream) FDataStreams.getItem(i);
			// A stream counts as finished when its position has reached its size. forceToSent
			// moves every stream whether or not it has been read to the end.
			if (forceToSent || SBStreams.streamSize(dataStream.getStream()) == dataStream.getStream().getPosition()) {
				FDataStreams.removeAt(i);
				FSentStreams.add_2(dataStream);
			}
			else {
				i++;
			}
		}
		if (disposeSent) {
			// Each wrapper's inner stream is freed only when getFreeOnSent is set. Otherwise the
			// stream is detached and left to its owner. The wrapper itself is always freed.
			for ( int j = 0, stop_1 = FSentStreams.getCount() - 1; j <= stop_1; ++j ) {
				TElDataStream dataStream = (TElDataStream) FSentStreams.getItem(j);
				if (dataStream.getFreeOnSent()) {
					dataStream.getStream().Free();
				}
				dataStream.setStream(null);
				Object[] streamRef = {dataStream};
				SBUtils.freeAndNil(streamRef);
				dataStream = (TElDataStream) streamRef[0];
				// The slot is nulled before clear() so the list holds no reference to the freed
				// wrapper.
				FSentStreams.setItem(j, null);
			}
			FSentStreams.clear();
		}
	}
	/**
	 * Returns the value unchanged when every character is printable ASCII. Otherwise it returns an
	 * encoded word "=?charset?b?base64?=". A null or empty value is returned as it is.
	 */
	protected final String encodeFieldValue(String value, String charset) {
		String result = value;
		String resCharset = charset;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "Value: ", value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", valueMsg[0]);
			String[] charsetMsg = {""};
			system.fpc_initialize_array_unicodestring(charsetMsg, 0);
			charsetMsg[0] = "";
			system.fpc_unicodestr_concat(charsetMsg, "Charset: ", charset);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", charsetMsg[0]);
		}
		int strLen = value == null ? 0 : value.length();
		int i = 0;
		boolean needEncoding = false;
		// Any character outside printable ASCII requires an encoded word
		while (true) {
			// The loop guards against empty input first and then checks characters 1..strLen. It
			// stops at the first character below 0x20 or above 0x7E, and tab counts as one of
			// those.
			if (!(strLen >= 1)) break;
			i++;
			if (value.charAt(i - 1) < (char)0x20 || value.charAt(i - 1) > (char)0x7E) {
				needEncoding = true;
				break;
			}
			if (strLen <= i) {
				break;
			}
		}
		if (needEncoding) {
			byte[] DataOut;
			// An empty charset falls back to UTF-8 and labels the word "utf-8". For example, "é"
			// becomes "=?utf-8?b?w6k=?=".
			if ((charset == null ? 0 : charset.length()) != 0) {
				DataOut = SBStrUtils.encodeString(value, charset);
			}
			else {
				DataOut = SBStrUtils.strToUTF8(value);
				resCharset = "utf-8";
			}
			String[] encodedBuf = {""};
			system.fpc_initialize_array_unicodestring(encodedBuf, 0);
			encodedBuf[0] = "";
			// The "b" marker selects base64 encoding of the bytes in the chosen charset.
			String[] encodedParts = {"=?", resCharset, "?b?", SBEncoding.base64EncodeArray(DataOut, false), "?="};
			system.fpc_unicodestr_concat_multi(encodedBuf, encodedParts);
			result = encodedBuf[0];
			byte[][] dataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(dataRef, 0);
			dataRef[0] = DataOut;
			SBUtils.releaseArray(dataRef);
			DataOut = dataRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] resultMsg = {""};
			system.fpc_initialize_array_unicodestring(resultMsg, 0);
			resultMsg[0] = "";
			system.fpc_unicodestr_concat(resultMsg, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", resultMsg[0]);
		}
		return result;
	}
	/**
	 * Builds one multipart form-data part made of the boundary, a Content-Disposition line with
	 * the field name, a blank line, the value and a trailing CRLF. The boundary is emitted as
	 * given, so the caller must supply any leading "--". Name and value are inserted without
	 * escaping.
	 */
	protected final String encodeFormData(String name, String value, String boundary) {
		String result = "";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] nameMsg = {""};
			system.fpc_initialize_array_unicodestring(nameMsg, 0);
			nameMsg[0] = "";
			system.fpc_unicodestr_concat(nameMsg, "Name: ", name);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", nameMsg[0]);
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "Value: ", value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", valueMsg[0]);
			String[] boundaryMsg = {""};
			system.fpc_initialize_array_unicodestring(boundaryMsg, 0);
			boundaryMsg[0] = "";
			system.fpc_unicodestr_concat(boundaryMsg, "Boundary: ", boundary);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", boundaryMsg[0]);
		}
		result = SBStrUtils.format("%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", new Object[] {boundary, name, value});
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] resultMsg = {""};
			system.fpc_initialize_array_unicodestring(resultMsg, 0);
			resultMsg[0] = "";
			system.fpc_unicodestr_concat(resultMsg, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", resultMsg[0]);
		}
		return result;
	}
	/**
	 * Splits a parameter into name and value through the caller's one-element arrays. valueExists
	 * receives the result of the split.
	 */
	protected final void splitParam(String param, String[] paramName, String[] paramValue, TSBBoolean valueExists) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] paramMsg = {""};
			system.fpc_initialize_array_unicodestring(paramMsg, 0);
			paramMsg[0] = "";
			system.fpc_unicodestr_concat(paramMsg, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", paramMsg[0]);
		}
		String[] nameRef = {""};
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		String[] valueRef = {""};
		system.fpc_initialize_array_unicodestring(valueRef, 0);
		boolean hasValue = SBStrUtils.stringSplitPV(param, nameRef, valueRef);
		String tempParamName = nameRef[0];
		paramName[0] = tempParamName;
		String tempParamValue = valueRef[0];
		paramValue[0] = tempParamValue;
		TSBBoolean.assign(hasValue).fpcDeepCopy(valueExists);
		// When the split finds no value, the whole parameter text becomes the name. For example,
		// "flag" gives name "flag" and valueExists false.
		if (TSBBoolean.not(valueExists)) {
			paramName[0] = param;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] nameMsg = {""};
			system.fpc_initialize_array_unicodestring(nameMsg, 0);
			nameMsg[0] = "";
			system.fpc_unicodestr_concat(nameMsg, "ParamName: ", paramName[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", nameMsg[0]);
			String[] valueMsg = {""};
			system.fpc_initialize_array_unicodestring(valueMsg, 0);
			valueMsg[0] = "";
			system.fpc_unicodestr_concat(valueMsg, "ParamValue: ", paramValue[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", valueMsg[0]);
			String[] existsMsg = {""};
			system.fpc_initialize_array_unicodestring(existsMsg, 0);
			existsMsg[0] = "";
			system.fpc_unicodestr_concat(existsMsg, "ValueExists: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valueExists)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", existsMsg[0]);
		}
	}
	@Override
	protected boolean getWebTunnelSettings(String[] address, int[] port, int[] auth, String[] userID, String[] password, TElStringList tunnelHeaders) {
		address[0] = null;
		userID[0] = null;
		password[0] = null;
		port[0] = 0;
		auth[0] = 0;
		boolean result = false;
		// The HTTP proxy settings are returned directly only when an HTTP proxy is used,
		// encryption is on and web tunneling is off. In every other case the decision and the
		// values come from the base class.
		if (!FUseHTTPProxy || !FUseEncryption || getUseWebTunneling()) {
			String[] addressRef = {""};
			system.fpc_initialize_array_unicodestring(addressRef, 0);
			int[] portRef = new int[1];
			int[] authRef = new int[1];
			String[] userIDRef = {""};
			system.fpc_initialize_array_unicodestring(userIDRef, 0);
			String[] passwordRef = {""};
			system.fpc_initialize_array_unicodestring(passwordRef, 0);
			// The base class writes into local holders that are then copied to the caller's
			// arrays.
			result = super.getWebTunnelSettings(addressRef, portRef, authRef, userIDRef, passwordRef, tunnelHeaders);
			String tempAddress = addressRef[0];
			address[0] = tempAddress;
			port[0] = portRef[0];
			auth[0] = authRef[0];
			String tempUserID = userIDRef[0];
			userID[0] = tempUserID;
			String tempPassword = passwordRef[0];
			password[0] = tempPassword;
		}
		else {
			address[0] = getHTTPProxyHost();
			port[0] = getHTTPProxyPort();
			auth[0] = getHTTPProxyAuthentication();
			userID[0] = getHTTPProxyUsername();
			password[0] = getHTTPProxyPassword();
			// A null tunnelHeaders is allowed; in that case the proxy request headers are simply
			// not copied.
			if (tunnelHeaders != null) {
				tunnelHeaders.assign(getHTTPProxyRequestHeaders());
			}
			// This branch always reports that tunnel settings are present.
			result = true;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] addressMsg = {""};
			system.fpc_initialize_array_unicodestring(addressMsg, 0);
			addressMsg[0] = "";
			system.fpc_unicodestr_concat(addressMsg, "Address: ", address[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", addressMsg[0]);
			String[] portMsg = {""};
			system.fpc_initialize_array_unicodestring(portMsg, 0);
			portMsg[0] = "";
			system.fpc_unicodestr_concat(portMsg, "Port: ", SBStrUtils.intToStr(port[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", portMsg[0]);
			String[] authMsg = {""};
			system.fpc_initialize_array_unicodestring(authMsg, 0);
			authMsg[0] = "";
			system.fpc_unicodestr_concat(authMsg, "Auth: ", SBStrUtils.intToStr(auth[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", authMsg[0]);
			String[] userIDMsg = {""};
			system.fpc_initialize_array_unicodestring(userIDMsg, 0);
			userIDMsg[0] = "";
			system.fpc_unicodestr_concat(userIDMsg, "UserId: ", userID[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", userIDMsg[0]);
			String[] passwordMsg = {""};
			system.fpc_initialize_array_unicodestring(passwordMsg, 0);
			passwordMsg[0] = "";
			String passwordValue = password[0];
			// The password is dumped masked, one '*' per character
			system.fpc_unicodestr_concat(passwordMsg, "Password: ", SBUtils.stringOfChar((char)0x2A, passwordValue == null ? 0 : passwordValue.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", passwordMsg[0]);
			if (tunnelHeaders != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", "Headers:");
				for ( int i = 0, stop_1 = tunnelHeaders.getCount() - 1; i <= stop_1; ++i ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tunnelHeaders.getString(i));
				}
			}
		}
		return result;
	}
}
