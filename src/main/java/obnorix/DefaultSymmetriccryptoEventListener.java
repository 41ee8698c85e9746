/*
 * Empty handlers for the symmetric crypto events, each returning without using its event argument.
 */
package obnorix;

public class DefaultSymmetriccryptoEventListener implements SymmetriccryptoEventListener
{
	public void error(SymmetriccryptoErrorEvent e) {}
	public void notification(SymmetriccryptoNotificationEvent e) {}
	public void progress(SymmetriccryptoProgressEvent e) {}
	public void supercoreIntercept(SymmetriccryptoSupercoreInterceptEvent e) {}
}
