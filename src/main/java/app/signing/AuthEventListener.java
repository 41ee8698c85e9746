package app.signing;

/**
 * Authentication callbacks. The array parameters carry values back to the caller.
 */
public interface AuthEventListener {
  void fireAuthAttemptResult(String identName, String cls, int[] flags, String[] actionParams);
  /**
   * send[0] decides whether the response is sent.
   */
  void fireAuthVerify(String host, String certAuthority, String certSubject, String challenge, boolean[] send);
  void fireCustomAuthStart(String identName, String cls, String[] actionParams, String[] reason);
  void fireAuthStart(String identName, String[] methodName);
  void fireAuthAttemptStart(String identName, String method, String user);
}
