/*
 * Declares the CNS 11643 plane charset at index 1 of TPlCNS_11643's class list, adding only a
 * virtual constructor, a class-name string and serialization checks that defer to TPlTableCharset.
 * Everything else, including conversion, is inherited from TPlTableCharset.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_2 extends TPlTableCharset {

  //Class Methods
  protected static boolean allowSerializationData(Class<? extends TPlCharset> theClass)
  {
    return TPlTableCharset.allowSerializationData(theClass);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(theClass);
  }
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar() { super(); }
    public CreateProcVar(Object aObject, String aMethodName, Class[] aParamTypeList) { super(aObject, aMethodName, aParamTypeList); }
    public CreateProcVar(TMethod aMethod) { super(aMethod); }
    
    public final TPlCNS_11643_2 invoke() { Object r = invokeObjectFunc(new Object[] {}); return (TPlCNS_11643_2)r; }
  }
  
  /**
   * Resolves create__fpcvirtualclassmethod__ on theClass, deep-copies the bound proc var and
   * invokes the copy. A subclass can therefore supply its own instance, but the cast requires a
   * TPlCNS_11643_2.
   */
  public static TPlCNS_11643_2 create(Class<? extends TPlCharset> theClass)
  {
    CreateProcVar deepCopyProc = new CreateProcVar();
    (new CreateProcVar(theClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(deepCopyProc);
    return deepCopyProc.invoke();
  }
  public static TPlCNS_11643_2 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> theClass)
  {
    return new TPlCNS_11643_2();
  }

  public String getClassNameStr()
  {
    return "TPlCNS_11643_2";
  }

  // Constructor
  public TPlCNS_11643_2() {
    super();
  }
  
  static { fpc_init_typed_consts_helper(); }
  
  public static void fpc_init_typed_consts_helper() {}
}
