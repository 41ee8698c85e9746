/*
 * Adapts the TLS-handshake listener to a CadesSigningEngine, passing the host and the abort array
 * unchanged to relayTLSHandshake.
 */
package app.signing;

final class BoolArrayEventAdapter implements app.signing.TLSHandshakeListener {
	private final app.signing.CadesSigningEngine sink;
	public BoolArrayEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireTLSHandshake(java.lang.String host, boolean[] abort){
		this.sink.relayTLSHandshake(host, abort);
	}
}
