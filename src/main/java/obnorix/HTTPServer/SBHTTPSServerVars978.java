package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding a TElSimpleHTTPSServerThread reference in the field self.
 */
final class SBHTTPSServerVars978 extends FpcBaseRecordType {
  public TElSimpleHTTPSServerThread self;
}
