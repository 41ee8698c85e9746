/*
 * Encodes and decodes text in a stateful ISO-2022-style scheme, where several sub-charsets are
 * assigned to numbered groups by designation escape strings and selected by shift strings. FGroups
 * records which charset currently occupies each group. FActive is the charset in use, and
 * FNextActive is the one used for the next decoded character. Encoding emits a designation and/or
 * shift only when that state must change. Decoding consumes such control sequences, updating the
 * state and reporting 0xFFFF, and otherwise delegates the bytes to FNextActive.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCustomISO_2022Charset extends TPlMixedCharset
{
	/**
	 * Charset currently designated into each group, indexed by group number; only the first
	 * FGroupsCount slots are cleared by initGroups.
	 */
	protected TPlCharset[] FGroups = new TPlCharset [16];
	protected int FGroupsCount;
	protected TPlCharset FActive;
	/**
	 * Set to -1 after a designation when a shift string still has to be written; that forces the
	 * shift branch in convertFromUCS.
	 */
	protected int FActiveGroup;
	protected int FActiveIndex;
	/**
	 * Differs from FActive only for the one character after a single shift, then reverts.
	 */
	protected TPlCharset FNextActive;

	/**
	 * Returning 0 makes initGroups clear no slots and makes decoding try no shift strings.
	 */
	protected int getGroupsCount()
	{
		return 0;
	}

	protected byte[] getCharsetDesignationString(int index)
	{
		return SBUtils.emptyArray();
	}

	protected int getCharsetGroup(int index)
	{
		SBChSConvBase.abstractError(getClass().getName(), "GetCharsetGroup");
		return -1;
	}

	protected byte[] getGroupShiftString(int group)
	{
		SBChSConvBase.abstractError(getClass().getName(), "GetGroupShiftString");
		return SBUtils.emptyArray();
	}

	protected byte[] getGroupSingleShiftString(int group)
	{
		return SBUtils.emptyArray();
	}

	/**
	 * super.initOnCreate runs first because FCharsets[0] is read afterwards as the starting
	 * charset.
	 */
	public void initOnCreate(int codePage)
	{
		super.initOnCreate(codePage);
		FGroupsCount = getGroupsCount();
		initGroups();
		FActiveGroup = 0;
		FActiveIndex = -1;
		FNextActive = FCharsets[0];
		FActive = FNextActive;
	}

	/**
	 * Returns the bytes written: designation length plus shift length plus the sub-charset's
	 * bytes. For example, a 3-byte designation, a 1-byte locking shift and a 2-byte character give
	 * 6. Returns -1 if no charset can convert ucs.
	 */
	public int convertFromUCS(int ucs)
	{
		int result = 0;
		byte[] s1 = new byte[0];
		byte[] s2 = new byte[0];
		byte[] shiftStr;
		TPlCharset charset;
		int ix;
		int gr;
		ix = FActiveIndex;
		gr = FActiveGroup;
		charset = FActive;
		// The active charset is kept when possible; otherwise the first charset in FCharsets order
		// that can convert ucs wins.
		if ((charset == null) || (!charset.canConvert(ucs)))
		{
			charset = null;
			for(int i = 0, stop = FCount - 1; i <= stop; i++)
			{
				if (FCharsets[i].canConvert(ucs))
				{
					ix = i;
					gr = getCharsetGroup(i);
					charset = FCharsets[i];
					break;
				}
			}
		}
		else
			charset = FActive;
		if (charset != null)
		{
			if (FGroups[gr] != charset)
			{
				s1 = getCharsetDesignationString(ix);
				writeString(SBUtils.ansiStringOfBytes(s1));
				FActive = charset;
				shiftStr = getGroupShiftString(gr);
				// With no shift strings at all the group is usable right after designation; if
				// either string exists, FActiveGroup becomes -1 so the next block emits it.
				if ((shiftStr != null ? shiftStr.length : 0) == 0)
				{
					shiftStr = getGroupSingleShiftString(gr);
					if ((shiftStr != null ? shiftStr.length : 0) == 0)
						FActiveGroup = gr;
					else
						FActiveGroup = -1;
				}
				else
					FActiveGroup = -1;
				FActiveIndex = ix;
				FGroups[gr] = charset;
				result += (s1 != null ? s1.length : 0);
			}
			if (FActiveGroup != gr)
			{
				s2 = getGroupSingleShiftString(gr);
				s1 = getGroupShiftString(gr);
				// A locking shift is preferred and changes the active group. A single shift is
				// written only when no locking shift exists, and it leaves FActiveGroup unchanged.
				if (((s1 != null ? s1.length : 0) != 0) || ((s2 != null ? s2.length : 0) <= 0))
				{
					writeString(SBUtils.ansiStringOfBytes(s1));
					FActive = charset;
					FActiveGroup = gr;
					FActiveIndex = ix;
					FGroups[gr] = charset;
					result += (s1 != null ? s1.length : 0);
				}
				else
				{
					writeString(SBUtils.ansiStringOfBytes(s2));
					result += (s2 != null ? s2.length : 0);
				}
			}
			result += charset.convertFromUCS(ucs);
		}
		else
			result = -1;
		byte[][] s1Ref = new byte[][]{s1};
		byte[][] s2Ref = new byte[][]{s2};
		SBUtils.releaseArrays(s1Ref, s2Ref);
		return result;
	}

	/**
	 * Returns the number of bytes consumed. ucs[0] is 0xFFFF when a control sequence was consumed,
	 * and 0xFFFD until something is decoded. Designations are matched before shifts.
	 */
	public int convertToUCS(TElStream stream, int[] ucs)
	{
		int i;
		int result;
		byte[] s = new byte[0];
		result = 0;
		ucs[0] = 0;
		ucs[0] = 0xFFFD;
		for (i = 0; i < FCount; i++)
		{
			s = getCharsetDesignationString(i);
			if (getBuffer().checkString(stream, SBUtils.ansiStringOfBytes(s), 0))
			{
				FGroups[getCharsetGroup(i)] = FCharsets[i];
				FActive = FCharsets[i];
				FNextActive = FActive;
				ucs[0] = 0xFFFF;
				result = (s != null ? s.length : 0);
				break;
			}
		}
		if (result == 0)
		{
			for (i = 0; i < FGroupsCount; i++)
			{
				s = getGroupShiftString(i);
				if (getBuffer().checkString(stream, SBUtils.ansiStringOfBytes(s), 0))
				{
					// 0xFFFD | 0xFFFF yields 0xFFFF, the same marker as a designation.
					ucs[0] = ucs[0] | 0xFFFF;
					FActive = FGroups[i];
					FNextActive = FActive;
					result = (s != null ? s.length : 0);
					break;
				}
				else
				{
					s = getGroupSingleShiftString(i);
					// A single shift changes only FNextActive, so exactly one following character
					// is decoded with that group.
					if (getBuffer().checkString(stream, SBUtils.ansiStringOfBytes(s), 0))
					{
						ucs[0] = ucs[0] | 0xFFFF;
						FNextActive = FGroups[i];
						result = (s != null ? s.length : 0);
						break;
					}
				}
			}
		}
		if (result == 0)
		{
			result = FNextActive.convertToUCS(stream, ucs);
			// This restores the locking charset after the single-shifted character.
			if (FActive != FNextActive)
			{
				// single shift
				FNextActive = FActive;
			}
		}
		byte[][] sRef = new byte[][]{s};
		SBUtils.releaseArray(sRef);
		return result;
	}

	// Checks whether the buffer starts with s at the current offset.
	public static final boolean $convertBufferToUCS$197$checkString(ChSCJKScope42 $fpcVar, byte[] s)
	{
		boolean result;
		int i;
		result = false;
		if ((s != null ? s.length : 0) > 0)
		{
			i = 0;
			// Assumes the caller has checked that s fits within the remaining length, because
			// Buffer is read at Offset + i without a bounds check.
			while (((s != null ? s.length : 0) - 1 >= i) && (((int)($fpcVar.Buffer[$fpcVar.Offset + i])) == ((int)(s[i]))))
				i += 1;
			if ((s != null ? s.length : 0) == i)
				result = true;
		}
		return result;
	}

	/**
	 * Same decoding steps as convertToUCS but on a byte array; len limits which control strings
	 * may match at index.
	 */
	public int convertBufferToUCS(byte[] buffer, int index, int len, boolean idxValid, int[] ucs)
	{
		ChSCJKScope42 $fpcVar = new ChSCJKScope42();
		$fpcVar.Offset = index;
		$fpcVar.Buffer = buffer;
		int i;
		int result;
		byte[] s = new byte[0];
		result = 0;
		ucs[0] = 0;
		ucs[0] = 0xFFFD;
		for (i = 0; i < FCount; i++)
		{
			s = getCharsetDesignationString(i);
			if (((s != null ? s.length : 0) <= len) && $convertBufferToUCS$197$checkString($fpcVar, s))
			{
				FGroups[getCharsetGroup(i)] = FCharsets[i];
				FActive = FCharsets[i];
				FNextActive = FActive;
				ucs[0] = 0xFFFF;
				result = (s != null ? s.length : 0);
				break;
			}
		}
		if (result == 0)
		{
			for (i = 0; i < FGroupsCount; i++)
			{
				s = getGroupShiftString(i);
				if ((s != null ? s.length : 0) <= len && $convertBufferToUCS$197$checkString($fpcVar, s))
				{
					ucs[0] = ucs[0] | 0xFFFF;
					FActive = FGroups[i];
					FNextActive = FActive;
					result = (s != null ? s.length : 0);
					break;
				}
				else
				{
					s = getGroupSingleShiftString(i);
					if ((s != null ? s.length : 0) <= len && $convertBufferToUCS$197$checkString($fpcVar, s))
					{
						ucs[0] = ucs[0] | 0xFFFF;
						FNextActive = FGroups[i];
						result = (s != null ? s.length : 0);
						break;
					}
				}
			}
		}
		if (result == 0)
		{
			int[] tmpVar1 = new int[1];
			// The delegate reads from the same index because no control bytes were consumed.
			result = FNextActive.convertBufferToUCS(
				$fpcVar.Buffer,
				$fpcVar.Offset,
				len,
				idxValid,
				tmpVar1);
			ucs[0] = tmpVar1[0];
			if (FActive != FNextActive)
			{
				// single shift
				FNextActive = FActive;
			}
		}
		byte[][] sRef = new byte[][]{s};
		SBUtils.releaseArray(sRef);
		return result;
	}

	/**
	 * Each group starts with the first charset whose designation string is empty, meaning it needs
	 * no escape to be in place.
	 */
	protected final void initGroups()
	{
		int i;
		for (i = 0; i <= FGroupsCount - 1; i++)
			FGroups[i] = null;
		for (i = 0; i <= FCount - 1; i++)
		{
			byte[] designation = getCharsetDesignationString(i);
			if (((designation != null ? designation.length : 0) == 0) && (FGroups[getCharsetGroup(i)] == null))
				FGroups[getCharsetGroup(i)] = FCharsets[i];
		}
	}

	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData(cls);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}

	/**
	 * Only the active charsets are reset to the first one; group slots and FActiveGroup keep their
	 * values.
	 */
	public void reset()
	{
		super.reset();
		FActive = FCharsets[0];
		FNextActive = FActive;
	}

	/**
	 * Re-initialising the groups makes convertFromUCS emit designations again within each new
	 * line.
	 */
	public int writeLineBegin()
	{
		int result = 0;
		initGroups();
		result += super.writeLineBegin();
		return result;
	}

	/**
	 * Returns to group 0 before the line ends; a null FActive forces the next character to search
	 * all charsets.
	 */
	public int writeLineEnd()
	{
		int result = 0;
		byte[] shiftStr = new byte[0];
		if (FActiveGroup != 0)
		{
			shiftStr =  getGroupShiftString(0);
			writeString(SBUtils.ansiStringOfBytes(shiftStr));
			FActive = null;
			FActiveGroup = 0;
			FActiveIndex = 0;
		}
		result += super.writeLineEnd();
		byte[][] shiftStrRef = new byte[][]{shiftStr};
		SBUtils.releaseArray(shiftStrRef);
		return result;
	}

	private final static class __fpc_virtualclassmethod_pv_t48 extends FpcBaseProcVarType {

		public __fpc_virtualclassmethod_pv_t48()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t48(TMethod method)
		{
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t48(
			Object obj,
			String methodName,
			Class<?>[] methodArgs)
		{
			super(obj, methodName, methodArgs);
		}

		public final TPlCustomISO_2022Charset invoke()
		{
			TPlCustomISO_2022Charset $result = null;
			$result = (TPlCustomISO_2022Charset)this.invokeObjectFunc(new Object[0]);
			return $result;
		}
	}
	/**
	 * Binds a procedure variable to cls and the name create__fpcvirtualclassmethod__, then casts
	 * what it invokes, so the chosen class decides the instance.
	 */
	public static TPlCustomISO_2022Charset create(Class<? extends TPlCharset> cls)
	{
		TPlCustomISO_2022Charset $result = null;
		__fpc_virtualclassmethod_pv_t48 $fpc_virtualclassmethod_pv_t48;
		$fpc_virtualclassmethod_pv_t48 = new __fpc_virtualclassmethod_pv_t48(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		$result = $fpc_virtualclassmethod_pv_t48.invoke();
		return $result;
	}

	public static TPlCustomISO_2022Charset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCustomISO_2022Charset();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public java.lang.String getClassNameStr()
	{
		return "TPlCustomISO_2022Charset";
	}
};
