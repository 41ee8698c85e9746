package obnorix;

/**
 * Adapter for PublickeycryptoEventListener with empty bodies for error, notification and
 * supercoreIntercept. Subclasses override only the handlers they need, and unhandled events are
 * left unchanged.
 */
public class DefaultPublickeycryptoEventListener implements PublickeycryptoEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(PublickeycryptoErrorEvent e) {}


    /**
     * Fires to notify the user about various information events that don't necessarily constitute an error during component operation.
     * @param e the event object
     */
	@Override
	public void notification(PublickeycryptoNotificationEvent e) {}


    /**
     * (Advanced) Allows for muting some of the events.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(PublickeycryptoSupercoreInterceptEvent e) {}


}
