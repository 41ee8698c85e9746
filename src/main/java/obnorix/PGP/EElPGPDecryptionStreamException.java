/*
 * A separate exception type under EElPGPStreamException, so a catch on the base type also receives
 * it. It defines no state. Each constructor simply hands its arguments, in the same order, to the
 * superclass constructor with the same parameters, and that constructor records the message, the
 * codes and the cause. The argument types at the call site alone determine which overload is used.
 */
package obnorix.PGP;

public class EElPGPDecryptionStreamException extends EElPGPStreamException {
	static {
		// Triggered once, at class initialization, before any constructor runs. The helper's body
		// is empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * With no arguments, the superclass's no-argument constructor runs implicitly and sets no
	 * message or code here.
	 */
	public EElPGPDecryptionStreamException() {
	}

	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String amessage) {
		super(apagecode, anerrorcode, amessage);
	}

	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode);
	}

	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode, int osslerrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	/**
	 * Same leading types as the form above, except that the last parameter is a String rather than
	 * an int; the final argument's type selects between the two.
	 */
	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String formatstr, int operrorcode, String opageerrorform) {
		super(apagecode, anerrorcode, formatstr, operrorcode, opageerrorform);
	}

	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr) {
		super(apagecode, anerrorcode, amessage, formatstr);
	}

	public EElPGPDecryptionStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr, String aponlyformat) {
		super(apagecode, anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage) {
		super(anerrorcode, amessage);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			int operrorcode) {
		super(anerrorcode, amessage, operrorcode);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode);
	}

	/**
	 * Accepts four int codes after the message and forwards all of them in the same order.
	 */
	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode, int awerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode,
				awerrorcode);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			int operrorcode, String opageerrorform) {
		super(anerrorcode, amessage, operrorcode, opageerrorform);
	}

	/**
	 * The cause must be an Exception here. An Error with a code has no matching form and needs the
	 * (String, Throwable) constructor without a code.
	 */
	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			Exception ainnerexception) {
		super(anerrorcode, amessage, ainnerexception);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			String formatstr) {
		super(anerrorcode, amessage, formatstr);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode, osslerrorcode);
	}

	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			String formatstr, String aponlyformat) {
		super(anerrorcode, amessage, formatstr, aponlyformat);
	}

	/**
	 * A boolean third argument routes here. A String or an int in that position routes to a
	 * formatstr or operrorcode form.
	 */
	public EElPGPDecryptionStreamException(int anerrorcode, String amessage,
			boolean freeerrorid) {
		super(anerrorcode, amessage, freeerrorid);
	}

	public EElPGPDecryptionStreamException(String amessage) {
		super(amessage);
	}

	public EElPGPDecryptionStreamException(String amessage,
			Throwable ainnerexception) {
		super(amessage, ainnerexception);
	}

	/**
	 * The caller must construct the Object[] explicitly, since the parameter is not varargs. A
	 * null literal as the second argument is ambiguous with the (String, Throwable) form and does
	 * not compile.
	 */
	public EElPGPDecryptionStreamException(String formatmessage,
			java.lang.Object[] args) {
		super(formatmessage, args);
	}

	public EElPGPDecryptionStreamException(Throwable ainnerexception) {
		super(ainnerexception);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
