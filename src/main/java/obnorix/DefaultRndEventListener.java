package obnorix;

/**
 * Adapter for RndEventListener with empty bodies for error, notification and supercoreIntercept.
 * Subclasses override only what they need, and unhandled events are left unchanged.
 */
public class DefaultRndEventListener implements RndEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(RndErrorEvent e) {}


    /**
     * Fires to notify the user about various information events that don't necessarily constitute an error during component operation.
     * @param e the event object
     */
	@Override
	public void notification(RndNotificationEvent e) {}


    /**
     * (Advanced) Allows for muting some of the events.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(RndSupercoreInterceptEvent e) {}


}
