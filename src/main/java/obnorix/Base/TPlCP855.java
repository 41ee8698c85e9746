/*
 * Describes a Cyrillic-category charset on top of TPlASCII by overriding its descriptive getters
 * with constants and delegating both serialization checks upward. Instances are created
 * indirectly: create binds create__fpcvirtualclassmethod__ as a procedure variable, copies it and
 * invokes the copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP855 extends TPlASCII {

  static {
    // Runs the empty helper once at class initialization.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP855";
  }
  
  @Override
  public String getCategory() {
    return "Cyrillic";
  }
  
  @Override
  public String getAliases() {
    // One string, with names separated by commas only.
    return "ibm855,ibm-855,dos-855,cp855,855,csIBM855";
  }
  
  @Override
  public String getDescription() {
    return "DOS Cyrillic (IBM-855)";
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlASCII.allowSerializationData(t);}
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> _t) {
    // The same argument is handed to TPlASCII, and nothing is added.
    return  TPlASCII.allowSerializationData__fpcvirtualclassmethod__(_t);
  } 
  
  private static final class ProcVarType extends FpcBaseProcVarType {
	public ProcVarType() {
	}

	public ProcVarType(Object source, String methodName, Class[] formalParamTypes) {
	  super(source, methodName, formalParamTypes);
	}

	public ProcVarType(TMethod method) {
  	  super(method);
	}

	public final TPlCP855 invoke() {
	  return (TPlCP855)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP855 create(Class<? extends TPlCharset> cls) {
	// Empty holder that fpcDeepCopy fills from the binding built below.
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP855 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Returns a new instance regardless of cls.
	return new TPlCP855();
  }

}
