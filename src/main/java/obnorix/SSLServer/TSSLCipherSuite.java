/*
 * Describes one cipher suite as a flat record of numbers, flags and algorithm enum values, and
 * fpcDeepCopy copies all twenty fields into another instance. The fields hold only primitives and
 * enum references, so the copy shares no array or record with the source. A fresh instance has the
 * enum defaults given below, numeric fields at 0 and flags at false.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

final public class TSSLCipherSuite extends FpcBaseRecordType
{
  public short Index;
  /**
   * Java bytes are signed, so stored values above 127 read as negative; for example, 0xC0 is held
   * as -64.
   */
  public byte first;
  public byte second;
  public byte third;
  public boolean Exportable;
  public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
  public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
  public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
  public int KeyExchangeBits;
  public int KeyExchangeGroup;
  public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
  public int PublicKeyBits;
  public int PRFHashAlgorithm;
  public byte HashSize;
  public byte RealHashSize;
  public byte KeySize;
  public byte IVSize;
  public byte BlockSize;
  public byte PaddingSize;
  public boolean AEADCipher;
  
  public void fpcDeepCopy(FpcBaseRecordType __Dest) { 
  // Throws ClassCastException for a destination of another type, and NullPointerException for a
  // null one on the first write.
  TSSLCipherSuite Result = ((TSSLCipherSuite)__Dest);
  
  Result.Index = Index;
  // The mask and cast leave the value unchanged: -64 masks to the int 192 and casts back to -64,
  // so the copied byte is bit-identical, as with the other byte fields below.
  Result.first = (byte)(first&0xFF);
  Result.second = (byte)(second&0xFF);
  Result.third = (byte)(third&0xFF);
  Result.Exportable = Exportable;
  Result.EncryptAlgorithm = EncryptAlgorithm;
  Result.DigestAlgorithm = DigestAlgorithm;
  Result.KeyExchangeAlgorithm = KeyExchangeAlgorithm;
  Result.KeyExchangeBits = KeyExchangeBits;
  Result.KeyExchangeGroup = KeyExchangeGroup;
  Result.SignatureAlgorithm = SignatureAlgorithm;
  Result.PublicKeyBits = PublicKeyBits;
  Result.PRFHashAlgorithm = PRFHashAlgorithm;
  Result.HashSize = (byte)(HashSize&0xFF);
  Result.RealHashSize = (byte)(RealHashSize&0xFF);
  Result.KeySize = (byte)(KeySize&0xFF);
  Result.IVSize = (byte)(IVSize&0xFF);
  Result.BlockSize = (byte)(BlockSize&0xFF);
  Result.PaddingSize = (byte)(PaddingSize&0xFF);
  Result.AEADCipher = AEADCipher;
  
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  
  }
  /**
   * The static block calls an empty helper once, at class initialization.
   */
  static
  {
	  fpc_init_typed_consts_helper();
  
  };
}
