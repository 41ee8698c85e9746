/*
 * Marks a family of failures with its own type while keeping all behavior in EObnoRixError.
 * Callers tell it apart by class and read the numeric codes and optional inner exception from the
 * base getters.
 */
package obnorix.Base;

/**
 * Unchecked error type; the constructors pass their arguments straight to EObnoRixError
 * without changing them.
 */
public class EElX509Error extends EObnoRixError {
	public EElX509Error(String s) {
		super(s);
	}

	/**
	 * On this path the supplementary code and inner exception are left at 0 and null.
	 */
	public EElX509Error(String s, Object[] args) {
		super(s, args);
	}

	public EElX509Error(int code, String s) {
		super(code, s);
	}

	public EElX509Error(int code, String s, int i1) {
		super(code, s, i1);
	}

	public EElX509Error(int code, String s, int i1, int i2) {
		super(code, s, i1, i2);
	}

	public EElX509Error(String s, Throwable throwable) {
		super(s, throwable);
	}

	/**
	 * The standard Java cause holds throwable. The message is the one RuntimeException derives
	 * from it: its toString, or null when throwable is null.
	 */
	public EElX509Error(Throwable throwable) {
		super(throwable);
	}

	public EElX509Error() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public EElX509Error(int code, String s, int i1, int i2, int i3) {
		super(code, s, i1, i2, i3);
	}

	public EElX509Error(int code, String s, int i1, int i2, int i3, int i4) {
		super(code, s, i1, i2, i3, i4);
	}

	public EElX509Error(int code, String s, String text1) {
		super(code, s, text1);
	}

	public EElX509Error(int code, String s, String text1, int i1) {
		super(code, s, text1, i1);
	}

	public EElX509Error(int code, String s, String text1, int i1, int i2) {
		super(code, s, text1, i1, i2);
	}

	public EElX509Error(int code, String s, String text1, String text2) {
		super(code, s, text1, text2);
	}

	/**
	 * e is reachable only through getInnerException; getCause() does not see it because the base
	 * passes just s upward.
	 */
	public EElX509Error(int code, String s, Exception e) {
		super(code, s, e);
	}

	/**
	 * In the argument array given to the template, boxed i1 comes first and text1 second.
	 */
	public EElX509Error(int code, String s, int i1, String text1) {
		super(code, s, i1, text1);
	}

	public EElX509Error(int code, int innercode, String s) {
		super(code, innercode, s);
	}

	public EElX509Error(int code, int innercode, String s, int i1) {
		super(code, innercode, s, i1);
	}

	public EElX509Error(int code, int innercode, String s, int i1, int i2) {
		super(code, innercode, s, i1, i2);
	}

	public EElX509Error(int code, int innercode, String s, String text1) {
		super(code, innercode, s, text1);
	}

	public EElX509Error(int code, int innercode, String s, String text1, String text2) {
		super(code, innercode, s, text1, text2);
	}

	public EElX509Error(int code, int innercode, String s, int i1, String text1) {
		super(code, innercode, s, i1, text1);
	}

	public EElX509Error(int code, String s, boolean b) {
		super(code, s, b);
	}

}
