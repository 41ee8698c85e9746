/*
 * Pops one integer from the shared stack and checks it against a value built from the global
 * SBUtils.G_SwSID, returning 2 when they are equal. Otherwise it records bit 16 in the shared
 * license record's FValidationFailures and returns 55, the same failure code the other ID checks
 * use. The failure bits from all three checks sit in one field, so each check can be told apart
 * afterwards. Creation goes through create and the nested wrapper classes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsLicenseIdCheckSecondary extends TElSwSBaseProcessingUnit
{
	
	public SwsLicenseIdCheckSecondary()
	{
	}
	
	public static SwsLicenseIdCheckSecondary create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsLicenseIdCheckSecondary create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsLicenseIdCheckSecondary();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public int process(ArrayList stack)
	{
		int retval = 0;
		// The value is taken from the stack before the comparison, so it is consumed whether the
		// check passes or fails.
		long e = SBUtils.swSPopInteger(stack);
		// The mask keeps only the low 32 bits of the XOR; for example, an ID of 0x24b gives 0x24a
		// ^ 0x24b = 1 as the expected value.
		final long v = ((long) (0x24a ^ SBUtils.G_SwSID) & 4294967295L);
		if (v == e)
		{
			retval = 2;
		}
		else
		{
			TElSwSLicenseInformation li = SBUtils.swSGetLicense();
			// Only bit 16 is added; bits set earlier by the other checks stay as they were.
			li.FValidationFailures = (li.FValidationFailures | 16);
			retval = 55;
		}
		return retval;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	private static final class ClassMethodPvA extends FpcBaseProcVarType
	{
	  public ClassMethodPvA()
	  {
	  }
	
	  public ClassMethodPvA(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvA(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsLicenseIdCheckSecondary invoke()
	  {
	    return (SwsLicenseIdCheckSecondary) invokeObjectFunc(new Object[0]);
	  }
	}
	
	private static final class ClassMethodPvB extends FpcBaseProcVarType
	{
	  public ClassMethodPvB()
	  {
	  }
	
	  public ClassMethodPvB(Object newSelf, String methodName, Class[] args)
	  {
	    super(newSelf, methodName, args);
	  }
	
	  public ClassMethodPvB(TMethod mtd)
	  {
	    super(mtd);
	  }
	
	  public final SwsLicenseIdCheckSecondary invoke()
	  {
	    return (SwsLicenseIdCheckSecondary) invokeObjectFunc(new Object[0]);
	  }
	}

}
