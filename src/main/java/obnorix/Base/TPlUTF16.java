/*
 * Encodes and decodes UTF-16. Units are written little-endian through the buffer's putWordLE, and
 * they are read either from a stream or from a byte array. The decoders share the inherited
 * fByteOrderBE flag: byte-order-mark values met while decoding set or flip it, and while it is set
 * the later units are byte-swapped. Code points above 0xFFFF are written as surrogate pairs and
 * rebuilt from a high and a low surrogate on reading. The converters return the bytes used, 2 or
 * 4, or 0 together with 65533 when no character can be formed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 * UTF-16 charset plugin
 */
public class TPlUTF16 extends TPlCustomUTF {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public int convertFromUCS(int ucs) {
		int result = 0;
		if (Integer.compareUnsigned(ucs, 65535) > 0) { // >= 65536
		// Example: 0x1F600 gives ucs1 = 0xF600, a high unit 0xD800 | 0x3D = 0xD83D and a low unit
		// 0xDC00 | 0x200 = 0xDE00.
		int ucs1 = ucs - 65536;
		writeChar((Short.valueOf((short)((0xd800 | (ucs1 >>> 10) & 0x3ff) & 0xFFFF))));
		writeChar((Short.valueOf((short)((0xdc00 | ucs1 & 0x3ff) & 0xFFFF))));
		result = 4;
	} else
		{
		writeChar((Short.valueOf((short)(ucs & 0xFFFF))));
		result = 2;
	}
		
		return result;
	}
	
	public int writeFileHeader() {
		int result = 0;
		// The mark goes through writeChar, so a subclass that overrides writeChar also changes how
		// the mark is written.
		writeChar((Short.valueOf((short)(0xfeff & 0xFFFF))));
		result = 2;
		return result;
	}
	
	public void writeChar(short Ch) {
		getBuffer().putWordLE((short)(Ch & 0xFFFF)); // little-endian
	}
	
	public final int convertWideCharToUCS(char chin, int[] uchout) {
		int result = 0;
		uchout[0] = 0;
		uchout[0] = chin & 0xFFFF;
		// Byte-order marks are checked before any swap: 0xFEFF selects little-endian and 0xFFFE
		// big-endian, and both yield 65535 with 2 bytes.
		if (chin == 65279) {
			fByteOrderBE = false;
			uchout[0] = 65535;
			return 2;
		}
		else
		if (chin == 65534) {
			fByteOrderBE = true;
			uchout[0] = 65535;
			return 2;
		}
		
		if (fByteOrderBE) uchout[0] = (int)SBChSConv.swapWord((short)(uchout[0] & 0xFFFF))  & 0xFFFF;
		// This mask matches only the high surrogates 0xD800 to 0xDBFF. A single wide char cannot
		// complete a pair, so 65533 is reported with 0 bytes.
		if ((uchout[0] & 0xfc00) == 0xd800) { // Surrogate
		uchout[0] = 65533; // substitution char
		return result;
	}
		
		return 2;
	}
	
	public int convertToUCS(TElStream stream, int[] uchout) {
		int result = 0;
		TSBBoolean b = new TSBBoolean();
		uchout[0] = 0;
		TSBBoolean.assign(false).fpcDeepCopy(b);
		// b is cleared first and read back after getWide to tell whether a word was available.
		uchout[0] = getBuffer().getWide(stream, b) & 0xFFFF;
		if (!TSBBoolean.assign(b)) {
			uchout[0] = 65533;
			return result;
		}
		if (uchout[0] == 65279) {
			fByteOrderBE = false;
			uchout[0] = 65535;
			return 2;
		}
		else
		if (uchout[0] == 65534) {
			fByteOrderBE = true;
			uchout[0] = 65535;
			return 2;
		}
		
		if (fByteOrderBE) uchout[0] = (int)SBChSConv.swapWord((short)(uchout[0] & 0xFFFF))  & 0xFFFF;
		if ((uchout[0] & 0xfc00) == 0xd800) { // Surrogate 1
		// The second unit of the pair is read from the same stream, and the flag b is reused.
		short svd = getBuffer().getWide(stream, b);
		if (!TSBBoolean.assign(b)) { // if surrogate, then we need something after that
			getBuffer().returnBytes(2);
			uchout[0] = 65533; // substitution char
			return result;
		}
		int uch = svd & 0xFFFF;
		if (fByteOrderBE) uch = (int)SBChSConv.swapWord((short)(svd & 0xFFFF))  & 0xFFFF;
		if ((uch & 0xfc00) != 0xdc00) { // Surrogate 2
		// return the second word to the buffer
		uchout[0] = 65535;
		getBuffer().returnBytes(2);
		result = 2;
		return result;
	}
		// Example: units 0xD83D and 0xDE00 give (0x3D << 10) + 0x10000 = 0x1F400, and the OR with
		// 0x200 gives 0x1F600. The OR only fills the low ten bits that the shift left zero.
		uchout[0] = ((uchout[0] & 0x3ff) << 10) + 0x10000 | (uch & 0x3ff);
		result = 4;
		return result;
	}
		
		return 2;
	}
	
