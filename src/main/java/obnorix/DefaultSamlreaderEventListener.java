package obnorix;

/**
 * Adapter for SamlreaderEventListener with empty bodies for every handler. Subclasses override
 * only the events they need. The signatureFound and signatureValidated events are left holding the
 * values they were fired with.
 */
public class DefaultSamlreaderEventListener implements SamlreaderEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SamlreaderErrorEvent e) {}


    /**
     * Fires to notify the user about various events that don't necessarily constitute an error during component operation.
     * @param e the event object
     */
	@Override
	public void notification(SamlreaderNotificationEvent e) {}


    /**
     * Fires when a signature (not its validity) has been detected.
     * @param e the event object
     */
	@Override
	public void signatureFound(SamlreaderSignatureFoundEvent e) {}


    /**
     * Fires after the signature is validated.
     * @param e the event object
     */
	@Override
	public void signatureValidated(SamlreaderSignatureValidatedEvent e) {}


    /**
     * (Advanced) Allows for muting some of the events.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SamlreaderSupercoreInterceptEvent e) {}


}
