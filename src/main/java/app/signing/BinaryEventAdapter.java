package app.signing;

/**
 * Forwards TLS-established strings, byte data and flags unchanged to the owning signer.
 */
final class BinaryEventAdapter implements app.signing.TLSEstablishedListener {
	private final app.signing.CadesSigner2 sink;
	public BinaryEventAdapter(app.signing.CadesSigner2 sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireTLSEstablished(java.lang.String first, java.lang.String second, java.lang.String third, byte[] data, boolean[] flags){
		this.sink.relayTLSEstablished(first, second, third, data, flags);
	}
}
