/*
 * A processing unit for a job queue. process takes one byte array off the queue, checks its layout
 * and its closing 8-byte checksum, and on success pushes three pieces back and returns 0x0C; a
 * failed check or an exception yields 0x51. Instances are made through create, which resolves a
 * class constructor by name on the given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsChecksumTrailerUnit extends TElSwSBaseProcessingUnit
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public SwsChecksumTrailerUnit()
	{
	}

	// Creates an instance through the virtual class constructor of the given class
	public static SwsChecksumTrailerUnit create(Class<? extends TElSwSBaseProcessingUnit> c)
	{
		CreateProc createProc = new CreateProc();
		// Binds create__fpcvirtualclassmethod__ on c by name and copies the binding into
		// createProc, whose invoke returns the result cast to this class.
		FpcBaseProcVarType boundProc = new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		boundProc.fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	/**
	 * Ignores c and returns a new instance; create looks this method up by name.
	 */
	public static SwsChecksumTrailerUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c)
	{
		return new SwsChecksumTrailerUnit();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public int process(ArrayList sPtrJobQueue)
	{
		int retval = 0x51;
        try
        {
            byte[] result = SBUtils.swSPopByteArray(sPtrJobQueue);
            // Below 18 bytes (6 plus 3 times 4) the array cannot hold its fixed parts, so 0x51
            // comes back.
            if ((result == null) || ((result == null ? 0 : result.length) < 6 + 3 * 4))
                return retval;
            
            // check trailer
            int trlLen = (result[(result == null ? 0 : result.length) - 2 - 6 - 1] & 0xFF);
            // trlLen was read as an unsigned byte at index length - 9; it must be at least 1 and
            // leave at least 17 other bytes.
            if ((trlLen < 1) || ((result == null ? 0 : result.length) < trlLen + 17))
                return retval;
            
            // The first 8 bytes, which are in range because of the 18-byte minimum.
            byte[] newResult = SBBufferUtils.cloneArray(result, 0, 8);
            
            // trlLen is reused as the trailer length: for a 40-byte array whose byte at index 31
            // is 5, it becomes 40 - 17 - 5 = 18, so the trailer is bytes 8 through 25.
            trlLen = (result == null ? 0 : result.length) - 17 - trlLen;
            byte[] trailer = SBBufferUtils.cloneArray(result, 8, trlLen);
            // The outer checksum is computed over everything except the last 8 bytes, and those
            // last 8 bytes must match it.
            byte[] checksums = SBBufferUtils.cloneArray(result, 0, (result == null ? 0 : result.length) - 8);
            checksums = SBUtils.swSCalculateOuterChecksum(checksums);
            if (!SBBufferUtils.compareContent(result, (result == null ? 0 : result.length) - 8, 8, checksums, 0, checksums == null ? 0 : checksums.length))
            	return retval;

            // Pushed in this order: computed checksum, first 8 bytes, trailer.
            SBUtils.swSPushByteArray(sPtrJobQueue, checksums);
            SBUtils.swSPushByteArray(sPtrJobQueue, newResult);
            SBUtils.swSPushByteArray(sPtrJobQueue, trailer);
            return 0x0C;
        }
        catch (Exception e)
        {
        	// do nothing
        }
        // Reached only after an exception, which is swallowed; the result is the same 0x51 that a
        // failed check returns.
        return retval;
	}

	/**
	 * Typed procedure variable whose invoke calls the bound function with no arguments and casts
	 * the result.
	 */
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

		public final SwsChecksumTrailerUnit invoke()
		{
			return (SwsChecksumTrailerUnit) invokeObjectFunc(new Object[0]);
		}
	}
}
