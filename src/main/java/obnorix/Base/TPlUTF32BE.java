/*
 * Makes the UTF-32 codec big-endian. Both initialization and reset end by setting fByteOrderBE.
 * writeChar passes each value through SBChSConv.swapLong before the parent's low-byte-first writer
 * stores it. Decoding is inherited, so a byte order mark in the input can still change the flag.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF32BE extends TPlUTF32 {
	
	public void initOnCreate(int aOptions)
	{
	  // The flag is assigned after the parent call so that, whatever the parent sets, the codec
	  // starts big-endian.
	  super.initOnCreate(aOptions);
	  fByteOrderBE = true;
	}
	  

	public void reset()
	{
	  super.reset();
	  // Same ordering as in initOnCreate, so a reset never leaves a mark-detected order behind.
	  fByteOrderBE = true;
	}
	  

	/**
	 * The inherited writeFileHeader calls this override, so the mark also goes out through
	 * swapLong.
	 */
	public void writeChar(int c)
	{
	  super.writeChar(SBChSConv.swapLong(c));
	}
	  

	  public String getAliases()
	  {
	    String result="utf-32BE,utf32BE";
	    return result;
	  }
	  
	public String getDescription()
	  {
	    String result="Unicode (UTF-32 Big Endian)";
	    return result;
	  }

	public String getClassNameStr(){
		return "TPlUTF32BE";
    }
	
private static final class CreateMethodPointer extends FpcBaseProcVarType {
    public CreateMethodPointer() {
    }

    public CreateMethodPointer(Object _obj, String _mtdName, Class<?>[] _argTypes) {
      super(_obj, _mtdName, _argTypes);
    }

    public CreateMethodPointer(TMethod _mtd) {
      super(_mtd);
    }

    public final TPlUTF32BE invoke() {
      Object[] args = new Object[0];
      return (TPlUTF32BE)invokeObjectFunc(args);
    }
  }
	/**
	 * Resolves create__fpcvirtualclassmethod__ by name on aClass and casts the invoked result to
	 * TPlUTF32BE.
	 */
	public static TPlUTF32BE create(Class<? extends TPlCharset> aClass) {
	    CreateMethodPointer method = new CreateMethodPointer();
	    CreateMethodPointer value = new CreateMethodPointer((Object)aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
	    value.fpcDeepCopy(method);
	    return method.invoke();
	  }
		  
	  public static TPlUTF32BE create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self) {
	    TPlUTF32BE result;
	    result = new TPlUTF32BE();
	    return result;
	  }
	  
	protected static boolean allowSerializationData(Class<? extends TPlCharset> aClass) {
	    boolean result;
	    result = TPlUTF32.allowSerializationData(aClass);
	    return result;
	  }
	  
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self) {
	    boolean result;
	    result = TPlUTF32.allowSerializationData__fpcvirtualclassmethod__(self);
	    return result;
	  }
public static void fpc_init_typed_consts_helper() {}

static {
    fpc_init_typed_consts_helper();
}
}
