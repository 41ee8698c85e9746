/*
 * Makes the UTF-16 codec use big-endian order. reset and initOnCreate set the inherited
 * fByteOrderBE flag so decoding swaps bytes, and writeChar passes each unit through
 * SBChSConv.swapWord before the parent's little-endian write. Inherited methods such as
 * writeFileHeader and convertFromUCS call writeChar, so their output goes through this override
 * too. The description and aliases name the big-endian form.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 * UTF-16 charset plugin
 */
public class TPlUTF16BE extends TPlUTF16 {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public void reset() {
		// Puts decoding back to big-endian, undoing any switch made by a little-endian byte-order
		// mark.
		fByteOrderBE = true;
	}
	
	public void writeChar(short Ch) {
		// Example: the 0xFEFF written by writeFileHeader is swapped to 0xFFFE before the
		// little-endian write, so the mark comes out as bytes FE FF.
		super.writeChar((Short.valueOf((short)((int)SBChSConv.swapWord((short)(Ch & 0xFFFF)) & 0xFFFF))));
	}
	
	public void initOnCreate(int CustomSetting) {
		super.initOnCreate(CustomSetting);
		// Set after the parent's initOnCreate, so the flag ends up true whatever the parent does.
		fByteOrderBE = true;
	}
	
	public String getClassNameStr() {
		return "TPlUTF16BE";
	}
	
	public TPlUTF16BE() {
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	// *****************************
	// * Default constructor
	// *****************************
	public static TPlUTF16BE create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		// cls is not used, and each call makes a new TPlUTF16BE.
		TPlUTF16BE result = new TPlUTF16BE();
		return result;
	}
	
	// *****************************
	// * Serialization Routines
	// *****************************
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
		return TPlUTF16.allowSerializationData(cls);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
		boolean result = false;
		
		result = TPlUTF16.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	// *****************************
	// * Metaclass Routines
	// *****************************
	public static TPlUTF16BE create(Class<? extends TPlCharset> cls) {
		TPlUTF16BE result = null;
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
		
		public final TPlUTF16BE invoke() {
			return (TPlUTF16BE)invokeObjectFunc(new Object[0]);
		}
		
	}
	
	public String getDescription() {
		String result = null;
		
		result = "Unicode (UTF-16 Big Endian)";
		
		return result;
	}
	
	public String getAliases() {
		String result = null;
		
		result = "utf-16BE,unicodeFFFE,1201";
		
		return result;
	}
	
	
}