	public int convertBufferToUCS(byte buf[], int buf_index, int AvailSize, boolean AtEOF, int[] uchout) {
		int result = 0;
		uchout[0] = 0;
		// Fewer than 2 bytes cannot form a unit, so 65533 is reported with 0 bytes consumed.
		if (AvailSize <= 1) {
			uchout[0] = 65533;
			return result;
		}
		
		// Assembles the unit from two bytes in the current order, with the low byte first when
		// little-endian.
		if (!fByteOrderBE) uchout[0] = (buf[buf_index + 1] & 0xFF) << 8 | (buf[buf_index] & 0xFF);
		else
		      uchout[0] = buf[buf_index + 1] & 0xFF | ((buf[buf_index] & 0xFF) << 8);
		// Now we check for specific chars possibly indicating false byte order
		// Endianess check...
		if (uchout[0] == 65279) {
			uchout[0] = 65535;
			return 2;
		}
		
		// Reading 0xFFFE means the bytes are in the opposite order to the current setting, so the
		// flag flips rather than being set. The 0xFEFF case above means the order already matches
		// and leaves the flag alone.
		if (uchout[0] == 65534) {
			if (!fByteOrderBE) fByteOrderBE = true;
			else
		fByteOrderBE = false;
			uchout[0] = 65535;
			return 2;
		}
		
		if ((uchout[0] & 0xfc00) == 0xd800) { // Surrogate 1
		// A surrogate pair needs 4 bytes, so with fewer, 65533 is reported with 0 bytes consumed.
		if (AvailSize <= 3) {
			uchout[0] = 65533;
			return result;
		}
		int uch;
		if (!fByteOrderBE) uch = (buf[buf_index + 3] & 0xFF) << 8 | (buf[buf_index + 2] & 0xFF);
		else
		      uch = (buf[buf_index + 2] & 0xFF) << 8 | (buf[buf_index + 3] & 0xFF);
		// An unpaired high surrogate is reported as 65535 with 2 bytes consumed here.
		if ((uch & 0xfc00) != 0xdc00) { // Surrogate 2
		uchout[0] = 65535;
		return 2;
	}
		uchout[0] = ((uchout[0] & 0x3ff) << 10) + 0x10000 | (uch & 0x3ff);
		return 4;
	}
		
		return 2;
	}
	
	public TPlUTF16() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlUTF16 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		TPlUTF16 result = new TPlUTF16();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlCustomUTF.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		boolean result = false;
		
		result = TPlCustomUTF.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	// *****************************
	// * Metaclass Routines
	// *****************************
	public String getClassNameStr() {
		return "TPlUTF16";
	}
	
	public static TPlUTF16 create(Class<? extends TPlCharset> cls) {
		TPlUTF16 result = null;
		CreateProcVar pv = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class });
		result  = pv.invoke();
		
		return result;
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
		}
		
		public CreateProcVar(Object methodOwner, String methodName, Class<?>[] parameterTypes) {
			super(methodOwner, methodName, parameterTypes);
		}
		
		public CreateProcVar(TMethod val) {
			super(val);
		}
		
		public final TPlUTF16 invoke() {
			return (TPlUTF16)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	public String getDescription() {
		String result = null;
		
		result = "Unicode (UTF-16)";
		
		return result;
	}
	
	public String getAliases() {
		String result = null;
		
		result = "utf-16,,utf-16LE,unicode,iso-10646-utf-16,utf16,1200";
		
		return result;
	}
	
	
}
