package obnorix.Base;

import org.freepascal.rtl.system;

// Static helpers that decrypt a raw RSA block and decode or encode PKCS-style private key structures.
public final class SBRSA {

	public static final boolean decrypt(byte[] input, byte[] modulus, byte[] exponent, byte[][] output, final int[] outLength, TElRSAAntiTimingParams params) {
		boolean result;
		byte[] unpaddedData;
		int unpaddedLength;
		TLInt[] aInContainer;
		TLInt[] eInContainer;
		TLInt[] nInContainer;
		TLInt[] rInContainer;
		TLInt[] blindInContainer;
		TLInt[] unblindInContainer;
		TLInt[] tempContainer;
		result = false;
		if ((null != modulus ? modulus.length: 0) <= outLength[0])
		{
			aInContainer = new TLInt[1]; SBMath.lCreate(aInContainer); TLInt aIn = aInContainer[0];
			eInContainer = new TLInt[1]; SBMath.lCreate(eInContainer); TLInt eIn = eInContainer[0];
			nInContainer = new TLInt[1]; SBMath.lCreate(nInContainer); TLInt nIn = nInContainer[0];
			rInContainer = new TLInt[1]; SBMath.lCreate(rInContainer); TLInt rIn = rInContainer[0];
			blindInContainer = new TLInt[1]; SBMath.lCreate(blindInContainer); TLInt blindIn = blindInContainer[0];
			unblindInContainer = new TLInt[1]; SBMath.lCreate(unblindInContainer); TLInt unblindIn = unblindInContainer[0];
			tempContainer = new TLInt[1]; SBMath.lCreate(tempContainer); TLInt temp = tempContainer[0];
			try {
				TLInt[] l1 = new TLInt[] { aIn };
				SBMath.pointerToLInt(l1, input, null != input ? input.length: 0);
				aIn = l1[0];
				TLInt[] l2 = new TLInt[] { eIn };
				SBMath.pointerToLInt(l2, exponent, null != exponent ? exponent.length: 0);
				eIn = l2[0];
				TLInt[] l3 = new TLInt[] { nIn };
				SBMath.pointerToLInt(l3, modulus, null != modulus ? modulus.length: 0);
				nIn = l3[0];
				if (params != null)
				{
					params.getNextBlindingPair(blindIn, unblindIn);
				}
				TLInt[] l4 = new TLInt[] { temp };
				SBMath.lMult(aIn, blindIn, l4);
				temp = l4[0];
				TLInt[] l5 = new TLInt[] { aIn };
				SBMath.lModEx(temp, nIn, l5);
				aIn = l5[0];
				TSBMathProgressFunc progFunc;
				TLInt[] l6 = new TLInt[] { rIn };
				progFunc = new TSBMathProgressFunc();
				SBMath.lmModPower(aIn, eIn, nIn, l6, (TSBMathProgressFunc)(progFunc), null, false);
				rIn = l6[0];
				TLInt[] l7 = new TLInt[] { temp };
				SBMath.lMult(rIn, unblindIn, l7);
				temp = l7[0];
				TLInt[] l8 = new TLInt[] { rIn };
				SBMath.lModEx(temp, nIn, l8);
				rIn = l8[0];
				int[] lenContainer = new int[1];
				lenContainer[0] = SBMath.lLength(rIn) * 4;
				unpaddedData = SBBufferUtils.newByteArray(lenContainer[0]);
				byte[][] l9 = new byte[1][];
				system.fpc_initialize_array_dynarr(l9, 0);
				l9[0] = unpaddedData;
				SBMath.lIntToPointer(rIn, l9, lenContainer);
				unpaddedData = l9[0];
				unpaddedLength = lenContainer[0];
			} finally {
				TLInt[] l10 = new TLInt[] { aIn };
				SBMath.lDestroy(l10);
				aIn = l10[0];
				TLInt[] l11 = new TLInt[] { eIn };
				SBMath.lDestroy(l11);
				eIn = l11[0];
				TLInt[] l12 = new TLInt[] { nIn };
				SBMath.lDestroy(l12);
				nIn = l12[0];
				TLInt[] l13 = new TLInt[] { rIn };
				SBMath.lDestroy(l13);
				rIn = l13[0];
				TLInt[] l14 = new TLInt[] { blindIn };
				SBMath.lDestroy(l14);
				blindIn = l14[0];
				TLInt[] l15 = new TLInt[] { unblindIn };
				SBMath.lDestroy(l15);
				unblindIn = l15[0];
				TLInt[] l16 = new TLInt[] { temp };
				SBMath.lDestroy(l16);
				temp = l16[0];
			}
			unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[unpaddedLength], false, true);
			if (unpaddedLength >= 2)
			{
				int modSignificantBytes;
				int leadingModZeroBytes;
				if (modulus != null)
				{
					modSignificantBytes = modulus.length ;
				}
				else
				{
					modSignificantBytes = 0 ;
				}
				for(leadingModZeroBytes = 0 ; leadingModZeroBytes < modSignificantBytes && (modulus[leadingModZeroBytes] & 0xFF) == 0; leadingModZeroBytes++) {
				}
				modSignificantBytes = (int)(modSignificantBytes- leadingModZeroBytes );
				if (modSignificantBytes < unpaddedLength)
				{
					SBBufferUtils.sbMove(unpaddedData, unpaddedLength - modSignificantBytes, unpaddedData, 0, modSignificantBytes);
					unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[modSignificantBytes], false, true);
				}
				if (modSignificantBytes > unpaddedLength)
				{
					unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[modSignificantBytes], false, true);
					leadingModZeroBytes = modSignificantBytes - unpaddedLength ;
					SBBufferUtils.sbMove(unpaddedData, 0, unpaddedData, leadingModZeroBytes, unpaddedLength);
					system.fillchar(unpaddedData, leadingModZeroBytes, (byte)(0));
				}
				if (((unpaddedData[0] & 0xFF) != 0x60 || (unpaddedData[(null != unpaddedData ? unpaddedData.length: 0) - 1] & 0xFF) != 0xBC))
				{
					if ((unpaddedData[0] & 0xFF) == 0)
					{
						switch (unpaddedData[1] & 0xFF) {
							case 2:
							case 1:
								leadingModZeroBytes = 2;
								while (((null != unpaddedData ? unpaddedData.length: 0) > leadingModZeroBytes && (unpaddedData[leadingModZeroBytes] & 0xFF) != 0))
								{
									leadingModZeroBytes++;
								}
								if (leadingModZeroBytes >= (null != unpaddedData ? unpaddedData.length: 0) || leadingModZeroBytes < 10)
								{
									return result;
								}
								SBBufferUtils.sbMove(unpaddedData, leadingModZeroBytes + 1, output[0], 0, (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1);
								outLength[0] = (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1;
								result = true;
								return result;
						}
					}
					return result;
				}
				leadingModZeroBytes = 1;
				while ((null != unpaddedData ? unpaddedData.length: 0) > leadingModZeroBytes && (unpaddedData[leadingModZeroBytes] & 0xFF) == 0)
				{
					leadingModZeroBytes++;
				}
				if ((null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes < 10)
				{
					return result;
				}
				leadingModZeroBytes = (int)(leadingModZeroBytes+ 0x09);
				SBBufferUtils.sbMove(unpaddedData, leadingModZeroBytes, output[0], 0, (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1);
				outLength[0] = (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1;
				result = true;
				return result;
			}
		}
		else
		{
			outLength[0] = null != modulus ? modulus.length: 0;
		}
		return result;
	}

	public static final boolean decodePrivateKey(byte[] buffer, byte[][] n, int[] nLen, byte[][] e, int[] eLen, byte[][] d, int[] dLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!(tag.loadFromBuffer(buffer) && tag.getCount() >= 1 && (tag.getField(0).getTagId() & 0xFF) == 0x30 && tag.getField(0).getIsConstrained()))
			{
                return result;
            }
            TElASN1ConstrainedTag klass = (TElASN1ConstrainedTag)tag.getField(0);
            if (!(klass.getCount() >= 4 && klass.getCount() <= 9))
			{
                return result;
            }
            for(int c = 0 ; c <= klass.getCount() - 1; c++) {
                if (!((klass.getField(c).getTagId() & 0xFF) == 0x02 && !klass.getField(c).getIsConstrained()))
			    {
                    return result;
                }
			}
            if (!(((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )) != null && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )).length: 0) == 1 && (((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() ))[0] & 0xFF) == 0))
			{
                return result;
            }

            result = (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )).length: 0) <= nLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )).length: 0) <= eLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )).length: 0) <= dLen[0];
            nLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )).length: 0;
            eLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )).length: 0;
            dLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )).length: 0;
            if (!result)
			{
                return result;
            }
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )), 0, n[0], 0, nLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )), 0, e[0], 0, eLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )), 0, d[0], 0, dLen[0]);
		} finally {
			Object[] obj0 = new Object[] { tag };
			SBUtils.freeAndNil(obj0);
			tag = (TElASN1ConstrainedTag)obj0[0];
		}
		return result;
	}

	public static final boolean decodePrivateKey(byte[] buffer, byte[][] n, int[] nLen, byte[][] e, int[] eLen, byte[][] d, int[] dLen, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] dp, int[] dpLen, byte[][] dq, int[] dqLen, byte[][] iqmp, int[] iqmpLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!(tag.loadFromBuffer(buffer) && tag.getCount() >= 1 && (tag.getField(0).getTagId() & 0xFF) == 0x30 && tag.getField(0).getIsConstrained()))
			{
                return result;
            }
            TElASN1ConstrainedTag klass = (TElASN1ConstrainedTag)tag.getField(0);
            if (klass.getCount() != 9)
			{
                return result;
            }
            for(int c = 0 ; c <= klass.getCount() - 1; c++) {
                if (!((klass.getField(c).getTagId() & 0xFF) == 0x02 && !klass.getField(c).getIsConstrained()))
			    {
                    return result;
                }
			}
            if (!(((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )) != null && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() )).length: 0) == 1 && (((byte[])( ((TElASN1SimpleTag)klass.getField(0)).getContent() ))[0] & 0xFF) == 0))
			{
                return result;
            }

            result = (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )).length: 0) <= nLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )).length: 0) <= eLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )).length: 0) <= dLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(4)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(4)).getContent() )).length: 0) <= pLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(5)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(5)).getContent() )).length: 0) <= qLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(6)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(6)).getContent() )).length: 0) <= dpLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(7)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(7)).getContent() )).length: 0) <= dqLen[0] && (null != ((byte[])( ((TElASN1SimpleTag)klass.getField(8)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(8)).getContent() )).length: 0) <= iqmpLen[0];
            nLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )).length: 0;
            eLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )).length: 0;
            dLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )).length: 0;
            pLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(4)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(4)).getContent() )).length: 0;
            qLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(5)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(5)).getContent() )).length: 0;
            dpLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(6)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(6)).getContent() )).length: 0;
            dqLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(7)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(7)).getContent() )).length: 0;
            iqmpLen[0] = null != ((byte[])( ((TElASN1SimpleTag)klass.getField(8)).getContent() )) ? ((byte[])( ((TElASN1SimpleTag)klass.getField(8)).getContent() )).length: 0;
            if (!result)
			{
                return result;
            }
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(1)).getContent() )), 0, n[0], 0, nLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(2)).getContent() )), 0, e[0], 0, eLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(3)).getContent() )), 0, d[0], 0, dLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(4)).getContent() )), 0, p[0], 0, pLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(5)).getContent() )), 0, q[0], 0, qLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(6)).getContent() )), 0, dp[0], 0, dpLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(7)).getContent() )), 0, dq[0], 0, dqLen[0]);
            SBBufferUtils.sbMove(((byte[])( ((TElASN1SimpleTag)klass.getField(8)).getContent() )), 0, iqmp[0], 0, iqmpLen[0]);
		} finally {
			Object[] obj1 = new Object[] { tag };
			SBUtils.freeAndNil(obj1);
			tag = (TElASN1ConstrainedTag)obj1[0];
		}
		return result;
	}

	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dP, byte[] dQ, byte[] iQmp, byte[][] output, int[] outputLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		byte[] ZeroBuf;
		byte[][] l1;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		tag.setTagId((byte)(0x30));
		TElASN1SimpleTag simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		simple.setTagId((byte)(0x02));
		ZeroBuf = SBBufferUtils.getByteArrayFromByte((byte)(0));
		simple.setContent(ZeroBuf);
		l1 = new byte[1][];
		system.fpc_initialize_array_dynarr(l1, 0);
		l1[0] = ZeroBuf;
		SBUtils.releaseArray(l1);
		ZeroBuf = l1[0];
		try {
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, n);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, e);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, d);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, p);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, q);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, dP);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, dQ);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, iQmp);
			byte[][] outp = new byte[1][];
			system.fpc_initialize_array_dynarr(outp, 0);
			outp[0] = output[0];
			int[] outputlenarr= new int[] { outputLen[0] };
			result = tag.saveToBuffer(outp, outputlenarr);
			output[0]  = outp[0];
			outputLen[0] = outputlenarr[0];
		} finally {
			Object[] obj2 = new Object[] { tag };
			SBUtils.freeAndNil(obj2);
			tag = (TElASN1ConstrainedTag)obj2[0];
		}
		return result;
	}

	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[][] output, int[] outputLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		byte[] ZeroBuf;
		byte[][] l1;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		tag.setTagId((byte)(0x30));
		TElASN1SimpleTag simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		simple.setTagId((byte)(0x02));
		ZeroBuf = SBBufferUtils.getByteArrayFromByte((byte)(0));
		simple.setContent(ZeroBuf);
		l1 = new byte[1][];
		system.fpc_initialize_array_dynarr(l1, 0);
		l1[0] = ZeroBuf;
		SBUtils.releaseArray(l1);
		ZeroBuf = l1[0];
		try {
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, n);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, e);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, d);
			byte[][] outp = new byte[1][];
			system.fpc_initialize_array_dynarr(outp, 0);
			outp[0] = output[0];
			int[] outputlenarr= new int[] { outputLen[0] };
			result = tag.saveToBuffer(outp, outputlenarr);
			output[0]  = outp[0];
			outputLen[0] = outputlenarr[0];
		} finally {
			Object[] obj3 = new Object[] { tag };
			SBUtils.freeAndNil(obj3);
			tag = (TElASN1ConstrainedTag)obj3[0];
		}
		return result;
	}

}
