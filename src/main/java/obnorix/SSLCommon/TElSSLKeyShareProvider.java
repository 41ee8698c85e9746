/*
 * Keeps a pool of pregenerated key shares, keyed by group number, and hands them out on request.
 * getNextKeyShare routes by group number to the FFDHE or ECDHE getter. That getter rejects
 * disabled groups, removes the first pooled share of the group under the FCS write lock, and
 * generates one outside the lock when none is pooled. actualize fills the pool up to FDepth per
 * enabled group through releaseKeyShare. The enabled-group list is changed without taking FCS, and
 * Destroy frees pooled shares through clear before it frees the lock and the list.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElSSLKeyShareProvider extends TSBBaseObject
{
	/**
	 * Holds TElSSLKeyShareInfo objects; every read or change in this class happens between
	 * FCS.waitToWrite and FCS.done.
	 */
	protected ArrayList FShares;
	protected TElSharedResource FCS;
	/**
	 * Set to kspmOnDemand in the constructor; setMode ignores its argument, so getMode always
	 * returns that value.
	 */
	protected TSBSSLKeyShareProviderMode FMode;
	/**
	 * Target number of pooled shares per enabled group for actualize; 0 or a negative value makes
	 * actualize generate nothing.
	 */
	protected int FDepth;
	/**
	 * enableGroup appends only groups not already present, so the list holds no duplicates unless
	 * it is assigned elsewhere.
	 */
	protected int[] FEnabledGroups;

	/**
	 * Tops up the pool so each enabled group holds at least getDepth() shares; with depth 2 and
	 * one x25519 share pooled, one more is generated. The pool list is accessed under FCS.
	 */
	public final void actualize()
	{
		// counts[k] tracks pooled shares for SB_KSP_SUPPORTED_GROUPS[k]; the ten slots line up
		// with the indexes 0..9 used throughout.
		int[] counts = new int[10];
		{
			int i = -1;
			do
			{
				i++;
				counts[i] = 0;
			}
			while (!(i >= 9));
		}

		// Only the counting runs under the lock. Generation happens after it is released, and
		// releaseKeyShare takes the lock again for each new share, so other callers are not
		// blocked while keys are generated.
		FCS.waitToWrite();
		try
		{
		int l = FShares.getCount() - 1;
		int i = -1;
		if (l >= 0)
		{
			do
			{
				i++;
				TElSSLKeyShareInfo ki = (TElSSLKeyShareInfo)FShares.getItem(i);

				int k = -1;
				do
				{
					k++;
					// A pooled share whose algorithm is not among the ten supported groups matches
					// no slot and is not counted.
					if (ki.FKexAlgorithm == SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[k])
					{
						counts[k]++;
						break;
					}
				}
				while (!(k >= 9));
			}
			while (!(l <= i));
		}
		}
		finally
		{
			FCS.done();
		}

		{
			int ii = -1;
			do
			{
				ii++;
				if (!isGroupEnabled(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[ii]))
				    continue;

				while (getDepth() > counts[ii])
				{
					TElSSLKeyShareInfo share = null;

					// groups 256..260 are the FFDHE groups, everything else is elliptic
					if ((SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[ii] >= 256) && (SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[ii] <= 260))
						share = generateFFDHEKeyShare(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[ii]);
					else
						share = generateECDHEKeyShare(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[ii]);

					// The pool is not recounted, so the local count is advanced for each share
					// added.
					counts[ii]++;
					releaseKeyShare(share);
				}
			}
			while (!(ii >= 9));
		}
	}

	public final void clear()
	{
		FCS.waitToWrite();
		try
		{
			try
			{
				int l = FShares.getCount() - 1;
				int i = -1;
				if (l >= 0)
				{
					do
					{
						i++;
						TElSSLKeyShareInfo ki = (TElSSLKeyShareInfo)FShares.getItem(i);
						// Each pooled share is freed here, so shares still in the pool at Destroy
						// do not outlive the provider.
						ki.Free();
					}
					while (!(l <= i));
				}
			}
			finally
			{
				// The list is emptied in finally, so it ends empty even if freeing a share throws.
				FShares.clear();
			}
		}
		finally
		{
			FCS.done();
		}
	}

	/**
	 * Groups 29 and 30 are computed directly with SBEdMath. Any other group goes through
	 * TElECKeyMaterial, using the curve returned by SBSSLCommon.getCurveByTlsCurve.
	 */
	protected final TElSSLKeyShareInfo generateECDHEKeyShare(int group)
	{
		TElSSLKeyShareInfo res = null;
		TSBInteger len = new TSBInteger();
		int i = -1;
		byte[] buf = new byte[0];

		int group1;

		group1 = group;
		{
			// x25519
			if (group1 == 29)
			{
				res = new TElSSLKeyShareInfo();
				res.setKexAlgorithm(29);
				res.FPrivateValue = (byte[])system.fpc_setlength_dynarr_generic(res.FPrivateValue, new byte[32], false, true);

				do
				{
					i++;
					res.FPrivateValue[i] = (byte)(SBRandom.sbRndGenerate(256) & 255);
				}
				while (!(i >= 31));

				// Clamps the scalar as X25519 (RFC 7748) requires: the low three bits are cleared,
				// then the top bit of byte 31 is cleared and bit 6 set; a random byte 0xFF ends as
				// 0xF8 in byte 0 and 0x7F in byte 31.
				res.FPrivateValue[0] &= 248;
				res.FPrivateValue[31] = (byte)((res.FPrivateValue[31] & 255) & 127);
				res.FPrivateValue[31] = (byte)((res.FPrivateValue[31] & 255) | 64);

				try
				{

					buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[32], false, true);
					// Little-endian u-coordinate 9, the X25519 base point, so the public value is
					// the clamped scalar times the base point.
					buf[0] = 9;
					{
						int i1 = 0;
						do
						{
							i1++;
							buf[i1] = 0;
						}
						while (!(i1 >= 31));
					}

					res.FPublicValue = (byte[])system.fpc_setlength_dynarr_generic(res.FPublicValue, new byte[32], false, true);
					SBEdMath.cryptoScalarMult25519(res.FPrivateValue, buf, res.FPublicValue);
				}
				finally
				{
					byte[][] bufHolder = new byte[][]{buf};
					SBUtils.releaseArray(bufHolder);
					buf = bufHolder[0];
				}
			}
			else
			{
				// x448
				if (group1 == 30)
				{
					res = new TElSSLKeyShareInfo();
					res.setKexAlgorithm(30);
					res.FPrivateValue = (byte[])system.fpc_setlength_dynarr_generic(res.FPrivateValue, new byte[56], false, true);

					do
					{
						i++;
						res.FPrivateValue[i] = (byte)(SBRandom.sbRndGenerate(256) & 255);
					}
					while (!(i >= 55));

					try
					{
						buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[56], false, true);
						// Little-endian u-coordinate 5, the X448 base point, in a 56-byte buffer.
						buf[0] = 5;
						{
							int i1 = 0;
							do
							{
								i1++;
								buf[i1] = 0;
							}
							while (!(i1 >= 55));
						}

						res.FPublicValue = (byte[])system.fpc_setlength_dynarr_generic(res.FPublicValue, new byte[56], false, true);
						SBEdMath.cryptoScalarMult448(res.FPrivateValue, buf, res.FPublicValue);
					}
					finally
					{
						byte[][] bufHolder = new byte[][]{buf};
						SBUtils.releaseArray(bufHolder);
						buf = bufHolder[0];
					}
				}
				else
				{
					{
						TElECKeyMaterial km = new TElECKeyMaterial();
						try
						{
							km.setCurve(SBSSLCommon.getCurveByTlsCurve(group));
							km.generate();

							res = new TElSSLKeyShareInfo();
							res.setKexAlgorithm(group);

							// Two-pass size query: saveSecret is called with length 0 to learn the
							// size, the buffer is sized to it, and the call is repeated to fill
							// it.
							TSBInteger.assign(0).fpcDeepCopy(len);
							km.saveSecret(buf, 0, len);

							buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true);
							km.saveSecret(buf, 0, len);

							// Trims the buffer to the length the second call reports before it is
							// stored as the private value.
							buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true);
							res.setPrivateValue(SBBufferUtils.cloneArray(buf));

							TSBInteger.assign(0).fpcDeepCopy(len);
							km.savePublic(buf, 0, len);

							buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true);
							km.savePublic(buf, 0, len);
							// The public value is fetched with the same two-pass pattern and
							// trimmed to the final length before cloning.
							res.setPublicValue(SBBufferUtils.cloneArray((byte[])system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(len)], false, true)));
						}
						finally
						{
							Object[] kmHolder = new Object[]{km};
							SBUtils.freeAndNil(kmHolder);
							km = (TElECKeyMaterial)kmHolder[0];
						}
					}
				}
			}
		}

		return res;
	}

	/**
	 * Scans indexes 0..4 of SB_TLS13_FFDHE_GROUP_CONSTS. On a match it builds a DH key from the
	 * hex-decoded prime and the one-byte generator at the same index; with no match it returns
	 * null.
	 */
	protected final TElSSLKeyShareInfo generateFFDHEKeyShare(int group)
	{
		TElSSLKeyShareInfo res = null;
		int i = -1;

		do
		{
			i++;
			if (SBSSLCommon.SB_TLS13_FFDHE_GROUP_CONSTS[i] == group)
			{
				TElDHKeyMaterial km = new TElDHKeyMaterial();
				try
				{
					km.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[i]));
					km.setG(SBBufferUtils.getByteArrayFromByte((byte)(SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[i] & 255)));
					km.setPreserveGroupParameters(true);
					// Key size in bits is the prime's byte length times 8, e.g. a 256-byte prime
					// gives 2048.
					km.generate((km.getP() != null ? km.getP().length : 0) << 3);

					res = new TElSSLKeyShareInfo();
					res.setKexAlgorithm(group);

					res.setPrivateValue(SBBufferUtils.cloneArray(km.getX()));
					res.setPublicValue(SBBufferUtils.cloneArray(km.getY()));

					// left-pad the public value with zeros up to the length of the prime
					while ((km.getP() != null ? km.getP().length : 0) > (res.getPublicValue() != null ? res.getPublicValue().length : 0))
					{
						// With a 256-byte prime, a 255-byte Y gets one 00 byte prepended, so the
						// share length equals the prime length.
						res.setPublicValue(SBBufferUtils.sbConcatArrays((byte)0, res.getPublicValue()));
					}
				}
				finally
				{
					Object[] kmHolder = new Object[]{km};
					SBUtils.freeAndNil(kmHolder);
					km = (TElDHKeyMaterial)kmHolder[0];
				}

				break;
			}
		}
		while (!(i >= 4));

		return res;
	}

	public final boolean isGroupEnabled(int group)
	{
		boolean result;
		// A null or empty list gives len -1, so the scan is skipped and the result is false.
		int len = ((FEnabledGroups != null) ? FEnabledGroups.length : 0) - 1;
		int i = -1;
		result = false;
		if (len >= 0)
		{
			do
			{
				i++;
				if (FEnabledGroups[i] == group)
				{
					result = true;
					break;
				}
			}
			while (!(len <= i));
		}
		return result;
	}

	public final void enableGroup(int group)
	{
		// Error 73743 is thrown before any change, so unsupported groups never enter the list.
		if (!isGroupSupported(group))
			throw new EElSSLError(73743, "Group is not supported");

		if (!isGroupEnabled(group))
		{
			int l;

			l = (FEnabledGroups != null) ? FEnabledGroups.length : 0;
			// The list grows by one and the new group goes last, after the groups already enabled.
			FEnabledGroups = (int[])system.fpc_setlength_dynarr_generic(FEnabledGroups, new int[l + 1], false, true);
			FEnabledGroups[l] = group;
		}
	}

	public final void disableGroup(int group)
	{
		if (!isGroupSupported(group))
			throw new EElSSLError(73743, "Group is not supported");

		int l;

		l = (FEnabledGroups != null) ? FEnabledGroups.length : 0;
		{
			int i = 0;
			while (l > i)
			{
				if (FEnabledGroups[i] == group)
				{
					int k;
					// Entries after index i shift left by one and the array shrinks. Disabling 24
					// in [23,24,29] copies 29 into slot 1, giving [23,29]. If the group is last,
					// no copy runs and only the shrink happens.
					k = l - 2;
					{
						int j = i - 1;
						if (k >= i)
						{
							do
							{
								j++;
								FEnabledGroups[j] = FEnabledGroups[j + 1];
							}
							while (!(k <= j));
						}
					}

					// Shares of this group already in the pool stay there; only future requests
					// and actualize are affected.
					FEnabledGroups = (int[])system.fpc_setlength_dynarr_generic(FEnabledGroups, new int[l - 1], false, true);
					break;
				}

				i++;

			}
		}
	}

	public final void enableAllGroups()
	{
		// Replaces the list with the first ten supported groups in table order, dropping any
		// earlier order.
		FEnabledGroups = (int[])system.fpc_setlength_dynarr_generic(FEnabledGroups, new int[10], false, true);
		{
			int i = -1;
			do
			{
				i++;
				FEnabledGroups[i] = SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i];
			}
			while (!(i >= 9));
		}
	}

	public final void disableAllGroups()
	{
		// With an empty list, both getters throw 73744 for every group and actualize generates
		// nothing.
		FEnabledGroups = new int[0];
	}

	public final boolean isGroupSupported(int group)
	{
		int i = -1;
		do
		{
			i++;
			if (SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i] == group)
			    return true;
		}
		while (!(i >= 9));
		return false;
	}

	public final TElSSLKeyShareInfo getNextECDHEKeyShare(int group)
	{
		if (!isGroupEnabled(group))
		{
			throw new EElSSLError(73744, "The specified group is disabled");
		}

		TElSSLKeyShareInfo res = null;
		FCS.waitToWrite();
		try
		{
			int l = FShares.getCount() - 1;
			int i = -1;
			if (l >= 0)
			{
				do
				{
					i++;
					if (((TElSSLKeyShareInfo)FShares.getItem(i)).getKexAlgorithm() == group)
					{
						res = (TElSSLKeyShareInfo)FShares.getItem(i);
						// The share leaves the pool, so it is not handed out twice;
						// releaseKeyShare can put it back.
						FShares.removeAt(i);
						break;
					}
				}
				while (!(l <= i));
			}
		}
		finally
		{
			FCS.done();
		}

		// Generation runs outside the lock, so a pool miss does not block other callers.
		if (res == null)
		{
			res = generateECDHEKeyShare(group);
		}

		return res;
	}

	public final TElSSLKeyShareInfo getNextFFDHEKeyShare(int group)
	{
		if (!isGroupEnabled(group))
		{
			throw new EElSSLError(73744, "The specified group is disabled");
		}

		TElSSLKeyShareInfo res = null;
		FCS.waitToWrite();
		try
		{
			int l = FShares.getCount() - 1;
			int i = -1;
			if (l >= 0)
			{
				do
				{
					i++;
					if (((TElSSLKeyShareInfo)FShares.getItem(i)).getKexAlgorithm() == group)
					{
						res = (TElSSLKeyShareInfo)FShares.getItem(i);
						FShares.removeAt(i);
						break;
					}
				}
				while (!(l <= i));
			}
		}
		finally
		{
			FCS.done();
		}

		if (res == null)
		{
			// Returns null when the enabled group has no entry in SB_TLS13_FFDHE_GROUP_CONSTS.
			res = generateFFDHEKeyShare(group);
		}

		return res;
	}

	public final void releaseKeyShare(TElSSLKeyShareInfo share)
	{
		FCS.waitToWrite();

		try
		{
			// The share is appended without checking its group or whether it is already pooled.
			FShares.add_2(share);
		}
		finally
		{
			FCS.done();
		}
	}

	public final TElSSLKeyShareInfo getNextKeyShare(int group)
	{

		int group1;

		group1 = group;
		// groups 256..260 are the FFDHE groups
		if (group1 >= 256 && group1 <= 260)
		    return getNextFFDHEKeyShare(group);
		else
		    return getNextECDHEKeyShare(group);

	}

	public TElSSLKeyShareProvider()
	{
		FShares = new ArrayList();
		FCS = new TElSharedResource();
		FMode = TSBSSLKeyShareProviderMode.kspmOnDemand;
		// The pool starts empty; until actualize runs, every request generates a share on demand.
		FDepth = 2;

		enableAllGroups();
	}

	@Override
	public void Destroy()
	{
		// clear needs FCS, so it must run before FCS is freed.
		clear();
		Object[] FCSHolder = new Object[]{FCS};
		SBUtils.freeAndNil(FCSHolder);
		FCS = (TElSharedResource)FCSHolder[0];
		Object[] FSharesHolder = new Object[]{FShares};
		SBUtils.freeAndNil(FSharesHolder);
		FShares = (ArrayList)FSharesHolder[0];

		FEnabledGroups = new int[0];

		super.Destroy();
	}

    //#region Properties
	public int getDepth()
	{
		return FDepth;
	}

	public TSBSSLKeyShareProviderMode getMode()
	{
		return FMode;
	}

	public void setDepth(int value)
	{
		FDepth = value;
	}

	public final void setMode(TSBSSLKeyShareProviderMode value)
	{
		// the mode is fixed; setting it has no effect
	}

    //#endregion

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
