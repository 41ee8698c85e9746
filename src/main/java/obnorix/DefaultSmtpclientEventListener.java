package obnorix;

/**
 * Adapter for SmtpclientEventListener in which every handler does nothing, letting subclasses
 * override only the events they need. Events that ask for input get no answer here and keep the
 * values they were fired with. These are TLSCertNeeded, TLSCertValidate, TLSPSK, beforeAuth and
 * externalSign. The command, commandData and commandReply events are notifications that this class
 * ignores. A method added to the interface needs an empty override here.
 */
public class DefaultSmtpclientEventListener implements SmtpclientEventListener  {

    /**
     * Fires when a TLS client requests the server to supply a client certificate.
     * @param e the event object
     */
	@Override
	public void TLSCertNeeded(SmtpclientTLSCertNeededEvent e) {}


    /**
     * Fires when the server's certificate needs to be verified.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(SmtpclientTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(SmtpclientTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(SmtpclientTLSHandshakeEvent e) {}


    /**
     * Fires during the TLS PSK key exchange if either side specifies a PSK identity hint.
     * @param e the event object
     */
	@Override
	public void TLSPSK(SmtpclientTLSPSKEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(SmtpclientTLSShutdownEvent e) {}


    /**
     * Fires before authentication commands are sent to the server, and allows for enforcing the component's settings on the server for chosen authentication command.
     * @param e the event object
     */
	@Override
	public void beforeAuth(SmtpclientBeforeAuthEvent e) {}


    /**
     * Fires when an SMTP command is sent to the server.
     * @param e the event object
     */
	@Override
	public void command(SmtpclientCommandEvent e) {}


    /**
     * Fires when message body is being sent to the server.
     * @param e the event object
     */
	@Override
	public void commandData(SmtpclientCommandDataEvent e) {}


    /**
     * Fires when an SMTP command reply is received.
     * @param e the event object
     */
	@Override
	public void commandReply(SmtpclientCommandReplyEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SmtpclientErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SmtpclientExternalSignEvent e) {}


    /**
     * Fires for general notification purposes during operation.
     * @param e the event object
     */
	@Override
	public void notification(SmtpclientNotificationEvent e) {}


    /**
     * Fires to report the progress of the operation.
     * @param e the event object
     */
	@Override
	public void progress(SmtpclientProgressEvent e) {}


    /**
     * Allows for muting some of the events, thereby improving performance.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SmtpclientSupercoreInterceptEvent e) {}


}
