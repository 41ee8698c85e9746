/*
 * Package-private record that holds one TElSAMLServiceProvider reference in its public provider
 * field.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSAMLServiceProviderVars extends FpcBaseRecordType {

  public TElSAMLServiceProvider provider;

  public SBSAMLServiceProviderVars() {
  }
}
