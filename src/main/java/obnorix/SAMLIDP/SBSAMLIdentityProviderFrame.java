/*
 * Record type carrying one service-provider info reference, which is null until assigned.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSAMLIdentityProviderFrame extends FpcBaseRecordType {
  public TElSAMLServiceProviderInfo serviceProvider;

  public SBSAMLIdentityProviderFrame() {}
}
