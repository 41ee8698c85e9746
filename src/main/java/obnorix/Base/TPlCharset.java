/*
 * Provides the base charset: conversion hooks that subclasses override, with base versions that
 * call SBChSConvBase.abstractError, plus shared helpers built on those hooks. convertBufferToUTF16
 * calls convertBufferToUCS in a loop and packs code points into UTF-16, writeString pushes bytes
 * into the IPlConvBuffer given to setBuffer, and getName and getResID derive identifiers from
 * getAliases and getClassNameStr. create and allowSerializationData find their
 * __fpcvirtualclassmethod__ variants on the class passed in by reflection, so subclass versions
 * are used. Loading the class runs SBChSConvBase.initialize.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Base class for SBB charsets, containing default implementation
 * 
 */
public class TPlCharset extends TObject implements IPlCharset
{
	/**
	 * Output sink for writeString and reset; setBuffer must be called before writeString gets a
	 * non-empty string, or getBuffer().put throws NullPointerException.
	 */
	IPlConvBuffer fBuffer;
	/**
	 * Added to each byte in writeString, keeping only the low 8 bits; e.g. shift 128 turns byte
	 * 0x41 into 0xC1.
	 */
	int fShift;
	
	/**
	 * Returns the default character to use for unsupported chars
	 * 
	 */
	public int getDefaultChar()
	{
		return 63;
	}
	
	public String getCategory()
	{
		SBChSConvBase.abstractError(getClass().getName(),"GetCategory");
		return "";
	}
	
	public void initOnCreate(int size)
	{
	}
	
	/**
	 * Releases the charset tables, if any; the base implementation does nothing
	 * 
	 */
	public void finalizeCharset()
	{
	}
	
	public int convertFromUCS(int value)
	{
		SBChSConvBase.abstractError(getClass().getName(),"ConvertFromUCS");
		return 0;
	}
	
	/**
	 * The out value is set to 65533 (U+FFFD, the Unicode replacement character) before the
	 * abstract-error call, so it is defined if that call returns.
	 */
	public int convertToUCS(TElStream value1, int[] value2)
	{
		value2[0] = 0;
		value2[0] = 65533;
		SBChSConvBase.abstractError(getClass().getName(),"ConvertToUCS");
		return 0;
	}
	
	public int convertBufferToUCS(byte[] value1, int value2, int value3, boolean value4, int[] value5)
	{
		value5[0] = 0;
		value5[0] = 65533;
		SBChSConvBase.abstractError(getClass().getName(),"ConvertBufferToUCS");
		return 0;
	}
	
	/**
	 * Reads value3 bytes of value1 from offset value2 and writes chars into value5[0] from index
	 * value6; value7[0] gives the free room in chars on entry. Each code point that returns 65535
	 * consumes its bytes but writes nothing.
	 */
	public final int convertBufferToUTF16(byte[] value1, int value2, int value3, boolean value4, char[][] value5, int value6, int[] value7)
	{
		int result = 0;
		int i = 0;
		int j = 0;
		int vl = 0;
		int val = 0;
		result = 0;
		i = 0;
		vl = value3;
		while (vl > 0)
		{
			int[] vcase = null;
			vcase = new int[1];
			int cl = convertBufferToUCS(value1,(value2 + i),vl,value4,vcase);
			val = vcase[0];
			// A step that consumes no bytes ends the loop, which also keeps it from spinning
			// forever.
			if (cl <= 0) break;
			i += cl;
			vl -= cl;
			if (val == 65535) continue;
			// unsigned comparison: code point fits into a single UTF-16 unit
			if ((0x80000000 ^ val) <= 0x8000ffff)
			{
				// Stops before writing when the output is full; the bytes of that code point are
				// not counted in i.
				if (j + 1 > value7[0]) { i -= cl; break; }
				j++;
				value5[0][value6] = (char) val;
				value6++;
			}
			else
			{
				if (j + 2 > value7[0]) { i -= cl; break; }
				j += 2;
				// Splits a supplementary code point into a surrogate pair; e.g. 0x1F600 minus
				// 65536 is 0xF600, giving 0xD83D then 0xDE00.
				val -= 65536;
				value5[0][value6] = (char) (((val >>> 10) & 1023) | 55296);
				value5[0][(value6 + 1)] = (char) (val & 1023 | 56320);
				value6 += 2;
			}
		}
		// value7[0] now holds the chars written and the result the bytes consumed, excluding a
		// code point that did not fit, so a caller can resume at value2 plus the result.
		value7[0] = j;
		result = i;
		return result;
	}
	
	public boolean canConvert(int value)
	{
		return true;
	}
	
	public int writeFileHeader()
	{
		return 0;
	}
	
	public int writeLineBegin()
	{
		return 0;
	}
	
	public int writeLineEnd()
	{
		return 0;
	}
	
	public int writeDefaultChar()
	{
		return convertFromUCS(getDefaultChar());
	}
	
