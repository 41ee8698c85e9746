/*
 * Callbacks for the four events that Officequicksigner raises; each fire method fills an event
 * object and calls the matching method.
 */
package obnorix;

import java.util.EventListener;

public interface OfficequicksignerEventListener extends EventListener {
  void supercoreIntercept(final OfficequicksignerSupercoreInterceptEvent supercoreInterceptEvent);

  void error(final OfficequicksignerErrorEvent errorEvent);

  void externalSign(final OfficequicksignerExternalSignEvent externalSignEvent);

  void notification(final OfficequicksignerNotificationEvent notificationEvent);

 
}
