/*
 * Adapts the TLS-established listener to a CadesSigningEngine, passing host, version, cipher
 * suite, connection id and the abort array unchanged to relayTLSEstablished.
 */
package app.signing;

final class BinaryEventAdapter implements app.signing.TLSEstablishedListener {
	private final app.signing.CadesSigningEngine sink;
	public BinaryEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireTLSEstablished(java.lang.String host, java.lang.String version, java.lang.String ciphersuite, byte[] connectionId, boolean[] abort){
		this.sink.relayTLSEstablished(host, version, ciphersuite, connectionId, abort);
	}
}
