/*
 * Names one ASCII-based charset by returning constant category, description and alias text.
 * Instances are created through a procedure-variable call to create__fpcvirtualclassmethod__
 * rather than a direct constructor call, and both serialization methods hand their argument to
 * TPlASCII.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP850 extends TPlASCII {

  static {
    // The helper runs during class initialization and, being empty, changes nothing.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public String getClassNameStr() {
      return "TPlCP850";
  }
  
  @Override
  public String getCategory() {
    return "Western European";
  }
  
  @Override
  public String getAliases() {
    return "ibm850,ibm-850,cp850,850,csPC850Multilingual";
  }
  
  @Override
  public String getDescription() {
    return "Western European (IBM-850)";
  }
  
  /**
   * Forwards to the TPlASCII version with the same class argument.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> t) {return TPlASCII.allowSerializationData(t);}
  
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

	public final TPlCP850 invoke() {
	  return (TPlCP850)invokeObjectFunc(new Object[0]);
	}
  }
  
  // Dispatches to create__fpcvirtualclassmethod__ on the given class through a procedure variable
  public static TPlCP850 create(Class<? extends TPlCharset> cls) {
	ProcVarType temp = new ProcVarType();
	// srcPt receives a binding of the method by name with one Class parameter type, and that
	// binding is then copied into temp.
	FpcBaseProcVarType srcPt;
	(srcPt = new ProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).
	  fpcDeepCopy(temp);
	return temp.invoke();
  }
  
  public static TPlCP850 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
	// Builds the object with the default constructor, whatever cls is.
	return new TPlCP850();
  }

}
