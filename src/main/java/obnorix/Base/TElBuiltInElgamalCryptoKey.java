/*
 * Holds an Elgamal key as byte arrays FP, FG and FY (the parts passed to encodePublicKey) and FX
 * (the part passed to encodePrivateKey), and lets the provider generate, import, export, compare
 * and copy it. Each path that changes the arrays also updates FPublicKey and FSecretKey: generate
 * sets both, the import methods and setKeyProp recompute them from which arrays are non-empty, and
 * reset, clearSecret and clonePublic clear them. Values travel to SBElgamal and SBMath through
 * one-element arrays used as by-reference parameters, and big integers (TLInt) are created and
 * destroyed in nested try/finally blocks. prepareForEncryption and prepareForSigning start an
 * asynchronous computation kept in FToken, and a second preparation throws while FToken is set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElBuiltInElgamalCryptoKey extends TElBuiltInCryptoKey
{
	
	/**
	 * Byte form of the g value. All four arrays are null only when the no-argument constructor was
	 * used, which is why every length check below treats null as length zero.
	 */
	byte[] FG;
	
	/**
	 * Byte form of the p value; getBits reports its length times eight.
	 */
	byte[] FP;
	
	byte[] FX;
	
	byte[] FY;
	
	/**
	 * Recomputed after imports and setKeyProp: true only when FP, FG and FY are all non-empty.
	 */
	boolean FPublicKey = false;
	
	/**
	 * Recomputed after imports and setKeyProp: true only when FP, FG and FX are all non-empty.
	 */
	boolean FSecretKey = false;
	
	public  TElBuiltInElgamalCryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
		// reset gives the arrays empty rather than null values and clears both flags.
		reset();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public int getAlgorithm()
	{
		return 29699;
	}
	
	@Override
	public boolean getIsExportable()
	{
		return true;
	}
	
	@Override
	public boolean getIsPersistent()
	{
		return false;
	}
	
	@Override
	public boolean getIsPublic()
	{
		return FPublicKey;
	}
	
	@Override
	public boolean getIsSecret()
	{
		return FSecretKey;
	}
	
	@Override
	public boolean getIsValid()
	{
		return true;
	}
	
	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		return null;
	}
	
	@Override
	public void generate(int keySize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cryptoProvider)
	{	
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		// A maximum of zero or less means no limit; with a maximum of 2048, a keySize of 4096
		// throws before any generation work starts.
		if (FCryptoProvider != null)
		{
			if ((FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < keySize))
			{
				throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
			}
		}
		
		// ----------------------------------------------------
		// see if built-in KG or platform KG should be utilized
		
		boolean panguUsePlatformKeys = ((FCryptoProvider instanceof TElBuiltInCryptoProvider)) && (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration());
		// Platform generation is used only when the option is on and either external generation is
		// supported or rollback to the built-in generator is disabled. With the option on, no
		// external support and rollback enabled, the built-in generator is used; with rollback
		// disabled the external path is taken regardless of support.
		if (panguUsePlatformKeys)
		{
			panguUsePlatformKeys = (SBElgamal.externalGenerationSupported()) || (!((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration());
		}
		
		// Each TLInt gets its own try/finally so that every one already created is destroyed, in
		// reverse order, even if a later step or the generator throws.
		TLInt p, g, y, x;
		TLInt[] createdP = new TLInt[1];
		SBMath.lCreate(createdP);
		p = createdP[0];
		try
		{
			TLInt[] createdG = new TLInt[1];
			SBMath.lCreate(createdG);
			g = createdG[0];
			try
			{
				TLInt[] createdY = new TLInt[1];
				SBMath.lCreate(createdY);
				y = createdY[0];
				try
				{
					TLInt[] createdX = new TLInt[1];
					SBMath.lCreate(createdX);
					x = createdX[0];
					try
					{
						boolean ok;
						if (!panguUsePlatformKeys)
						{
							ok = (SBElgamal.generate(keySize, p, g, x, y, new TSBMathProgressFunc(), null));
						}
						else
						{
							ok = (SBElgamal.externalGenerate(keySize, p, g, x, y, new TSBMathProgressFunc(), null));
						}
						
						// Both generators report failure through their return value, which is
						// turned into an exception here so that the arrays and flags stay as they
						// were.
						if (!ok)
						{
							throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
						}
						
						// Each array is sized to four bytes per unit of the TLInt Length, so a
						// Length of 32 gives 128 bytes, before lIntToPointer writes into it.
						FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[p.Length << 2], false, true);
						FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[g.Length << 2], false, true);
						FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[x.Length << 2], false, true);
						FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[y.Length << 2], false, true);
						byte[][] byFP = new byte[1][];
						system.fpc_initialize_array_dynarr(byFP, 0);
						byFP[0] = FP;
						SBMath.lIntToPointer(p, byFP);
						FP = byFP[0];
						byte[][] byFG = new byte[1][];
						system.fpc_initialize_array_dynarr(byFG, 0);
						byFG[0] = FG;
						SBMath.lIntToPointer(g, byFG);
						FG = byFG[0];
						byte[][] byFY = new byte[1][];
						system.fpc_initialize_array_dynarr(byFY, 0);
						byFY[0] = FY;
						SBMath.lIntToPointer(y, byFY);
						FY = byFY[0];
						byte[][] byFX = new byte[1][];
						system.fpc_initialize_array_dynarr(byFX, 0);
						byFX[0] = FX;
						SBMath.lIntToPointer(x, byFX);
						FX = byFX[0];
						// Both flags are set before trimParams because trimParams trims FX only
						// when FSecretKey is true.
						FSecretKey = true;
						FPublicKey = true;
						trimParams();
					}
					finally
					{
						TLInt[] byx = new TLInt[1];
						byx[0] = x;
						SBMath.lDestroy(byx);
						x = byx[0];
					}
				}
				finally
				{
					TLInt[] byy = new TLInt[1];
					byy[0] = y;
					SBMath.lDestroy(byy);
					y = byy[0];
				}
			}
			finally
			{
				TLInt[] byg = new TLInt[1];
				byg[0] = g;
				SBMath.lDestroy(byg);
				g = byg[0];
			}
		}
		finally
		{
			TLInt[] byp = new TLInt[1];
			byp[0] = p;
			SBMath.lDestroy(byp);
			p = byp[0];
		}
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// Empty arrays, not null, so later length checks and encoders see zero-length parts.
		FP = new byte[0];
		FG = new byte[0];
		FY = new byte[0];
		FX = new byte[0];
		FPublicKey = false;
		FSecretKey = false;
	}
	
	@Override
	public void importPublic(byte[] buffer, int offset, int size, TElCPParameters parameters)
	{
		byte[] tmpP = new byte[0];
		byte[] tmpG = new byte[0];
		byte[] tmpY = new byte[0];
		
		// The decoder is called twice: first with empty buffers and zero lengths only to learn the
		// needed sizes (its result is ignored), then again into buffers of those sizes. A decoder
		// reporting 128 bytes for p makes tmpP 128 bytes long for the second call.
		byte[] src = SBBufferUtils.cloneArray(buffer, offset, size);
		byte[][] byTmpP = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpP, 0);
		byTmpP[0] = tmpP;
		int[] iTmpPLen = new int[1];
		int[] iyTmpPLen = {0};
		byte[][] byTmpG = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpG, 0);
		byTmpG[0] = tmpG;
		int[] iTmpGLen = new int[1];
		int[] iyTmpGLen = {0};
		byte[][] byTmpY = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpY, 0);
		byTmpY[0] = tmpY;
		int[] iTmpYLen = new int[1];
		int[] iyTmpYLen = {0};
		SBElgamal.decodePublicKey(src, byTmpP, iyTmpPLen, byTmpG, iyTmpGLen, byTmpY, iyTmpYLen);
		tmpP = byTmpP[0];
		iTmpPLen[0] = iyTmpPLen[0];
		tmpG = byTmpG[0];
		iTmpGLen[0] = iyTmpGLen[0];
		tmpY = byTmpY[0];
		iTmpYLen[0] = iyTmpYLen[0];
		
		tmpP = (byte[]) system.fpc_setlength_dynarr_generic(tmpP, new byte[iTmpPLen[0]], false, true);
		tmpG = (byte[]) system.fpc_setlength_dynarr_generic(tmpG, new byte[iTmpGLen[0]], false, true);
		tmpY = (byte[]) system.fpc_setlength_dynarr_generic(tmpY, new byte[iTmpYLen[0]], false, true);
		
		// The source is cloned afresh for the second pass rather than reusing the copy given to
		// the first call.
		src = SBBufferUtils.cloneArray(buffer, offset, size);
		byte[][] byTmpP2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpP2, 0);
		byTmpP2[0] = tmpP;
		byte[][] byTmpG2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpG2, 0);
		byTmpG2[0] = tmpG;
		int[] iyTmpGLen2 = {iTmpGLen[0]};
		byte[][] byTmpY2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpY2, 0);
		byTmpY2[0] = tmpY;
		int[] iyTmpYLen2 = {iTmpYLen[0]};
		// The lengths filled in here are the ones actually written, so the copies below use them
		// rather than the buffer sizes from the first pass.
		boolean retVal = SBElgamal.decodePublicKey(src, byTmpP2, iTmpPLen, byTmpG2, iyTmpGLen2, byTmpY2, iyTmpYLen2);
		tmpP = byTmpP2[0];
		tmpG = byTmpG2[0];
		tmpY = byTmpY2[0];
		
		if (!retVal)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		}
		
		FP = SBBufferUtils.cloneArray(tmpP, 0, iTmpPLen[0]);
		FG = SBBufferUtils.cloneArray(tmpG, 0, iyTmpGLen2[0]);
		FY = SBBufferUtils.cloneArray(tmpY, 0, iyTmpYLen2[0]);
		
		// FX is not touched by a public import, so an x held from before still counts toward
		// FSecretKey if p and g are non-empty.
		if ((FP != null ? FP.length : 0) > 0 
			&& (FG != null ? FG.length : 0) > 0 
			&& (FY != null ? FY.length : 0) > 0)
			FPublicKey = true;
		else
			FPublicKey = false;
		
		if ((FP != null ? FP.length : 0) > 0 
			&& (FG != null ? FG.length : 0) > 0 
			&& (FX != null ? FX.length : 0) > 0)
			FSecretKey = true;
		else
			FSecretKey = false;
	}
	
	@Override
	public void importSecret(byte[] buffer, int offset, int size, TElCPParameters parameters)
	{
		byte[] tmpP = new byte[0];
		byte[] tmpG = new byte[0];
		byte[] tmpX = new byte[0];
		
		// Same two-pass decode as importPublic, but for the private encoding holding p, g and x.
		byte[] src = SBBufferUtils.cloneArray(buffer, offset, size);
		byte[][] byTmpP = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpP, 0);
		byTmpP[0] = tmpP;
		int[] iTmpPLen = new int[1];
		int[] iyTmpPLen = {0};
		byte[][] byTmpG = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpG, 0);
		byTmpG[0] = tmpG;
		int[] iTmpGLen = new int[1];
		int[] iyTmpGLen = {0};
		byte[][] byTmpX = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpX, 0);
		byTmpX[0] = tmpX;
		int[] iTmpXLen = new int[1];
		int[] iyTmpXLen = {0};
		SBElgamal.decodePrivateKey(src, byTmpP, iyTmpPLen, byTmpG, iyTmpGLen, byTmpX, iyTmpXLen);
		tmpP = byTmpP[0];
		iTmpPLen[0] = iyTmpPLen[0];
		tmpG = byTmpG[0];
		iTmpGLen[0] = iyTmpGLen[0];
		tmpX = byTmpX[0];
		iTmpXLen[0] = iyTmpXLen[0];
		
		tmpP = (byte[]) system.fpc_setlength_dynarr_generic(tmpP, new byte[iTmpPLen[0]], false, true);
		tmpG = (byte[]) system.fpc_setlength_dynarr_generic(tmpG, new byte[iTmpGLen[0]], false, true);
		tmpX = (byte[]) system.fpc_setlength_dynarr_generic(tmpX, new byte[iTmpXLen[0]], false, true);
		
		src = SBBufferUtils.cloneArray(buffer, offset, size);
		byte[][] byTmpP2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpP2, 0);
		byTmpP2[0] = tmpP;
		byte[][] byTmpG2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpG2, 0);
		byTmpG2[0] = tmpG;
		int[] iyTmpGLen2 = {iTmpGLen[0]};
		byte[][] byTmpX2 = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpX2, 0);
		byTmpX2[0] = tmpX;
		int[] iyTmpXLen2 = {iTmpXLen[0]};
		boolean retVal = SBElgamal.decodePrivateKey(src, byTmpP2, iTmpPLen, byTmpG2, iyTmpGLen2, byTmpX2, iyTmpXLen2);
		tmpP = byTmpP2[0];
		tmpG = byTmpG2[0];
		tmpX = byTmpX2[0];
		
		if (!retVal)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		}
		
		FP = SBBufferUtils.cloneArray(tmpP, 0, iTmpPLen[0]);
		FG = SBBufferUtils.cloneArray(tmpG, 0, iyTmpGLen2[0]);
		FX = SBBufferUtils.cloneArray(tmpX, 0, iyTmpXLen2[0]);
		
		// FY is left as it was, so FPublicKey after a secret import depends on whether a y was
		// already present.
		if ((FP != null ? FP.length : 0) > 0 
			&& (FG != null ? FG.length : 0) > 0 
			&& (FY != null ? FY.length : 0) > 0)
			FPublicKey = true;
		else
			FPublicKey = false;
		
		if ((FP != null ? FP.length : 0) > 0 
			&& (FG != null ? FG.length : 0) > 0 
			&& (FX != null ? FX.length : 0) > 0)
			FSecretKey = true;
		else
			FSecretKey = false;
	}
	
	@Override
	public void exportPublic(byte[][] buffer, int offset, int[] size, TElCPParameters parameters)
	{
		// encodePublicKey is called once to learn the encoded size and again into a buffer of that
		// size.
		int[] iTmp = {0};
		byte[] tmpbuf = SBUtils.emptyArray();
		byte[][] byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		SBElgamal.encodePublicKey(FP, FG, FY, byTmpBuf, iTmp);
		tmpbuf = (byte[]) system.fpc_setlength_dynarr_generic(byTmpBuf[0], new byte[iTmp[0]], false, true);
		byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		SBElgamal.encodePublicKey(FP, FG, FY, byTmpBuf, iTmp);
		tmpbuf = (byte[]) system.fpc_setlength_dynarr_generic(byTmpBuf[0], new byte[iTmp[0]], false, true);
		
		// A size of zero only asks for the needed length; otherwise the caller's size is the room
		// available. Needing 300 bytes with size 256 throws, with size 512 copies 300 bytes at
		// offset and sets size to 300.
		if (size[0] != 0)
		{
			if ((tmpbuf != null ? tmpbuf.length : 0) <= size[0])
			{
				size[0] = tmpbuf != null ? tmpbuf.length : 0;
				SBBufferUtils.sbMove(tmpbuf, 0, buffer[0], offset, size[0]);
			}
			else
			{
				throw new EElCryptoKeyError(88080, "Buffer too small");
			}
		}
		else
		{
			size[0] = tmpbuf != null ? tmpbuf.length : 0;
		}
		
		byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		// The temporary encoding is handed to releaseArray once it has been copied or measured.
		SBUtils.releaseArray(byTmpBuf);
		tmpbuf = byTmpBuf[0];
	}
	
	@Override
	public void exportSecret(byte[][] buffer, int offset, int[] size, TElCPParameters parameters)
	{
		// Same size query, fill and copy steps as exportPublic, using the private encoding of p, g
		// and x.
		int[] tmpSize = {0};
		byte[] tmpbuf = SBUtils.emptyArray();
		byte[][] byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		SBElgamal.encodePrivateKey(FP, FG, FX, byTmpBuf, tmpSize);
		tmpbuf = (byte[]) system.fpc_setlength_dynarr_generic(byTmpBuf[0], new byte[tmpSize[0]], false, true);
		byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		SBElgamal.encodePrivateKey(FP, FG, FX, byTmpBuf, tmpSize);
		tmpbuf = (byte[]) system.fpc_setlength_dynarr_generic(byTmpBuf[0], new byte[tmpSize[0]], false, true);
		
		if (size[0] != 0)
		{
			if ((tmpbuf != null ? tmpbuf.length : 0) <= size[0])
			{
				size[0] = tmpbuf != null ? tmpbuf.length : 0;
				SBBufferUtils.sbMove(tmpbuf, 0, buffer[0], offset, size[0]);
			}
			else
			{
				throw new EElCryptoKeyError(88080, "Buffer too small");
			}
		}
		else
		{
			size[0] = tmpbuf != null ? tmpbuf.length : 0;
		}
		
		byTmpBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(byTmpBuf, 0);
		byTmpBuf[0] = tmpbuf;
		SBUtils.releaseArray(byTmpBuf);
		tmpbuf = byTmpBuf[0];
	}
	
	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		TElBuiltInElgamalCryptoKey result;
		// The copy shares the provider but gets its own arrays, so later changes to either key do
		// not reach the other.
		result = new TElBuiltInElgamalCryptoKey(FCryptoProvider);
		result.FP = SBBufferUtils.cloneArray(FP);
		result.FG = SBBufferUtils.cloneArray(FG);
		result.FY = SBBufferUtils.cloneArray(FY);
		result.FX = SBBufferUtils.cloneArray(FX);
		result.FSecretKey = FSecretKey;
		result.FPublicKey = FPublicKey;
		return result;
	}
	
	@Override
	public boolean equals(TElCustomCryptoKey key, boolean usePublicParts, TElCPParameters parameters)
	{
		byte[] arr = new byte[0];
		try
		{
			// Keys of another algorithm never compare equal, and their properties are not read.
			if (key.getAlgorithm() != getAlgorithm())
			{
				return false;
			}
			
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
			// p is compared over this key's length only, with no length check on the other key's
			// value; g, x and y below also require equal lengths.
			boolean retVal = SBBufferUtils.compareMem(FP, 0, arr, 0, FP != null ? FP.length : 0);
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
			if (retVal)
			{
				retVal = ((arr != null ? arr.length : 0) == (FG != null ? FG.length : 0)) && SBBufferUtils.compareMem(FG, 0, arr, 0, FG != null ? FG.length : 0);
			}
			
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
			if (retVal)
			{
				retVal = ((arr != null ? arr.length : 0) == (FX != null ? FX.length : 0)) && SBBufferUtils.compareMem(FX, 0, arr, 0, FX != null ? FX.length : 0);
			}
			
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
			if (retVal)
			{
				retVal = ((arr != null ? arr.length : 0) == (FY != null ? FY.length : 0)) && SBBufferUtils.compareMem(FY, 0, arr, 0, FY != null ? FY.length : 0);
			}
		
			// Each later check runs only while retVal is still true, though every property is
			// still fetched.
			return retVal;
		}
		finally
		{
			// Only the last fetched property array is still referenced here and released.
			byte[][] byArr = new byte[1][];
			system.fpc_initialize_array_dynarr(byArr, 0);
			byArr[0] = arr;
			SBUtils.releaseArray(byArr);
			arr = byArr[0];
		}
	}
	
	@Override
	public boolean matches(TElCustomCryptoKey key, TElCPParameters cpParameters)
	{
		byte[] arr = new byte[0];
		try
		{
			if (key.getAlgorithm() != getAlgorithm())
			{
				return false;
			}
			
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
			// Only p and g are compared, so keys sharing those parameters match even when x and y
			// differ.
			boolean retVal = SBBufferUtils.compareMem(FP, 0, arr, 0, FP != null ? FP.length : 0);
			arr = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
			if (retVal)
			{
				retVal = ((arr != null ? arr.length : 0) == (FG != null ? FG.length : 0)) && SBBufferUtils.compareMem(FG, 0, arr, 0, FG != null ? FG.length : 0);
			}
			
			return retVal;
		}
		finally
		{
			byte[][] byArr = new byte[1][];
			system.fpc_initialize_array_dynarr(byArr, 0);
			byArr[0] = arr;
			SBUtils.releaseArray(byArr);
			arr = byArr[0];
		}
	}
	
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		// Starts from a full copy, then drops x and the secret flag so that only p, g and y
		// remain.
		TElCustomCryptoKey result = clone(parameters);
		((TElBuiltInElgamalCryptoKey) (result)).FX = SBUtils.emptyArray();
		((TElBuiltInElgamalCryptoKey) (result)).FSecretKey = false;
		return result;
	}
	
	@Override
	public byte[] getKeyProp(byte[] prop, byte[] arg)
	{
		// Each known property returns a copy, so callers cannot change the key through the
		// returned array; unknown properties go to the base class.
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_P))
		{
			return SBBufferUtils.cloneArray(FP);
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_G))
		{
			return SBBufferUtils.cloneArray(FG);
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_X))
		{
			return SBBufferUtils.cloneArray(FX);
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_Y))
		{
			return SBBufferUtils.cloneArray(FY);
		}
		
		return super.getKeyProp(prop, arg);
	}
	
	/**
	 * Applies the same flag rules as the import methods after any single property changes;
	 * setKeyProp passes itself in through the nested holder.
	 */
	public static final void $setKeyProp$2511$reAdjustKeyFlags(SBCryptoProvBuiltInPKINestedVars968 nested)
	{
		if ((nested.owner.FP != null ? nested.owner.FP.length : 0) > 0 
			&& (nested.owner.FG != null ? nested.owner.FG.length : 0) > 0 
			&& (nested.owner.FY != null ? nested.owner.FY.length : 0) > 0)
			nested.owner.FPublicKey = true;
		else
			nested.owner.FPublicKey = false;
		
		if ((nested.owner.FP != null ? nested.owner.FP.length : 0) > 0 
			&& (nested.owner.FG != null ? nested.owner.FG.length : 0) > 0 
			&& (nested.owner.FX != null ? nested.owner.FX.length : 0) > 0)
			nested.owner.FSecretKey = true;
		else
			nested.owner.FSecretKey = false;
	}
	
	@Override
	public void setKeyProp(byte[] prop, byte[] value)
	{
		// Each known property stores a copy of value and recomputes both flags; setting y alone on
		// a key with p and g already present turns FPublicKey on.
		SBCryptoProvBuiltInPKINestedVars968 nested = new SBCryptoProvBuiltInPKINestedVars968();
		nested.owner = this;
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_P))
		{
			nested.owner.FP = SBBufferUtils.cloneArray(value);
			$setKeyProp$2511$reAdjustKeyFlags(nested);
			return;
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_G))
		{
			nested.owner.FG = SBBufferUtils.cloneArray(value);
			$setKeyProp$2511$reAdjustKeyFlags(nested);
			return;
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_X))
		{
			nested.owner.FX = SBBufferUtils.cloneArray(value);
			$setKeyProp$2511$reAdjustKeyFlags(nested);
			return;
		}
		
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_Y))
		{
			nested.owner.FY = SBBufferUtils.cloneArray(value);
			$setKeyProp$2511$reAdjustKeyFlags(nested);
			return;
		}
		
		// Properties not specific to this key type are left to the base class.
		super.setKeyProp(prop, value);
	}
	
	/**
	 * Called after generation; FX is trimmed only while the key holds a secret part.
	 */
	final void trimParams()
	{
		FP = SBCryptoProvBuiltInPKI.trimParam(FP);
		FG = SBCryptoProvBuiltInPKI.trimParam(FG);
		FY = SBCryptoProvBuiltInPKI.trimParam(FY);
		if (FSecretKey)
		{
			FX = SBCryptoProvBuiltInPKI.trimParam(FX);
		}
	}
	
	@Override
	public int getBits()
	{
		// Bits are counted from the byte length of p, so a 128-byte p reports 1024 bits.
		return (FP != null ? FP.length : 0) << 3;
	}
	
	@Override
	public void clearPublic()
	{
		// Clearing the public part clears everything, since the secret part is of no use without p
		// and g.
		reset();
	}
	
	@Override
	public void clearSecret()
	{
		// p, g and y are kept, so the key can still act as a public key afterwards.
		FX = SBUtils.emptyArray();
		FSecretKey = false;
	}
	
	/**
	 * Holds the pending asynchronous computation; non-null means a preparation is in progress.
	 */
	TElPublicKeyComputationToken FToken = null;
	
	/**
	 * Set from the inverse of doNotReleaseToken when a preparation starts.
	 */
	boolean FReleaseToken = false;
	
	@Override
	public void prepareForEncryption(boolean doNotReleaseToken)
	{
		// A preparation must be cancelled before another can start.
		if (FToken != null)
		{
			throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");
		}
		
		if (FCryptoProvider != null)
		{
			// Same limit as in generate, but checked against the bit length of the current p.
			if (((FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < getBits())))
			{
				throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
			}
		}
		
		TLInt p, g, y;
		TLInt[] createdP = new TLInt[1];
		SBMath.lCreate(createdP);
		p = createdP[0];
		try
		{
			TLInt[] createdG = new TLInt[1];
			SBMath.lCreate(createdG);
			g = createdG[0];
			try
			{
				TLInt[] createdY = new TLInt[1];
				SBMath.lCreate(createdY);
				y = createdY[0];
				try
				{
					TLInt[] byP = {p};
					// The stored byte arrays are converted into TLInts only for the duration of
					// this call; the values are destroyed in the finally blocks once
					// beginElgamalEncryption has returned.
					SBMath.pointerToLInt(byP, FP, 0, FP != null ? FP.length : 0);
					p = byP[0];
					TLInt[] byG = {g};
					SBMath.pointerToLInt(byG, FG, 0, FG != null ? FG.length : 0);
					g = byG[0];
					TLInt[] byY = {y};
					SBMath.pointerToLInt(byY, FY, 0, FY != null ? FY.length : 0);
					y = byY[0];
					// The computation starts on the global asynchronous calculator using p, g and
					// y.
					FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalEncryption(p, g, y);
					if (!doNotReleaseToken)
					{
						FReleaseToken = true;
					}
					else
					{
						FReleaseToken = false;
					}
				}
				finally
				{
					TLInt[] byy = new TLInt[1];
					byy[0] = y;
					SBMath.lDestroy(byy);
					y = byy[0];
				}
			}
			finally
			{
				TLInt[] byg = new TLInt[1];
				byg[0] = g;
				SBMath.lDestroy(byg);
				g = byg[0];
			}
		}
		finally
		{
			TLInt[] byp = new TLInt[1];
			byp[0] = p;
			SBMath.lDestroy(byp);
			p = byp[0];
		}
	}
	
	@Override
	public void prepareForSigning(boolean doNotReleaseToken)
	{
		if (FToken != null)
		{
			throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");
		}
		
		if (FCryptoProvider != null)
		{
			if (((FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < getBits())))
			{
				throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
			}
		}
		
		TLInt p, g;
		TLInt[] createdP = new TLInt[1];
		SBMath.lCreate(createdP);
		p = createdP[0];
		try
		{
			TLInt[] createdG = new TLInt[1];
			SBMath.lCreate(createdG);
			g = createdG[0];
			try
			{
				TLInt[] byP = {p};
				SBMath.pointerToLInt(byP, FP, 0, FP != null ? FP.length : 0);
				p = byP[0];
				TLInt[] byG = {g};
				SBMath.pointerToLInt(byG, FG, 0, FG != null ? FG.length : 0);
				g = byG[0];
				// Signing preparation needs only p and g, so y is not converted.
				FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalSigning(p, g);
				if (!doNotReleaseToken)
				{
					FReleaseToken = true;
				}
				else
				{
					FReleaseToken = false;
				}
			}
			finally
			{
				TLInt[] byg = new TLInt[1];
				byg[0] = g;
				SBMath.lDestroy(byg);
				g = byg[0];
			}
		}
		finally
		{
			TLInt[] byp = new TLInt[1];
			byp[0] = p;
			SBMath.lDestroy(byp);
			p = byp[0];
		}
	}
	
	@Override
	public void cancelPreparation() throws InterruptedException
	{
		// The token is freed and set to null even if cancel throws, which lets a new preparation
		// start afterwards.
		if (FToken != null)
		{
			try
			{
				FToken.cancel();
			}
			finally
			{
				Object[] byFToken = {FToken};
				SBUtils.freeAndNil(byFToken);
				FToken = (TElPublicKeyComputationToken) byFToken[0];
			}
		}
	}
	
	@Override
	public boolean asyncOperationFinished()
	{
		// With no preparation in progress this reports false rather than finished.
		return FToken == null ? false : FToken.getFinished();
	}
	
	/**
	 * Wraps a method reference so that invoke calls it with the provider and casts the result to
	 * this key type.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		private VirtualClassMethodProcVar()
		{
		}
		
		private VirtualClassMethodProcVar(TMethod method)
		{
			super(method);
		}
		
		private VirtualClassMethodProcVar(Object aClass, String methodName, Class[] params)
		{
			super(aClass, methodName, params);
		}
		
		final public TElBuiltInElgamalCryptoKey invoke(TElCustomCryptoProvider provider)
		{
			return (TElBuiltInElgamalCryptoKey) invokeObjectFunc(new Object[]{provider});
		}
	}
	
	public static TElBuiltInElgamalCryptoKey create(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider provider)
	{
		VirtualClassMethodProcVar op = new VirtualClassMethodProcVar();
		// Binds the wrapper to the static method named create__fpcvirtualclassmethod__ on cls,
		// copies it into op, and calls it with the provider.
		VirtualClassMethodProcVar temp = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
		temp.fpcDeepCopy(op);
		return op.invoke(provider);
	}
	
	/**
	 * Leaves the arrays null and does not call reset, unlike the provider constructor.
	 */
	public TElBuiltInElgamalCryptoKey()
	{
	}
	
	public static TElBuiltInElgamalCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider provider)
	{
		// cls is ignored; this always builds a key of this class for the given provider.
		return new TElBuiltInElgamalCryptoKey(provider);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
