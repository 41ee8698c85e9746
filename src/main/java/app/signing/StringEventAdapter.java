/*
 * Adapts the TLS-shutdown listener to a CadesSigningEngine, passing the text unchanged to
 * reportTLSShutdownAlt.
 */
package app.signing;

final class StringEventAdapter implements app.signing.TLSShutdownListener {
	private final app.signing.CadesSigningEngine sink;
	public StringEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireTLSShutdown(java.lang.String text){
		this.sink.reportTLSShutdownAlt(text);
	}
}
