/*
 * Gives one specific failure, changing a property on an active DNS client, a ready-made instance:
 * the no-argument constructor supplies code 42835 and the matching text. The other overloads let
 * callers set their own code and message through EElDNSClientError.
 */
package obnorix.Base;

/**
 * Extends EElDNSClientError, not EObnoRixError directly. Every constructor except the
 * no-argument one forwards its arguments unchanged.
 */
public class ElDNSActiveClientError extends EElDNSClientError {
	public ElDNSActiveClientError(String s) {
		super(s);
	}

	public ElDNSActiveClientError(String s, Object[] args) {
		super(s, args);
	}

	public ElDNSActiveClientError(int code, String s) {
		super(code, s);
	}

	/**
	 * i1 is passed on unformatted; any formatting of s with it happens in the parent.
	 */
	public ElDNSActiveClientError(int code, String s, int i1) {
		super(code, s, i1);
	}

	public ElDNSActiveClientError(int code, String s, int i1, int i2) {
		super(code, s, i1, i2);
	}

	public ElDNSActiveClientError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public ElDNSActiveClientError(Throwable throwable) {
		super(throwable);
	}

	public ElDNSActiveClientError() {
		// The literal code and message are the only values this class chooses itself; every other
		// constructor takes them from the caller.
		super(42835, "Cannot change a property value on an active DNS client");
	}

	static {
		// Loading the class runs the empty helper, so nothing else is initialized.
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public ElDNSActiveClientError(int code, String s, int i1, int i2, int i3) {
		super(code, s, i1, i2, i3);
	}

	public ElDNSActiveClientError(int code, String s, int i1, int i2, int i3, int i4) {
		super(code, s, i1, i2, i3, i4);
	}

	public ElDNSActiveClientError(int code, String s, String text1) {
		super(code, s, text1);
	}

	public ElDNSActiveClientError(int code, String s, String text1, int i1) {
		super(code, s, text1, i1);
	}

	public ElDNSActiveClientError(int code, String s, String text1, int i1, int i2) {
		super(code, s, text1, i1, i2);
	}

	public ElDNSActiveClientError(int code, String s, String text1, String text2) {
		super(code, s, text1, text2);
	}

	/**
	 * e is typed as Exception, not Throwable, so this call selects the parent's (int, String,
	 * Exception) overload rather than one that takes a cause.
	 */
	public ElDNSActiveClientError(int code, String s, Exception e) {
		super(code, s, e);
	}

	public ElDNSActiveClientError(int code, String s, int i1, String text1) {
		super(code, s, i1, text1);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s) {
		super(code, supplerrorcode, s);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s, int i1) {
		super(code, supplerrorcode, s, i1);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s, int i1, int i2) {
		super(code, supplerrorcode, s, i1, i2);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s, String text1) {
		super(code, supplerrorcode, s, text1);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s, String text1, String text2) {
		super(code, supplerrorcode, s, text1, text2);
	}

	public ElDNSActiveClientError(int code, int supplerrorcode, String s, int i1, String text1) {
		super(code, supplerrorcode, s, i1, text1);
	}

	/**
	 * messageoverload is handed up unchanged; this class does not build the message itself.
	 */
	public ElDNSActiveClientError(int code, String s, boolean messageoverload) {
		super(code, s, messageoverload);
	}

}
