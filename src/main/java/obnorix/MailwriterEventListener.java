package obnorix;

// Mailwriter Event Listener Interface
public interface MailwriterEventListener extends java.util.EventListener {
	/**
	* Fires when an underlying operation is intercepted.
	*/
	public void supercoreIntercept(MailwriterSupercoreInterceptEvent e);

	/**
	* Information about errors during data processing.
	*/
	public void error(MailwriterErrorEvent e);

	/**
	* Notifies the application when an external signing is required.
	*/
	public void externalSign(MailwriterExternalSignEvent e);

	/**
	* Notifies the application about an event.
	*/
	public void notification(MailwriterNotificationEvent e);


}
