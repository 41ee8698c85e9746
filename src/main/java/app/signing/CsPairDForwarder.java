package app.signing;

/**
 * Forwards certificate-needed notices of the chain validator unchanged to the owning verifier.
 */
final class CsPairDForwarder implements NotificationListener {
	private final CAdESVerifier sink;

	public CsPairDForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireNotification(String eventID, String eventParam) {
		// Event ID and parameter go to forwardCertNeeded unchanged, whatever the event.
		this.sink.forwardCertNeeded(eventID, eventParam);
	}
}
