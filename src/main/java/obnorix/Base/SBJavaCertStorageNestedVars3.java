/*
 * Record holding one TElJavaCertStorage owner reference, null until a caller assigns it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBJavaCertStorageNestedVars3 extends FpcBaseRecordType {
  public TElJavaCertStorage owner;
  public SBJavaCertStorageNestedVars3(){ }

}
