package app.signing;

import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

/**
 * A forwarding implementation of FileProgressListener that delegates
 * callbacks back to the owning SftpClient.
 */
final class BindingCallbackAdapter implements FileProgressListener {

	/**
	 * Every progress event goes to this client. The adapter keeps no state of its own.
	 */
	private final SftpClient handler;

	/**
	 * Creates an adapter that forwards events to {@code handler}.
	 *
	 * @param handler the SftpClient instance that will process the events
	 */
	public BindingCallbackAdapter(SftpClient handler) {
		this.handler = handler;
	}

	/**
	 * Delegates the notification to the wrapped SftpClient.
	 */
	@Override
	public final void fireProgress(Object sender,
			TSBLong bytesDone,
			TSBLong bytesTotal,
			TSBString message) {
		// Passes the arguments through unchanged. Any exception from the handler reaches the
		// caller that fired the event.
		handler.forwardTransferStats(sender, bytesDone, bytesTotal, message);
	}
}
