/*
 * Supplies a processing unit that rejects the license every time. process throws EElLicenseError
 * saying the key has expired or is not yet valid for this version, and it ignores args. create
 * makes a procedure-variable holder that names create__fpcvirtualclassmethod__ with clazz as
 * owner, copies it into an empty holder and invokes that. The factory method then returns a new
 * instance and never reads its class argument.
 */
package obnorix.Base;


import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsExpiredLicenseProcessingUnit extends TElSwSBaseProcessingUnit
{

  private static final class VirtualClassMethodVarB extends FpcBaseProcVarType
  {
    public VirtualClassMethodVarB()
    {
    }


    public VirtualClassMethodVarB(Object _fpcOwner, String _fpcName, Class[] _fpcArgTypes)
    {
      super(_fpcOwner, _fpcName, _fpcArgTypes);
    }


    public VirtualClassMethodVarB(TMethod m)
    {
      super(m);
    }


    public final SwsExpiredLicenseProcessingUnit invoke()
    {
      return (SwsExpiredLicenseProcessingUnit)invokeObjectFunc(new Object[]{});
    }

  }

  private static final class VirtualClassMethodVarA extends FpcBaseProcVarType
  {
    public VirtualClassMethodVarA()
    {
    }


    public VirtualClassMethodVarA(Object _fpcOwner, String _fpcName, Class[] _fpcArgTypes)
    {
      super(_fpcOwner, _fpcName, _fpcArgTypes);
    }


    public VirtualClassMethodVarA(TMethod m)
    {
      super(m);
    }


    public final SwsExpiredLicenseProcessingUnit invoke()
    {
      return (SwsExpiredLicenseProcessingUnit)invokeObjectFunc(new Object[]{});
    }

  }


  public SwsExpiredLicenseProcessingUnit()
  {
  }


  /**
   * procVar is rebound before fpcDeepCopy, so the binding to create__fpcvirtualclassmethod__ lands
   * in temp, the holder first created empty. temp.invoke() then runs it, and the cast yields this
   * class.
   */
  public static SwsExpiredLicenseProcessingUnit create(Class<? extends TElSwSBaseProcessingUnit> clazz)
  {
    VirtualClassMethodVarA procVar = new VirtualClassMethodVarA();
    VirtualClassMethodVarA temp = procVar;
    procVar = new VirtualClassMethodVarA(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    procVar.fpcDeepCopy(temp);
    return temp.invoke();
  }


  public static SwsExpiredLicenseProcessingUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
  {
    SwsExpiredLicenseProcessingUnit Result = null;
    Result = new SwsExpiredLicenseProcessingUnit();
    return Result;
  }


  static
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * No value is ever returned, so no args are popped and the license object is left unchanged.
   */
  @Override
  public int process(ArrayList args)
  {
    throw new EElLicenseError("The provided license key has expired or is not yet valid for use with the current version of the product. Please contact support to get a new key.");
  }

}
