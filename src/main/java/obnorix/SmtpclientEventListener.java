/*
 * Callback contract for an SMTP client component, with fifteen methods, one per event kind, each
 * taking an event object whose public fields carry its data. None of the methods has a default
 * body, so an implementer must define every one, even if it is left empty.
 */
package obnorix;

import java.util.EventListener;

/**
 * <p>The events of the Smtpclient class are fired in response to
 *  various situations that happen at runtime</p>
 */
public interface SmtpclientEventListener extends EventListener{
	public void TLSCertNeeded(SmtpclientTLSCertNeededEvent e);
	public void TLSCertValidate(SmtpclientTLSCertValidateEvent e);
	public void TLSEstablished(SmtpclientTLSEstablishedEvent e);
	public void TLSHandshake(SmtpclientTLSHandshakeEvent e);
	public void TLSPSK(SmtpclientTLSPSKEvent e);
	public void TLSShutdown(SmtpclientTLSShutdownEvent e);
	public void beforeAuth(SmtpclientBeforeAuthEvent e);
	public void externalSign(SmtpclientExternalSignEvent e);
	public void commandData(SmtpclientCommandDataEvent e);
	/**
	 * A handler can set the event's public cancel field, which starts as false.
	 */
	public void progress(SmtpclientProgressEvent e);
	public void notification(SmtpclientNotificationEvent e);
	public void error(SmtpclientErrorEvent e);
	public void commandReply(SmtpclientCommandReplyEvent e);
	public void command(SmtpclientCommandEvent e);
	public void supercoreIntercept(SmtpclientSupercoreInterceptEvent e);
}
