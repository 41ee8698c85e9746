/*
 * Receives the SAML writer's callbacks for errors, notifications and supercore interceptions.
 */
package obnorix;

import java.util.EventListener;

public interface SamlwriterEventListener extends EventListener {

  void error(SamlwriterErrorEvent e);

  void notification(SamlwriterNotificationEvent e);

  void supercoreIntercept(SamlwriterSupercoreInterceptEvent e);
}
