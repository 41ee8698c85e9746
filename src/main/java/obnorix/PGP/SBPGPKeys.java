/*
 * Curve25519 key generation and key agreement for OpenPGP ECDH keys, plus constants for
 * certification and trust levels. pgpc25519Generate clamps a random scalar, multiplies the base
 * point by it, and stores the point as Q and the scalar, reversed to big-endian, as D.
 * pgpc25519Decrypt reverses D back to little-endian before multiplying, so it relies on that byte
 * order. pgpc25519Encrypt makes a fresh ephemeral scalar and returns its public point and the
 * shared value through one-element array out parameters.
 */
package obnorix.PGP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBInteger;

final public class SBPGPKeys
{
  final static String SB_PGP_VERSION = "ObnoRix ";
  
  /**
   * Certification levels, numbered 0 to 3.
   */
  public final static short ctGeneric = 0x0;
  public final static short ctPersona = 0x1;
  public final static short ctCasual = 0x2;
  public final static short ctPositive = 0x3;
      
  /**
   * Trust levels, numbered 0 to 4, from undefined to implicit.
   */
  public final static short ktUndefined = 0x0;
  public final static short ktNone = 0x1;
  public final static short ktMarginal = 0x2;
  public final static short ktTrusted = 0x3;
  public final static short ktImplicit = 0x4;
  
  
  final static void pgpc25519Generate(TElECKeyMaterial elKey)
  {
    byte[] basePoint = new byte[0];
    byte[] multiplier = new byte[0];
    byte[] X25519Q = new byte[0];
    int i;
    
    multiplier = (byte[]) system.fpc_setlength_dynarr_generic(multiplier, new byte[32], false, true);

    // Each byte is the low 8 bits of sbRndGenerate(0xFF).
    for (i = 0; i <= 31; i++)
      multiplier[i] = (byte)(SBRandom.sbRndGenerate(0xFF)&0xFF);

    // Standard X25519 clamping: clear the low three bits of byte 0, clear the top bit of byte 31,
    // then set bit 6 of byte 31 (bit 254 of the scalar). A random byte 31 of 0x00 becomes 0x00 and
    // then 0x40; 0xFF becomes 0x7F and stays 0x7F.
    multiplier[0] &= 0xF8;
    multiplier[31] &= 0x7F;
    multiplier[31] |= 0x40;

    try
    {
      basePoint = (byte[]) system.fpc_setlength_dynarr_generic(basePoint, new byte[32], false, true);
      // The little-endian u-coordinate 9 is the Curve25519 base point.
      basePoint[0] = 9;
      for (i = 1; i <= 31; i++)
        basePoint[i] = 0;
      
      X25519Q = (byte[]) system.fpc_setlength_dynarr_generic(X25519Q, new byte[32], false, true);
          
      // The scalar is still little-endian here, which is the order the multiply takes; it is
      // reversed only after Q has been computed.
      SBEdMath.cryptoScalarMult25519(multiplier, basePoint, X25519Q);
      multiplier = SBBufferUtils.getReverseByteArray(multiplier);  // BE format
      
      elKey.setRawPoints(true);
      elKey.setQ(X25519Q);  // public
      elKey.setD(multiplier);  // private
    }
    finally
    {
      SBUtils.releaseArray(new byte[][]{basePoint});
      SBUtils.releaseArray(new byte[][]{multiplier});
      SBUtils.releaseArray(new byte[][]{X25519Q});
    }
  } // pgpc25519Generate
    
  
  final static void
  pgpc25519Encrypt(TElECKeyMaterial elKey, 
                  byte[][] ephemeralPublic, 
                  byte[][] zOut)
  {
    int i;
    byte[] basePoint = new byte[0];
    byte[] ephemeralPrivate = new byte[0];
    byte[] remotePublic = new byte[0];
    TSBInteger bufferLen = new TSBInteger();
    
    ephemeralPrivate = (byte[]) system.fpc_setlength_dynarr_generic(ephemeralPrivate, new byte[32], false, true);
  
    // ephemeral key
    for (i = 0; i <= 31; i++)
      ephemeralPrivate[i] = (byte)(SBRandom.sbRndGenerate(0xFF)&0xFF);
  
    // Same clamping as in pgpc25519Generate, applied to the ephemeral scalar.
    ephemeralPrivate[0] &= 0xF8;
    ephemeralPrivate[31] &= 0x7F;
    ephemeralPrivate[31] |= 0x40;

    try
    {
      // public
      basePoint = (byte[]) system.fpc_setlength_dynarr_generic(basePoint, new byte[32], false, true);
      basePoint[0] = 9;
      for(i = 1; i <= 31; i ++)
          basePoint[i] = 0;
      
      // Slot 0 of the caller's array is resized to 32 bytes and receives the ephemeral public
      // point.
      ephemeralPublic[0] = (byte[]) system.fpc_setlength_dynarr_generic(ephemeralPublic[0], new byte[32], false, true);
      
      SBEdMath.cryptoScalarMult25519(ephemeralPrivate, basePoint, ephemeralPublic[0]);
      
      // z
      TSBInteger.assign(0).fpcDeepCopy(bufferLen);
      // This first call passes an empty buffer and a zero length, and its result in bufferLen sets
      // the buffer size; the second call then fills the sized buffer.
      elKey.savePublic(remotePublic, 0, bufferLen);
      
      remotePublic = (byte[]) system.fpc_setlength_dynarr_generic(remotePublic, new byte[TSBInteger.assign(bufferLen)], false, true);
      
      elKey.savePublic(remotePublic, 0, bufferLen);
      // A 33-byte encoding has one prefix byte before the 32-byte point, so copying 32 bytes from
      // offset 1 leaves only the point. Any other length is passed to the multiply unchanged.
      if (TSBInteger.equal(bufferLen, 33))
        // cut point compression prefix
        remotePublic = SBBufferUtils.cloneArray(remotePublic, 1, 32);
      
      zOut[0] = (byte[]) system.fpc_setlength_dynarr_generic(zOut[0], new byte[32], false, true);
      // The shared value z is the ephemeral scalar times the key's public point, written to
      // zOut[0].
      SBEdMath.cryptoScalarMult25519(ephemeralPrivate, remotePublic, zOut[0]);  
    }
    finally
    {
      SBUtils.releaseArray(new byte[][]{basePoint});
      SBUtils.releaseArray(new byte[][]{ephemeralPrivate});
      SBUtils.releaseArray(new byte[][]{remotePublic});
    }
  } // pgpc25519Encrypt
  
  final static byte[] pgpc25519Decrypt(byte[] inputData, TElECKeyMaterial elKey)
  {
    byte[] result = new byte[0];
    byte[] revPriv = new byte[0];
    
    // pgpc25519Generate stores D big-endian, so it is reversed here to the little-endian order the
    // multiply expects.
    revPriv = SBBufferUtils.getReverseByteArray(elKey.getD());
    
    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[32], false, true);
    // Given the other side's point as inputData, this yields the same 32 bytes that
    // pgpc25519Encrypt put in zOut, since both sides multiply the base point by the same two
    // scalars.
    SBEdMath.cryptoScalarMult25519(revPriv, inputData, result);
    
    return result;
  }

  public SBPGPKeys()
  {
    super();
  }
}
