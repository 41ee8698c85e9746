/*
 * Holds one session's negotiated values: an identifier byte array, integer algorithm selectors and
 * block sizes, and two key byte arrays. Each CS field is paired with an SC field of the same type.
 * fpcInitializeRec gives the three arrays starting values, and fpcDeepCopy transfers every field
 * to another record of this type.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSSH2Params extends FpcBaseRecordType
{
	public byte [] SessionID;
	public int HashAlgorithm;
	public int KexAlgorithm;
	public int ServerHostKeyAlgorithm;
	public int EncryptionAlgorithmCS;
	public int EncryptionAlgorithmSC;
	public int EncCSBlockSize;
	public int EncSCBlockSize;
	public int MacAlgorithmCS;
	public int MacAlgorithmSC;
	public int CompAlgorithmCS;
	public int CompAlgorithmSC;
	public byte [] MacKeyCS;
	public byte [] MacKeySC;
	public int LanguageCS;
	public int LanguageSC;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies all fields into the given record; the byte arrays are shared, not cloned
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType target)
	{
		// The cast throws ClassCastException if target is any other record type.
		TSSH2Params dest = (TSSH2Params) target;
		dest.KexAlgorithm = KexAlgorithm;
		dest.ServerHostKeyAlgorithm = ServerHostKeyAlgorithm;
		dest.EncryptionAlgorithmCS = EncryptionAlgorithmCS;
		dest.EncryptionAlgorithmSC = EncryptionAlgorithmSC;
		dest.EncCSBlockSize = EncCSBlockSize;
		dest.EncSCBlockSize = EncSCBlockSize;
		dest.MacAlgorithmCS = MacAlgorithmCS;
		dest.MacAlgorithmSC = MacAlgorithmSC;
		dest.MacKeyCS = MacKeyCS;
		dest.MacKeySC = MacKeySC;
		dest.CompAlgorithmCS = CompAlgorithmCS;
		dest.CompAlgorithmSC = CompAlgorithmSC;
		dest.LanguageCS = LanguageCS;
		dest.LanguageSC = LanguageSC;
		dest.HashAlgorithm = HashAlgorithm;
		dest.SessionID = SessionID;
	}

	public final void fpcInitializeRec()
	{
		// After this call a record has no null arrays, and the int fields keep Java's default of
		// zero.
		MacKeyCS = new byte[0];
		MacKeySC = new byte[0];
		SessionID = new byte[0];
	}
}
