/*
 * Callbacks the Kmipserver wrapper invokes, one per fire method, so a listener must implement all
 * eleven. Changes to in/out fields are copied back to the caller. Exceptions from any handler
 * other than error are passed on to error.
 */
package obnorix;

import java.util.EventListener;

public interface KmipserverEventListener extends EventListener {
    void supercoreIntercept(KmipserverSupercoreInterceptEvent arg);
    void afterGenerateCert(KmipserverAfterGenerateCertEvent arg);
    void afterGenerateKey(KmipserverAfterGenerateKeyEvent arg);
    void authAttempt(KmipserverAuthAttemptEvent arg);
    void beforeGenerateCert(KmipserverBeforeGenerateCertEvent arg);
    void beforeGenerateKey(KmipserverBeforeGenerateKeyEvent arg);
    void destroyAction(KmipserverDestroyActionEvent arg);
    void error(KmipserverErrorEvent arg);
    void externalSign(KmipserverExternalSignEvent arg);
    void notification(KmipserverNotificationEvent arg);
    void request(KmipserverRequestEvent arg);
}
