/*
 * Exception type deriving from EElPGPKeyException rather than from the stream exception base, so
 * it is caught under that key-exception type. It carries no fields or logic. Every constructor
 * forwards its arguments unchanged and in order to the superclass constructor with the same
 * signature, where the message, codes and inner exception are kept. Callers select an overload by
 * the types of the arguments they pass.
 */
package obnorix.PGP;

public class EElPGPDecryptionFailedException extends EElPGPKeyException {
	static {
		// Executes once, when the class initializes. The helper it calls has an empty body, so
		// nothing else is set up at that point.
		fpc_init_typed_consts_helper();
	}

	/**
	 * The superclass's no-argument constructor runs implicitly, so an instance built this way
	 * starts with no message or code.
	 */
	public EElPGPDecryptionFailedException() {
	}

	/**
	 * The forms with apagecode take two leading ints. A call such as (3, "x") has only one, so it
	 * resolves to the (int, String) form instead.
	 */
	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String amessage) {
		super(apagecode, anerrorcode, amessage);
	}

	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String amessage, int operrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode);
	}

	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String amessage, int operrorcode, int osslerrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String formatstr, int operrorcode, String opageerrorform) {
		super(apagecode, anerrorcode, formatstr, operrorcode, opageerrorform);
	}

	/**
	 * Shares its first three parameter types with the form above. The fourth argument's type, a
	 * String here or an int there, decides between them.
	 */
	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String amessage, String formatstr) {
		super(apagecode, anerrorcode, amessage, formatstr);
	}

	public EElPGPDecryptionFailedException(int apagecode, int anerrorcode,
			String amessage, String formatstr, String aponlyformat) {
		super(apagecode, anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage) {
		super(anerrorcode, amessage);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			int operrorcode) {
		super(anerrorcode, amessage, operrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode, int awerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode,
				awerrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			int operrorcode, String opageerrorform) {
		super(anerrorcode, amessage, operrorcode, opageerrorform);
	}

	/**
	 * Only an Exception is accepted as the cause together with a code. Attaching an Error requires
	 * the (String, Throwable) form, which has no code.
	 */
	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			Exception ainnerexception) {
		super(anerrorcode, amessage, ainnerexception);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			String formatstr) {
		super(anerrorcode, amessage, formatstr);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			String formatstr, int operrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			String formatstr, int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode, osslerrorcode);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			String formatstr, String aponlyformat) {
		super(anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPDecryptionFailedException(int anerrorcode, String amessage,
			boolean freeerrorid) {
		super(anerrorcode, amessage, freeerrorid);
	}

	public EElPGPDecryptionFailedException(String amessage) {
		super(amessage);
	}

	public EElPGPDecryptionFailedException(String amessage,
			Throwable ainnerexception) {
		super(amessage, ainnerexception);
	}

	/**
	 * The values are passed as an explicit Object[], because the parameter is not varargs. A
	 * literal null second argument matches both this form and the Throwable form, so the call
	 * fails to compile.
	 */
	public EElPGPDecryptionFailedException(String formatmessage,
			java.lang.Object[] args) {
		super(formatmessage, args);
	}

	public EElPGPDecryptionFailedException(Throwable ainnerexception) {
		super(ainnerexception);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
