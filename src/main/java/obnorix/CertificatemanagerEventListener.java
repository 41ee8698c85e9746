/*
 * The single callback interface that receives all of the manager's intercept, error,
 * external-signing, notification and password events.
 */
package obnorix;

import java.util.EventListener;

public interface CertificatemanagerEventListener extends EventListener {

	public void supercoreIntercept(CertificatemanagerSupercoreInterceptEvent e);

	public void error(CertificatemanagerErrorEvent e);

	public void externalSign(CertificatemanagerExternalSignEvent e);

	public void notification(CertificatemanagerNotificationEvent e);

	public void passwordNeeded(CertificatemanagerPasswordNeededEvent e);

}
