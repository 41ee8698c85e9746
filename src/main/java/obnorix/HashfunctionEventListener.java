/*
 * Callbacks that Hashfunction's fire methods call for errors, notifications and supercore
 * intercepts.
 */
package obnorix;

public interface HashfunctionEventListener extends java.util.EventListener {

	void error(HashfunctionErrorEvent  e);

	void notification(HashfunctionNotificationEvent  e);

	void supercoreIntercept(HashfunctionSupercoreInterceptEvent  e);

}
