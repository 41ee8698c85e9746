/*
 * Handles a TLS extension of type 6 whose payload is one length byte followed by that many bytes
 * of UTF-8 user name. setExtensionData parses incoming bytes into FUserName, and getExtensionData
 * rebuilds the bytes from it, so that field is the state both directions share. setName builds a
 * prefixed string and routes it through setExtensionData, while getName rebuilds the bytes and
 * reads them back past the prefix. Under TLS 1.3 the extension reports no allowed dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElUserNameSSLExtension extends TElCustomSSLExtension {

	/**
	 * Decoded user name, replaced only by assign or by well-formed data in setExtensionData, and
	 * read back by getExtensionData.
	 */
	String FUserName;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		this.FUserName = "";
		this.clear();
		super.Destroy();
	}

	public int getExtensionType() {
		return (0xFFFF & 6);
	}

	public void assign(TElCustomSSLExtension extension) throws EConvertError {
		// Only another user-name extension can be copied; any other type, or null, raises
		// EConvertError before anything is changed.
		if (!(extension instanceof TElUserNameSSLExtension)) {
			throw new EConvertError("Invalid object type");
		}
		super.assign(extension);
		this.FUserName = ((TElUserNameSSLExtension) extension).FUserName;
	}

	public void setExtensionData(byte[] value) {
		super.setExtensionData(value);
		int len;
		{
			if (value == null) {
				len = 0;
			} else {
				len = value.length;
			}

		}
		// Data is accepted only when the prefix equals the remaining length; e.g. [3,'b','o','b']
		// gives pl 3 and len-1 3, so the name becomes "bob", while [5,'b','o','b'] or empty data
		// leaves FUserName unchanged.
		if (len >= 1) {
			int pl = 0xFF & (int) (value[0]);
			if (len - 1 == pl) {
				byte[] prevData;
				prevData = SBBufferUtils.cloneArray(value, 1, pl);
				this.FUserName = SBStrUtils.utf8ToStr(prevData);
				// wipe the temporary buffer
				byte[][] prevDataHolder;
				prevDataHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(prevDataHolder, 0);
				prevDataHolder[0] = prevData;
				SBUtils.releaseArray(prevDataHolder);
			}
		}
	}

	public byte[] getExtensionData() {
		byte[] empty_0;
		empty_0 = new byte[0];
		byte[] rv;
		rv = (byte[]) system.fpc_setlength_dynarr_generic(empty_0, new byte[1], false, true);
		byte[] supportedBytes;
		supportedBytes = SBStrUtils.strToUTF8(this.FUserName);
		int supportedBytesValueLength;
		{
			if (supportedBytes == null) {
				supportedBytesValueLength = 0;
			} else {
				supportedBytesValueLength = supportedBytes.length;
			}

		}
		rv = (byte[]) system.fpc_setlength_dynarr_generic(rv, new byte[1 + supportedBytesValueLength], false, true);
		int len;
		len = supportedBytesValueLength;
		// The prefix is a single byte, so a 300-byte UTF-8 name gives prefix 255 and only its
		// first 255 bytes are copied after it.
		if (len > 0xFF) {
			len = 0xFF;
		}

		rv[0] = (byte) len;
		SBBufferUtils.sbMove(supportedBytes, 0, rv, 1, len);
		// wipe the temporary buffer
		byte[][] supportedBytesHolder;
		supportedBytesHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(supportedBytesHolder, 0);
		supportedBytesHolder[0] = supportedBytes;
		SBUtils.releaseArray(supportedBytesHolder);
		return rv;
	}

	final void fSetUserName(String value) {
		// prefix the value with a length byte
		String[] val_0;
		val_0 = new String[1];
		system.fpc_initialize_array_unicodestring(val_0, 0);
		val_0[0] = value;
		int l;
		{
			if (value == null) {
				l = 0;
			} else {
				l = value.length();
			}

		}
		system.fpc_unicodestr_concat(val_0, system.fpc_char_to_unicodestr((byte) (0xFF & l)), value);
		this.setExtensionData(SBUtils.bytesOfString(val_0[0]));
	}

	final String fGetUserName() {
		String tempStr;
		tempStr = SBUtils.stringOfBytes(this.getExtensionData());
		int tempStrValueLength;
		{
			if (tempStr == null) {
				tempStrValueLength = 0;
			} else {
				tempStrValueLength = tempStr.length();
			}

		}
		String result;
		{
			// Empty encoded data is returned as it is; otherwise the first character, the length
			// prefix, supplies the substring length.
			if (tempStrValueLength == 0) {
				result = tempStr;
			} else {
				result = SBStrUtils.stringSubstring(tempStr, 2, tempStr.charAt(0));
			}

		}
		return result;
	}

	public boolean getSupportedByTLS10() {
		boolean result;
		result = true;
		return result;
	}

	public boolean getSupportedByTLS13() {
		boolean result;
		result = false;
		return result;
	}

	protected EnumSet getTLS13SupportedDispositions() {
		EnumSet result;
		// No TLS 1.3 disposition is allowed, and copying an empty set into result leaves it empty.
		result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
		return result;
	}

	protected boolean getTLS13AllowedInHelloRetryRequest() {
		boolean result;
		result = false;
		return result;
	}

	public TSBSSLExtensionDisposition getTLS13Disposition() {
		TSBSSLExtensionDisposition result;
		result = TSBSSLExtensionDisposition.tedClientHello;
		// Only this second assignment takes effect, so the method always reports tedUnknown.
		result = TSBSSLExtensionDisposition.tedUnknown;
		return result;
	}

	public void setExtensionType(int value) {
		// do nothing - type of this extension is always 6
	}

	public final String getName() {
		String result;
		result = this.fGetUserName();
		return result;
	}

	public final void setName(String value) {
		this.fSetUserName(value);
	}

}
