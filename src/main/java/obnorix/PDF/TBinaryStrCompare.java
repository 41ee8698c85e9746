/*
 * Compares two strings by the byte arrays SBUtils.bytesOfString produces for them, for use as a
 * Comparator.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

class TBinaryStrCompare extends TObject implements Comparator
{

	@Override
	public final int compare(Object arg0, Object arg1)
	{
		// A non-string operand raises a checked Exception, which is thrown unchecked through
		// rethrow so compare needs no throws clause.
		if (!(arg0 instanceof String) || !(arg1 instanceof String))
			throw rethrow(new Exception("Operands are not strings"));
		return SBBufferUtils.compareArrays(SBUtils.bytesOfString((String)arg0), SBUtils.bytesOfString((String)arg1));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
