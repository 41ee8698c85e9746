/*
 * Exception type deriving from EElPGPStreamException, so catching the base type also catches this
 * one. It adds no state or behaviour. Every constructor forwards its arguments in the same order
 * to the matching superclass constructor, which keeps the message, the codes and any inner
 * exception. Which overload runs depends only on the static types of the arguments.
 */
package obnorix.PGP;

public class EElPGPDearmoringStreamException extends EElPGPStreamException {
	static {
		// Executed once, when the class is first initialized, before any instance exists. The
		// called helper has an empty body.
		fpc_init_typed_consts_helper();
	}

	public EElPGPDearmoringStreamException() {
	}

	/**
	 * The leading apagecode int sets these six forms apart. With only one int before the message,
	 * the (int, String, ...) forms apply instead.
	 */
	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String amessage) {
		super(apagecode, anerrorcode, amessage);
	}

	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode);
	}

	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String amessage, int operrorcode, int osslerrorcode) {
		super(apagecode, anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	/**
	 * Shares its first four parameter types with the form above. The type of the fifth argument
	 * decides between them: an int selects that form, a String selects this one.
	 */
	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String formatstr, int operrorcode, String opageerrorform) {
		super(apagecode, anerrorcode, formatstr, operrorcode, opageerrorform);
	}

	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr) {
		super(apagecode, anerrorcode, amessage, formatstr);
	}

	public EElPGPDearmoringStreamException(int apagecode, int anerrorcode,
			String amessage, String formatstr, String aponlyformat) {
		super(apagecode, anerrorcode, amessage, formatstr, aponlyformat);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage) {
		super(anerrorcode, amessage);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			int operrorcode) {
		super(anerrorcode, amessage, operrorcode);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode);
	}

	/**
	 * Takes the longest chain of int codes: four of them follow the message, and all are handed on
	 * in the same order.
	 */
	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			int operrorcode, int osslerrorcode, int alerrorcode, int awerrorcode) {
		super(anerrorcode, amessage, operrorcode, osslerrorcode, alerrorcode,
				awerrorcode);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			int operrorcode, String opageerrorform) {
		super(anerrorcode, amessage, operrorcode, opageerrorform);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			Exception ainnerexception) {
		super(anerrorcode, amessage, ainnerexception);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			String formatstr) {
		super(anerrorcode, amessage, formatstr);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			String formatstr, int operrorcode, int osslerrorcode) {
		super(anerrorcode, amessage, formatstr, operrorcode, osslerrorcode);
	}

	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			String formatstr, String aponlyformat) {
		super(anerrorcode, amessage, formatstr, aponlyformat);
	}

	/**
	 * Passing a boolean as the third argument selects this form. A String or an int in that
	 * position selects a formatstr or operrorcode form instead.
	 */
	public EElPGPDearmoringStreamException(int anerrorcode, String amessage,
			boolean freeerrorid) {
		super(anerrorcode, amessage, freeerrorid);
	}

	public EElPGPDearmoringStreamException(String amessage) {
		super(amessage);
	}

	public EElPGPDearmoringStreamException(String amessage,
			Throwable ainnerexception) {
		super(amessage, ainnerexception);
	}

	/**
	 * Arguments must be wrapped in an Object[] by the caller, because the array is not varargs.
	 * Passing null as the second argument is ambiguous with the Throwable form and is rejected at
	 * compile time.
	 */
	public EElPGPDearmoringStreamException(String formatmessage,
			java.lang.Object[] args) {
		super(formatmessage, args);
	}

	public EElPGPDearmoringStreamException(Throwable ainnerexception) {
		super(ainnerexception);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
