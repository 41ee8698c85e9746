package obnorix;

/**
 * Adapter for Pop3clientEventListener in which every handler is a no-op, letting subclasses
 * override only the events they need. Events that ask for input, such as TLSCertNeeded,
 * TLSCertValidate, TLSPSK, beforeAuth and externalSign, get no reply from this class. Their event
 * objects keep the values they were fired with. A new interface method must also get an empty
 * override here.
 */
public class DefaultPop3clientEventListener implements Pop3clientEventListener  {

    /**
     * Fires when a TLS client requests the server to supply a client certificate.
     * @param e the event object
     */
	@Override
	public void TLSCertNeeded(Pop3clientTLSCertNeededEvent e) {}


    /**
     * Fires when the server's certificate needs to be verified.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(Pop3clientTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(Pop3clientTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(Pop3clientTLSHandshakeEvent e) {}


    /**
     * Fires during the TLS PSK key exchange if either side specifies a PSK identity.
     * @param e the event object
     */
	@Override
	public void TLSPSK(Pop3clientTLSPSKEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(Pop3clientTLSShutdownEvent e) {}


    /**
     * Fires before authentication commands are sent to the server, and allows for enforcing the component's settings on the server for chosen authentication command.
     * @param e the event object
     */
	@Override
	public void beforeAuth(Pop3clientBeforeAuthEvent e) {}


    /**
     * Fires when a client-to-server POP3 command is sent to the server.
     * @param e the event object
     */
	@Override
	public void command(Pop3clientCommandEvent e) {}


    /**
     * Fires when the server response to a command is received.
     * @param e the event object
     */
	@Override
	public void commandReply(Pop3clientCommandReplyEvent e) {}


    /**
     * Fires when the server response to a command is received and contains additional data.
     * @param e the event object
     */
	@Override
	public void commandReplyData(Pop3clientCommandReplyDataEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(Pop3clientErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(Pop3clientExternalSignEvent e) {}


    /**
     * Fires to provide user-facing information about general component activity.
     * @param e the event object
     */
	@Override
	public void notification(Pop3clientNotificationEvent e) {}


    /**
     * Fires to report the progress of the operation.
     * @param e the event object
     */
	@Override
	public void progress(Pop3clientProgressEvent e) {}


    /**
     * Allows for fine-tuning of the client engine behaviour in certain scenarios.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(Pop3clientSupercoreInterceptEvent e) {}


}
