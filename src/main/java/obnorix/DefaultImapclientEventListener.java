/*
 * Gives ImapclientEventListener a do-nothing implementation whose handlers all have empty bodies,
 * so an instance can be registered as is or subclassed to override only the events of interest.
 * The handlers share no state, need no call order and never read their argument, so a null event
 * passes without error.
 */
package obnorix;

public class DefaultImapclientEventListener implements ImapclientEventListener {
	public void TLSCertNeeded(ImapclientTLSCertNeededEvent event) {}
	public void TLSCertValidate(ImapclientTLSCertValidateEvent event) {}
	public void TLSEstablished(ImapclientTLSEstablishedEvent event) {}
	public void TLSHandshake(ImapclientTLSHandshakeEvent event) {}
	public void TLSPSK(ImapclientTLSPSKEvent event) {}
	public void TLSShutdown(ImapclientTLSShutdownEvent event) {}
	public void beforeAuth(ImapclientBeforeAuthEvent event) {}
	public void command(ImapclientCommandEvent event) {}
	public void commandData(ImapclientCommandDataEvent event) {}
	public void commandReply(ImapclientCommandReplyEvent event) {}
	public void commandReplyData(ImapclientCommandReplyDataEvent event) {}
	public void error(ImapclientErrorEvent event) {}
	public void mailboxStatus(ImapclientMailboxStatusEvent event) {}
	public void notification(ImapclientNotificationEvent event) {}
	public void progress(ImapclientProgressEvent event) {}
	public void supercoreIntercept(ImapclientSupercoreInterceptEvent event) {}
}
