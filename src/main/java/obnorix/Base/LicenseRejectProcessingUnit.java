/*
 * Provides a processing unit whose process call always throws EElLicenseError with a fixed message
 * and never returns a status code. Callers reaching this unit therefore always end in an
 * exception. Instances come from the class-method pointer pattern: create binds
 * create__fpcvirtualclassmethod__ of the passed class, copies the binding into a fresh
 * CreatePointer and invokes it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class LicenseRejectProcessingUnit extends TElSwSBaseProcessingUnit {
  public  LicenseRejectProcessingUnit() { }

  public  static LicenseRejectProcessingUnit create (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    CreatePointer target = new CreatePointer();
    // The factory is found by its name string plus one Class parameter type, so renaming it breaks
    // creation at run time, not at compile time.
    new CreatePointer(class__, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(target);
    // The passed class decides which factory runs; a result that is not a
    // LicenseRejectProcessingUnit fails the cast with a ClassCastException.
    return target.invoke();
  }

  public  static LicenseRejectProcessingUnit create__fpcvirtualclassmethod__ (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    return new LicenseRejectProcessingUnit();
  }

  private final static class CreatePointerAlt extends FpcBaseProcVarType {
    public CreatePointerAlt (
    ) {
      super();
    }

    public CreatePointerAlt (
      Object data
    ,
      String methodName
    ,
      Class<?>[] argumentTypes
    ) {
      super(data, methodName, argumentTypes);
    }

    public CreatePointerAlt (
      TMethod method
    ) {
      super(method);
    }

    public final LicenseRejectProcessingUnit invoke (
    ) {
      return (LicenseRejectProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  private final static class CreatePointer extends FpcBaseProcVarType {
    public CreatePointer (
    ) {
      super();
    }

    public CreatePointer (
      Object data
    ,
      String methodName
    ,
      Class<?>[] argumentTypes
    ) {
      super(data, methodName, argumentTypes);
    }

    public CreatePointer (
      TMethod method
    ) {
      super(method);
    }

    public final LicenseRejectProcessingUnit invoke (
    ) {
      return (LicenseRejectProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  @Override
  public  int process (
    ArrayList aStack
  ) {
    // aStack is untouched; any caller of process must handle this exception, since no return path
    // exists.
    throw new EElLicenseError("The provided license key cannot be used with current version of the product. Please contact support to get a new key.");
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public  static void fpc_init_typed_consts_helper (
  ) {
  }
}
