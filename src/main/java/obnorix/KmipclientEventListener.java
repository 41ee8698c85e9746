/*
 * The one callback interface that the fire methods call, one method per engine event; error also
 * receives failures thrown by the other handlers.
 */
package obnorix;

import java.util.EventListener;

public interface KmipclientEventListener extends EventListener {

  public void supercoreIntercept(KmipclientSupercoreInterceptEvent e);

  public void error(KmipclientErrorEvent e);

  public void externalSign(KmipclientExternalSignEvent e);

  public void notification(KmipclientNotificationEvent e);

  public void TLSCertNeeded(KmipclientTLSCertNeededEvent e);

  public void TLSCertValidate(KmipclientTLSCertValidateEvent e);

  public void TLSEstablished(KmipclientTLSEstablishedEvent e);

  public void TLSHandshake(KmipclientTLSHandshakeEvent e);

  public void TLSShutdown(KmipclientTLSShutdownEvent e);
}
