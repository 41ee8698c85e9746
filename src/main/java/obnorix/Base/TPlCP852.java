/*
 * Defines a charset derived from TPlASCII whose identity is made up entirely of constant strings.
 * create produces an instance by invoking create__fpcvirtualclassmethod__ through a copied
 * procedure variable, and class loading runs an empty typed-constant helper, so no static data is
 * prepared.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP852 extends TPlASCII {

  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP852";
  }
  
  @Override
  public String getCategory() {
    return "Central European";
  }
  
  @Override
  public String getAliases() {
    // Alias names are joined by commas without spaces.
    return "ibm852,ibm-852,dos-852,cp852,852,csPCp852";
  }
  
  @Override
  public String getDescription() {
    return "DOS Latin-2 (IBM-852)";
  }
  
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlASCII.allowSerializationData(t);}
  
  /**
   * Returns whatever TPlASCII decides for the same class.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> _t) {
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

	/**
	 * No arguments are passed to the bound method, and the result is cast to TPlCP852.
	 */
	public final TPlCP852 invoke() {
	  return (TPlCP852)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP852 create(Class<? extends TPlCharset> cls) {
	ProcVarType temp = new ProcVarType();
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP852 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// cls plays no part; a new default instance comes back.
	return new TPlCP852();
  }

}
