/*
 * Single callback interface for all Authenticator events, with one method per event type, each
 * receiving a fresh event object. A throwing handler is reported through error, except error
 * itself, whose failures go only to the engine.
 */
package obnorix;

import java.util.EventListener;

public interface AuthenticatorEventListener extends EventListener {
    void supercoreIntercept(AuthenticatorSupercoreInterceptEvent e);
    void authAttemptResult(AuthenticatorAuthAttemptResultEvent e);
    void authAttemptStart(AuthenticatorAuthAttemptStartEvent e);
    void authStart(AuthenticatorAuthStartEvent e);
    void authVerify(AuthenticatorAuthVerifyEvent e);
    void customAuthStart(AuthenticatorCustomAuthStartEvent e);
    void error(AuthenticatorErrorEvent e);
    void notification(AuthenticatorNotificationEvent e);
}
