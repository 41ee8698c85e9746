/*
 * Models the TLS 1.3 key share extension (type 51) as carried in a server hello. One
 * TElSSLKeyShare holds the named group and key bytes. setExtensionData parses wire bytes into it,
 * and getExtensionData encodes it. getHelloRetryRequest picks the form: the full group-plus-key
 * layout, or just the two-byte group in a hello retry request.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElServerKeyShareSSLExtension extends TElCustomSSLExtension {

	protected TElSSLKeyShare FShare = new TElSSLKeyShare();

	@Override
	public  void assign(TElCustomSSLExtension source) throws EConvertError {
		TElServerKeyShareSSLExtension sourceExt;
		if (!(source instanceof TElServerKeyShareSSLExtension)) {
			throw new EConvertError("Invalid object type");
		}
		super.assign(source);
		sourceExt = (TElServerKeyShareSSLExtension) source;
		FShare.setNamedGroup(sourceExt.getShare().getNamedGroup());
		FShare.setShare(SBBufferUtils.cloneArray(sourceExt.getShare().getShare()));
	}

	@Override
	public void setExtensionData(byte[] value) {
		int len;
		super.setExtensionData(value);
		// Reset first so short or malformed data leaves group 0 and an empty share instead of
		// earlier values.
		FShare.setNamedGroup(0);
		FShare.setShare(SBUtils.emptyArray());
		if (value != null) {
			len = value.length;
		}
		else {
			len = 0;
		}
		if (!getHelloRetryRequest()) {
			// Layout is a 2-byte big-endian group, a 2-byte key length, then the key; e.g. 00 17
			// 00 41 plus 65 bytes gives group 0x0017 and a 65-byte share, while a length that
			// doesn't match the remaining bytes keeps the group but leaves the share empty.
			if (len >= 2) {
				FShare.setNamedGroup(((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
				if (len >= 4) {
					int pubKeyLen = ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
					if (len - 4 == pubKeyLen) {
						FShare.setShare(SBBufferUtils.cloneArray(value, 4, pubKeyLen));
					}
				}
			}
		} else {
			// The retry form carries only the group, so any length other than 2 leaves group 0.
			if (len == 2) {
				FShare.setNamedGroup(((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
			}
		}
	}

	@Override
	public byte[] getExtensionData() {
		byte[] result = new byte[0];
		if (!getHelloRetryRequest()) {
			return FShare.encodeForExtension();
		} else {
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
			// Big-endian split of the group, e.g. 0x0017 becomes bytes 00 17.
			result[0] = (byte) ((FShare.getNamedGroup() >>> 8) & 0xFF);
			result[1] = (byte) ((FShare.getNamedGroup()) & 0xFF);
			return result;
		}
	}

	@Override
	public boolean getSupportedByTLS10() {
		return false;
	}

	@Override
	public boolean getSupportedByTLS13() {
		return true;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition() {
		return TSBSSLExtensionDisposition.tedServerHello;
	}

	@Override
	protected boolean getTLS13AllowedInHelloRetryRequest() {
		return true;
	}

	@Override
	protected EnumSet getTLS13SupportedDispositions() {
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		// Limits this extension to the server hello in TLS 1.3.
		system.fpc_enumset_copy(EnumSet.of(TSBSSLExtensionDisposition.tedServerHello), result);
		return result;
	}

	@Override
	public int getExtensionType() {
		return 51;
	}

	@Override
	public void setExtensionType(int value) {
	}

	public TElSSLKeyShare getShare() {
		return FShare;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public  void Destroy() {
		// The share belongs to this extension, so it is freed before the base class is destroyed.
		Object[] os = {FShare};
		SBUtils.freeAndNil(os);
		FShare = (TElSSLKeyShare) os[0];
		super.Destroy();
	}
}
