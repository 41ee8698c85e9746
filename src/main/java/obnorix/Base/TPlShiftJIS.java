/*
 * Describes a Japanese charset built from three component charsets, stored in that order in the
 * static charsetClasses array when the class loads: the Shift-JIS table charset, the Shift-JIS
 * code-converting charset and ISO-8859-1. getCharsetsCount reports 3, getCharsetClass picks an
 * entry by index, and getCharsetShift gives 0 for any index. Category, description and aliases are
 * fixed strings. create builds an instance through a proc var bound by name to
 * create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 * Japanese Shift JIS charset plugin
 */
public class TPlShiftJIS extends TPlMixedCharset {
	/**
	 * Yields 0 whatever Num is.
	 */
	protected int getCharsetShift(int Num) {
		int result = 0;
		
		return result;
	}
	
	protected int getCharsetsCount() {
		int result = 0;
		
		// Kept equal to the length of charsetClasses, so every index below this count stays in
		// range for getCharsetClass.
		result = 3;
		
		return result;
	}
	
	static Class<? extends TPlCharset>[] charsetClasses;
	
	/**
	 * Num is not checked, so a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	protected Class getCharsetClass(int Num) {
		return charsetClasses[Num];
	}
	
	public String getCategory() {
		String result = null;
		
		result = "Japanese";
		
		return result;
	}
	
	public String getDescription() {
		String result = null;
		
		result = "Japanese (Shift-JIS)";
		
		return result;
	}
	
	public String getAliases() {
		String result = null;
		
		result = "shift_jis,csShiftJIS,csWindows31J,ms_Kanji,shift-jis,x-ms-cp932,x-sjis,cp932,932";
		
		return result;
	}
	
	static {
		// The length 3 - 1 + 1 is 3, matching getCharsetsCount, and the order of the entries below
		// fixes which index gives which class.
		Class<? extends TPlCharset>[] tempVar1 = new Class[3 - 1 + 1];
		tempVar1[0] = TPlShiftJISData.class;
		tempVar1[1] = TPlShiftJISCode.class;
		tempVar1[2] = TPlISO_8859_1.class;
		charsetClasses = tempVar1;
		fpc_init_typed_consts_helper();
	}
	public TPlShiftJIS() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlShiftJIS create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// The cls argument is not used, so the result is always a plain TPlShiftJIS.
		TPlShiftJIS result = new TPlShiftJIS();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlMixedCharset.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		boolean result = false;
		
		result = TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	// *****************************
	// * Metaclass Routines
	// *****************************
	public String getClassNameStr() {
		return "TPlShiftJIS";
	}
	
	public static TPlShiftJIS create(Class<? extends TPlCharset> cls) {
		TPlShiftJIS result = null;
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
		
		public final TPlShiftJIS invoke() {
			return (TPlShiftJIS)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	
}
