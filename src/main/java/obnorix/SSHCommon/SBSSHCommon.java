/*
 * Gathers shared SSH helpers: string-to-byte encoding and its inverse, a lazily created global
 * byte array manager, and a check on key exchange algorithm codes. Encoding and decoding mirror
 * each other: without a converter they use the default encoding or UTF-8, and with one they pass
 * UTF-16LE bytes into the converter or read them back from its output.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TPlConverter;

public final class SBSSHCommon {
	public static final byte CURVE25519_SIZE = 32;
	public static final byte CURVE448_SIZE = 56;
	public static final short OBFUSCATE_HASH_ITERATIONS = 6000;
	public static final byte OBFUSCATE_KEY_LENGTH = 16;
	public static final int OBFUSCATE_MAGIC_VALUE = 200657534;
	public static final short OBFUSCATE_MAX_PADDING = 8192;
	public static final byte OBFUSCATE_SEED_LENGTH = 16;
	public static final String SNewPasswordRequest = "New password needed";
	public static final String SSessionRequestintTunnelsAreOnlyAllowed = "Session-requesting tunnel objects are only allowed";
	public static final short sbSSH1 = 1;
	public static final short sbSSH2 = 2;	
	
	public static TSSHStandardAlgorithmPriorityTemplate G_DefaultAlgorithmPriorityTemplate = TSSHStandardAlgorithmPriorityTemplate.sapDefault;
	static TElByteArrayManager G_SSHMemoryManager = null;
	static {
		// The static block sets the same values as the field initializers above it, so the
		// defaults are sapDefault and no manager.
		G_DefaultAlgorithmPriorityTemplate = TSSHStandardAlgorithmPriorityTemplate.sapDefault;
		G_SSHMemoryManager = null;
	}


	public static final byte[] sshEncodeString(String data, boolean ForceUTF8, TPlConverter Converter) {
		byte[] result;
		// A null or empty string returns SBUtils.emptyArray() without calling the converter.
		if ((data == null ? 0 : data.length()) != 0) {
			if (Converter == null) {
				if (!ForceUTF8)
					result = SBStrUtils.strToDefEncoding(data);
				else
					result = SBStrUtils.strToUTF8(data);
			} else {
				// When a converter is given, ForceUTF8 is ignored; the string's UTF-16LE bytes are
				// wrapped as an AnsistringClass, and the converter writes its result into Arr2[0].
				AnsistringClass x = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(data));
				AnsistringClass[] Arr2 = new AnsistringClass[1];
				system.fpc_initialize_array_ansistring(Arr2, 0);
				Converter.convert(x, Arr2, (short) 0);
				result = SBUtils.bytesOfAnsiString(Arr2[0]);
			}
		} else
			result = SBUtils.emptyArray();
		return result;
	}


	public static final String sshDecodeString(byte[] data, boolean ForceUTF8, TPlConverter Converter) {
		String result = "";
		if ((data != null ? data.length : 0) != 0) {
			if (Converter == null) {
				if (!ForceUTF8)
					result = SBStrUtils.defEncodingToStr(data);
				else
					result = SBStrUtils.utf8ToStr(data);
			} else {
				AnsistringClass x = SBUtils.ansiStringOfBytes(data);
				AnsistringClass[] Arr2 = new AnsistringClass[1];
				system.fpc_initialize_array_ansistring(Arr2, 0);
				Converter.convert(x, Arr2, (short) 0);
				AnsistringClass h = Arr2[0];
				// A null converter result gives length 0, so the decoded string is empty.
				result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(h), 0, h == null ? 0 : h.length());
			}
		}
		return result;
	}


	public static final TElByteArrayManager sshMemoryManager() {
		if (G_SSHMemoryManager == null) {
			SBUtils.acquireGlobalLock();
			try {
				// The second check under the lock stops two threads that both saw null from each
				// creating and registering a manager.
				if (G_SSHMemoryManager == null) {
					G_SSHMemoryManager = new TElByteArrayManager();
					SBUtils.registerGlobalObject(G_SSHMemoryManager);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_SSHMemoryManager;
	}


	// GSS key exchange algorithms occupy codes 21..23
	public static final boolean isGSSKexAlgorithm(short alg) {
		return ((alg >= 21) && (alg <= 23));
	}

}
