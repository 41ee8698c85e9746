/*
 * Pops two byte arrays from the shared stack and writes them into the global license record, the
 * first decoded from UTF-8 into FLicensee and the second stored as FSerialNumber. It always
 * returns 22. It writes into the same record where the ID checks set their failure bits. Instances
 * are created through create and the nested procedure-variable wrappers.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsLicenseInfoReader extends TElSwSBaseProcessingUnit
{
	
	public SwsLicenseInfoReader()
	{
	}
	
	public static SwsLicenseInfoReader create(Class<? extends TElSwSBaseProcessingUnit> cls)
	{
		ClassMethodPvB target = new ClassMethodPvB();
		new ClassMethodPvB(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(target);
		return target.invoke();
	}
	
	public static SwsLicenseInfoReader create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> nrInstance)
	{
		return new SwsLicenseInfoReader();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public int process(ArrayList stack)
	{
		TElSwSLicenseInformation li = SBUtils.swSGetLicense();
		// Pop order matters: the licensee bytes must be on top with the serial bytes beneath them,
		// or the two fields would be swapped.
		li.FLicensee = (SBStrUtils.utf8ToStr(SBUtils.swSPopByteArray(stack)));
		// The serial number is stored exactly as popped, with no decoding.
		li.FSerialNumber = (SBUtils.swSPopByteArray(stack));
		return 22;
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
	
	  public final SwsLicenseInfoReader invoke()
	  {
	    return (SwsLicenseInfoReader) invokeObjectFunc(new Object[0]);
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
	
	  public final SwsLicenseInfoReader invoke()
	  {
	    return (SwsLicenseInfoReader) invokeObjectFunc(new Object[0]);
	  }
	}

}
