/*
 * Final class holding one package-private message string constant.
 */
package obnorix.SSHServer;

public final class SBSSHPubKeyHandler
  {
  static final String sServerNotAssigned = "Server was not assigned";
  }
