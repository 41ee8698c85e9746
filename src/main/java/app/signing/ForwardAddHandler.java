/*
 * Forwards each consumed object to notifyEstablished on the bridge given at construction.
 */
package app.signing;

final class ForwardAddHandler implements ObjectSink {
	private final SftpServerBridge sink;


	public ForwardAddHandler(SftpServerBridge sink) {
		this.sink = sink;
	}


	@Override
	public final void consume(Object entry) {
		sink.notifyEstablished(entry);
	}
}
