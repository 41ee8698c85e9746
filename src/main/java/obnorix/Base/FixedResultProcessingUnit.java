/*
 * Supplies a processing unit whose process call ignores its stack and always returns 104.
 * Instances come from a class-method pointer: create binds create__fpcvirtualclassmethod__ on the
 * given class, copies that binding into a fresh CreatePointer and invokes it, so the given class's
 * own factory runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class FixedResultProcessingUnit extends TElSwSBaseProcessingUnit {
  public  FixedResultProcessingUnit() { }

  public  static FixedResultProcessingUnit create (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    CreatePointer target = new CreatePointer();
    // The target is named by a string and one Class parameter type, so renaming
    // create__fpcvirtualclassmethod__ or changing its signature breaks this binding without any
    // compile error.
    new CreatePointer(class__, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(target);
    // The factory's result is cast to this type, so a class whose factory returns another unit
    // type fails here with a ClassCastException.
    return target.invoke();
  }

  public  static FixedResultProcessingUnit create__fpcvirtualclassmethod__ (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    return new FixedResultProcessingUnit();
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

    public final FixedResultProcessingUnit invoke (
    ) {
      return (FixedResultProcessingUnit)this.invokeObjectFunc(new Object[] {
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

    public final FixedResultProcessingUnit invoke (
    ) {
      return (FixedResultProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  @Override
  public  int process (
    ArrayList aStack
  ) {
    // aStack is neither read nor changed; the code is the same on every call.
    return 104;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public  static void fpc_init_typed_consts_helper (
  ) {
  }
}
