package app.signing;

/**
 * Forwards certificate validation requests unchanged to the owning signer.
 */
final class CdPairBoolForwarder implements TLSCertValidateListener {
	private final CadesSigningEngine sink;

	public CdPairBoolForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		// accept is the caller's own array, so a value the signer writes reaches the caller.
		this.sink.forwardTLSCertValidate(serverHost, serverIP, accept);
	}
}
