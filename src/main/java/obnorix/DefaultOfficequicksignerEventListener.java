/*
 * Implements OfficequicksignerEventListener with four empty handlers; a subclass overrides only
 * those it needs, and none reads its event.
 */
package obnorix;

public class DefaultOfficequicksignerEventListener implements OfficequicksignerEventListener {
	public void error(OfficequicksignerErrorEvent event) {}
	public void externalSign(OfficequicksignerExternalSignEvent event) {}
	public void notification(OfficequicksignerNotificationEvent event) {}
	public void supercoreIntercept(OfficequicksignerSupercoreInterceptEvent event) {}
}
