/*
 * Declares a record type with no fields and an empty constructor.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSAMLIdentityProviderEmptyFrame extends FpcBaseRecordType {
  public SBSAMLIdentityProviderEmptyFrame() {}
}
