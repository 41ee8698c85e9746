/*
 * Converts a two-byte code between Shift-JIS byte values and the byte pair of the JIS 0208 charset
 * named by getBaseCharsetClass. For valid input each JIS byte falls in 33 to 126. convertTo and
 * convertFrom undo each other and work in place on one-element int arrays that hold the first and
 * second byte.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 * Japanese Shift JIS charset plugin
 */
public class TPlShiftJISCode extends TPlConvertingCharset {
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Example: lead 136 and trail 159 give L = 7 and H = 94, so first = 7*2+33+1 = 48 and H wraps
	 * to 0, giving second = 33.
	 */
	protected void convertTo(int[] first, int[] second) {
		int L;
		
		int H;
		
		L = first[0];
		H = second[0];
		// Lead bytes from 224 up continue the count after 159: 159 maps to 30 and 224 maps to 31.
		if (L >= 224) L = L - 193;
		else
		      L = L - 129;
		// The trail value 127 is skipped, so 128 maps to 63, right after 126 maps to 62.
		if (H >= 128) H -= 65;
		else
		      H -= 64;
		first[0] =  (L << 1) + 33;
		// Each lead byte covers two JIS rows, and trail offsets of 94 and above belong to the
		// second of them.
		if (H >= 94) {
			first[0] = first[0] + 1;
			H = H - 94;
		}
		H += 33;
		second[0] = H;
	}
	
	/**
	 * Example: first 48 and second 33 give L = 15, an odd offset, so H = 0 + 94. L then becomes 7,
	 * so first = 136 and second = 94 + 65 = 159, which undoes convertTo.
	 */
	protected void convertFrom(int[] first, int[] second) {
		int L;
		
		int H;
		
		L = first[0] - 33;
		// An odd row offset means the second row of a lead byte, whose trail offsets start at 94.
		H = second[0] - 33 + ((L & 1) * 94);
		L >>>= 1;
		if (L >= 31) L += 193;
		else
		      L += 129;
		first[0] = L;
		if (H >= 63) H += 65;
		else
		      H += 64;
		second[0] = H;
	}
	
	protected Class getBaseCharsetClass() {
		return TPlJIS_0208.class;
	}
	
	public String getClassNameStr() {
		return "TPlShiftJISCode";
	}
	
	public TPlShiftJISCode() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlShiftJISCode create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		TPlShiftJISCode result = new TPlShiftJISCode();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlConvertingCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		boolean result = false;
		
		result = TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	// *****************************
	// * Metaclass Routines
	// *****************************
	public static TPlShiftJISCode create(Class<? extends TPlCharset> cls) {
		TPlShiftJISCode result = null;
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
		
		public final TPlShiftJISCode invoke() {
			return (TPlShiftJISCode)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	
}
