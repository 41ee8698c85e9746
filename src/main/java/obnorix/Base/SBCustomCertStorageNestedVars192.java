/*
 * Record of two alias indexes, both starting at zero, and an event holder created fresh with each
 * new record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBCustomCertStorageNestedVars192 extends FpcBaseRecordType {
  public int outerCurrAliasIndex;
  public int CurrAliasIndex;
  public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent ();
  public SBCustomCertStorageNestedVars192(){ }

}
