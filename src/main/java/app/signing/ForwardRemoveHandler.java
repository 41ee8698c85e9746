/*
 * Forwards each consumed object to notifyClosedNow on the bridge given at construction.
 */
package app.signing;

final class ForwardRemoveHandler implements ObjectSink {
	private final SftpServerBridge sink;


	public ForwardRemoveHandler(SftpServerBridge sink) {
		this.sink = sink;
	}


	@Override
	public final void consume(Object entry) {
		sink.notifyClosedNow(entry);
	}
}
