/*
 * Holds the settings for binding a socket: local interface address, port, address-reuse flag and
 * dual-stack flag, each exposed through plain getters and setters with no checks. assign copies
 * all four from another binding and does nothing when given null. The constructor starts with an
 * empty string, port 0 and both flags false. create calls create__fpcvirtualclassmethod__ by name
 * through a proc var, and at this level that method returns a new base instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElCustomSocketBinding extends TObject {

  protected String FLocalIntfAddress;

  protected int FPort;

  protected boolean FReuseAddress;

  protected boolean FDualStack;

  /**
   * Copies field by field. The address string reference is shared, which is harmless because Java
   * strings are immutable.
   */
  public void assign(TElCustomSocketBinding source) {
    if (source != null) {
      this.FLocalIntfAddress = source.FLocalIntfAddress;
      this.FPort = source.FPort;
      this.FReuseAddress = source.FReuseAddress;
      this.FDualStack = source.FDualStack;
    }
  }

  public boolean getDualStack() {
    return FDualStack;
  }

  public String getLocalIntfAddress() {
    return FLocalIntfAddress;
  }

  public int getPort() {
    return FPort;
  }

  public boolean getReuseAddress() {
    return FReuseAddress;
  }

  public void setDualStack(boolean value) {
    FDualStack = value;
  }

  public void setLocalIntfAddress(String value) {
    FLocalIntfAddress = value;
  }

  /**
   * No range check is made, so any int, including a negative value or one above 65535, is stored
   * as given.
   */
  public void setPort(int value) {
    FPort = value;
  }

  public void setReuseAddress(boolean value) {
    FReuseAddress = value;
  }

  public TElCustomSocketBinding() {
    super();
    FLocalIntfAddress = SBStrUtils.EmptyString;
    FPort = 0;
    FReuseAddress = false;
    FDualStack = false;
  }

  // Looked up by name through the virtual class method proc var in create
  public static TElCustomSocketBinding create__fpcvirtualclassmethod__(Class<? extends TElCustomSocketBinding> metaClass) {
    return new TElCustomSocketBinding();
  }

  public static void fpc_init_typed_consts_helper() {
  {
}
  }

  /**
   * metaClass is passed as the proc var's owner. The method it names here ignores metaClass and
   * builds a base TElCustomSocketBinding.
   */
  public static TElCustomSocketBinding create(Class<? extends TElCustomSocketBinding> metaClass) {
	  CreateProcVar procVar = new CreateProcVar();
	  new CreateProcVar(metaClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class}).fpcDeepCopy(procVar);
	  return procVar.invoke();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  private static final class CreateProcVar extends FpcBaseProcVarType {
    public CreateProcVar() { super(); }
    public CreateProcVar(Object owner, String procName, Class[] procParams) {super(owner, procName, procParams);}
    public CreateProcVar(TMethod method) {super(method);}
    public final TElCustomSocketBinding invoke() {return (TElCustomSocketBinding) this.invokeObjectFunc(new Object[]{ });}
  }

}
