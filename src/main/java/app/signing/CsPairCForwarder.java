package app.signing;

/**
 * Forwards client certificate requests unchanged to the owning verifier.
 */
final class CsPairCForwarder implements TLSCertNeededListener {
	private final CAdESVerifier sink;

	public CsPairCForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSCertNeeded(String host, String caNames) {
		// Host and CA names reach forwardTLSCertNeeded unchanged; nothing comes back.
		this.sink.forwardTLSCertNeeded(host, caNames);
	}
}
