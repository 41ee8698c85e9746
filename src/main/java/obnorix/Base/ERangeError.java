package obnorix.Base;

/**
 * A checked exception, unlike EObnoRixError, so callers must declare or catch it.
 */
public class ERangeError extends java.lang.Exception {
	public ERangeError(String s) {
		super(s);
	}

	public ERangeError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public ERangeError(Throwable throwable) {
		super(throwable);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public ERangeError() {
	}

}
