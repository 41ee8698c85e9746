/*
 * Adapts the notification listener to a CadesSigningEngine, passing both strings unchanged, in
 * order, to relayTLSCertNeeded.
 */
package app.signing;

final class StringPairEventAdapter implements app.signing.NotificationListener {
	private final app.signing.CadesSigningEngine sink;
	public StringPairEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireNotification(java.lang.String first, java.lang.String second){
		this.sink.relayTLSCertNeeded(first, second);
	}
}
