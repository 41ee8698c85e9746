package app.signing;

/**
 * Forwards chain validation errors unchanged to the owning verifier.
 */
final class CsIntStringForwarder implements ErrorListener {
	private final CAdESVerifier sink;

	public CsIntStringForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireError(int errorCode, String description) {
		// Code and description go to reportErrorAlt as received, with nothing translated.
		this.sink.reportErrorAlt(errorCode, description);
	}
}
