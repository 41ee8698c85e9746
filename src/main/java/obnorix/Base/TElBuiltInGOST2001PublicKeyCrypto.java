/*
 * Implements GOST 34.10-2001 key transport and signing, using elliptic-curve values read from the
 * attached key material. Each operation runs as init, update, then final. Init checks the key and
 * empties FSpool. Update appends input to FSpool or feeds a hash function. Final does the curve
 * work and passes the result to writeToOutput. Key transport derives a key-encryption key from the
 * ephemeral point and UKM in deriveKEK, then wraps or unwraps a 32-byte content key whose 4-byte
 * MAC travels in FCEKMAC; hashes, ephemeral coordinates and the UKM are byte-reversed before they
 * reach SBGOST341001.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInGOST2001PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Ephemeral public point as 64 bytes, X in the first 32 and Y in the last 32; deriveKEK
	 * rejects any other length.
	 */
	byte[] FEphemeralKey;
	/**
	 * 4-byte MAC of the wrapped key; encryptFinal writes it, and decryptFinal requires it to be
	 * exactly 4 bytes.
	 */
	byte[] FCEKMAC;
	/**
	 * User keying material; deriveKEK needs exactly 8 bytes, and encryptFinal fills in 8 random
	 * bytes when it is null or empty.
	 */
	byte[] FUKM;
	/**
	 * Algorithm ID for the hash built in signInit and verifyInit when the input is not already a
	 * hash.
	 */
	int FHashAlgorithm;
	/**
	 * Lives only between init and final of a sign or verify over raw data; the final methods and
	 * Destroy free it.
	 */
	TElBuiltInHashFunction FHashFunction;
	/**
	 * Accumulates update input: the 32-byte content key for encryption and decryption, or the
	 * ready-made hash when FInputIsHash is set.
	 */
	byte[] FSpool;
	/**
	 * Copy of the signature given to verifyInit, expected as 64 bytes laid out S then R.
	 */
	byte[] FSignature;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	/**
	 * Derives the key-encryption key. It reads the curve, private scalar and base point from the
	 * key material, runs SBGOST341001.deriveKey with the reversed ephemeral point and UKM, and
	 * hashes the combined result. Throws when the UKM or ephemeral key has the wrong length or
	 * derivation fails.
	 */
	protected final byte[] deriveKEK()
	{
		byte[] Result = null;
		byte[] PrivKey;
		byte[] XkBuf;
		byte[] YkBuf;
		byte[] XrBuf;
		byte[] YrBuf;
		byte[] p;
		byte[] n;
		byte[] a;
		byte[] b;
		byte[] UKM;
		byte[] OutBuf;
		byte[] TmpBuf;
		int OutBlobLen;
		int TmpBlobLen;
		int Field;
		boolean Res;
		TElBuiltInHashFunction HashFunc;
		byte[][] OutBufHolder;
		int[] OutLenHolder;
		byte[][] TmpBufHolder;
		int[] TmpLenHolder;

		OutBuf = new byte[0];
		TmpBuf = new byte[0];
		XkBuf = new byte[0];
		YkBuf = new byte[0];
		XrBuf = new byte[0];
		YrBuf = new byte[0];
		a = new byte[0];
		b = new byte[0];
		p = new byte[0];
		n = new byte[0];
		PrivKey = new byte[0];
		UKM = new byte[0];
		{
			
			// Checked before any key property is read; encryptFinal supplies a UKM when empty, but
			// decryptFinal uses whatever setUKM stored.
			if (FUKM == null || FUKM.length != 8)
			{
				throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
			}
			
			if (FEphemeralKey == null || FEphemeralKey.length != 64)
			{
				throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
			}
			
			// Deriving KEK from ECDH
			// 1. Get all the required parameters
			// 2. Copy the ephemeral key and reverse the byteorder
			// 3. Reverse UKM
			
			XkBuf = new byte[32];
			YkBuf = new byte[32];
			// Bytes 0..31 become X and 32..63 become Y, and each half is then reversed on its own,
			// so the halves keep their positions while their bytes flip.
			SBBufferUtils.sbMove(FEphemeralKey, 0, XkBuf, 0, 32);
			SBBufferUtils.sbMove(FEphemeralKey, 32, YkBuf, 0, 32);
			XkBuf = SBBufferUtils.getReverseByteArray( XkBuf);
			YkBuf = SBBufferUtils.getReverseByteArray( YkBuf);
			
			UKM = SBBufferUtils.getReverseByteArray( FUKM);
			
			n = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			
			p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			
			PrivKey = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			
			a = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			
			b = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			
			XrBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			YrBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			// The field type is read as an integer from offset 0 of the field property buffer and
			// passed to deriveKey unchanged.
			Field = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
			
			// Both work buffers start at the length of the group order n, or zero when the key has
			// none; deriveKey reports the lengths it actually used through the holders.
			if (n != null)
			{
				OutBlobLen = n.length;
			}
			else
			{
				OutBlobLen = 0;
			}
			if (n != null)
			{
				TmpBlobLen = n.length;
			}
			else
			{
				TmpBlobLen = 0;
			}
			OutBuf = new byte[OutBlobLen];
			TmpBuf = new byte[TmpBlobLen];
			// Single-element arrays act as in/out parameters: deriveKey may replace the buffers
			// and lengths, so they are read back right after the call.
			OutBufHolder = new byte[][] { OutBuf };
			OutLenHolder = new int[] { OutBlobLen };
			TmpBufHolder = new byte[][] { TmpBuf };
			TmpLenHolder = new int[] { TmpBlobLen };
			Res = SBGOST341001.deriveKey(UKM, PrivKey, XkBuf, YkBuf, a, b, XrBuf, YrBuf, n, p, Field, OutBufHolder, OutLenHolder, TmpBufHolder, TmpLenHolder);
			OutBuf = OutBufHolder[0];
			OutBlobLen = OutLenHolder[0];
			TmpBuf = TmpBufHolder[0];
			TmpBlobLen = TmpLenHolder[0];
			if (!Res)
			{
				throw  new EElBuiltInCryptoProviderError("KEK derivation failed");
			}
			// Trims each buffer to the length deriveKey reported.
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[(OutBlobLen)], false, true);
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(TmpBlobLen)], false, true);
			// OutBlob is in inverted byte order, and it's not convenient to us (we need to hash it)
			// The idea is, put Out blob into the end of the TmpBuf, reverse the byte order in TmpBuf
			// and then hash it.
			TmpBlobLen = OutBlobLen + TmpBlobLen;
			// Example: with Out and Tmp both 32 bytes, TmpBuf grows to 64 keeping Tmp in bytes
			// 0..31 and placing Out in 32..63; after reversal the reversed Out fills 0..31 and the
			// reversed Tmp fills 32..63, and that is what gets hashed.
			TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(TmpBlobLen)], false, true);
			SBBufferUtils.sbMove(OutBuf, 0, TmpBuf, TmpBuf.length - OutBuf.length, OutBuf.length);
			TmpBuf = SBBufferUtils.getReverseByteArray( TmpBuf);
			// This hash uses the fixed ID 28940, not FHashAlgorithm, with the digest parameter set
			// taken from the key.
			HashFunc = new TElBuiltInHashFunction(28940, FHardwareCryptoUsePolicy, null, null);
			try
			{
				HashFunc.setHashFunctionProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null));
				HashFunc.update( TmpBuf, 0, ((TmpBuf) != null ? TmpBuf.length : (0)));
				Result = HashFunc.finish();
			}
			finally
			{
				// Freed in finally, so the hash object is released even when update or finish
				// throws.
				Object[] HashFuncHolder = {HashFunc};
				SBUtils.freeAndNil(HashFuncHolder);
				HashFunc = (TElBuiltInHashFunction) HashFuncHolder[0];
			}
		}

		
		
		return Result;
	}

	/**
	 * After reset the input is treated as a ready hash again and the hash algorithm returns to the
	 * constructors' default of 28940, so signing raw data needs FInputIsHash cleared after this.
	 */
	@Override
	protected  void reset() {
		super.reset();
		FInputIsHash = true;
		FHashAlgorithm = 28940;
	}


	/**
	 * Returns the stored array itself, so changes made by the caller reach this object.
	 */
	public  byte[] getEphemeralKey() {
		return FEphemeralKey;
	}

	public  byte[] getCEKMAC() {
		return FCEKMAC;
	}


	public  byte[] getUKM() {
		return FUKM;
	}


	public final void setUKM(byte[] Value) {
		FUKM = SBBufferUtils.cloneArray( Value);
	}


	public final void setCEKMAC(byte[] Value) {
		FCEKMAC = SBBufferUtils.cloneArray( Value);
	}


	public final void setEphemeralKey(byte[] Value) {
		FEphemeralKey = SBBufferUtils.cloneArray( Value);
	}


	public  int getHashAlgorithm() {
		return FHashAlgorithm;
	}


	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}

	/**
	 * Accepts the key when its algorithm is 29706 or when it is a TElBuiltInGOST34102001CryptoKey;
	 * only a key failing both tests is rejected. signInit and verifyInit on raw input later cast
	 * it to TElBuiltInGOST34102001CryptoKey.
	 */
	@Override
	public  void setKeyMaterial(TElCustomCryptoKey Value) {
		if ((Value.getAlgorithm() != 29706) && !( Value instanceof TElBuiltInGOST34102001CryptoKey))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FKeyMaterial = Value;
	}

	/**
	 * Encryption needs the secret key because deriveKEK uses the private scalar; emptying the
	 * spool keeps a previous run's bytes out of encryptFinal.
	 */
	@Override
	public  void encryptInit() {
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsSecret()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		FSpool = new byte[0];
	}


	/**
	 * Appends Count bytes of Buffer from Index to the spool; nothing is processed until
	 * encryptFinal, which demands exactly 32 bytes in total.
	 */
	@Override
	public  void encryptUpdate(byte[] Buffer, int Index, int Count) {
		int SpoolBlobLen;
		
		if (FSpool != null)
		{
			SpoolBlobLen = FSpool.length;
		}
		else
		{
			SpoolBlobLen = 0;
		}
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[SpoolBlobLen + Count], false, true);
		SBBufferUtils.sbMove(Buffer, Index, FSpool, SpoolBlobLen, Count);
	}


	/**
	 * Wraps the spooled 32-byte content key under the KEK with keyWrapCryptoPro, writes the
	 * wrapped key to the output and keeps the 4-byte MAC in FCEKMAC for getCEKMAC.
	 */
	@Override
	public  void encryptFinal() {
		byte[] EncrKey;
		byte[] CEKMAC;
		byte[] KEK;
		int OutLen;
		boolean Res;
		byte[][] EncrKeyHolder;
		int[] OutLenHolder;
		byte[][] CEKMACHolder;

		OutLen = 0;
		EncrKey = new byte[0];
		CEKMAC = new byte[0];
		if (FSpool == null || FSpool.length != 32)
		{
			throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
		}
		
		// A null or empty UKM becomes 8 random bytes before deriveKEK, so getUKM afterwards
		// returns the value actually used; a non-empty UKM of another length reaches deriveKEK and
		// is rejected there.
		if (((FUKM != null) ? FUKM.length : (0)) == 0)
		{
			FUKM = (byte[]) system.fpc_setlength_dynarr_generic(FUKM, new byte[8], false, true);
			SBRandom.sbRndGenerate(FUKM, 8);
		}
		
		// The KEK is derived only after the UKM is settled, since deriveKEK mixes the UKM in.
		KEK = deriveKEK();
		EncrKey = (byte[]) system.fpc_setlength_dynarr_generic(EncrKey, new byte[32], false, true);
		CEKMAC = (byte[]) system.fpc_setlength_dynarr_generic(CEKMAC, new byte[4], false, true);
		EncrKeyHolder = new byte[][] { EncrKey };
		// Capacities of 32 bytes for the wrapped key and 4 for the MAC are passed in; the wrapped
		// length comes back in OutLen and bounds writeToOutput.
		OutLenHolder = new int[] { 32 };
		CEKMACHolder = new byte[][] { CEKMAC };
		Res = SBGOST2814789.keyWrapCryptoPro(FUKM, FSpool, KEK, EncrKeyHolder, OutLenHolder, CEKMACHolder, new int[] { 4 });
		EncrKey = EncrKeyHolder[0];
		OutLen = OutLenHolder[0];
		CEKMAC = CEKMACHolder[0];
		if (!Res)
		{
			throw  new EElBuiltInCryptoProviderError("Encryption failed");
		}
		// FCEKMAC changes only after a successful wrap, so a failure leaves the previous MAC in
		// place.
		FCEKMAC = CEKMAC;
		writeToOutput(EncrKey, 0, OutLen);
	}


	/**
	 * Same checks as encryptInit: the private scalar is needed to derive the same KEK from the
	 * sender's ephemeral point.
	 */
	@Override
	public  void decryptInit() {
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsSecret()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		FSpool = new byte[0];
	}


	/**
	 * Spools the wrapped key; decryptFinal accepts only exactly 32 spooled bytes.
	 */
	@Override
	public  void decryptUpdate(byte[] Buffer, int Index, int Count) {
		int SpoolBlobLen;
		
		if (FSpool != null)
		{
			SpoolBlobLen = FSpool.length;
		}
		else
		{
			SpoolBlobLen = 0;
		}
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[SpoolBlobLen + Count], false, true);
		SBBufferUtils.sbMove(Buffer, Index, FSpool, SpoolBlobLen, Count);
	}


	/**
	 * Unwraps only when the MAC from setCEKMAC is 4 bytes and exactly 32 wrapped bytes were
	 * spooled; any other state falls through to the invalid-property error. A false result from
	 * keyUnwrapCryptoPro throws "Decryption failed".
	 */
	@Override
	public  void decryptFinal() {
		byte[] KEK;
		byte[] EncrKey;
		int OutLen;
		boolean Res;
		byte[][] EncrKeyHolder;
		int[] OutLenHolder;
		{
			
			EncrKey = new byte[0];
			if (FCEKMAC != null && FCEKMAC.length == 4 && FSpool != null && FSpool.length == 32)
			{
				KEK = deriveKEK();
				EncrKey = (byte[]) system.fpc_setlength_dynarr_generic(EncrKey, new byte[32], false, true);
				// Unwrap the key
				EncrKeyHolder = new byte[][] { EncrKey };
				OutLenHolder = new int[] { 32 };
				Res = SBGOST2814789.keyUnwrapCryptoPro(FUKM, FSpool, KEK, FCEKMAC, EncrKeyHolder, OutLenHolder);
				EncrKey = EncrKeyHolder[0];
				OutLen = OutLenHolder[0];
				if (!Res)
				{
					throw  new EElBuiltInCryptoProviderError("Decryption failed");
				}
				writeToOutput(EncrKey, 0, OutLen);
				return;
			}
			
			throw  new EElBuiltInCryptoProviderError(88077, "Invalid property value");
		}
	}


	/**
	 * Requires the secret key. With FInputIsHash set, update bytes are spooled as the hash itself;
	 * otherwise a hash function of FHashAlgorithm, using the key's digest parameter set, is
	 * created for signUpdate to feed. The parameter list is freed once the hash function is
	 * constructed.
	 */
	@Override
	public  void signInit(boolean CompoundValue) {
		TElCPParameters Params;
		
		Params = null;
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsSecret()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		
		FSpool = new byte[0];
		if (!FInputIsHash)
		{
			Params = new TElCPParameters();
			try
			{
				// The cast assumes the key material is a TElBuiltInGOST34102001CryptoKey; a key of
				// another class throws ClassCastException here.
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte)0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, Params, null);
			}
			finally
			{
				Object[] ParamsHolder = {Params};
				SBUtils.freeAndNil(ParamsHolder);
				Params = (TElCPParameters) ParamsHolder[0];
			}
		}
		
	}


	/**
	 * Routes input by the mode chosen in signInit; in hash mode bytes are concatenated as they are
	 * with no length check, and signFinal signs whatever was spooled.
	 */
	@Override
	public  void signUpdate(byte[] Buffer, int Index, int Count) {
		int SpoolBlobLen;
		
		if (!FInputIsHash)
		{
			FHashFunction.update(Buffer, Index, Count);
		}
		else
		{
			if (FSpool != null)
			{
				SpoolBlobLen = FSpool.length;
			}
			else
			{
				SpoolBlobLen = 0;
			}
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[SpoolBlobLen + Count], false, true);
			SBBufferUtils.sbMove(Buffer, Index, FSpool, SpoolBlobLen, Count);
		}
	}


	/**
	 * Produces a 64-byte signature once and keeps it in the buffered output; calls after FFinished
	 * skip signing and only copy or size that output. Size[0] carries the caller's capacity in and
	 * the output length back.
	 */
	@Override
	public  void signFinal(byte[][] Output, int Index, int[] Size) {
		byte[] S;
		byte[] R;
		byte[] A;
		byte[] B;
		byte[] X;
		byte[] Y;
		byte[] N;
		byte[] P;
		byte[] PrivKey;
		byte[] Hash;
		byte[] Signature;
		int FieldType;
		int RLen;
		int SLen;
		boolean Res;
		byte[][] RHolder;
		int[] RLenHolder;
		byte[][] SHolder;
		int[] SLenHolder;
		{
			
			Hash = new byte[0];
			S = new byte[0];
			R = new byte[0];
			N = new byte[0];
			P = new byte[0];
			PrivKey = new byte[0];
			A = new byte[0];
			B = new byte[0];
			X = new byte[0];
			Y = new byte[0];
			if (FFinished)
			{
			}
			else
			{
				// Hash mode copies the spool verbatim; raw mode finishes and frees the hash
				// function, so signing again needs a new signInit.
				if (FInputIsHash)
				{
					Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash, new byte[((FSpool) != null ? FSpool.length : (0))], false, true);
					SBBufferUtils.sbMove(FSpool, 0, Hash, 0, Hash.length);
				}
				else
				{
					Hash = FHashFunction.finish();
					Object[] HashFunctionHolder = {FHashFunction};
					SBUtils.freeAndNil(HashFunctionHolder);
					FHashFunction = (TElBuiltInHashFunction) HashFunctionHolder[0];
				}
				// The digest is reversed before signing, as verifyFinal also does.
				Hash = SBBufferUtils.getReverseByteArray( Hash);
				N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
				PrivKey = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
				A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
				B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
				X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
				Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
				FieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
				P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
				// Every curve value and the private scalar must be present and non-empty before
				// any signing call.
				if ((N == null || N.length == 0) || !(((PrivKey != null) ? PrivKey.length : (0)) != 0 && ((A != null) ? A.length : (0)) != 0 && ((B != null) ? B.length : (0)) != 0 && ((X != null) ? X.length : (0)) != 0 && ((Y != null) ? Y.length : (0)) != 0 && ((P != null) ? P.length : (0)) != 0))
				{
					throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
				}
				
				// First call only reports the required lengths of R and S
				RHolder = new byte[][] { R };
				RLenHolder = new int[] { 0 };
				SHolder = new byte[][] { S };
				SLenHolder = new int[] { 0 };
				SBGOST341001.sign(Hash, PrivKey, A, B, X, Y, N, P, FieldType, RHolder, RLenHolder, SHolder, SLenHolder);
				R = RHolder[0];
				RLen = RLenHolder[0];
				S = SHolder[0];
				SLen = SLenHolder[0];
				if (RLen == 0 || SLen == 0)
				{
					throw  new EElBuiltInCryptoProviderError("Signing failed");
				}
				// The second call gets buffers sized from the lengths the first call reported and
				// returns the real R and S.
				R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[RLen], false, true);
				S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[SLen], false, true);
				RHolder = new byte[][] { R };
				RLenHolder = new int[] { RLen };
				SHolder = new byte[][] { S };
				SLenHolder = new int[] { SLen };
				Res = SBGOST341001.sign(Hash, PrivKey, A, B, X, Y, N, P, FieldType, RHolder, RLenHolder, SHolder, SLenHolder);
				R = RHolder[0];
				RLen = RLenHolder[0];
				S = SHolder[0];
				SLen = SLenHolder[0];
				if (!Res || RLen == 0 || SLen == 0)
				{
					throw  new EElBuiltInCryptoProviderError("Signing failed");
				}
				// Signature blob always has a 64-byte length
				Signature = new byte[64];
				Signature = (byte[]) system.fpc_setlength_dynarr_generic(Signature, new byte[(64)], false, true);
				SBBufferUtils.fillChar(Signature, 0, (byte)(64), 0);
				// S goes in bytes 0..31 and R in 32..63, each right-aligned with leading zeros;
				// for SLen 31, S is written from offset 1 and byte 0 stays zero.
				SBBufferUtils.sbMove(S, 0, Signature, 32 - SLen, SLen);
				SBBufferUtils.sbMove(R, 0, Signature, 64 - RLen, RLen);
				writeToOutput(Signature, 0, Signature.length);
				// Set only after writeToOutput, so a failure above leaves the instance unfinished.
				FFinished = true;
			}
			
			// Copy the buffered output unless it is written to a stream
			if (!FOutputIsStream)
			{
				// An empty Output[0] is a size query: Size[0] gets the output length and nothing
				// is copied. Otherwise a capacity smaller than the output throws "Buffer too
				// small", and Size[0] becomes the number of bytes copied to Output[0] at Index.
				if (((Output[0] != null) ? Output[0].length : (0)) != 0)
				{
					if (((FOutput != null) ? FOutput.length : (0)) > Size[0])
					{
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					}
					Size[0] = ((FOutput != null) ? FOutput.length : (0));
					SBBufferUtils.sbMove(FOutput, 0, Output[0], Index, Size[0]);
				}
				else
				{
					Size[0] = ((FOutput != null) ? FOutput.length : (0));
				}
			}
		}

	}


	/**
	 * Requires the public key, copies Size bytes of Signature from Index into FSignature, and
	 * prepares hashing as signInit does. The length is not checked here; verifyFinal treats a
	 * wrong length as a failed verification.
	 */
	@Override
	public  void verifyInit(boolean CompoundValue, byte[] Signature, int Index, int Size) {
		TElCPParameters Params;

		Params = null;
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!(FKeyMaterial.getIsPublic()))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		
		FSpool = new byte[0];
		FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature, new byte[Size], false, true);
		SBBufferUtils.sbMove(Signature, Index, FSignature, 0, Size);
		if (!FInputIsHash)
		{
			Params = new TElCPParameters();
			try
			{
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte)0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, Params, null);
			}
			finally
			{
				Object[] ParamsHolder = {Params};
				SBUtils.freeAndNil(ParamsHolder);
				Params = (TElCPParameters) ParamsHolder[0];
			}
		}
		
	}


	/**
	 * Same routing as signUpdate: hash-function input in raw mode, spooled digest otherwise.
	 */
	@Override
	public  void verifyUpdate(byte[] Buffer, int Index, int Count) {
		int SpoolBlobLen;
		
		if (!FInputIsHash)
		{
			FHashFunction.update(Buffer, Index, Count);
		}
		else
		{
			if (FSpool != null)
			{
				SpoolBlobLen = FSpool.length;
			}
			else
			{
				SpoolBlobLen = 0;
			}
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[SpoolBlobLen + Count], false, true);
			SBBufferUtils.sbMove(Buffer, Index, FSpool, SpoolBlobLen, Count);
		}
	}


	/**
	 * Returns 0 when the signature verifies and 1 otherwise; missing curve or public-point values
	 * throw instead of returning 1.
	 */
	@Override
	public  int verifyFinal() {
		int result = 0;
		byte[] Hash;
		byte[] R;
		byte[] S;
		byte[] A;
		byte[] B;
		byte[] Qx;
		byte[] Qy;
		byte[] X;
		byte[] Y;
		byte[] N;
		byte[] P;
		int FieldType;
		boolean Valid;
		{
			
			Hash = new byte[0];
			N = new byte[0];
			P = new byte[0];
			A = new byte[0];
			R = new byte[0];
			B = new byte[0];
			X = new byte[0];
			S = new byte[0];
			Y = new byte[0];
			Qx = new byte[0];
			Qy = new byte[0];
			// The hash is finished and freed before the length check, so even a rejected signature
			// uses up the hash function.
			if (!FInputIsHash)
			{
				Hash = FHashFunction.finish();
				Object[] HashFunctionHolder = {FHashFunction};
				SBUtils.freeAndNil(HashFunctionHolder);
				FHashFunction = (TElBuiltInHashFunction) HashFunctionHolder[0];
			}
			else
			{
				Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash, new byte[((FSpool != null) ? FSpool.length : (0))], false, true);
				SBBufferUtils.sbMove(FSpool, 0, Hash, 0, Hash.length);
			}
			
			// Any signature other than exactly 64 bytes, including none, counts as invalid rather
			// than an error.
			if (FSignature == null || FSignature.length != 64)
			{
				return 1;
			}
			
			Hash = SBBufferUtils.getReverseByteArray( Hash);
			R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[32], false, true);
			S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[32], false, true);
			// Mirrors signFinal's layout: the first 32 bytes are S, the last 32 are R.
			SBBufferUtils.sbMove(FSignature, 0, S, 0, 32);
			SBBufferUtils.sbMove(FSignature, 32, R, 0, 32);
			N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			// Verification also needs the public point Qx, Qy; every value checked below must be
			// non-empty.
			Qx = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			Qy = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			FieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
			if (((Qx != null) ? Qx.length : (0)) == 0 || ((Qy != null) ? Qy.length : (0)) == 0 || ((N != null) ? N.length : (0)) == 0 || ((A != null) ? A.length : (0)) == 0 || ((B != null) ? B.length : (0)) == 0 || ((X != null) ? X.length : (0)) == 0 || ((Y != null) ? Y.length : (0)) == 0 || ((P != null) ? P.length : (0)) == 0)
			{
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			}
			
			Valid = SBGOST341001.verify(Hash, Qx, Qy, R, S, A, B, X, Y, N, P, FieldType);
			result = (Valid ? 0 : 1);
		}

		
		
		return result;
	}


	@Override
	public  boolean getSupportsEncryption() {
		return true;
	}


	@Override
	public  boolean getSupportsSigning() {
		return true;
	}


	/**
	 * The size depends only on the operation's ordinal, not on the input: 3 gives 64, 0 and 1 give
	 * 32, 4 gives 0, and any other ordinal throws "Unsupported operation". The key must still be a
	 * TElBuiltInGOST34102001CryptoKey.
	 */
	@Override
	public  long estimateOutputSize(byte[] Input, long InputSize, long OutputSizeHint, TSBBuiltInPublicKeyOperation Operation) {
		long result = 0;
		
		if (!((getKeyMaterial() instanceof TElBuiltInGOST34102001CryptoKey)))
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		
		switch(Operation.fpcOrdinal())
		{
			case 4:
			{
				result = 0;
				break ;
			}
			case 3:
			{
				result = 64;
				break ;
			}
			case 0:
			case 1:
			{
				result = 32;
				break ;
			}
			default:
			{
				throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
			}
		
		}
		
		return result;
	}

	/**
	 * Forwards to the base class implementation, passing cls through.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> cls, int ID ) {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, ID);
	}

	/**
	 * Accepts exactly ID 29706, the same value setKeyMaterial tests for.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls, int ID ) {
		boolean Result;
		
		Result = (ID == 29706);
		return Result;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] OID ) throws ClassNotFoundException {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, OID);
	}

	/**
	 * Answers false for every OID.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] OID ) {
		boolean Result;
		
		Result = false;
		return Result;
	}

	protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		return TElBuiltInPublicKeyCrypto.getName(cls);
	}

	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		return "GOST3410_2001";
	}

	protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		return TElBuiltInPublicKeyCrypto.getDescription(cls);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		return "Implements GOST 34.10-2001 signing and key derivation functions";
	}



	/**
	 * Callable reference used by create(cls, OID); invoke casts whatever the target returns to
	 * this class.
	 */
	private final static class VirtualClassMethodRef816 extends FpcBaseProcVarType {
		public VirtualClassMethodRef816() {
			super();
		}
		public VirtualClassMethodRef816(Object VirtualClass, String MethodName, Class[] paramTypes) {
			super(VirtualClass, MethodName, paramTypes);
		}
		public VirtualClassMethodRef816(TMethod ptr) {
			super(ptr);
		}
		public final TElBuiltInGOST2001PublicKeyCrypto invoke(byte[] OID) {
			return ( TElBuiltInGOST2001PublicKeyCrypto )invokeObjectFunc(new Object[] {OID});
		}
	};
	
	/**
	 * Builds a reference to create__fpcvirtualclassmethod__ on cls with parameter types Class and
	 * byte[], copies it into Method, then calls it with OID.
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] OID ) throws ClassNotFoundException {
		VirtualClassMethodRef816 Method = new VirtualClassMethodRef816();
		new VirtualClassMethodRef816( cls , "create__fpcvirtualclassmethod__",  new Class[]{ Class.class, Class.forName("[B")}).fpcDeepCopy(Method);
		return Method.invoke(  OID );
	}

	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] OID ) throws ClassNotFoundException {
		TElBuiltInGOST2001PublicKeyCrypto Result;
		
		Result = new TElBuiltInGOST2001PublicKeyCrypto(OID);
		return Result;
	}

	private final static class VirtualClassMethodRef826 extends FpcBaseProcVarType {
		public VirtualClassMethodRef826() {
			super();
		}
		public VirtualClassMethodRef826(Object VirtualClass, String MethodName, Class[] paramTypes) {
			super(VirtualClass, MethodName, paramTypes);
		}
		public VirtualClassMethodRef826(TMethod ptr) {
			super(ptr);
		}
		public final TElBuiltInGOST2001PublicKeyCrypto invoke(int ID) {
			return ( TElBuiltInGOST2001PublicKeyCrypto )invokeObjectFunc(new Object[] {ID});
		}
	};
	
	/**
	 * Same lookup as the OID overload, with parameter types Class and int.
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls, int ID ) {
		VirtualClassMethodRef826 Method = new VirtualClassMethodRef826();
		new VirtualClassMethodRef826( cls , "create__fpcvirtualclassmethod__",  new Class[]{ Class.class, Integer.TYPE}).fpcDeepCopy(Method);
		return Method.invoke(  ID );
	}

	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls, int ID ) {
		TElBuiltInGOST2001PublicKeyCrypto Result;
		
		Result = new TElBuiltInGOST2001PublicKeyCrypto(ID);
		return Result;
	}

	private final static class VirtualClassMethodRef836 extends FpcBaseProcVarType {
		public VirtualClassMethodRef836() {
			super();
		}
		public VirtualClassMethodRef836(Object VirtualClass, String MethodName, Class[] paramTypes) {
			super(VirtualClass, MethodName, paramTypes);
		}
		public VirtualClassMethodRef836(TMethod ptr) {
			super(ptr);
		}
		public final TElBuiltInGOST2001PublicKeyCrypto invoke() {
			return ( TElBuiltInGOST2001PublicKeyCrypto )invokeObjectFunc(new Object[] {});
		}
	};
	
	/**
	 * Same lookup with only the Class parameter.
	 */
	public static TElBuiltInGOST2001PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		VirtualClassMethodRef836 Method = new VirtualClassMethodRef836();
		new VirtualClassMethodRef836( cls , "create__fpcvirtualclassmethod__",  new Class[]{ Class.class}).fpcDeepCopy(Method);
		return Method.invoke( );
	}

	public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
		TElBuiltInGOST2001PublicKeyCrypto Result;
		
		Result = new TElBuiltInGOST2001PublicKeyCrypto();
		return Result;
	}

	/**
	 * Frees a hash function left over from a sign or verify that never reached its final call,
	 * then lets the base class release the rest.
	 */
	@Override
	public  void Destroy() {
		if (FHashFunction != null)
		{
			Object[] HashFunctionHolder = {FHashFunction};
			SBUtils.freeAndNil(HashFunctionHolder);
			FHashFunction = (TElBuiltInHashFunction) HashFunctionHolder[0];
		}
		super.Destroy();
	}

	/**
	 * Throws "Unsupported algorithm" with the OID rendered as text when the support check fails;
	 * otherwise sets the default hash algorithm 28940.
	 */
	public TElBuiltInGOST2001PublicKeyCrypto(byte[] OID) throws ClassNotFoundException {
		super();
		if (!isAlgorithmSupported(this.getClass(), OID))
		{
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
		}
		
		FHashAlgorithm = 28940;
	}


	/**
	 * Same as the OID constructor, with the ID shown through %d in the error.
	 */
	public TElBuiltInGOST2001PublicKeyCrypto(int ID) {
		super();
		if (!isAlgorithmSupported(this.getClass(), ID))
		{
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", ID);
		}
		
		FHashAlgorithm = 28940;
	}


	/**
	 * Unlike the other two constructors, this one runs no support check.
	 */
	public TElBuiltInGOST2001PublicKeyCrypto() {
		super();
		FHashAlgorithm = 28940;
	}

	/**
	 * Only delegates; signFinal afterwards copies from FOutput when the output is not a stream.
	 */
	@Override
	protected  void writeToOutput(byte[] Buffer, int Index, int Count) {
		super.writeToOutput(Buffer, Index, Count);
	}
	
}
