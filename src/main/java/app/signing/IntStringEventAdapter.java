/*
 * Adapts the error listener to a CadesSigningEngine, passing the code and the message unchanged to
 * forwardError.
 */
package app.signing;

final class IntStringEventAdapter implements app.signing.ErrorListener {
	private final app.signing.CadesSigningEngine sink;
	public IntStringEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireError(int code, java.lang.String message){
		this.sink.forwardError(code, message);
	}
}
