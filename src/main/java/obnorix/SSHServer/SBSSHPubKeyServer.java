/*
 * Final class holding four package-private message string constants for code in this package.
 */
package obnorix.SSHServer;

public final class SBSSHPubKeyServer
  {
  static final String SInvalidObjectType= "Invalid object type";
  static final String SUnsupportedFeature= "Unsupported feature";
  static final String SKeyParseError= "Key parse error";
  static final String SErrorUnsupportedVersion= "Unsupported version";
  }
