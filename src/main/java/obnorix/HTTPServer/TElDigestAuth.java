/*
 * Computes HTTP Digest authentication values from the fields of a digest credentials string. init
 * splits comma-separated key=value text into these fields: user name, realm, nonce, client nonce,
 * nonce count, qop, URI, opaque and response. The request method and the password come only
 * through their setters. calcHash combines these fields into HA1, HA2 and the final response
 * digest, all lower-cased. calcHA1 produces HA1 on its own from a user name, realm and password.
 * Destroy passes every string field through SBUtils.releaseString before the inherited teardown.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

public class TElDigestAuth extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * Hashes the single joined string user:realm:password with the hash function built from
	 * algorithm 28930 and returns SBBufferUtils.binaryToString of the digest. Unlike calcHash,
	 * this result is not lower-cased. The hash object is freed in finally whether or not hashing
	 * throws.
	 */
	public static String calcHA1(String aUserName, String aRealm, String aPassword) {
		String result;
		TElHashFunction fHashFunction;

		// 28930 is the MD5 digest algorithm identifier
		fHashFunction = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
		try {
			fHashFunction.reset();
			String[] join = new String[1];
			system.fpc_initialize_array_unicodestring(join, 0);
			join[0] = "";
			String[] _arr = new String[5];
			system.fpc_initialize_array_unicodestring(_arr, 0);
			_arr[0] = aUserName;
			_arr[1] = ":";
			_arr[2] = aRealm;
			_arr[3] = ":";
			_arr[4] = aPassword;
			// fpc_unicodestr_concat_multi writes the joined parts into join[0]. For example, user
			// bob, realm site and password pw give "bob:site:pw".
			system.fpc_unicodestr_concat_multi(join, _arr);
			fHashFunction.update(SBUtils.bytesOfString(join[0]));
			result = SBBufferUtils.binaryToString(fHashFunction.finish());
		} finally {
			Object[] _obj = new Object[] {fHashFunction};
			SBUtils.freeAndNil(_obj);
			fHashFunction = (TElHashFunction)_obj[0];
		}
		return result;
	}
	/**
	 * Returns the response digest. HA1 is aHA1_1 when it is non-empty, such as a value stored from
	 * calcHA1; otherwise it is derived from the current user name, realm and password. HA1 is
	 * lower-cased, so a value given in either case hashes the same. HA2 is the hash of method:URI,
	 * and the result is the lower-cased hash of HA1:nonce:[nc:cnonce:qop:]HA2. In the code shown,
	 * init never sets FRequestMethod, so setRequestMethod must be called first for HA2 to include
	 * a method.
	 */
	public final String calcHash(String aHA1_1) {
		String result;
		TElHashFunction fHashFunction;
		String _ha1;
		String _ha2, lNonceCount = "";

		// 28930 is the MD5 digest algorithm identifier
		fHashFunction = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
		try {
			if ((aHA1_1 == null ? 0 : aHA1_1.length()) == 0) {
				aHA1_1 = TElDigestAuth.calcHA1(getUserName(), FRealm, TSBString.assign(getPassword()));
			}
			_ha1 = SBStrUtils.lowerCase(aHA1_1);
			fHashFunction.reset();
			String[] join = new String[1];
			system.fpc_initialize_array_unicodestring(join, 0);
			join[0] = "";
			String[] _arr = new String[3];
			system.fpc_initialize_array_unicodestring(_arr, 0);
			_arr[0] = FRequestMethod;
			_arr[1] = ":";
			_arr[2] = FRequestURI;
			system.fpc_unicodestr_concat_multi(join, _arr);
			fHashFunction.update(SBUtils.bytesOfString(join[0]));
			// HA2 is lower-cased before it is fed into the final hash, matching the lower-cased
			// HA1.
			_ha2 = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(fHashFunction.finish()));
			// The reset stops the final digest from continuing from the HA2 state. Feeding the
			// fields as separate update calls hashes the same bytes as one joined string.
			fHashFunction.reset();
			fHashFunction.update(SBUtils.bytesOfString(_ha1));
			fHashFunction.update(SBUtils.bytesOfString(":"));
			fHashFunction.update(SBUtils.bytesOfString(FNonce));
			fHashFunction.update(SBUtils.bytesOfString(":"));
			// nc, cnonce and qop take part only when qop is non-empty. With an empty qop the
			// digest covers HA1:nonce:HA2 alone.
			if (!SBStrUtils.stringIsEmpty(FQop)) {
				lNonceCount = (FcNonceCount);
				// Left-pads the nonce count with '0' to eight characters. For example, nc "1" gets
				// 8 - 1 = 7 zeros and becomes "00000001". FcNonceCount itself is left unchanged.
				lNonceCount = SBStrUtils.prefixString(lNonceCount, 
					8 - (lNonceCount == null ? 0 : lNonceCount.length()), '0');
				fHashFunction.update(SBUtils.bytesOfString(lNonceCount));
				fHashFunction.update(SBUtils.bytesOfString(":"));
				fHashFunction.update(SBUtils.bytesOfString(FcNonce));
				fHashFunction.update(SBUtils.bytesOfString(":"));
				fHashFunction.update(SBUtils.bytesOfString(FQop));
				fHashFunction.update(SBUtils.bytesOfString(":"));
			}
			fHashFunction.update(SBUtils.bytesOfString(_ha2));
			result = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(fHashFunction.finish()));
		} finally {
			Object[] _obj = new Object[] {fHashFunction};
			SBUtils.freeAndNil(_obj);
			fHashFunction = (TElHashFunction)_obj[0];
		}
		return result;
	}
	public static void fpc_init_typed_consts_helper() {
	}
	protected String FUserName;
	/**
	 * Filled and read through fpcDeepCopy, never handed out or replaced by the setter.
	 */
	protected TSBString FPassword = new TSBString();
	protected String FRealm;
	protected String FResponse;
	protected String FNonce;
	protected String FOpaque;
	protected String FcNonce;
	protected String FcNonceCount;
	protected String FRequestMethod;
	protected String FRequestURI;
	protected String FQop;
	public String getNonce() {
		String result;
		result = FNonce;
		return result;
	}
	/**
	 * Returns a new TSBString filled from FPassword by fpcDeepCopy, not the field object itself.
	 */
	public TSBString getPassword() {
		TSBString result;
		{
			result = new TSBString();
			FPassword.fpcDeepCopy(result);
		}
		return result;
	}
	public String getRequestMethod() {
		String result;
		result = FRequestMethod;
		return result;
	}
	public String getRequestURI() {
		String result;
		result = FRequestURI;
		return result;
	}
	public String getResponse() {
		String result;
		result = FResponse;
		return result;
	}
	public String getUserName() {
		String result;
		result = FUserName;
		return result;
	}
	public void setNonce(final String value) {
		FNonce = value;
	}
	/**
	 * Copies value into the existing FPassword object rather than storing value. A null value
	 * throws NullPointerException.
	 */
	public void setPassword(final TSBString value) {
		value.fpcDeepCopy(FPassword);
	}
	public void setRequestMethod(final String value) {
		FRequestMethod = value;
	}
	public void setRequestURI(final String value) {
		FRequestURI = value;
	}
	public void setResponse(final String value) {
		FResponse = value;
	}
	public void setUserName(final String value) {
		FUserName = value;
	}
	@Override
	public void Destroy() {
		String[] _ptr;
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FUserName;
		SBUtils.releaseString(_ptr);
		FUserName = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FPassword.value;
		SBUtils.releaseString(_ptr);
		FPassword.value = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FResponse;
		SBUtils.releaseString(_ptr);
		FResponse = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FNonce;
		SBUtils.releaseString(_ptr);
		FNonce = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FOpaque;
		SBUtils.releaseString(_ptr);
		FOpaque = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FcNonce;
		SBUtils.releaseString(_ptr);
		FcNonce = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FcNonceCount;
		SBUtils.releaseString(_ptr);
		FcNonceCount = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FRealm;
		SBUtils.releaseString(_ptr);
		FRealm = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FRequestMethod;
		SBUtils.releaseString(_ptr);
		FRequestMethod = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FRequestURI;
		SBUtils.releaseString(_ptr);
		FRequestURI = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FQop;
		SBUtils.releaseString(_ptr);
		FQop = _ptr[0];
		super.Destroy();
	}
	/**
	 * Parses aData into the matching fields. Keys are trimmed and upper-cased before matching, so
	 * "nonce", " Nonce" and "NONCE" all set FNonce. Unknown keys are ignored, a repeated key keeps
	 * its last value, and fields absent from aData keep what they held before. Null or empty aData
	 * changes nothing.
	 */
	public final void init(final String aData) {
		int i, j, k;
		String lS, lKey, lVal;
		{
			i = 1;
			j = 1;
			// i walks 1-based positions 1..length, and the loop stops once i reaches k = length +
			// 1.
			k = (aData == null ? 0 : aData.length()) + 1;
			lS = "";
			if (k >= 2) {
				// split the comma-separated list of key=value pairs
				do {
					// charAt is zero-based, so charAt(i) is the character just after 1-based
					// position i. A segment closes at the last position or when the next character
					// is a comma. Tracing "a=1,b=2": at i = 3, charAt(3) is ',', giving
					// substring(1, 3) = "a=1" and j = 5, which skips the comma. At i = 7, the end,
					// the code takes substring(5, 3) = "b=2".
					if ((aData == null ? 0 : aData.length()) + 1 == i + 1 || aData.charAt(i) == ',') {
						lS = SBStrUtils.stringSubstring(aData, j, i + 1 - j);
						String[] _ptr = new String[1]; String[] _ptr_1 = new String[1];
						system.fpc_initialize_array_unicodestring(_ptr, 0);
						system.fpc_initialize_array_unicodestring(_ptr_1, 0);
						SBStrUtils.stringSplitPV(lS, _ptr, _ptr_1, '=');
						lKey = _ptr[0];
						lVal = _ptr_1[0];
						lVal = SBStrUtils.stringTrim(lVal);
						// Surrounding double quotes are stripped only from values of three or more
						// characters. A quoted "ab" becomes ab, while a value of just two quote
						// characters stays as it is.
						if ((lVal == null ? 0 : lVal.length()) >= 3) {
							if (lVal.charAt(0) == '\"' && lVal.charAt((lVal == null ? 0 : lVal.length()) - 1) == '\"') {
								lVal = SBStrUtils.stringSubstring(lVal, 2, (lVal == null ? 0 : lVal.length()) - 2);
							}
						}
						lKey = SBStrUtils.stringTrim(SBStrUtils.stringToUpper(lKey));
						if (system.fpc_unicodestr_compare_equal(lKey, "USERNAME") == 0) {
						FUserName = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "RESPONSE") == 0) {
						FResponse = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "NONCE") == 0) {
						FNonce = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "OPAQUE") == 0) {
						FOpaque = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "CNONCE") == 0) {
						FcNonce = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "NC") == 0) {
						FcNonceCount = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "URI") == 0) {
						FRequestURI = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "QOP") == 0) {
						FQop = lVal;
						} else if (system.fpc_unicodestr_compare_equal(lKey, "REALM") == 0) {
						FRealm = lVal;
						}
						j = i + 2;
					}
					i = i + 1;
				} while (!(k <= i));
			}
			String[] _ptr = new String[1];
			system.fpc_initialize_array_unicodestring(_ptr, 0);
			_ptr[0] = lS;
			SBUtils.releaseString(_ptr);
			lS = _ptr[0];
		}
	}
}
