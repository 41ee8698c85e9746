/*
 * Declares the handlers Dcauth calls, one per event, each receiving an event object that Dcauth
 * fills before the call. For events with out-values, Dcauth copies the fields the handler changed
 * back to the core afterwards. These are external sign, key secret, sign request, timestamp, TLS
 * validate, TLS established and TLS handshake. An implementation must provide every method.
 */
package obnorix;

import java.util.EventListener;

public interface DcauthEventListener extends EventListener {

public abstract void supercoreIntercept(DcauthSupercoreInterceptEvent args);
public abstract void customParametersReceived(DcauthCustomParametersReceivedEvent args);
/**
 * Dcauth also calls this when another handler throws, passing the error code -1.
 */
public abstract void error(DcauthErrorEvent args);
public abstract void externalSign(DcauthExternalSignEvent args);
public abstract void keySecretNeeded(DcauthKeySecretNeededEvent args);
public abstract void notification(DcauthNotificationEvent args);
public abstract void parameterReceived(DcauthParameterReceivedEvent args);
public abstract void signRequest(DcauthSignRequestEvent args);
public abstract void signRequestCompleted(DcauthSignRequestCompletedEvent args);
public abstract void timestampRequest(DcauthTimestampRequestEvent args);
public abstract void TLSCertNeeded(DcauthTLSCertNeededEvent args);
public abstract void TLSCertValidate(DcauthTLSCertValidateEvent args);
public abstract void TLSEstablished(DcauthTLSEstablishedEvent args);
public abstract void TLSHandshake(DcauthTLSHandshakeEvent args);
public abstract void TLSShutdown(DcauthTLSShutdownEvent args);
}
