/*
 * Pops one integer from the shared stack and tests it against a value built by XORing a constant
 * with the global SBUtils.G_SwSID, returning 10 on equality. On any mismatch it sets bit 4 in
 * FValidationFailures of the shared license record and returns 55. Because each ID check uses its
 * own bit, the record shows which of them failed. Instances come from create, which calls the
 * static factory through the nested procedure-variable wrapper.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsLicenseIdCheckTertiary extends TElSwSBaseProcessingUnit
{
	
	public SwsLicenseIdCheckTertiary()
	{
	}
	
	public static SwsLicenseIdCheckTertiary create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsLicenseIdCheckTertiary create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsLicenseIdCheckTertiary();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public int process(ArrayList stack)
	{
		int retval = 0;
		// Takes the top stack value unconditionally, so this unit always consumes exactly one
		// integer.
		long e = SBUtils.swSPopInteger(stack);
		// Masked to 32 bits so that it compares as unsigned; for example, an ID of 0x8b20 gives
		// 0x8b21 ^ 0x8b20 = 1.
		final long v = ((long) (0x8b21 ^ SBUtils.G_SwSID) & 4294967295L);
		if (v == e)
		{
			retval = 10;
		}
		else
		{
			TElSwSLicenseInformation li = SBUtils.swSGetLicense();
			// The OR sets bit 4 without clearing failure bits that other checks recorded earlier.
			li.FValidationFailures = (li.FValidationFailures | 4);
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
	
	  public final SwsLicenseIdCheckTertiary invoke()
	  {
	    return (SwsLicenseIdCheckTertiary) invokeObjectFunc(new Object[0]);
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
	
	  public final SwsLicenseIdCheckTertiary invoke()
	  {
	    return (SwsLicenseIdCheckTertiary) invokeObjectFunc(new Object[0]);
	  }
	}

}