	public final int writeString(AnsistringClass value1)
	{
		int result = 0;
		int i = 0;
		int c = 0;
		// One-byte scratch array reused for every put call.
		byte value[] = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],new byte[1],false,true);
		result = value1 == null ? 0 : value1.length();
		i = 0;
		int j = result - 1;
		if (j >= 0)
		{
			do
			{
				// Only the low 8 bits of each char are kept, so chars above 255 lose their high
				// byte; the result is the char count.
				c = value1.charAt(i) & 0xff;
				value[0] = (byte) ((c + fShift) & 255);
				getBuffer().put(value,0,1);
				i++;
			}
			while (i <= j);
		}
		return result;
	}
	
	public void setBuffer(IPlConvBuffer value)
	{
		fBuffer = value;
	}
	
	public IPlConvBuffer getBuffer()
	{
		return fBuffer;
	}
	
	public void reset()
	{
		if (getBuffer() != null) getBuffer().clear(false);
	}
	
	public final String getResID()
	{
		// An empty name gives "@." plus the class-name string, e.g. "@.TPlCharset" for this base
		// class; otherwise the result is name, ".", class-name string.
		String result = "";
		result = getName();
		String[] dest = new String[]{ result };
		if ((result == null ? 0 : result.length()) <= 0)
			system.fpc_unicodestr_concat(dest,"@.",getClassNameStr());
		else
			system.fpc_unicodestr_concat_multi(dest,new String[]{ result, ".", getClassNameStr() });
		result = dest[0];
		return result;
	}
	
	public String getName()
	{
		String result = "";
		int i = 0;
		result = getAliases();
		// Cuts the aliases at the first comma; when no index of 1 or more comes back, the whole
		// list is the name, so a single alias or an empty list passes through unchanged.
		i = SBStrUtils.stringIndexOf(result,(char) 44);
		if (i >= 1)
			result = SBStrUtils.stringSubstring(result,1,(i - 1));
		return result;
	}
	
	/**
	 * Returns list of aliases for this charset. Items are separated by comma
	 * 
	 */
	public String getAliases()
	{
		return "";
	}
	
	public String getDescription()
	{
		return "";
	}
	
	protected static HashTable getConversionTablesHashTable()
	{
		HashTable result = null;
		// Double-checked locking: the unlocked test skips the lock once the table exists, and the
		// second test under BackGeneratorLock keeps two threads from each creating a table.
		if (SBChSConvBase.ConversionTablesHashTable == null)
		{
			SBChSConvBase.BackGeneratorLock.enter();
			try
			{
				if (SBChSConvBase.ConversionTablesHashTable == null) SBChSConvBase.ConversionTablesHashTable = new HashTable();
			}
			finally
			{
				SBChSConvBase.BackGeneratorLock.leave();
			}
		}
		result = SBChSConvBase.ConversionTablesHashTable;
		return result;
	}
	
	protected static int integerFromBytes(byte[] value, int start)
	{
		int result = 0;
		// Little-endian read of four bytes; e.g. bytes 01 02 00 00 give 0x0201 = 513. start+3 must
		// lie inside the array.
		result = (value[start] & 255) | ((value[(start + 1)] & 255) << 8) | ((value[(start + 2)] & 255) << 16) | ((value[(start + 3)] & 255) << 24);
		return result;
	}
	
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		BoolClassMethod pm = new BoolClassMethod();
		new BoolClassMethod(cls, "allowSerializationData__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		// Base default is false; subclasses enable serialization data by overriding this variant.
		return false;
	}
	
	public static TPlCharset create(Class<? extends TPlCharset> cls)
	{
		CharsetClassMethod pm = new CharsetClassMethod();
		new CharsetClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pm);
		return pm.invoke();
	}
	
	public static TPlCharset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCharset();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public String getClassNameStr()
	{
		return "TPlCharset";
	}
	
	private static final class BoolClassMethod extends FpcBaseProcVarType
	{
		public BoolClassMethod()
		{
		}
		
		public BoolClassMethod(Object instance, String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public BoolClassMethod(TMethod tm)
		{
			super(tm);
		}
		
		public final boolean invoke()
		{
			Boolean res = (Boolean)invokeObjectFunc(new Object[0]);
			// Unboxes the reflective result, so a null return throws NullPointerException.
			return res.booleanValue();
		}
	}
	
	private static final class CharsetClassMethod extends FpcBaseProcVarType
	{
		public CharsetClassMethod()
		{
		}
		
		public CharsetClassMethod(Object instance, String methodName, Class[] signature)
		{
			super(instance, methodName, signature);
		}
		
		public CharsetClassMethod(TMethod tm)
		{
			super(tm);
		}
		
		public final TPlCharset invoke()
		{
			return (TPlCharset)invokeObjectFunc(new Object[0]);
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
		// Runs after the typed-constant helper, once, when the class is first loaded.
		SBChSConvBase.initialize();
	}
}
