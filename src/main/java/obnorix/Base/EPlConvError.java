/*
 * Checked exception for encoding or decoding failures; its message combines a charset description
 * with detail text.
 */
package obnorix.Base;

public class EPlConvError extends java.lang.Exception {
	public EPlConvError(String s) {
		super(s);
	}

	public EPlConvError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EPlConvError(Throwable throwable) {
		super(throwable);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public EPlConvError(boolean encoding, IPlCharset Charset, String s) {
		// The encoding flag picks the template, and the charset description comes before s. A null
		// Charset throws NullPointerException here.
		super(SBStrUtils.format((encoding ? "%s ecoding error: %s" : "%s decoding error: %s"),
				new Object[] { Charset.getDescription(), s }));
	}

	public EPlConvError() {
	}

}
