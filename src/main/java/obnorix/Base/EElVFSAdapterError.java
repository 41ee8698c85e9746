/*
 * Provides a separate unchecked type under EObnoRixError that a caller can catch on its own. It
 * holds no state: the error code, supplementary code, message and inner exception all come from
 * the base.
 */
package obnorix.Base;

/**
 * Unchecked subclass of EObnoRixError; each constructor only passes its arguments to the
 * matching base constructor.
 */
public class EElVFSAdapterError extends EObnoRixError {
	public EElVFSAdapterError(String s) {
		super(s);
	}

	/**
	 * The base formats s with args through SBStrUtils.format and sets the error code to 0.
	 */
	public EElVFSAdapterError(String s, Object[] args) {
		super(s, args);
	}

	public EElVFSAdapterError(int code, String s) {
		super(code, s);
	}

	public EElVFSAdapterError(int code, String s, int i1) {
		super(code, s, i1);
	}

	public EElVFSAdapterError(int code, String s, int i1, int i2) {
		super(code, s, i1, i2);
	}

	public EElVFSAdapterError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EElVFSAdapterError(Throwable throwable) {
		super(throwable);
	}

	/**
	 * There is no explicit super call, so the implicit no-argument base constructor leaves the
	 * message null and both codes at 0.
	 */
	public EElVFSAdapterError() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public EElVFSAdapterError(int code, String s, int i1, int i2, int i3) {
		super(code, s, i1, i2, i3);
	}

	public EElVFSAdapterError(int code, String s, int i1, int i2, int i3, int i4) {
		super(code, s, i1, i2, i3, i4);
	}

	public EElVFSAdapterError(int code, String s, String text1) {
		super(code, s, text1);
	}

	/**
	 * The template receives text1 first and i1 second. The (code, s, i1, text1) overload below
	 * passes them in the opposite order, so the template has to match the overload chosen.
	 */
	public EElVFSAdapterError(int code, String s, String text1, int i1) {
		super(code, s, text1, i1);
	}

	public EElVFSAdapterError(int code, String s, String text1, int i1, int i2) {
		super(code, s, text1, i1, i2);
	}

	public EElVFSAdapterError(int code, String s, String text1, String text2) {
		super(code, s, text1, text2);
	}

	public EElVFSAdapterError(int code, String s, Exception e) {
		super(code, s, e);
	}

	public EElVFSAdapterError(int code, String s, int i1, String text1) {
		super(code, s, i1, text1);
	}

	public EElVFSAdapterError(int code, int innercode, String s) {
		super(code, innercode, s);
	}

	public EElVFSAdapterError(int code, int innercode, String s, int i1) {
		super(code, innercode, s, i1);
	}

	public EElVFSAdapterError(int code, int innercode, String s, int i1, int i2) {
		super(code, innercode, s, i1, i2);
	}

	public EElVFSAdapterError(int code, int innercode, String s, String text1) {
		super(code, innercode, s, text1);
	}

	public EElVFSAdapterError(int code, int innercode, String s, String text1, String text2) {
		super(code, innercode, s, text1, text2);
	}

	public EElVFSAdapterError(int code, int innercode, String s, int i1, String text1) {
		super(code, innercode, s, i1, text1);
	}

	/**
	 * With b true the base appends the code: code 7 and "Open failed" give "Open failed (error
	 * code is 7)". With b false, s is kept as is.
	 */
	public EElVFSAdapterError(int code, String s, boolean b) {
		super(code, s, b);
	}

}
