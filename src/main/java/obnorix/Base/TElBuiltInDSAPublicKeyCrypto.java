/*
 * Signs and verifies DSA signatures on top of the built-in public-key crypto base class. Signing
 * runs signInit, signUpdate and signFinal in that order: input is either hashed as it arrives or
 * spooled as a ready digest, then r and s are computed and DER-style encoded through SBDSA before
 * being written out. Verification mirrors this: verifyInit stores the signature, verifyUpdate
 * feeds data, and verifyFinal decodes r and s and checks them against the key's p, q, g and y. The
 * FInputIsHash, FFinished and FOutput state comes from the base class. The static create overloads
 * bind a factory method by name on a receiver class and invoke it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * signFinal and verifyFinal depend on the matching init call: it creates FHashFunction, which they
 * finish and free, or it empties FSpool.
 */
public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Created by signInit or verifyInit only when FInputIsHash is false, and freed by signFinal,
	 * verifyFinal or Destroy; it is null between operations.
	 */
	protected TElBuiltInHashFunction FHashFunction;
	/**
	 * Private copy of the encoded signature taken by verifyInit; if it is empty, verifyFinal
	 * reports failure without decoding it.
	 */
	protected byte[] FSignature;
	/**
	 * Collects raw input when FInputIsHash is true; the final methods take the whole spool as the
	 * digest to sign or verify.
	 */
	protected byte[] FSpool;
	/**
	 * Algorithm OID fixed by the constructor; the no-argument constructor uses SB_OID_DSA without
	 * any support check.
	 */
	protected byte[] FOID;

	@Override
	public void Destroy() {
		// A sign or verify that never reached its final call still holds a hash function, so it is
		// freed here; freeAndNil gets a one-element array so it can clear the field.
		if (FHashFunction != null) {
			final TElBuiltInHashFunction tempVar = FHashFunction;
			final Object[] tempArr = new Object[] { tempVar };
			SBUtils.freeAndNil(tempArr);
			FHashFunction = (TElBuiltInHashFunction) tempArr[0];
		}
		super.Destroy();
	}

	/**
	 * With no key material the result stays 32767. Otherwise the OID stored under
	 * SB_KEYPROP_HASH_ALGORITHM is looked up, and if that lookup also yields 32767 the code 28929
	 * is used instead.
	 */
	protected final int getUsedHashFunction() {
		int result;
		result = 32767;
		if (FKeyMaterial != null) {
			int keyHash;
			keyHash = SBConstants.getHashAlgorithmByOID(
					FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),
							SBUtils.emptyArray()));
			result = keyHash != 32767 ? keyHash : 28929;
		}
		return result;
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey newValue) {
		// Only the algorithm code is checked here; whether the key is secret or public is checked
		// later by signInit and verifyInit.
		if (newValue.getAlgorithm() != 29698) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FKeyMaterial = newValue;
	}

	/**
	 * Uses a size-query contract: TargetLen[0] holds the caller's capacity on entry and the needed
	 * length on return. Bytes are copied only when they fit, so a caller passing capacity 0 learns
	 * the length, allocates, and calls again.
	 */
	public final void encodeSignature(byte[] r, int rOffset, int rLen, byte[] s, int sOffset, int sLen, byte[][] Target,
			int TargetOffset, int[] TargetLen) {
		byte[] Rc;
		byte[] Sc;
		byte[] Buf;
		Rc = new byte[0];
		Sc = new byte[0];
		Buf = new byte[0];
		try {
			// Copies the offset slices into standalone arrays because SBDSA.encodeSignature takes
			// whole arrays.
			Rc = SBBufferUtils.cloneArray(r, rOffset, rLen);
			Sc = SBBufferUtils.cloneArray(s, sOffset, sLen);
			// The scratch buffer is sized to the caller's capacity so SBDSA writes no more than
			// the caller can accept.
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TargetLen[0]], false, true);
			int LocalBufLen;
			LocalBufLen = TargetLen[0];
			byte[][] Buf_ref = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_ref, 0);
			Buf_ref[0] = Buf;
			int[] LocalBufLen_ref = { LocalBufLen };
			SBDSA.encodeSignature(Rc, Sc, Buf_ref, LocalBufLen_ref);
			Buf = Buf_ref[0];
			LocalBufLen = LocalBufLen_ref[0];
			// Even when nothing is copied, TargetLen[0] is still set to the needed length below.
			if (TargetLen[0] >= LocalBufLen) {
				SBBufferUtils.sbMove(Buf, 0, Target[0], TargetOffset, LocalBufLen);
			}
			TargetLen[0] = LocalBufLen;
		} finally {
			// Runs even when SBDSA throws, so every temporary array is released on every path.
			final byte[][] tempArr = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr, 0);
			tempArr[0] = Rc;
			SBUtils.releaseArray(tempArr);
			Rc = tempArr[0];
			final byte[][] tempArr1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr1, 0);
			tempArr1[0] = Sc;
			SBUtils.releaseArray(tempArr1);
			Sc = tempArr1[0];
			final byte[][] tempArr2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr2, 0);
			tempArr2[0] = Buf;
			SBUtils.releaseArray(tempArr2);
			Buf = tempArr2[0];
		}
	}

	/**
	 * Same size-query contract as encodeSignature, but for two outputs: rLen[0] and sLen[0] go in
	 * as capacities and come out as the actual lengths.
	 */
	public final void decodeSignature(byte[] data, int dataOffset, int dataSize, byte[][] r, int rOffset, int[] rLen,
			byte[][] s, int sOffset, int[] sLen) {
		byte[] Rc;
		byte[] Sc;
		byte[] Buf;
		Rc = new byte[0];
		Sc = new byte[0];
		Buf = new byte[0];
		try {
			Buf = SBBufferUtils.cloneArray(data, dataOffset, dataSize);
			Rc = (byte[]) system.fpc_setlength_dynarr_generic(Rc, new byte[rLen[0]], false, true);
			Sc = (byte[]) system.fpc_setlength_dynarr_generic(Sc, new byte[sLen[0]], false, true);
			int LocalRLen;
			int LocalSLen;
			LocalRLen = rLen[0];
			LocalSLen = sLen[0];
			byte[][] Rc_ref = new byte[1][];
			system.fpc_initialize_array_dynarr(Rc_ref, 0);
			Rc_ref[0] = Rc;
			byte[][] Sc_ref = new byte[1][];
			system.fpc_initialize_array_dynarr(Sc_ref, 0);
			Sc_ref[0] = Sc;
			int[] LocalRLen_ref = { LocalRLen };
			int[] LocalSLen_ref = { LocalSLen };
			SBDSA.decodeSignature(Buf, Rc_ref, LocalRLen_ref, Sc_ref, LocalSLen_ref);
			Rc = Rc_ref[0];
			LocalRLen = LocalRLen_ref[0];
			Sc = Sc_ref[0];
			LocalSLen = LocalSLen_ref[0];
			// Either both components fit and both are copied, or neither is; r is never written
			// without s.
			if ((rLen[0] >= LocalRLen) && (sLen[0] >= LocalSLen)) {
				SBBufferUtils.sbMove(Rc, 0, r[0], rOffset, LocalRLen);
				SBBufferUtils.sbMove(Sc, 0, s[0], sOffset, LocalSLen);
			}
			rLen[0] = LocalRLen;
			sLen[0] = LocalSLen;
		} finally {
			final byte[][] tempArr3 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr3, 0);
			tempArr3[0] = Rc;
			SBUtils.releaseArray(tempArr3);
			Rc = tempArr3[0];
			final byte[][] tempArr4 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr4, 0);
			tempArr4[0] = Sc;
			SBUtils.releaseArray(tempArr4);
			Sc = tempArr4[0];
			final byte[][] tempArr5 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr5, 0);
			tempArr5[0] = Buf;
			SBUtils.releaseArray(tempArr5);
			Buf = tempArr5[0];
		}
	}

	@Override
	public void signInit(boolean amount) {
		// Signing needs the private half of the key; a key with only public material fails with
		// 88070 before any state changes.
		if (FKeyMaterial.getIsSecret() == false) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		// Clearing the spool keeps bytes from an earlier operation from becoming part of this
		// digest.
		FSpool = new byte[0];
		if (!FInputIsHash) {
			// The digest algorithm comes from the key material through getUsedHashFunction, not
			// from FOID.
			FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
		}
	}

	@Override
	public void signUpdate(byte[] data, int dataOffset, int dataSize) {
		// In hash mode each chunk is appended: with 20 bytes spooled, a 12-byte update grows
		// FSpool to 32 and writes the new bytes from offset 20.
		if (!FInputIsHash) {
			FHashFunction.update(data, dataOffset, dataSize);
		} else {
			int l;
			l = FSpool != null ? FSpool.length : 0;
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[l + dataSize], false, true);
			SBBufferUtils.sbMove(data, dataOffset, FSpool, l, dataSize);
		}
	}

	@Override
	public void signFinal(byte[][] output, int outputOffset, int[] outputSize) {
		byte[] FinalHash;
		byte[] rEncoded;
		byte[] r;
		byte[] s;
		byte[] p;
		byte[] q;
		byte[] g;
		byte[] x;
		FinalHash = new byte[0];
		rEncoded = new byte[0];
		r = new byte[0];
		s = new byte[0];
		p = new byte[0];
		q = new byte[0];
		g = new byte[0];
		x = new byte[0];
		try {
			boolean UseToken;
			if (!FFinished) {
				if (!FInputIsHash) {
					// The hash function is freed right after finish, so a new signInit is needed
					// before another signature.
					FinalHash = FHashFunction.finish();
					final TElBuiltInHashFunction tempVar6 = FHashFunction;
					final Object[] tempArr6 = new Object[] { tempVar6 };
					SBUtils.freeAndNil(tempArr6);
					FHashFunction = (TElBuiltInHashFunction) tempArr6[0];
				} else {
					// In hash mode the spooled bytes are signed as they are, with no hashing.
					FinalHash = (byte[]) system.fpc_setlength_dynarr_generic(FinalHash,
							new byte[FSpool != null ? FSpool.length : 0], false, true);
					SBBufferUtils.sbMove(FSpool, 0, FinalHash, 0, FinalHash != null ? FinalHash.length : 0);
				}
				// A DSA key that carries a computation token goes through the async calculator.
				// Any other key goes through SBDSA.signEx using the raw domain parameters and
				// private x.
				UseToken = (FKeyMaterial instanceof TElBuiltInDSACryptoKey)
						&& (((TElBuiltInDSACryptoKey) FKeyMaterial).FToken != null);
				if (!UseToken) {
					p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
					q = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
					g = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
					x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
					int rLen;
					int sLen;
					int pLen;
					int qLen;
					int gLen;
					int xLen;
					int hashLen;
					hashLen = FinalHash != null ? FinalHash.length : 0;
					pLen = p != null ? p.length : 0;
					qLen = q != null ? q.length : 0;
					gLen = g != null ? g.length : 0;
					xLen = x != null ? x.length : 0;
					byte[][] r_ref = new byte[1][];
					system.fpc_initialize_array_dynarr(r_ref, 0);
					r_ref[0] = r;
					int[] rLen_ref = { 0 };
					byte[][] s_ref = new byte[1][];
					system.fpc_initialize_array_dynarr(s_ref, 0);
					s_ref[0] = s;
					int[] sLen_ref = { 0 };
					// first call only reports the required r and s sizes
					SBDSA.signEx(FinalHash, hashLen, p, pLen, q, qLen, g, gLen, x, xLen, r_ref, rLen_ref, s_ref,
							sLen_ref);
					r = r_ref[0];
					rLen = rLen_ref[0];
					s = s_ref[0];
					sLen = sLen_ref[0];
					// Buffers are sized from the lengths reported by the first signEx call, so the
					// second call can fill them.
					r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[rLen], false, true);
					s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[sLen], false, true);
					int hashLen2;
					int pLen2;
					int qLen2;
					int gLen2;
					int xLen2;
					hashLen2 = FinalHash != null ? FinalHash.length : 0;
					pLen2 = p != null ? p.length : 0;
					qLen2 = q != null ? q.length : 0;
					gLen2 = g != null ? g.length : 0;
					xLen2 = x != null ? x.length : 0;
					byte[][] r_ref1 = new byte[1][];
					system.fpc_initialize_array_dynarr(r_ref1, 0);
					r_ref1[0] = r;
					byte[][] s_ref1 = new byte[1][];
					system.fpc_initialize_array_dynarr(s_ref1, 0);
					s_ref1[0] = s;
					// This second call produces r and s; a false result becomes an exception, so
					// nothing is encoded or written.
					boolean signed = SBDSA.signEx(FinalHash, hashLen2, p, pLen2, q, qLen2, g, gLen2, x, xLen2,
							r_ref1, new int[] { rLen }, s_ref1, new int[] { sLen });
					r = r_ref1[0];
					s = s_ref1[0];
					if (!signed) {
						throw new EElBuiltInCryptoProviderError("Signing failed");
					}
				} else {
					// the key carries a precomputation token: finish signing through the async calculator
					try {
						TLInt[] xInt_ref = new TLInt[1];
						// Each big integer is created through a one-element array and read back
						// from it.
						SBMath.lCreate(xInt_ref);
						TLInt xInt = xInt_ref[0];
						TLInt[] rInt_ref = new TLInt[1];
						SBMath.lCreate(rInt_ref);
						TLInt rInt = rInt_ref[0];
						TLInt[] sInt_ref = new TLInt[1];
						SBMath.lCreate(sInt_ref);
						TLInt sInt = sInt_ref[0];
						try {
							x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
							TLInt[] xInt_ref1 = { xInt };
							// Loads the private key bytes into xInt for the calculator.
							SBMath.pointerToLInt(xInt_ref1, x, 0, x != null ? x.length : 0);
							xInt = xInt_ref1[0];
							// The calculator combines the token, x and the digest, writing the
							// signature components into rInt and sInt.
							SBPKIAsync.getGlobalAsyncCalculator().endDSASigning(
									((TElBuiltInDSACryptoKey) FKeyMaterial).FToken, xInt, FinalHash, 0,
									FinalHash != null ? FinalHash.length : 0, rInt, sInt);
							int rLen;
							int sLen;
							// Byte lengths are four times TLInt.Length: for example, a Length of 5
							// gives a 20-byte buffer for lIntToPointer.
							rLen = rInt.Length << 2;
							sLen = sInt.Length << 2;
							r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[rLen], false, true);
							s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[sLen], false, true);
							byte[][] r_ref = new byte[1][];
							system.fpc_initialize_array_dynarr(r_ref, 0);
							r_ref[0] = r;
							SBMath.lIntToPointer(rInt, r_ref, 0, new int[] { rLen });
							r = r_ref[0];
							byte[][] s_ref = new byte[1][];
							system.fpc_initialize_array_dynarr(s_ref, 0);
							s_ref[0] = s;
							SBMath.lIntToPointer(sInt, s_ref, 0, new int[] { sLen });
							s = s_ref[0];
						} finally {
							// The big integers are destroyed whether or not endDSASigning throws.
							SBMath.lDestroy(new TLInt[] { xInt });
							SBMath.lDestroy(new TLInt[] { rInt });
							SBMath.lDestroy(new TLInt[] { sInt });
						}
					} finally {
						// The token is freed only when the key's FReleaseToken flag allows it, and
						// this happens on both success and failure.
						TElBuiltInDSACryptoKey key = (TElBuiltInDSACryptoKey) FKeyMaterial;
						if (key.FReleaseToken) {
							final Object[] tokenArr = new Object[] { key.FToken };
							SBUtils.freeAndNil(tokenArr);
							key.FToken = (TElPublicKeyComputationToken) tokenArr[0];
						}
					}
				}
				// Encoding runs twice: first with length 0 to learn the size, then into a buffer
				// of exactly that size.
				byte[][] rEncoded_ref = new byte[1][];
				system.fpc_initialize_array_dynarr(rEncoded_ref, 0);
				rEncoded_ref[0] = rEncoded;
				int LocalRes;
				int[] LocalRes_ref = { 0 };
				SBDSA.encodeSignature(r, s, rEncoded_ref, LocalRes_ref);
				rEncoded = rEncoded_ref[0];
				LocalRes = LocalRes_ref[0];
				rEncoded = (byte[]) system.fpc_setlength_dynarr_generic(rEncoded, new byte[LocalRes], false,
						true);
				byte[][] rEncoded_ref1 = new byte[1][];
				system.fpc_initialize_array_dynarr(rEncoded_ref1, 0);
				rEncoded_ref1[0] = rEncoded;
				int[] LocalRes_ref1 = { LocalRes };
				boolean encoded = SBDSA.encodeSignature(r, s, rEncoded_ref1, LocalRes_ref1);
				rEncoded = rEncoded_ref1[0];
				LocalRes = LocalRes_ref1[0];
				if (!encoded) {
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				// The encoded signature goes through writeToOutput before FFinished is set, so a
				// failed encode leaves the operation unfinished.
				writeToOutput(rEncoded, 0, LocalRes);
				FFinished = true;
			}
			// When the output is not a stream, an empty output[0] is a size query that only
			// reports FOutput's length. Otherwise outputSize[0] must be at least that length: with
			// FOutput at 46 bytes, a size of 40 throws 88080, while 64 copies 46 bytes and sets
			// outputSize to 46.
			if (!FOutputIsStream) {
				if (!((output[0] != null ? output[0].length : 0) == 0)) {
					if ((FOutput != null ? FOutput.length : 0) <= outputSize[0]) {
						outputSize[0] = FOutput != null ? FOutput.length : 0;
						SBBufferUtils.sbMove(FOutput, 0, output[0], outputOffset, outputSize[0]);
					} else {
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					}
				} else {
					outputSize[0] = FOutput != null ? FOutput.length : 0;
				}
			}
		} finally {
			// Every temporary, including the private value x, is released on every exit path.
			final byte[][] tempArr7 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr7, 0);
			tempArr7[0] = FinalHash;
			SBUtils.releaseArray(tempArr7);
			FinalHash = tempArr7[0];
			final byte[][] tempArr8 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr8, 0);
			tempArr8[0] = r;
			SBUtils.releaseArray(tempArr8);
			r = tempArr8[0];
			final byte[][] tempArr9 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr9, 0);
			tempArr9[0] = s;
			SBUtils.releaseArray(tempArr9);
			s = tempArr9[0];
			final byte[][] tempArr10 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr10, 0);
			tempArr10[0] = rEncoded;
			SBUtils.releaseArray(tempArr10);
			rEncoded = tempArr10[0];
			final byte[][] tempArr11 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr11, 0);
			tempArr11[0] = p;
			SBUtils.releaseArray(tempArr11);
			p = tempArr11[0];
			final byte[][] tempArr12 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr12, 0);
			tempArr12[0] = q;
			SBUtils.releaseArray(tempArr12);
			q = tempArr12[0];
			final byte[][] tempArr13 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr13, 0);
			tempArr13[0] = g;
			SBUtils.releaseArray(tempArr13);
			g = tempArr13[0];
			final byte[][] tempArr14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr14, 0);
			tempArr14[0] = x;
			SBUtils.releaseArray(tempArr14);
			x = tempArr14[0];
		}
	}

	@Override
	public void verifyInit(boolean amount, byte[] data, int dataOffset, int dataSize) {
		byte[] tmpB;
		tmpB = new byte[0];
		// Verification needs public material; this check happens before any state is touched.
		if (FKeyMaterial.getIsPublic() == false) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		try {
			FSpool = new byte[0];
			// The signature slice is staged in tmpB and then copied into FSignature, which is
			// sized exactly dataSize.
			tmpB = (byte[]) system.fpc_setlength_dynarr_generic(tmpB, new byte[dataSize], false, true);
			SBBufferUtils.sbMove(data, dataOffset, tmpB, 0, dataSize);
			FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature, new byte[dataSize], false,
					true);
			SBBufferUtils.sbMove(tmpB, 0, FSignature, 0, dataSize);
			if (!FInputIsHash) {
				// Same hash selection as signInit, so signer and verifier agree when they share
				// key material.
				FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
			}
		} finally {
			final byte[][] tempArr15 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr15, 0);
			tempArr15[0] = tmpB;
			SBUtils.releaseArray(tempArr15);
			tmpB = tempArr15[0];
		}
	}

	@Override
	public void verifyUpdate(byte[] data, int dataOffset, int dataSize) {
		// Behaves like signUpdate: data is hashed, or appended to FSpool in hash mode.
		if (!FInputIsHash) {
			FHashFunction.update(data, dataOffset, dataSize);
		} else {
			int l;
			l = FSpool != null ? FSpool.length : 0;
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[l + dataSize], false, true);
			SBBufferUtils.sbMove(data, dataOffset, FSpool, l, dataSize);
		}
	}

	@Override
	public int verifyFinal() {
		int result;
		byte[] FinalHash;
		byte[] r;
		byte[] s;
		byte[] p;
		byte[] q;
		byte[] g;
		byte[] y;
		FinalHash = new byte[0];
		r = new byte[0];
		s = new byte[0];
		p = new byte[0];
		q = new byte[0];
		g = new byte[0];
		y = new byte[0];
		try {
			// Checked again because setKeyMaterial can replace the key between verifyInit and this
			// call.
			if (FKeyMaterial.getIsPublic() == false) {
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			}
			if (!FInputIsHash) {
				FinalHash = FHashFunction.finish();
				final TElBuiltInHashFunction tempVar16 = FHashFunction;
				final Object[] tempArr16 = new Object[] { tempVar16 };
				SBUtils.freeAndNil(tempArr16);
				FHashFunction = (TElBuiltInHashFunction) tempArr16[0];
			} else {
				FinalHash = (byte[]) system.fpc_setlength_dynarr_generic(FinalHash,
						new byte[FSpool != null ? FSpool.length : 0], false, true);
				SBBufferUtils.sbMove(FSpool, 0, FinalHash, 0, FSpool != null ? FSpool.length : 0);
				// The spool is emptied once copied, so its contents do not carry over into the
				// next operation.
				FSpool = new byte[0];
			}
			// An empty signature fails with 1 after the hash has already been finished and freed.
			if ((FSignature != null ? FSignature.length : 0) <= 0) {
				return 1;
			}
			int rLen;
			int sLen;
			byte[][] r_ref = new byte[1][];
			system.fpc_initialize_array_dynarr(r_ref, 0);
			r_ref[0] = r;
			int[] rLen_ref = { 0 };
			byte[][] s_ref = new byte[1][];
			system.fpc_initialize_array_dynarr(s_ref, 0);
			s_ref[0] = s;
			int[] sLen_ref = { 0 };
			// first call only reports the r and s sizes
			SBDSA.decodeSignature(FSignature, r_ref, rLen_ref, s_ref, sLen_ref);
			r = r_ref[0];
			rLen = rLen_ref[0];
			s = s_ref[0];
			sLen = sLen_ref[0];
			// A signature that decodes to an empty r or s is treated as invalid without a second
			// decode.
			if ((rLen <= 0) || (sLen <= 0)) {
				return 1;
			}
			r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[rLen], false, true);
			s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[sLen], false, true);
			byte[][] r_ref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(r_ref1, 0);
			r_ref1[0] = r;
			int[] rLen_ref1 = { rLen };
			byte[][] s_ref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(s_ref1, 0);
			s_ref1[0] = s;
			int[] sLen_ref1 = { sLen };
			// The second decode fills the buffers sized by the first; a false result means
			// invalid, not an exception.
			boolean decoded = SBDSA.decodeSignature(FSignature, r_ref1, rLen_ref1, s_ref1, sLen_ref1);
			r = r_ref1[0];
			rLen = rLen_ref1[0];
			s = s_ref1[0];
			sLen = sLen_ref1[0];
			if (!decoded) {
				return 1;
			}
			// Buffers are trimmed to the lengths the second decode reported, so validation sees
			// only the real bytes.
			r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[rLen], false, true);
			s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[sLen], false, true);
			p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			q = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			g = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			// Returns 0 when the signature validates against p, q, g and y, and 1 otherwise.
			result = !SBDSA.validateSignature(FinalHash, p, q, g, y, r, s) ? 1 : 0;
		} finally {
			final byte[][] tempArr17 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr17, 0);
			tempArr17[0] = r;
			SBUtils.releaseArray(tempArr17);
			r = tempArr17[0];
			final byte[][] tempArr18 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr18, 0);
			tempArr18[0] = s;
			SBUtils.releaseArray(tempArr18);
			s = tempArr18[0];
			final byte[][] tempArr19 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr19, 0);
			tempArr19[0] = FinalHash;
			SBUtils.releaseArray(tempArr19);
			FinalHash = tempArr19[0];
			final byte[][] tempArr20 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr20, 0);
			tempArr20[0] = p;
			SBUtils.releaseArray(tempArr20);
			p = tempArr20[0];
			final byte[][] tempArr21 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr21, 0);
			tempArr21[0] = q;
			SBUtils.releaseArray(tempArr21);
			q = tempArr21[0];
			final byte[][] tempArr22 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr22, 0);
			tempArr22[0] = g;
			SBUtils.releaseArray(tempArr22);
			g = tempArr22[0];
			final byte[][] tempArr23 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr23, 0);
			tempArr23[0] = y;
			SBUtils.releaseArray(tempArr23);
			y = tempArr23[0];
		}
		return result;
	}

	@Override
	public long estimateOutputSize(byte[] data, long dSize, long start, TSBBuiltInPublicKeyOperation op) {
		long result;
		// Masking with 0xffffffffL compares the ordinal as unsigned.
		if (((op.fpcOrdinal()) & 0xffffffffL) < 2 || op.fpcOrdinal() == 4) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		if (op.fpcOrdinal() == 2) {
			if (FKeyMaterial.getIsSecret() == false) {
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			}
		}
		result = ((SBCryptoProvUtils.getIntegerPropFromBuffer(
				FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 160) >>> 3)
				<< 1) + 16;
		return result;
	}

	@Override
	protected void writeToOutput(byte[] buffer, int offset, int size) {
		super.writeToOutput(buffer, offset, size);
	}

	@Override
	protected void reset() {
		// The base reset runs first, then hash mode is turned off, so the next operation expects
		// raw data unless hash mode is set again.
		super.reset();
		FInputIsHash = false;
	}

	public TElBuiltInDSAPublicKeyCrypto(byte[] OID) throws ClassNotFoundException {
		// FOID is stored before the support check; an unsupported OID throws 88081 with its dotted
		// string form.
		FOID = OID;
		if (!isAlgorithmSupported(getClass(), OID)) {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
		}
	}

	/**
	 * FOID stays empty unless the code is supported. The public-key-algorithm OID is tried first,
	 * then the signature-algorithm OID, and if both are empty the constructor throws 88081.
	 */
	public TElBuiltInDSAPublicKeyCrypto(int algorithm) {
		FOID = SBUtils.emptyArray();
		if (isAlgorithmSupported(getClass(), algorithm)) {
			FOID = SBConstants.getOIDByPKAlgorithm(algorithm);
			if ((FOID != null ? FOID.length : 0) == 0) {
				FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
			}
		}
		if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray())) {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}
	}

	public TElBuiltInDSAPublicKeyCrypto() {
		FOID = TByteArrayConst.assign(SBConstants.SB_OID_DSA);
	}

	/**
	 * Wraps a method bound by name and casts its result to this class on invoke; the other two
	 * Creator classes differ only in the arguments they pass.
	 */
	private static final class CreatorNoArgs extends FpcBaseProcVarType {
		public CreatorNoArgs() {
		}

		public CreatorNoArgs(Object target, String methodName, Class<?>[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreatorNoArgs(TMethod method) {
			super(method);
		}

		public final TElBuiltInDSAPublicKeyCrypto invoke() {
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Binds create__fpcvirtualclassmethod__ on the receiver, copies that binding into tmp and
	 * invokes it with no arguments.
	 */
	public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		CreatorNoArgs tmp = new CreatorNoArgs();
		new CreatorNoArgs(receiver, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class }).fpcDeepCopy(tmp);
		return tmp.invoke();
	}

	private static final class CreatorByInt extends FpcBaseProcVarType {
		public CreatorByInt() {
		}

		public CreatorByInt(Object target, String methodName, Class<?>[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreatorByInt(TMethod method) {
			super(method);
		}

		public final TElBuiltInDSAPublicKeyCrypto invoke(int argAlgorithm) {
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { argAlgorithm });
		}
	}

	/**
	 * Works like the no-argument create, but passes the algorithm code to the bound factory.
	 */
	public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> receiver,
			int algorithm) {
		CreatorByInt tmp = new CreatorByInt();
		new CreatorByInt(receiver, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class })
				.fpcDeepCopy(tmp);
		return tmp.invoke(algorithm);
	}

	private static final class CreatorByBytes extends FpcBaseProcVarType {
		public CreatorByBytes() {
		}

		public CreatorByBytes(Object target, String methodName, Class<?>[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreatorByBytes(TMethod method) {
			super(method);
		}

		public final TElBuiltInDSAPublicKeyCrypto invoke(byte[] argOID) {
			return (TElBuiltInDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { argOID });
		}
	}

	/**
	 * Works like the no-argument create, but passes the OID to the bound factory and declares
	 * ClassNotFoundException.
	 */
	public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> receiver,
			byte[] OID) throws ClassNotFoundException {
		CreatorByBytes tmp = new CreatorByBytes();
		new CreatorByBytes(receiver, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, byte[].class })
				.fpcDeepCopy(tmp);
		return tmp.invoke(OID);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver, byte[] algorithmOID) {
		// Supports exactly two OIDs: SB_OID_DSA and SB_OID_DSA_SHA1.
		return SBBufferUtils.compareContent(algorithmOID, SBConstants.SB_OID_DSA)
				|| SBBufferUtils.compareContent(algorithmOID, SBConstants.SB_OID_DSA_SHA1);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> receiver,
			byte[] algorithmOID) throws ClassNotFoundException {
		// Routes the check through the base class method instead of calling the
		// __fpcvirtualclassmethod__ variant directly.
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(receiver, algorithmOID);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> receiver,
			int algorithm) {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(receiver, algorithm);
	}

	protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		return TElBuiltInPublicKeyCrypto.getDescription(receiver);
	}

	protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		return TElBuiltInPublicKeyCrypto.getName(receiver);
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver, byte[] OID) throws ClassNotFoundException {
		// The OID, int and no-argument factories map one-to-one onto the three constructors, so
		// they keep the same support checks.
		return new TElBuiltInDSAPublicKeyCrypto(OID);
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver, int algorithm) {
		return new TElBuiltInDSAPublicKeyCrypto(algorithm);
	}

	public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		return new TElBuiltInDSAPublicKeyCrypto();
	}

	/**
	 * Subtracting 4 and comparing unsigned accepts a range with a single test: 3 becomes -1, which
	 * reads as 0xffffffff and is rejected, and 6 gives 2, which is also rejected.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver, int algorithm) {
		// accepts algorithm codes 4 and 5
		return ((algorithm - 4) & 0xffffffffL) < 2;
	}

	protected static String getDescription__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		return "Implements DSA signing functionality";
	}

	protected static String getName__fpcvirtualclassmethod__(
			Class<? extends TElBuiltInPublicKeyCrypto> receiver) {
		return "DSA";
	}

	@Override
	public boolean getSupportsEncryption() {
		return false;
	}

	@Override
	public boolean getSupportsSigning() {
		return true;
	}
}
