package obnorix;

/**
 * Adapter for SamlwriterEventListener with empty bodies for error, notification and
 * supercoreIntercept. Subclasses override only what they need, and unhandled events are left
 * unchanged.
 */
public class DefaultSamlwriterEventListener implements SamlwriterEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SamlwriterErrorEvent e) {}


    /**
     * Fires to notify the user about various events that don't necessarily constitute an error during component operation.
     * @param e the event object
     */
	@Override
	public void notification(SamlwriterNotificationEvent e) {}


    /**
     * (Advanced) Allows for muting some of the events.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SamlwriterSupercoreInterceptEvent e) {}


}
