package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBRSA
{
	public static final boolean generateFactors(byte[] N, byte[] X1, byte[] e, byte[][] dp, byte[][] dq)
	{
		TLInt[] ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt p = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt q = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt m_e = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt dpInt = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt dqInt = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt p1 = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt q1 = ref[0];
		try
		{
			ref = new TLInt[] { p };
			SBMath.pointerToLInt(ref, N, (N != null) ? N.length : 0);
			p = ref[0];
			ref = new TLInt[] { q };
			SBMath.pointerToLInt(ref, X1, (X1 != null) ? X1.length : 0);
			q = ref[0];
			ref = new TLInt[] { m_e };
			SBMath.pointerToLInt(ref, e, (e != null) ? e.length : 0);
			m_e = ref[0];
			ref = new TLInt[] { p1 };
			SBMath.lSub(p, 1, ref);
			p1 = ref[0];
			ref = new TLInt[] { q1 };
			SBMath.lSub(q, 1, ref);
			q1 = ref[0];
			int[] sizeRef = new int[1];
			// dp = e mod (p - 1), dq = e mod (q - 1)
			ref = new TLInt[] { dpInt };
			SBMath.lModEx(m_e, p1, ref);
			dpInt = ref[0];
			ref = new TLInt[] { dqInt };
			SBMath.lModEx(m_e, q1, ref);
			dqInt = ref[0];
			int dptmp = SBMath.lLength(dpInt) << 2;
			int dqtmp = SBMath.lLength(dqInt) << 2;
			sizeRef[0] = dptmp;
			dp[0] = (byte[])system.fpc_setlength_dynarr_generic(dp[0], new byte[dptmp], false, true);
			dq[0] = (byte[])system.fpc_setlength_dynarr_generic(dq[0], new byte[dqtmp], false, true);
			byte[][] buffer = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer, 0);
			buffer[0] = dp[0];
			SBMath.lIntToPointerTrunc(dpInt, buffer, sizeRef);
			dp[0] = buffer[0];
			dptmp = sizeRef[0];
			buffer = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer, 0);
			buffer[0] = dq[0];
			sizeRef = new int[] { dqtmp };
			SBMath.lIntToPointerTrunc(dqInt, buffer, sizeRef);
			dq[0] = buffer[0];
			dqtmp = sizeRef[0];
			// trim the outputs to the number of bytes actually written
			dp[0] = (byte[])system.fpc_setlength_dynarr_generic(dp[0], new byte[dptmp], false, true);
			dq[0] = (byte[])system.fpc_setlength_dynarr_generic(dq[0], new byte[dqtmp], false, true);
		}
		finally
		{
			ref = new TLInt[] { p };
			SBMath.lDestroy(ref);
			p = ref[0];
			ref = new TLInt[] { q };
			SBMath.lDestroy(ref);
			q = ref[0];
			ref = new TLInt[] { m_e };
			SBMath.lDestroy(ref);
			m_e = ref[0];
			ref = new TLInt[] { dpInt };
			SBMath.lDestroy(ref);
			dpInt = ref[0];
			ref = new TLInt[] { dqInt };
			SBMath.lDestroy(ref);
			dqInt = ref[0];
			ref = new TLInt[] { p1 };
			SBMath.lDestroy(ref);
			p1 = ref[0];
			ref = new TLInt[] { q1 };
			SBMath.lDestroy(ref);
			q1 = ref[0];
		}
		return true;
	}
	
	public static final boolean decrypt(byte[] data, byte[] sbk, byte[][] decData, int[] decLen, TElRSAAntiTimingParams AntiTimingParams)
	{
		try
		{
			byte[] result = new byte[0];
			byte[] connSecret = new byte[0];
			TLInt[] ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt n = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt d = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt p = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt q = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt dp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt dq = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt qInv = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m1 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m2 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m_c = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m_m = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt tmp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt blind = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt unblind = ref[0];
			int usePure = 2;
			int resultLen = 0;
			try
			{
				TElASN1ConstrainedTag rootTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					TElASN1ConstrainedTag wt;
					if (rootTag.loadFromBuffer(sbk)
							&& (rootTag.getField(0).getIsConstrained() && rootTag.getCount() == 1)
							&& (wt = (TElASN1ConstrainedTag)rootTag.getField(0)).getCount() == 9)
					{
						// all nine key components must be plain INTEGER tags
						boolean allIntegers = true;
						for (int i = 0; i <= 8; i++)
						{
							if (wt.getField(i).getIsConstrained() || (wt.getField(i).getTagId() & 0xff) != 2)
							{
								allIntegers = false;
								break;
							}
						}
						if (allIntegers)
						{
							byte[] modulus = ((TElASN1SimpleTag)wt.getField(1)).getContent();
							int modulusLen = (modulus != null) ? modulus.length : 0;
							if (modulusLen <= decLen[0])
							{
								ref = new TLInt[] { n };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(1)).getContent());
								n = ref[0];
								connSecret = ((TElASN1SimpleTag)wt.getField(1)).getContent();
								ref = new TLInt[] { d };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(3)).getContent());
								d = ref[0];
								ref = new TLInt[] { p };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(4)).getContent());
								p = ref[0];
								ref = new TLInt[] { q };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(5)).getContent());
								q = ref[0];
								ref = new TLInt[] { dp };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(6)).getContent());
								dp = ref[0];
								ref = new TLInt[] { dq };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(7)).getContent());
								dq = ref[0];
								ref = new TLInt[] { qInv };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(8)).getContent());
								qInv = ref[0];
								ref = new TLInt[] { m_c };
								SBMath.pointerToLInt(ref, data);
								m_c = ref[0];
								usePure = 0;
							}
							else
							{
								// the output buffer is too small: report the size needed
								modulus = ((TElASN1SimpleTag)wt.getField(1)).getContent();
								decLen[0] = (modulus != null) ? modulus.length : 0;
							}
						}
					}
				}
				finally
				{
					Object[] tagRef = { rootTag };
					SBUtils.freeAndNil(tagRef);
					rootTag = (TElASN1ConstrainedTag)tagRef[0];
				}
				if (usePure == 0)
				{
					if (AntiTimingParams != null)
						AntiTimingParams.getNextBlindingPair(blind, unblind);
					// blind the input: c = (c * blind) mod n
					ref = new TLInt[] { tmp };
					SBMath.lMult(m_c, blind, ref);
					tmp = ref[0];
					ref = new TLInt[] { m_c };
					SBMath.lModEx(tmp, n, ref);
					m_c = ref[0];
					// CRT: m1 = c^dp mod p, m2 = c^dq mod q
					ref = new TLInt[] { m1 };
					SBMath.lmModPower(m_c, dp, p, ref, new TSBMathProgressFunc(), null, false);
					m1 = ref[0];
					ref = new TLInt[] { m2 };
					SBMath.lmModPower(m_c, dq, q, ref, new TSBMathProgressFunc(), null, false);
					m2 = ref[0];
					// tmp = (m1 - m2) mod p, kept non-negative
					if (SBMath.lGreater(m1, m2))
					{
						ref = new TLInt[] { tmp };
						SBMath.lSub(m1, m2, ref);
						tmp = ref[0];
					}
					else
					{
						ref = new TLInt[] { m_m };
						SBMath.lSub(m2, m1, ref);
						m_m = ref[0];
						if (!SBMath.lGreater(p, m_m))
						{
							ref = new TLInt[] { tmp };
							SBMath.lModEx(m_m, p, ref);
							tmp = ref[0];
							ref = new TLInt[] { m_m };
							SBMath.lSub(p, tmp, ref);
							m_m = ref[0];
							ref = new TLInt[] { tmp };
							SBMath.lCopy(ref, m_m);
							tmp = ref[0];
						}
						else
						{
							ref = new TLInt[] { tmp };
							SBMath.lSub(p, m_m, ref);
							tmp = ref[0];
						}
					}
					// m = m2 + ((tmp * qInv) mod p) * q
					ref = new TLInt[] { m_m };
					SBMath.lMult(tmp, qInv, ref);
					m_m = ref[0];
					ref = new TLInt[] { tmp };
					SBMath.lModEx(m_m, p, ref);
					tmp = ref[0];
					ref = new TLInt[] { dq };
					SBMath.lMult(tmp, q, ref);
					dq = ref[0];
					ref = new TLInt[] { m_m };
					SBMath.lAdd(m2, dq, ref);
					m_m = ref[0];
					// remove the blinding
					ref = new TLInt[] { tmp };
					SBMath.lMult(m_m, unblind, ref);
					tmp = ref[0];
					ref = new TLInt[] { m_m };
					SBMath.lModEx(tmp, n, ref);
					m_m = ref[0];
					int size = SBMath.lLength(m_m) << 2;
					byte[] buffer = SBBufferUtils.newByteArray(size);
					byte[][] bufferRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufferRef, 0);
					bufferRef[0] = buffer;
					int[] sizeRef = { size };
					SBMath.lIntToPointer(m_m, bufferRef, sizeRef);
					result = bufferRef[0];
					resultLen = sizeRef[0];
				}
			}
			finally
			{
				ref = new TLInt[] { n };
				SBMath.lDestroy(ref);
				n = ref[0];
				ref = new TLInt[] { d };
				SBMath.lDestroy(ref);
				d = ref[0];
				ref = new TLInt[] { p };
				SBMath.lDestroy(ref);
				p = ref[0];
				ref = new TLInt[] { q };
				SBMath.lDestroy(ref);
				q = ref[0];
				ref = new TLInt[] { dp };
				SBMath.lDestroy(ref);
				dp = ref[0];
				ref = new TLInt[] { dq };
				SBMath.lDestroy(ref);
				dq = ref[0];
				ref = new TLInt[] { qInv };
				SBMath.lDestroy(ref);
				qInv = ref[0];
				ref = new TLInt[] { m1 };
				SBMath.lDestroy(ref);
				m1 = ref[0];
				ref = new TLInt[] { m2 };
				SBMath.lDestroy(ref);
				m2 = ref[0];
				ref = new TLInt[] { m_c };
				SBMath.lDestroy(ref);
				m_c = ref[0];
				ref = new TLInt[] { m_m };
				SBMath.lDestroy(ref);
				m_m = ref[0];
				ref = new TLInt[] { tmp };
				SBMath.lDestroy(ref);
				tmp = ref[0];
				ref = new TLInt[] { blind };
				SBMath.lDestroy(ref);
				blind = ref[0];
				ref = new TLInt[] { unblind };
				SBMath.lDestroy(ref);
				unblind = ref[0];
			}
			if (usePure == 0)
			{
				byte[] padded = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[resultLen], false, true);
				int modulusLen = (connSecret != null) ? connSecret.length : 0;
				// align the decrypted block to the modulus length
				if (modulusLen >= resultLen)
				{
					if (modulusLen > resultLen)
					{
						padded = (byte[])system.fpc_setlength_dynarr_generic(padded, new byte[modulusLen], false, true);
						int shift = modulusLen - resultLen;
						SBBufferUtils.sbMove(padded, 0, padded, shift, resultLen);
						SBBufferUtils.fillChar(padded, 0, (byte)(shift & 0xff), 0);
					}
				}
				else
				{
					SBBufferUtils.sbMove(padded, resultLen - modulusLen, padded, 0, modulusLen);
					padded = (byte[])system.fpc_setlength_dynarr_generic(padded, new byte[modulusLen], false, true);
				}
				int GoodPrefixLen;
				for (GoodPrefixLen = 0; GoodPrefixLen < modulusLen && (connSecret[GoodPrefixLen] & 0xff) == 0; GoodPrefixLen++) {}
				// strip the padding: 00, block type 2, at least eight filler bytes, 00, message
				if (modulusLen > GoodPrefixLen + 1 && (padded[GoodPrefixLen] & 0xff) == 0)
				{
					int blockType = padded[GoodPrefixLen + 1] & 0xff;
					if (blockType == 2)
					{
						int paddedLen = (padded != null) ? padded.length : 0;
						int containerSize;
						for (containerSize = GoodPrefixLen + 2; paddedLen > containerSize && (padded[containerSize] & 0xff) != 0; containerSize++) {}
						if (containerSize < paddedLen && containerSize - GoodPrefixLen - 2 >= 8)
						{
							SBBufferUtils.sbMove(padded, containerSize + 1, decData[0], 0, paddedLen - containerSize - 1);
							decLen[0] = paddedLen - containerSize - 1;
							return true;
						}
					}
				}
			}
			return false;
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	}
}
