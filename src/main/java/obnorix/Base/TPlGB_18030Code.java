/*
 * Converts between Unicode code points and the four-byte form of GB-18030. A four-byte sequence is
 * read as mixed-radix digits after a per-byte base is subtracted. The resulting index either maps
 * to a supplementary code point by a fixed offset of 0x10000, or, for BMP characters, goes through
 * two parallel shared range tables that pair index spans with Unicode spans. loadResources fills
 * those tables under BackGeneratorLock, finalizeCharset empties them, and getRegion finds a
 * value's pair in either table.
 */
package obnorix.Base;

import java.io.InputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlGB_18030Code extends TPlCharset
{
	public TPlGB_18030Code()
	{
		super();
	}

	@Override
	public void initOnCreate(int aCharsetID)
	{
		super.initOnCreate(aCharsetID);
		// ID 2 skips loading. ID 3 asks for metadata only, which loadResources also treats as
		// nothing to load.
		if (aCharsetID != 2) loadResources(aCharsetID == 3);
	}

	protected final void loadResources(boolean metadataOnly)
	{
		// The emptiness check runs before and again after taking the lock. A thread that finds the
		// Unicode table filled never waits, and two racing threads still load the resource only
		// once.
		if (!metadataOnly && !((SBChSCJK.GB_18030_Uni_Ranges != null ? SBChSCJK.GB_18030_Uni_Ranges.length : 0) > 0))
		{
			String resID = getResID();
			SBChSConvBase.BackGeneratorLock.enter();
			try
			{
				if (!((SBChSCJK.GB_18030_Uni_Ranges != null ? SBChSCJK.GB_18030_Uni_Ranges.length : 0) > 0))
				{
					TElMemoryStream MS = null;
					try
					{
						InputStream RS = java.lang.Thread.currentThread().getContextClassLoader().getResourceAsStream(("Charsets/" + resID));
						MS = new TElMemoryStream(RS);
					}
					catch (Exception e)
					{
						// defaultExceptionHandler decides whether the original exception
						// propagates unchanged. Otherwise it is wrapped in error 145410, which
						// names the resource ID.
						if (SBBaseClasses.defaultExceptionHandler(e,"")) throw e;
						throw new EObnoRixError(145410, ("Charset ID: \"" + resID + "\" not defined in resource"), e);
					}
					if (MS.getLength() == 0) throw new EObnoRixError(145410, ("Charset ID: \"" + resID + "\" not defined in resource"));
					MS.setPosition(0);
					// Resource layout: a 4-byte count NC decoded by integerFromBytes, then NC
					// 16-bit words for the raw table, then a second count and that many words for
					// the Unicode table.
					byte[] VB = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
					MS.read(VB, 0, 4);
					int NC = integerFromBytes(VB,0);
					if (NC == 0) throw new EObnoRixError(("Charset ID: \"" + resID + "\" not defined in resource"));
					// NC << 1 is the byte size of NC 16-bit words, so with NC = 6 it reads 12
					// bytes.
					VB = (byte[]) system.fpc_setlength_dynarr_generic(VB, new byte[NC << 1], false, true);
					MS.read(VB, 0, (VB != null ? VB.length : 0));
					SBChSCJK.GB_18030_Raw_Ranges = (short[]) system.fpc_setlength_dynarr_generic(SBChSCJK.GB_18030_Raw_Ranges, new short[NC], false, true);
					{
						// each range value is a little-endian 16-bit word
						int LCHECK = (NC - 1);
						if (LCHECK >= 0)
						{
							int LCOUNTER = -1;
							do
							{
								LCOUNTER++;
								int offset = LCOUNTER << 1;
								SBChSCJK.GB_18030_Raw_Ranges[(LCOUNTER)] = ((short)(((VB[(offset + 1)] & 0xFF) << 8 | (VB[(offset)] & 0xFF)) & 0xFFFF));
							}
							while (!(LCHECK == LCOUNTER));
						}
					}
					VB = (byte[]) system.fpc_setlength_dynarr_generic(VB, new byte[4], false, true);
					MS.read(VB, 0, 4);
					NC = TPlCharset.integerFromBytes(VB,0);
					if (NC == 0) throw new EObnoRixError(("Charset ID: \"" + resID + "\" not defined in resource"));
					VB = (byte[]) system.fpc_setlength_dynarr_generic(VB, new byte[NC << 1], false, true);
					MS.read(VB, 0, (VB != null ? VB.length : 0));
					short[] UniRanges = new short[NC];
					{
						int LCHECK = (NC - 1);
						if (LCHECK >= 0)
						{
							int LCOUNTER = -1;
							do
							{
								LCOUNTER++;
								int offset = LCOUNTER << 1;
								UniRanges[(LCOUNTER)] = ((short)(((VB[(offset + 1)] & 0xFF) << 8 | (VB[(offset)] & 0xFF)) & 0xFFFF));
							}
							while (!(LCHECK == LCOUNTER));
						}
					}
					// published only when filled: a non-empty table tells other threads it is ready
					SBChSCJK.GB_18030_Uni_Ranges = UniRanges;
				}

			}
			finally
			{
				SBChSConvBase.BackGeneratorLock.leave();
			}
		}

	}

	@Override
	public void finalizeCharset()
	{
		// Emptying the Unicode table means a later loadResources call sees it empty and reloads
		// the resource.
		if ((SBChSCJK.GB_18030_Raw_Ranges != null ? SBChSCJK.GB_18030_Raw_Ranges.length : 0) != 0)
		{
			SBChSCJK.GB_18030_Raw_Ranges = new short[0];
			SBChSCJK.GB_18030_Uni_Ranges = new short[0];
		}
	}

	/**
	 * Returns true for every code point from 0x10000 to 0x10FFFF. Lower values qualify only inside
	 * a pair of GB_18030_Uni_Ranges, and that path needs the table to be non-empty.
	 */
	@Override
	public boolean canConvert(int su)
	{
		// the xor comparison is an unsigned test for su >= 0x10000
		return (su < 1114112) && ((su ^ 0x80000000) >= -2147418112 || getRegion(su,SBChSCJK.GB_18030_Uni_Ranges) >= 0);
	}

	@Override
	public int convertFromUCS(int su)
	{
		// Returns 4 after putting four bytes into the buffer. Returns -1 and writes nothing for
		// values of 0x110000 or more, and for a BMP value that lies in no Unicode pair.
		int result = 4;
		byte[] uc = new byte[0];
		uc = (byte[]) system.fpc_setlength_dynarr_generic(uc, new byte[4], false, true);
		if (su < 1114112)
		{
			short lb;
			int UCS4 = 0;
			// Supplementary values use lead offset 144 and an index counted from 0x10000. BMP
			// values use 129 and the index rawLow + (su - uniLow), taken from the pair at the same
			// position in both tables.
			if ((su ^ 0x80000000) >= -2147418112)
			{
				lb = 144;
				UCS4 = su - 65536;
			}
			else
			{
				lb = 129;
				int reg = getRegion(su,SBChSCJK.GB_18030_Uni_Ranges);
				if (reg < 0)
				{
					return -1;
				}

				int raw = SBChSCJK.GB_18030_Raw_Ranges[(reg)] & 0xFFFF;
				UCS4 = su - (SBChSCJK.GB_18030_Uni_Ranges[(reg)] & 0xFFFF);
				UCS4 += raw;
			}

			{
				// Takes the last three bytes least significant first, dividing by
				// GB_18030_Ranges[3], [2] and [1], and adds the remaining quotient to lb for the
				// first byte. Example: su = 0x10000 gives index 0, so each trailing byte equals
				// its base and the first byte is 144.
				int LCOUNTER = 4;
				do
				{
					LCOUNTER--;
					int di = UCS4 % SBChSCJK.GB_18030_Ranges[(LCOUNTER)];
					uc[(LCOUNTER)] = (byte) ((SBChSCJK.GB_18030_Bases[(LCOUNTER)] + di) & 0xFF);
					UCS4 = UCS4 / SBChSCJK.GB_18030_Ranges[(LCOUNTER)];
				}
				while (LCOUNTER > 1);
			}
			uc[(0)] = (byte) ((lb + UCS4) & 0xFF);
			getBuffer().put(uc,0,4);
		}
		else
		{
			result = -1;
		}

		return result;
	}

	@Override
	public int convertToUCS(TElStream aSource, int[] su)
	{
		int result;
		// fAll carries success through each stage: reading four bytes, checking each byte's span,
		// and checking the first digit.
		TSBBoolean fAll = new TSBBoolean();
		int[] uc = new int[4];
		su[0] = 0;
		TSBBoolean.assign(false).fpcDeepCopy(fAll);
		for (result = 0; result < 4; result++)
		{
			uc[(result)] = (getBuffer().getByte(aSource,fAll)) & 0xFF;
			if (TSBBoolean.not(fAll))
			{
				break;
			}
		}
		if (TSBBoolean.assign(fAll))
		{
			TSBBoolean.assign(true).fpcDeepCopy(fAll);
			// Each byte minus its base must be at least 0 and below that position's range value.
			// The loop stops at the first byte that fails.
			for (int LCOUNTER = 0; TSBBoolean.and(LCOUNTER < 4, fAll); LCOUNTER++)
			{
				int j = SBChSCJK.GB_18030_Bases[(LCOUNTER)];
				int i = uc[(LCOUNTER)] - j;
				uc[(LCOUNTER)] = i;
				TSBBoolean.assign(i >= 0 && i < SBChSCJK.GB_18030_Ranges[(LCOUNTER)]).fpcDeepCopy(fAll);
			}
			if (TSBBoolean.assign(fAll))
			{
				int C4 = 0;
				// A first digit below 15 marks the BMP block, which allows only digits 0 to 4. A
				// first digit of 15 or more marks the supplementary block, which is rebased to
				// start at 0.
				if (uc[(0)] < 15)
				{
					C4 = 1;
					if (uc[(0)] > 4)
					{
						TSBBoolean.assign(false).fpcDeepCopy(fAll);
					}

				}
				else
				{
					uc[(0)] = (uc[(0)] - 15);
				}

				if (TSBBoolean.assign(fAll))
				{
					// The last three digits have radix 10, 126 and 10. Example: digits {0, 0, 1,
					// 3} give ((0 * 10 + 0) * 126 + 1) * 10 + 3 = 13.
					int UCS4 = ((uc[(0)] * 10 + uc[(1)]) * 126 + uc[(2)]) * 10 + uc[(3)];
					su[0] = UCS4;
					// A supplementary index at or past 0x100000 would exceed U+10FFFF, so it
					// becomes U+FFFD (65533).
					if (C4 == 0)
					{
						// unsigned test for UCS4 >= 0x100000
						if ((UCS4 ^ 0x80000000) >= -2146435072)
						{
							su[0] = 65533;
						}
						else
						{
							su[0] += 65536;
						}

					}
					else
					{
						// The BMP index is matched among the raw pairs and moved onto the Unicode
						// pair at the same position. An index in no pair becomes U+FFFD.
						int reg = getRegion(su[0],SBChSCJK.GB_18030_Raw_Ranges);
						if (reg < 0)
						{
							su[0] = 65533;
						}
						else
						{
							UCS4 = SBChSCJK.GB_18030_Uni_Ranges[(reg)] & 0xFFFF;
							int raw = SBChSCJK.GB_18030_Raw_Ranges[(reg)] & 0xFFFF;
							su[0] = su[0] - raw;
							su[0] += UCS4;
						}

					}

				}

			}

		}

		// On failure, bytes are handed back through returnByte, the call reports 0 bytes used and
		// the character becomes U+FFFD.
		if (TSBBoolean.not(fAll))
		{
			while (true)
			{
				getBuffer().returnByte();
				if (result > 0)
				{
					result = result - 1;
				}
				else
				{
					break;
				}

			}
			result = 0;
			su[0] = 65533;
		}

		return result;
	}

	@Override
	public int convertBufferToUCS(byte[] aSource, int aPosition, int aSourceSize, boolean fAll, int[] su)
	{
		int result = 4;
		int[] uc = new int[4];
		boolean Cont = false;
		su[0] = 0;
		// Uses the same decoding as convertToUCS but reads from the array and pushes nothing back.
		// Fewer than four bytes from aPosition, or any failed check, gives 0 and U+FFFD.
		if (aSourceSize > 3)
		{
			uc[(0)] = (aSource[(aPosition)]) & 0xFF;
			uc[(1)] = (aSource[(aPosition + 1)]) & 0xFF;
			uc[(2)] = (aSource[(aPosition + 2)]) & 0xFF;
			uc[(3)] = (aSource[(aPosition + 3)]) & 0xFF;
			Cont = true;
			for (int LCOUNTER = 0; LCOUNTER < 4 && Cont; LCOUNTER++)
			{
				int j = SBChSCJK.GB_18030_Bases[(LCOUNTER)];
				int i = uc[(LCOUNTER)] - j;
				uc[(LCOUNTER)] = i;
				Cont = (i >= 0) && (i < SBChSCJK.GB_18030_Ranges[(LCOUNTER)]);
			}
			if (Cont)
			{
				int C4 = 0;
				if (uc[(0)] < 15)
				{
					C4 = 1;
					if (uc[(0)] > 4)
					{
						Cont = false;
					}

				}
				else
				{
					uc[(0)] = (uc[(0)] - 15);
				}

				if (Cont)
				{
					int UCS4 = ((uc[(0)] * 10 + uc[(1)]) * 126 + uc[(2)]) * 10 + uc[(3)];
					su[0] = UCS4;
					if (C4 == 0)
					{
						if ((UCS4 ^ 0x80000000) >= -2146435072)
						{
							su[0] = 65533;
						}
						else
						{
							su[0] += 65536;
						}

					}
					else
					{
						int reg = getRegion(su[0],SBChSCJK.GB_18030_Raw_Ranges);
						if (reg < 0)
						{
							su[0] = 65533;
						}
						else
						{
							UCS4 = SBChSCJK.GB_18030_Uni_Ranges[(reg)] & 0xFFFF;
							int raw = SBChSCJK.GB_18030_Raw_Ranges[(reg)] & 0xFFFF;
							su[0] = su[0] - raw;
							su[0] += UCS4;
						}

					}

				}

			}

		}
		else
		{
			result = 0;
			su[0] = 65533;
		}

		if (!Cont)
		{
			result = 0;
			su[0] = 65533;
		}

		return result;
	}

	// binary search over (low, high) pairs; returns the index of the pair's low bound or -1
	final int getRegion(int c, short[] ranges)
	{
		int result = -1;
		int LLow = 0;
		int Mx = 0;
		int LHigh = 0;
		// ranges must hold ascending pairs, and ranges[0] is read before any length check. Example
		// with {0x80, 0xA3, 0xA5, 0xA6}: c = 0xA5 passes pair 0 because 0xA3 < c, then matches
		// pair 1 and returns 2. c = 0xA4 falls in the gap and returns -1.
		if ((ranges[(0)] & 0xFFFF) <= c)
		{
			LHigh = (((ranges != null ? ranges.length : 0)) - 1);
			if ((ranges[(LHigh)] & 0xFFFF) >= c)
			{
				// LLow and LHigh count pairs, not slots. Doubling Mx reaches the pair's low bound.
				LHigh = ((((ranges != null ? ranges.length : 0)) - 1)) >>> 1;
				while (LHigh >= LLow)
				{
					Mx = (LLow + LHigh) >>> 1;
					Mx = Mx << 1;
					if ((ranges[(Mx + 1)] & 0xFFFF) >= c)
					{
						LHigh = (Mx >>> 1) - 1;
						if ((c >= (ranges[(Mx)] & 0xFFFF)) && (c <= (ranges[(Mx + 1)] & 0xFFFF)))
						{
							result = Mx;
							break;
						}
					}
					else
					{
						LLow = (Mx >>> 1) + 1;
					}

				}
			}

		}

		return result;
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> rttiType)
	{
		return TPlCharset.allowSerializationData(rttiType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		// This virtual variant answers true for this class without consulting TPlCharset.
		return true;
	}

	public static TPlGB_18030Code create(Class<? extends TPlCharset> rttiType)
	{
		VirtualClassProc286 proc = new VirtualClassProc286();
		new VirtualClassProc286(rttiType,"create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TPlGB_18030Code create__fpcvirtualclassmethod__(Class<? extends TPlCharset> rttiType)
	{
		return new TPlGB_18030Code();
	}

	@Override
	public String getClassNameStr()
	{
		return "";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
	    fpc_init_typed_consts_helper();
	}

	private static final class VirtualClassProc286 extends FpcBaseProcVarType
	{
	    public VirtualClassProc286()
	    {
	        super();
	    }
	
	    public VirtualClassProc286(TMethod method)
	    {
	        super(method);
	    }
	
	    public VirtualClassProc286(Object instance, String methodName, Class[] paramTypes)
	    {
	        super(instance, methodName, paramTypes);
	    }
	
	    public final TPlGB_18030Code invoke()
	    {
	        return (TPlGB_18030Code)invokeObjectFunc(new Object[0]);
	    }
	}

}
