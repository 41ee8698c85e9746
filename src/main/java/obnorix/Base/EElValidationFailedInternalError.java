/*
 * Adds a distinct unchecked error type with no members of its own, so code can throw or catch it
 * apart from sibling EObnoRixError types. All the data it carries is set by whichever base
 * constructor an overload reaches.
 */
package obnorix.Base;

/**
 * Runtime exception; all constructors delegate unchanged to EObnoRixError, which formats
 * the message and stores the codes.
 */
public class EElValidationFailedInternalError extends EObnoRixError {
	public EElValidationFailedInternalError(String s) {
		super(s);
	}

	/**
	 * SBStrUtils.format runs before the base RuntimeException stores the message, so getMessage
	 * returns the already-filled text.
	 */
	public EElValidationFailedInternalError(String s, Object[] args) {
		super(s, args);
	}

	public EElValidationFailedInternalError(int code, String s) {
		super(code, s);
	}

	public EElValidationFailedInternalError(int code, String s, int i1) {
		super(code, s, i1);
	}

	public EElValidationFailedInternalError(int code, String s, int i1, int i2) {
		super(code, s, i1, i2);
	}

	/**
	 * The Throwable becomes the standard cause. The error and supplementary codes keep their
	 * default 0, and getInnerException returns null.
	 */
	public EElValidationFailedInternalError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EElValidationFailedInternalError(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Implicitly calls the base no-argument constructor, giving a null message, codes of 0 and no
	 * inner exception.
	 */
	public EElValidationFailedInternalError() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	/**
	 * Each int is boxed and passed to the template in the order i1, i2, i3.
	 */
	public EElValidationFailedInternalError(int code, String s, int i1, int i2, int i3) {
		super(code, s, i1, i2, i3);
	}

	public EElValidationFailedInternalError(int code, String s, int i1, int i2, int i3, int i4) {
		super(code, s, i1, i2, i3, i4);
	}

	public EElValidationFailedInternalError(int code, String s, String text1) {
		super(code, s, text1);
	}

	public EElValidationFailedInternalError(int code, String s, String text1, int i1) {
		super(code, s, text1, i1);
	}

	public EElValidationFailedInternalError(int code, String s, String text1, int i1, int i2) {
		super(code, s, text1, i1, i2);
	}

	public EElValidationFailedInternalError(int code, String s, String text1, String text2) {
		super(code, s, text1, text2);
	}

	public EElValidationFailedInternalError(int code, String s, Exception e) {
		super(code, s, e);
	}

	public EElValidationFailedInternalError(int code, String s, int i1, String text1) {
		super(code, s, i1, text1);
	}

	/**
	 * innercode is stored as the supplementary code, so getSupplErrorCode returns it while
	 * getErrorCode returns code.
	 */
	public EElValidationFailedInternalError(int code, int innercode, String s) {
		super(code, innercode, s);
	}

	public EElValidationFailedInternalError(int code, int innercode, String s, int i1) {
		super(code, innercode, s, i1);
	}

	public EElValidationFailedInternalError(int code, int innercode, String s, int i1, int i2) {
		super(code, innercode, s, i1, i2);
	}

	public EElValidationFailedInternalError(int code, int innercode, String s, String text1) {
		super(code, innercode, s, text1);
	}

	public EElValidationFailedInternalError(int code, int innercode, String s, String text1, String text2) {
		super(code, innercode, s, text1, text2);
	}

	public EElValidationFailedInternalError(int code, int innercode, String s, int i1, String text1) {
		super(code, innercode, s, i1, text1);
	}

	/**
	 * For example, code 12 with b true makes the message end in " (error code is 12)".
	 */
	public EElValidationFailedInternalError(int code, String s, boolean b) {
		super(code, s, b);
	}

}
