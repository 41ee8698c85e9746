/*
 * Record of two byte-array-and-size pairs; nothing here ties either size to its array's length.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBCustomCertStorageNestedVars184 extends FpcBaseRecordType {
  public byte[] outerBuf;
  public int outerSize;
  public byte[] Buf;
  public int Size;
  public SBCustomCertStorageNestedVars184(){ }

}
