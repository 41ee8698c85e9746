/*
 * Gives user-storage failures their own unchecked type with no fields or behavior of its own. A
 * catch block can pick it out by type and still read getErrorCode, getSupplErrorCode and
 * getInnerException from the base. Each overload calls the base constructor with the same
 * parameter list, so a new base overload can be used through this type only after a matching one
 * is added here.
 */
package obnorix.Base;

/**
 * Unchecked, since it extends EObnoRixError, a RuntimeException. Every constructor forwards
 * its arguments unchanged, so the code, message and formatting follow the base class.
 */
public class EElUserStorageError extends EObnoRixError {
	public EElUserStorageError(String s) {
		super(s);
	}

	public EElUserStorageError(String s, Object[] args) {
		super(s, args);
	}

	public EElUserStorageError(int code, String s) {
		super(code, s);
	}

	public EElUserStorageError(int code, String s, int i1) {
		super(code, s, i1);
	}

	public EElUserStorageError(int code, String s, int i1, int i2) {
		super(code, s, i1, i2);
	}

	public EElUserStorageError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EElUserStorageError(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Relies on the implicit super(), so the message is null and both codes stay 0.
	 */
	public EElUserStorageError() {
	}

	static {
		// Runs once when the class is loaded; the helper's body is empty, so nothing is set up.
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public EElUserStorageError(int code, String s, int i1, int i2, int i3) {
		super(code, s, i1, i2, i3);
	}

	public EElUserStorageError(int code, String s, int i1, int i2, int i3, int i4) {
		super(code, s, i1, i2, i3, i4);
	}

	public EElUserStorageError(int code, String s, String text1) {
		super(code, s, text1);
	}

	public EElUserStorageError(int code, String s, String text1, int i1) {
		super(code, s, text1, i1);
	}

	public EElUserStorageError(int code, String s, String text1, int i1, int i2) {
		super(code, s, text1, i1, i2);
	}

	public EElUserStorageError(int code, String s, String text1, String text2) {
		super(code, s, text1, text2);
	}

	/**
	 * The base stores the exception as the inner exception, not as the cause, so getCause()
	 * returns null for it.
	 */
	public EElUserStorageError(int code, String s, Exception e) {
		super(code, s, e);
	}

	public EElUserStorageError(int code, String s, int i1, String text1) {
		super(code, s, i1, text1);
	}

	/**
	 * innercode ends up as the supplementary code, which getSupplErrorCode reads back.
	 */
	public EElUserStorageError(int code, int innercode, String s) {
		super(code, innercode, s);
	}

	public EElUserStorageError(int code, int innercode, String s, int i1) {
		super(code, innercode, s, i1);
	}

	public EElUserStorageError(int code, int innercode, String s, int i1, int i2) {
		super(code, innercode, s, i1, i2);
	}

	public EElUserStorageError(int code, int innercode, String s, String text1) {
		super(code, innercode, s, text1);
	}

	public EElUserStorageError(int code, int innercode, String s, String text1, String text2) {
		super(code, innercode, s, text1, text2);
	}

	public EElUserStorageError(int code, int innercode, String s, int i1, String text1) {
		super(code, innercode, s, i1, text1);
	}

	public EElUserStorageError(int code, String s, boolean b) {
		super(code, s, b);
	}

}
