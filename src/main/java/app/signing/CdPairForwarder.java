package app.signing;

/**
 * Forwards client certificate requests unchanged to the owning signer.
 */
final class CdPairForwarder implements TLSCertNeededListener {
	private final CadesSigningEngine sink;

	public CdPairForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSCertNeeded(String host, String caNames) {
		// Nothing is written back; host and caNames are passed on as received.
		this.sink.forwardTLSCertNeeded(host, caNames);
	}
}
