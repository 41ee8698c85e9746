package app.signing;

/**
 * Forwards certificate validation requests unchanged to the owning verifier.
 */
final class CsPairBoolForwarder implements TLSCertValidateListener {
	private final CAdESVerifier sink;

	public CsPairBoolForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		// accept is passed by reference, so the verifier's decision on the certificate reaches the
		// caller.
		this.sink.forwardTLSCertValidate(serverHost, serverIP, accept);
	}
}
