package obnorix;

import java.util.EventListener;

/**
 * Callback set for the SSH client. An implementation must supply every method, including ones it
 * ignores, because the interface has no default methods. Event fields that handlers fill in
 * (signedData, newPassword, cancel, skip, action) are plain public fields on the event object
 * passed in, so handlers return results by writing to that object.
 */
public interface SshclientEventListener extends EventListener{
  /**
    Fired when client negotiates authentication with server.
  */
  void authAttempt(SshclientAuthAttemptEvent e);
  /**
    Fired when client authentication fails.
  */
  void authFailed(SshclientAuthFailedEvent e);
  /**
    Fired when client authentication is successful.
  */
  void authSucceeded(SshclientAuthSucceededEvent e);
  /**
    Fired when the server sends a banner message.
  */
  void banner(SshclientBannerEvent e);
  /**
    Fired when one of sent commands has finished execution.
  */
  void commandCompleted(SshclientCommandCompletedEvent e);
  /**
    Fired just before sending a command to remote host.
  */
  void commandStart(SshclientCommandStartEvent e);
  /**
    Fired during connection attempt.
  */
  void connect(SshclientConnectEvent e);
  /**
    Fired when SSH client receives data from server.
  */
  void dataReceived(SshclientDataReceivedEvent e);
  /**
    Fired as data is sent to the remote host.
  */
  void dataSent(SshclientDataSentEvent e);
  /**
    Fired when connection to server is closed.
  */
  void disconnect(SshclientDisconnectEvent e);
  /**
    Fired when an error occurs.
  */
  void error(SshclientErrorEvent e);
  /**
    Fired when a signing operation is to be performed.
  */
  void externalSign(SshclientExternalSignEvent e);
  /**
    Fired when a known host key is received from the server.
  */
  void knownKeyReceived(SshclientKnownKeyReceivedEvent e);
  /**
    Fired once for each log message
  */
  void notification(SshclientNotificationEvent e);
  /**
    Fired when server requests a password change.
  */
  void passwordChangeRequest(SshclientPasswordChangeRequestEvent e);
  /**
    Fired when client asks for the private key.
  */
  void privateKeyNeeded(SshclientPrivateKeyNeededEvent e);
  /**
    Fired before sensitive supercore methods execute.
  */
  void supercoreIntercept(SshclientSupercoreInterceptEvent e);
  /**
    Fired when server sends a host key which is not known locally.
  */
  void unknownKeyReceived(SshclientUnknownKeyReceivedEvent e);
}
