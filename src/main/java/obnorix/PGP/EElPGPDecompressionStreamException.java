/*
 * Exception type under EElPGPStreamException that adds nothing beyond its own class identity, so
 * handlers can catch it separately from its base. Each constructor is a one-line pass-through to
 * the superclass constructor with the identical parameter list. The message, the numeric codes and
 * any cause are stored by that superclass. Only the argument types chosen by the caller decide
 * which overload runs.
 */
package obnorix.PGP;

public class EElPGPDecompressionStreamException extends EElPGPStreamException {
	static {
		// Runs once, during class initialization. The helper it calls is empty, so loading the
		// class adds no work beyond the base types' own initialization.
		fpc_init_typed_consts_helper();
	}

	/**
	 * No arguments are given, so the superclass's no-argument constructor runs implicitly and
	 * leaves the message and codes unset here.
	 */
	public EElPGPDecompressionStreamException() {
	}

	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String amessage) {
		super(apagecode, anerrorcode, amessage);
	}

	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode);
	}

	/**
	 * Differs from the next form only in its last parameter: a final int lands here, a final
	 * String lands in the next form.
	 */
	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode, int osslerrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String formatstr, int operrorcode, String opageerrorform) {
		super(apagecode, anerrorcode, formatstr, operrorcode, opageerrorform);
	}

	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr) {
		super(apagecode, anerrorcode, amessage, formatstr);
	}

	public EElPGPDecompressionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr, String aponlyformat) {
		super(apagecode, anerrorcode, amessage, formatstr, aponlyformat);
	}

	/**
	 * The shortest coded form. For example, (7, "bad data") matches here because it has a single
	 * int before the message.
	 */
	public EElPGPDecompressionStreamException(int anerrorcode, String amessage) {
		super(anerrorcode, amessage);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			int operrorcode) {
		super(anerrorcode, amessage, operrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode, int awerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode,
				awerrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			int operrorcode, String opageerrorform) {
		super(anerrorcode, amessage, operrorcode, opageerrorform);
	}

	/**
	 * Accepts only an Exception as the cause. An Error cannot be attached together with a code,
	 * and has to go through the (String, Throwable) form without one.
	 */
	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			Exception ainnerexception) {
		super(anerrorcode, amessage, ainnerexception);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			String formatstr) {
		super(anerrorcode, amessage, formatstr);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode, osslerrorcode);
	}

	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			String formatstr, String aponlyformat) {
		super(anerrorcode, amessage, formatstr, aponlyformat);
	}

	/**
	 * A boolean third argument selects this overload. A String third argument matches the
	 * formatstr forms, and an int matches the operrorcode forms.
	 */
	public EElPGPDecompressionStreamException(int anerrorcode, String amessage,
			boolean freeerrorid) {
		super(anerrorcode, amessage, freeerrorid);
	}

	public EElPGPDecompressionStreamException(String amessage) {
		super(amessage);
	}

	public EElPGPDecompressionStreamException(String amessage,
			Throwable ainnerexception) {
		super(amessage, ainnerexception);
	}

	/**
	 * The args parameter is an ordinary array, not varargs, so the caller wraps the values. A bare
	 * null second argument clashes with the (String, Throwable) form and does not compile.
	 */
	public EElPGPDecompressionStreamException(String formatmessage,
			java.lang.Object[] args) {
		super(formatmessage, args);
	}

	public EElPGPDecompressionStreamException(Throwable ainnerexception) {
		super(ainnerexception);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
