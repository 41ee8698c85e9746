/*
 * Final class holding one package-private message string constant.
 */
package obnorix.SSHServer;

public final class SBSSHHandlers
  {
  static final String SHandlerMustBeSynchronous = "Handler must be synchronous";
  }
