/*
 * A processing unit that fills the object returned by SBUtils.swSGetLicense from the job queue.
 * process pops, in order, a byte array decoded as the creation timestamp, a byte array stored as
 * the magic value and an integer stored as the key version, then returns 0x31. Instances are
 * created by name through create.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsLicenseInfoUnit extends TElSwSBaseProcessingUnit
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public SwsLicenseInfoUnit()
	{
	}

	// Creates an instance through the virtual class constructor of the given class
	public static SwsLicenseInfoUnit create(Class<? extends TElSwSBaseProcessingUnit> c)
	{
		CreateProc createProc = new CreateProc();
		// Binds create__fpcvirtualclassmethod__ on c by name and copies the binding into
		// createProc, whose invoke casts the result to this class.
		FpcBaseProcVarType boundProc = new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		boundProc.fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	/**
	 * Ignores c and returns a new instance; create looks this method up by name.
	 */
	public static SwsLicenseInfoUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c)
	{
		return new SwsLicenseInfoUnit();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public int process(ArrayList sPtrJobQueue)
	{
		TElSwSLicenseInformation MetaData = SBUtils.swSGetLicense();
	    
		// The queue must yield the timestamp bytes, then the magic bytes, then the key version.
		// Nothing here catches exceptions, so any exception from these calls passes to the caller.
		MetaData.FCreated = SBUtils.swSDecodeTimestamp(SBUtils.swSPopByteArray(sPtrJobQueue));
		MetaData.FMagic = SBUtils.swSPopByteArray(sPtrJobQueue);
		MetaData.FKeyVersion = (int)SBUtils.swSPopInteger(sPtrJobQueue);
	    // Returns 0x31 every time, whatever was popped.
	    return 0x31;
	}

	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc()
		{
		}

		public CreateProc(Object o, String s, Class[] cs)
		{
			super(o, s, cs);
		}

		public CreateProc(TMethod method)
		{
			super(method);
		}

		public final SwsLicenseInfoUnit invoke()
		{
			return (SwsLicenseInfoUnit) invokeObjectFunc(new Object[0]);
		}
	}
}
