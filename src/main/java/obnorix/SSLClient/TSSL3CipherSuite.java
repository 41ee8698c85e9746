/*
 * Holds one cipher suite's algorithms, sizes and flags as a mutable record. The four enum fields
 * start at their NULL or anonymous members and the rest at zero or false. fpcDeepCopy writes this
 * record's fields into the argument, so a.fpcDeepCopy(b) changes b and leaves a alone.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public final class TSSL3CipherSuite extends FpcBaseRecordType {

  public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
  public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
  public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
  public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
  public int PRFHashAlgorithm;
  /**
   * Byte fields are signed in Java, so a stored 200 reads back as -56; mask with & 0xff before
   * using one as a size.
   */
  public byte HashSize;
  public byte RealHashSize;
  public byte KeySize;
  public byte IVSize;
  public byte BlockSize;
  public byte PaddingSize;
  public boolean AEADCipher;
  public int KeyExchangeGroup;
  public short Index;
  public byte First;
  public byte Second;
  public boolean Exportable;
  public int KeyExchangeBits;
  public int PublicKeyBits;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public final void fpcDeepCopy(final FpcBaseRecordType type) {
    // A field added to the class must also get a line here, or copies keep the target's old value
    // for it; an argument of another record type makes the cast throw.
    final TSSL3CipherSuite _result = (TSSL3CipherSuite) type;
    _result.EncryptAlgorithm = this.EncryptAlgorithm;
    _result.DigestAlgorithm = this.DigestAlgorithm;
    _result.KeyExchangeAlgorithm = this.KeyExchangeAlgorithm;
    _result.SignatureAlgorithm = this.SignatureAlgorithm;
    _result.PRFHashAlgorithm = this.PRFHashAlgorithm;
    _result.HashSize = this.HashSize;
    _result.RealHashSize = this.RealHashSize;
    _result.KeySize = this.KeySize;
    _result.IVSize = this.IVSize;
    _result.BlockSize = this.BlockSize;
    _result.PaddingSize = this.PaddingSize;
    _result.AEADCipher = this.AEADCipher;
    _result.KeyExchangeGroup = this.KeyExchangeGroup;
    _result.Index = this.Index;
    _result.First = this.First;
    _result.Second = this.Second;
    _result.Exportable = this.Exportable;
    _result.KeyExchangeBits = this.KeyExchangeBits;
    _result.PublicKeyBits = this.PublicKeyBits;
  }
}
