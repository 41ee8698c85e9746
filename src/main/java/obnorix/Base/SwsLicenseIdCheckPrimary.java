/*
 * Pops one integer from the shared stack and compares it with an expected value derived from the
 * global SBUtils.G_SwSID, returning 61 on a match. On a mismatch it sets bit 32 in
 * FValidationFailures of the shared license record and returns 55. The secondary and tertiary
 * checks set other bits in that same field, so their failures accumulate side by side. Instances
 * are built through create and the nested procedure-variable wrappers, as in the other processing
 * units.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsLicenseIdCheckPrimary extends TElSwSBaseProcessingUnit
{
	
	public SwsLicenseIdCheckPrimary()
	{
	}
	
	public static SwsLicenseIdCheckPrimary create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsLicenseIdCheckPrimary create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsLicenseIdCheckPrimary();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public int process(ArrayList stack)
	{
		int retval = 0;
		// The compared value is taken from the top of the stack on both paths, before the result
		// is known.
		long e = SBUtils.swSPopInteger(stack);
		// XORs a fixed constant with G_SwSID and masks to the low 32 bits, so the match is an
		// unsigned 32-bit comparison with the popped long; for example, an ID of 0x8207 gives
		// 0x8206 ^ 0x8207 = 1.
		final long v = ((long) (0x8206 ^ SBUtils.G_SwSID) & 4294967295L);
		if (v == e)
		{
			retval = 61;
		}
		else
		{
			TElSwSLicenseInformation li = SBUtils.swSGetLicense();
			// OR keeps bits already set by other checks, and a repeated failure leaves this bit
			// set without changing anything else.
			li.FValidationFailures = (li.FValidationFailures | 32);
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
	
	  public final SwsLicenseIdCheckPrimary invoke()
	  {
	    return (SwsLicenseIdCheckPrimary) invokeObjectFunc(new Object[0]);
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
	
	  public final SwsLicenseIdCheckPrimary invoke()
	  {
	    return (SwsLicenseIdCheckPrimary) invokeObjectFunc(new Object[0]);
	  }
	}

}
