/*
 * A distinct exception type under EElPGPStreamException, so a handler for that base type also
 * catches it. It holds no fields or logic of its own: each constructor passes its arguments
 * unchanged to the superclass constructor with the same parameter list. Storing and formatting the
 * message, the codes and any inner exception all happen there. Callers pick an overload purely by
 * the types and order of their arguments.
 */
package obnorix.PGP;

public class EElPGPCompressionStreamException extends EElPGPStreamException {
	static {
		// Runs once, at class initialization and before the first constructor call. The helper it
		// calls has an empty body, so it does no further setup.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Implicitly calls the no-argument superclass constructor, so no message or code is set here.
	 */
	public EElPGPCompressionStreamException() {
	}

	/**
	 * Forms starting with two ints take apagecode first. A call such as (5, "x") has only one
	 * leading int, so it matches the (int, String) form instead.
	 */
	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String amessage) {
		super(apagecode, anerrorcode, amessage);
	}

	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode);
	}

	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode, int osslerrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String formatstr, int operrorcode, String opageerrorform) {
		super(apagecode, anerrorcode, formatstr, operrorcode, opageerrorform);
	}

	/**
	 * Differs from the overload above only in the fourth parameter: an int picks the previous
	 * form, a String picks this one.
	 */
	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr) {
		super(apagecode, anerrorcode, amessage, formatstr);
	}

	public EElPGPCompressionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr, String aponlyformat) {
		super(apagecode, anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage) {
		super(anerrorcode, amessage);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			int operrorcode) {
		super(anerrorcode, amessage, operrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode, int awerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode,
				awerrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, String opageerrorform) {
		super(anerrorcode, amessage, operrorcode, opageerrorform);
	}

	/**
	 * The inner parameter is Exception, not Throwable. Wrapping an Error together with a code
	 * therefore does not match here, and the code has to be dropped in favour of the (String,
	 * Throwable) form.
	 */
	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			Exception ainnerexception) {
		super(anerrorcode, amessage, ainnerexception);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			String formatstr) {
		super(anerrorcode, amessage, formatstr);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode, osslerrorcode);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			String formatstr, String aponlyformat) {
		super(anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPCompressionStreamException(int anerrorcode, String amessage,
			boolean freeerrorid) {
		super(anerrorcode, amessage, freeerrorid);
	}

	public EElPGPCompressionStreamException(String amessage) {
		super(amessage);
	}

	public EElPGPCompressionStreamException(String amessage,
			Throwable ainnerexception) {
		super(amessage, ainnerexception);
	}

	/**
	 * The Object[] is a plain array, not varargs, so callers must build the array themselves. A
	 * literal null second argument fits both this form and the (String, Throwable) form, so the
	 * call is ambiguous and does not compile.
	 */
	public EElPGPCompressionStreamException(String formatmessage,
			java.lang.Object[] args) {
		super(formatmessage, args);
	}

	public EElPGPCompressionStreamException(Throwable ainnerexception) {
		super(ainnerexception);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
