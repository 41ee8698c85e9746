/*
 * Holds one cipher suite's settings as a mutable record: the enum field starts at eaNULL and the
 * others at zero or false, and fpcDeepCopy copies every field from this record into the argument.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.SSLCommon.TSBEncryptAlgorithm;

public final class TSSL2CipherSuite extends FpcBaseRecordType {

  public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
  public byte HashSize;
  public short Index;
  public byte First;
  public byte Second;
  public byte Third;
  public boolean Exportable;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public final void fpcDeepCopy(final FpcBaseRecordType type) {
    // The argument must be a TSSL2CipherSuite; any other record type makes this cast throw.
    final TSSL2CipherSuite _result = (TSSL2CipherSuite) type;
    _result.EncryptAlgorithm = this.EncryptAlgorithm;
    _result.HashSize = this.HashSize;
    _result.Index = this.Index;
    _result.First = this.First;
    _result.Second = this.Second;
    _result.Third = this.Third;
    _result.Exportable = this.Exportable;
  }
}
