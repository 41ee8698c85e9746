package obnorix;

/**
 * Adapter for PgpwriterEventListener with an empty body for each handler. Subclasses override only
 * the events they use. Unhandled request events such as externalSign and keyPassphraseNeeded leave
 * their event objects unchanged, so the caller sees only the values it set itself.
 */
public class DefaultPgpwriterEventListener implements PgpwriterEventListener  {

    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(PgpwriterErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider, such as HSM or remote key storage, is required.
     * @param e the event object
     */
	@Override
	public void externalSign(PgpwriterExternalSignEvent e) {}


    /**
     * Fires when the passphrase for key unwrap operation is needed.
     * @param e the event object
     */
	@Override
	public void keyPassphraseNeeded(PgpwriterKeyPassphraseNeededEvent e) {}


    /**
     * Fires to provide user-facing information about general component activity.
     * @param e the event object
     */
	@Override
	public void notification(PgpwriterNotificationEvent e) {}


    /**
     * Fires when processing the OpenPGP data results in a certain progress in the operation.
     * @param e the event object
     */
	@Override
	public void progress(PgpwriterProgressEvent e) {}


    /**
     * (Advanced) Provides access to the internal processing events fired by the Supercore state machine. This information can be useful when debugging component execution.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(PgpwriterSupercoreInterceptEvent e) {}


}
