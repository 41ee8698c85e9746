/*
 * Root of an unchecked error hierarchy that pairs a message with an error code, a supplementary
 * code and an optional inner exception. Most constructors build the message by boxing their int
 * arguments and passing them, in parameter order, with the template s to SBStrUtils.format. The
 * rest store s as is or hand a Throwable to RuntimeException as the cause. Constructors fill the
 * three fields, and getErrorCode, getSupplErrorCode and getInnerException read them. Any field a
 * constructor skips keeps its Java default of 0 or null.
 */
package obnorix.Base;

public class EObnoRixError extends java.lang.RuntimeException {
	/**
	 * Main error code. It is 0 unless a constructor that takes a code parameter sets it.
	 */
	protected int FErrorCode;

	/**
	 * Supplementary code. It is set from supplcode by the (code, supplcode, ...) constructors and
	 * is 0 otherwise.
	 */
	protected int FSupplErrorCode;

	/**
	 * Filled only by the (code, s, Exception) constructor; it is null for every other constructor.
	 */
	protected Exception FInnerException;

	public EObnoRixError(String s) {
		super(s);
		this.FErrorCode = 0;
	}

	public EObnoRixError(String s, Object[] args) {
		super(SBStrUtils.format(s, args));
		this.FErrorCode = 0;
	}

	public EObnoRixError(int code, String s) {
		super(s);
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	/**
	 * e is not passed to super, so getCause() stays null and e is reachable only through
	 * getInnerException. The supplementary code keeps its default 0.
	 */
	public EObnoRixError(int code, String s, Exception e) {
		super(s);
		this.FErrorCode = code;
		this.FInnerException = e;
	}

	public EObnoRixError(int code, String s, int i1) {
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, int i1, int i2) {
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1), Integer.valueOf(i2) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	/**
	 * Both Throwable constructors leave the codes at 0 and the inner exception null.
	 */
	public EObnoRixError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EObnoRixError(Throwable throwable) {
		super(throwable);
	}

	public EObnoRixError() {
	}

	public int getErrorCode() {
		return this.FErrorCode;
	}

	public int getSupplErrorCode() {
		return this.FSupplErrorCode;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public EObnoRixError(int code, int supplcode, String s) {
		super(s);
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, int supplcode, String s, int i1) {
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, int supplcode, String s, int i1, int i2) {
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1), Integer.valueOf(i2) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, int supplcode, String s, int i1, String text1) {
		// The arguments are packed as [i1, text1]; for example, i1 3 and text1 "ab" become new
		// Object[] { 3, "ab" } for the template.
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1), text1 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, int supplcode, String s, String text1) {
		super(SBStrUtils.format(s, new Object[] { text1 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, int supplcode, String s, String text1, String text2) {
		super(SBStrUtils.format(s, new Object[] { text1, text2 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = supplcode;
	}

	public EObnoRixError(int code, String s, int i1, String text1) {
		super(SBStrUtils.format(s, new Object[] { Integer.valueOf(i1), text1 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, String text1) {
		super(SBStrUtils.format(s, new Object[] { text1 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	/**
	 * The order differs from (code, s, i1, text1): here text1 is the first format argument and i1
	 * the second.
	 */
	public EObnoRixError(int code, String s, String text1, int i1) {
		super(SBStrUtils.format(s, new Object[] { text1, Integer.valueOf(i1) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, String text1, int i1, int i2) {
		super(SBStrUtils.format(s, new Object[] { text1, Integer.valueOf(i1), Integer.valueOf(i2) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, int i1, int i2, int i3) {
		super(SBStrUtils
				.format(s, new Object[] { Integer.valueOf(i1), Integer.valueOf(i2), Integer.valueOf(i3) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, int i1, int i2, int i3, int i4) {
		super(SBStrUtils
				.format(s, new Object[] { Integer.valueOf(i1), Integer.valueOf(i2), Integer.valueOf(i3),
						Integer.valueOf(i4) }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, String text1, String text2) {
		super(SBStrUtils.format(s, new Object[] { text1, text2 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public EObnoRixError(int code, String s, String text1, String text2, String text3) {
		super(SBStrUtils.format(s, new Object[] { text1, text2, text3 }));
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

	// When messageOverload is set, the error code is appended to the message
	public EObnoRixError(int code, String s, boolean messageOverload) {
		// For example, code 5 and s "Bad input" give "Bad input (error code is 5)". With
		// messageOverload false the message is just "Bad input".
		super(messageOverload ? s + " (error code is " + code + ")" : s);
		this.FErrorCode = code;
		this.FSupplErrorCode = 0;
	}

	public Exception getInnerException() {
		return this.FInnerException;
	}

}
