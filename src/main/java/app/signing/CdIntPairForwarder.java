package app.signing;

/**
 * Forwards missing chain elements unchanged to the owning signer.
 */
final class CdIntPairForwarder implements ChainElementNeededListener {
	private final CadesSigningEngine sink;

	public CdIntPairForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {
		// Nothing is written back; kind and both RDNs are passed on as received.
		this.sink.forwardChainElementNeeded(kind, certRDN, caCertRDN);
	}
}
