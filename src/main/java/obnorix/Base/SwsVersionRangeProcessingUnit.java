/*
 * Reads version numbers from an argument stack and merges them into the license object from
 * SBUtils.swSGetLicense(), adding to its FIncludedVersions and FExcludedVersions lists. Ranges and
 * single values first collect in a temporary TElIntegerArray without duplicates. Only entries from
 * 1 to 127 reach the license. Creation follows the same create / create__fpcvirtualclassmethod__
 * path as the other units.
 */
package obnorix.Base;


import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsVersionRangeProcessingUnit extends TElSwSBaseProcessingUnit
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


    public final SwsVersionRangeProcessingUnit invoke()
    {
      return (SwsVersionRangeProcessingUnit)invokeObjectFunc(new Object[]{});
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


    public final SwsVersionRangeProcessingUnit invoke()
    {
      return (SwsVersionRangeProcessingUnit)invokeObjectFunc(new Object[]{});
    }

  }


  public SwsVersionRangeProcessingUnit()
  {
  }


  public static SwsVersionRangeProcessingUnit create(Class<? extends TElSwSBaseProcessingUnit> clazz)
  {
    VirtualClassMethodVarA procVar = new VirtualClassMethodVarA();
    VirtualClassMethodVarA temp = procVar;
    procVar = new VirtualClassMethodVarA(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    procVar.fpcDeepCopy(temp);
    return temp.invoke();
  }


  public static SwsVersionRangeProcessingUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> cls)
  {
    SwsVersionRangeProcessingUnit Result = null;
    Result = new SwsVersionRangeProcessingUnit();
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
   * Pops follow a fixed order: a range count, then a lower and an upper bound for each range, then
   * a second count and its values, then more exclusion values. On success it returns 40. If a pop
   * fails, the exception propagates after verarray is freed. In that case, any exclusions already
   * added stay in the license.
   */
  @Override
  public int process(ArrayList args)
  {
    int Result = 0;
    int cnt = 0;
    TElIntegerArray verarray = null;
    int i = 0;
    int j = 0;
    int v = 0;
    TElSwSLicenseInformation license;
    license = SBUtils.swSGetLicense();
    verarray = new TElIntegerArray();
    try
    {
      cnt = (int)(SBUtils.swSPopInteger(args));
      for(i = 1; i <= cnt; i++)
      {
        // a non-positive lower bound means 1, a non-positive upper bound means 127
        j = (int)(SBUtils.swSPopInteger(args));
        if(j <= 0)
          j = 1;
        v = (int)(SBUtils.swSPopInteger(args));
        if(v <= 0)
          v = 127;
        // Example: bounds 0 and 5 become 1 and 5 and add 1..5, while bounds 3 and 0 add 3..127. An
        // upper bound below the lower one adds nothing.
        for(; j <= v; j++)
          if(verarray.firstIndexOf((int)(j)) < 0 /* no such element */)
            verarray.add((int)(j));
      }
      // The first value after the second count goes into j, not into verarray. It is later reused
      // as the exclusion count, so that list takes j-1 more pops. With a count of 3, the next two
      // values join verarray.
      cnt = (int)(SBUtils.swSPopInteger(args));
      j = (int)(SBUtils.swSPopInteger(args));
      for(i = 2; i <= cnt; i++)
      {
        v = (int)(SBUtils.swSPopInteger(args));
        if(verarray.firstIndexOf((int)(v)) < 0 /* no such element */)
          verarray.add((int)(v));
      }
      // This step drops values outside 1..127, for example from an upper bound of 200 or from the
      // single-value list. Values the license already holds are skipped.
      for(i = 1; i <= verarray.getCount(); i++)
        if(verarray.getItems(i - 1) >= 1 && verarray.getItems(i - 1) <= 127 && license.FIncludedVersions.firstIndexOf(verarray.getItems(i - 1)) < 0 /* no such element */)
          license.FIncludedVersions.add((int)(verarray.getItems(i - 1)));
      for(i = 2; i <= j; i++)
      {
        v = (int)(SBUtils.swSPopInteger(args));
        if(v >= 1 && v <= 127 && license.FExcludedVersions.firstIndexOf((int)(v)) < 0 /* no such element */)
          license.FExcludedVersions.add((int)(v));
      }
      Result = 40;
    }
    finally
    {
      Object[] tmpobjs;

      tmpobjs = new Object[]{verarray};
      // freeAndNil gets a one-element array so it can clear the reference, and reading slot 0 back
      // keeps the local in step.
      SBUtils.freeAndNil(tmpobjs);
      verarray = (TElIntegerArray)tmpobjs[0];
    }
    return Result;
  }

}
