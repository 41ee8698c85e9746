/*
 * Passes each item event, with its code, message and request id, unchanged to scheduleUserUpdate
 * on the bridge.
 */
package app.signing;

final class ForwardErrorHandler implements ItemEventListener {
	private final SftpServerBridge sink;


	public ForwardErrorHandler(SftpServerBridge sink) {
		this.sink = sink;
	}


	@Override
	public final void fireItemEvent(Object entry, int code, String msg, int requestId) {
		sink.scheduleUserUpdate(entry, code, msg, requestId);
	}
}
