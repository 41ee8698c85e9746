/*
 * Defines the exception type for the ASiC package as a subclass of EObnoRixError. Every
 * constructor except the no-argument one passes its arguments unchanged to the superclass
 * constructor with the same parameter list. Storing and formatting the category, error ID, message
 * parameters and cause are therefore all left to the base class. A static initializer calls an
 * empty helper when the class is first loaded.
 */
package obnorix.ASiC;

import obnorix.Base.EObnoRixError;

public class EElASiCError extends EObnoRixError {

	static {
		// Runs once when the class is initialized; the helper has an empty body, so loading the
		// class changes no state.
		fpc_init_typed_consts_helper();
	}

	/*
	 * Default constructor.
	 */
	public EElASiCError() {
	}

	/**
	 * Overloads that begin with a category code take it before the error ID; the overloads further
	 * down omit the category.
	 */
	public EElASiCError(int Category, int ErrorID, String Message) {
		super(Category, ErrorID, Message);
	}

	public EElASiCError(int Category, int ErrorID, String Message, int Param1) {
		super(Category, ErrorID, Message, Param1);
	}

	public EElASiCError(int Category, int ErrorID, String Message, int Param1, int Param2) {
		super(Category, ErrorID, Message, Param1, Param2);
	}

	public EElASiCError(int Category, int ErrorID, String Message, int Param1, String Param2) {
		super(Category, ErrorID, Message, Param1, Param2);
	}

	public EElASiCError(int Category, int ErrorID, String Message, String Param1) {
		super(Category, ErrorID, Message, Param1);
	}

	public EElASiCError(int Category, int ErrorID, String Message, String Param1, String Param2) {
		super(Category, ErrorID, Message, Param1, Param2);
	}

	/**
	 * Overloads without a category start with the error ID, for which the SB_ASIC_ERROR_*
	 * constants in SBASiCContainer are available.
	 */
	public EElASiCError(int ErrorID, String Message) {
		super(ErrorID, Message);
	}

	public EElASiCError(int ErrorID, String Message, int Param1) {
		super(ErrorID, Message, Param1);
	}

	public EElASiCError(int ErrorID, String Message, int Param1, int Param2) {
		super(ErrorID, Message, Param1, Param2);
	}

	public EElASiCError(int ErrorID, String Message, int Param1, int Param2, int Param3) {
		super(ErrorID, Message, Param1, Param2, Param3);
	}

	public EElASiCError(int ErrorID, String Message, int Param1, int Param2, int Param3, int Param4) {
		super(ErrorID, Message, Param1, Param2, Param3, Param4);
	}

	public EElASiCError(int ErrorID, String Message, int Param1, String Param2) {
		super(ErrorID, Message, Param1, Param2);
	}

	/**
	 * Takes the cause as an Exception, while the Throwable overloads below take a cause with no
	 * error ID.
	 */
	public EElASiCError(int ErrorID, String Message, Exception InnerException) {
		super(ErrorID, Message, InnerException);
	}

	public EElASiCError(int ErrorID, String Message, String Param1) {
		super(ErrorID, Message, Param1);
	}

	public EElASiCError(int ErrorID, String Message, String Param1, int Param2) {
		super(ErrorID, Message, Param1, Param2);
	}

	public EElASiCError(int ErrorID, String Message, String Param1, int Param2, int Param3) {
		super(ErrorID, Message, Param1, Param2, Param3);
	}

	public EElASiCError(int ErrorID, String Message, String Param1, String Param2) {
		super(ErrorID, Message, Param1, Param2);
	}

	public EElASiCError(int ErrorID, String Message, boolean Param1) {
		super(ErrorID, Message, Param1);
	}

	public EElASiCError(String Message) {
		super(Message);
	}

	public EElASiCError(String Message, Throwable Cause) {
		super(Message, Cause);
	}

	public EElASiCError(String Message, Object[] Args) {
		super(Message, Args);
	}

	public EElASiCError(Throwable Cause) {
		super(Cause);
	}

	/**
	 * Has no body, so calling it from the static block or anywhere else has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

}
