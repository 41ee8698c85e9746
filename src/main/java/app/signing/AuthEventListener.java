/*
 * Callback contract for authentication events: the overall start, each attempt's start and result,
 * a custom method's start, and token verification, where the handler answers through the valid
 * array.
 */
package app.signing;

public interface AuthEventListener {
  void fireAuthAttemptResult(String userID, String authMethod, int[] authRes, String[] remainingAuthMethods);
  /**
   * valid[0] decides whether the token is accepted.
   */
  void fireAuthVerify(String userID, String authMethod, String authToken, String inAuthMethodData, boolean[] valid);
  void fireCustomAuthStart(String userID, String authMethod, String[] authMethodPars, String[] authMethodData);
  void fireAuthStart(String userID, String[] authMethods);
  void fireAuthAttemptStart(String userID, String authMethod, String remainingAuthMethods);
}
