/*
 * Holds one SRP account record: username, prime, generator, salt and verifier. generate chooses
 * the group, either from a built-in table by size or from caller arrays, and then generateVerifier
 * draws a new salt and derives the verifier from it. save writes the record as one tab-separated
 * line of base64 fields, which load(String) parses back in the same field order. Both load
 * overloads reject a salt shorter than 20 bytes or a prime or verifier shorter than 128 bytes.
 * Destroy releases all four arrays before the base cleanup.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSRPCredential extends TSBBaseObject 
{
	protected String FUsername = "";
	protected byte[] FPrime = SBUtils.emptyArray();
	protected byte[] FGenerator = SBUtils.emptyArray();
	protected byte[] FSalt = SBUtils.emptyArray();
	protected byte[] FVerifier = SBUtils.emptyArray();
	/**
	 * Both separators are the tab character, so a line produced by save splits back into the same
	 * five fields in load.
	 */
	static char loadSeparator = (char)(0x9);
	static char saveSeparator = (char)(0x9);

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		byte[][] prime = {FPrime};
		SBUtils.releaseArray(prime);
		FPrime = prime[0];
		byte[][] generator = {FGenerator};
		SBUtils.releaseArray(generator);
		FGenerator = generator[0];
		byte[][] salt = {FSalt};
		SBUtils.releaseArray(salt);
		FSalt = salt[0];
		byte[][] verifier = {FVerifier};
		SBUtils.releaseArray(verifier);
		FVerifier = verifier[0];
		super.Destroy();
	}


	public final void generate(String userName, String password, TSBSRPCredentialPrimeLen primeLen) {
		// The ordinal selects the prime size in bytes, bits divided by 8: 0 gives 128 bytes (1024
		// bits) and 6 gives 1024 bytes (8192 bits). An ordinal outside 0 to 6 leaves FPrime and
		// FGenerator as they were before the verifier is generated.
		switch (primeLen.fpcOrdinal())
		{
			case 0:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1024, 0, 128);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) (SBSRP.TSRPPrimesGen_1024 & 0xff));
				break;
			}
			case 1:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1536, 0, 192);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 2);
				break;
			}
			case 2:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_2048, 0, 256);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 2);
				break;
			}
			case 3:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_3072, 0, 384);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 5);
				break;
			}
			case 4:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_4096, 0, 512);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 5);
				break;
			}
			case 5:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_6144, 0, 768);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 5);
				break;
			}
			case 6:
			{
				FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_8192, 0, 1024);
				FGenerator = SBBufferUtils.getByteArrayFromByte((byte) 19);
				break;
			}
		}
		FUsername = userName;
		generateVerifier(userName, password);
	}

	public final void generate(String userName, String password, byte[] prime, byte[] generator) {
		FUsername = userName;
		FPrime = SBBufferUtils.cloneArray(prime);
		FGenerator = SBBufferUtils.cloneArray(generator);
		generateVerifier(userName, password);
	}

	protected final void generateVerifier(String userName, String password) {  
		// The salt is resized to 20 bytes and refilled with random data on every call, so
		// generating twice with the same password gives different salts and verifiers.
		FSalt = (byte[]) system.fpc_setlength_dynarr_generic(FSalt, new byte[20], false, true);
		SBRandom.sbRndGenerate(FSalt, 0, FSalt != null ? FSalt.length : 0);
		FVerifier = SBSRP.srpGenerateVerifier(userName, password, FPrime, FGenerator, FSalt);
	}

	public final void load(String src) {
		String[] sa = new String[0];
		sa = SBStrUtils.stringSplit(src, loadSeparator);
		// Fields are read by position: username, salt, prime, generator, verifier. Any fields
		// beyond the fifth are ignored.
		if ((sa == null) || (((sa != null ? sa.length : 0) < 5))) 
			throw new EObnoRixError("Invalid SRP verifier");		
		FSalt = SBEncoding.base64DecodeArray(sa[1]);
		FPrime = SBEncoding.base64DecodeArray(sa[2]);
		FGenerator = SBEncoding.base64DecodeArray(sa[3]);
		FVerifier = SBEncoding.base64DecodeArray(sa[4]);
		// The arrays are assigned before this check, so a rejected line leaves the new salt,
		// prime, generator and verifier in place while FUsername keeps its old value. The
		// generator has no length check.
		if ((FSalt == null) || (((FSalt != null ? FSalt.length : 0) < 20)) ||
			(FVerifier == null) || (((FVerifier != null ? FVerifier.length : 0) < 128)) ||
			(FPrime == null) || (((FPrime != null ? FPrime.length : 0) < 128)))
			throw new EObnoRixError("SRP verifier is too short");		
		FUsername = sa[0];
	}

	public final void load(String username, byte[] salt, byte[] prime, byte[] generator, byte[] verifier) {
		FSalt = SBBufferUtils.cloneArray(salt);
		FPrime = SBBufferUtils.cloneArray(prime);
		FGenerator = SBBufferUtils.cloneArray(generator);		
		FVerifier = SBBufferUtils.cloneArray(verifier);
		if ((FSalt == null) || (((FSalt != null ? FSalt.length : 0) < 20)) ||
			(FVerifier == null) || (((FVerifier != null ? FVerifier.length : 0) < 128)) ||
			(FPrime == null) || (((FPrime != null ? FPrime.length : 0) < 128)))
			throw new EObnoRixError("SRP verifier is too short");		
		FUsername = username;
	}

	public final String save() {
		String[] local_result = new String[1];
		system.fpc_initialize_array_unicodestring(local_result, 0);
		local_result[0] = "";
		// Nine pieces alternate value and separator, giving username TAB salt TAB prime TAB
		// generator TAB verifier, the layout load(String) expects.
		String[] v = new String[9];
		system.fpc_initialize_array_unicodestring(v, 0);
		v[0] = FUsername;
		v[1+0] = system.fpc_uchar_to_unicodestr(saveSeparator);
		v[1+1] = SBEncoding.base64EncodeArray(FSalt, false);
		v[1+1+1] = system.fpc_uchar_to_unicodestr(saveSeparator);
		v[1+1+1+1] = SBEncoding.base64EncodeArray(FPrime, false);
		v[1+1+1+1+1] = system.fpc_uchar_to_unicodestr(saveSeparator);
		v[1+1+1+1+1+1] = SBEncoding.base64EncodeArray(FGenerator, false);
		v[1+1+1+1+1+1+1] = system.fpc_uchar_to_unicodestr(saveSeparator);
		v[1+1+1+1+1+1+1+1] = SBEncoding.base64EncodeArray(FVerifier, false);
		system.fpc_unicodestr_concat_multi(local_result, v);

		return local_result[0];
	}

	public static void fpc_init_typed_consts_helper() {}

	public byte[] getGenerator() {
		return FGenerator;
	}

	public byte[] getPrime() {
		return FPrime;
	}

	public byte[] getSalt() {
		return FSalt;
	}

	public String getUsername() {
		return FUsername;
	}

	public byte[] getVerifier() {
		return FVerifier;
	}

	/**
	 * Stores the given reference as is, without the length checks that load applies.
	 */
	public void setGenerator(byte[] generator) {
		FGenerator = generator;
	}


}
