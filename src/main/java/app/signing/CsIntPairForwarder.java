package app.signing;

/**
 * Forwards missing chain elements unchanged to the owning verifier.
 */
final class CsIntPairForwarder implements ChainElementNeededListener {
	private final CAdESVerifier sink;

	public CsIntPairForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {
		// Goes to reportChainElementNeededAlt; nothing is returned to the caller.
		this.sink.reportChainElementNeededAlt(kind, certRDN, caCertRDN);
	}
}
