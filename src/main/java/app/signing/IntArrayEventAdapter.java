/*
 * Adapts the chain-validation progress listener to a CadesSigningEngine, passing the three strings
 * and the int array unchanged to forwardChainValidationProgress.
 */
package app.signing;

final class IntArrayEventAdapter implements app.signing.ChainValidationProgressListener {
	private final app.signing.CadesSigningEngine sink;
	public IntArrayEventAdapter(app.signing.CadesSigningEngine sink){
		super();
		this.sink = sink;
	}
	@Override
	public final void fireChainValidationProgress(java.lang.String first, java.lang.String second, java.lang.String third, int[] values){
		this.sink.forwardChainValidationProgress(first, second, third, values);
	}
}
