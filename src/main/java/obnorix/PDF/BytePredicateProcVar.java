package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Wraps a bound routine that takes one byte and returns a boolean. The constructors only hand
 * their arguments to the base class.
 */
final class BytePredicateProcVar extends FpcBaseProcVarType {
	public BytePredicateProcVar() {
	}

	public BytePredicateProcVar(Object self, String name,
			Class[] parameterTypes) {
		super(self, name, parameterTypes);
	}

	public BytePredicateProcVar(TMethod tmethod) {
		super(tmethod);
	}

	// Calls the bound routine with the byte and returns its boolean result.
	public final boolean invoke(byte value) {
		// The mask and the cast back to byte leave the value unchanged, so the routine receives
		// the same signed byte, boxed. The result is cast to Boolean, so a routine that returns
		// another type throws ClassCastException, and a null result throws NullPointerException.
		return ((Boolean) invokeObjectFunc(
				(new Object[] { (byte) (value & 0xff) })))
				.booleanValue();
	}
}
