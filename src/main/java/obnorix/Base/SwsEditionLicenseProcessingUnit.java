/*
 * Supplies a processing unit that always refuses the license: process throws EElLicenseError
 * saying the key does not fit the current edition, whatever args holds, so it never returns a
 * value. Instances come from create, which builds a procedure-variable holder naming
 * create__fpcvirtualclassmethod__ with the given class as owner and invokes it; that method
 * returns a plain new instance.
 */
package obnorix.Base;


import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsEditionLicenseProcessingUnit extends TElSwSBaseProcessingUnit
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


    public final SwsEditionLicenseProcessingUnit invoke()
    {
      return (SwsEditionLicenseProcessingUnit)invokeObjectFunc(new Object[]{});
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


    public final SwsEditionLicenseProcessingUnit invoke()
    {
      return (SwsEditionLicenseProcessingUnit)invokeObjectFunc(new Object[]{});
    }

  }


  public SwsEditionLicenseProcessingUnit()
  {
  }


  /**
   * Step order matters. procVar is rebound to a holder naming create__fpcvirtualclassmethod__ with
   * owner clazz. fpcDeepCopy then copies that binding into temp, which is the first, empty holder.
   * Only then does temp.invoke() call the named method, and the result is cast to this class.
   */
  public static SwsEditionLicenseProcessingUnit create(Class<? extends TElSwSBaseProcessingUnit> clazz)
  {
    VirtualClassMethodVarA procVar = new VirtualClassMethodVarA();
    VirtualClassMethodVarA temp = procVar;
    procVar = new VirtualClassMethodVarA(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    procVar.fpcDeepCopy(temp);
    return temp.invoke();
  }


  /**
   * The cls argument is never read, so the result is always a new instance of this exact class.
   */
  public static SwsEditionLicenseProcessingUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
  {
    SwsEditionLicenseProcessingUnit Result = null;
    Result = new SwsEditionLicenseProcessingUnit();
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
   * The args list is not touched. Callers get an exception instead of a status code, so code after
   * a call to this unit only runs in a catch.
   */
  @Override
  public int process(ArrayList args)
  {
    throw new EElLicenseError("The provided license key cannot be used with current edition of the product. Please contact support to get a new key.");
  }

}
