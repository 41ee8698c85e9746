package obnorix;

/**
 * Adapter for PgpkeymanagerEventListener with empty bodies for error, notification and
 * supercoreIntercept. Subclasses override only what they need, and an event not overridden is left
 * exactly as the caller built it.
 */
public class DefaultPgpkeymanagerEventListener implements PgpkeymanagerEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(PgpkeymanagerErrorEvent e) {}


    /**
     * Fires to notify the user about various events that happen during component operation.
     * @param e the event object
     */
	@Override
	public void notification(PgpkeymanagerNotificationEvent e) {}


    /**
     * (Advanced) Provides access to the internal processing events fired by the Supercore state machine. This information can be useful when debugging component execution.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(PgpkeymanagerSupercoreInterceptEvent e) {}


}
