/*
 * Defines the four security statuses as distinct single-bit bytes (1, 2, 4, 8) and two fixed
 * 8-byte tables filled when the class loads. It also has helpers that copy a stream into an array
 * and map a public key verification result to a verify code.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSECTypes
{
  public final static byte dnsInsecure = (byte) 1; //OK to access externally.

  public final static byte dnsIndeterminate = (byte) 2; //OK to access externally.

  public final static byte dnsBogus = (byte) 4; //OK to access externally.

  public final static byte dnsSecure = (byte) 8; //OK to access externally.

  final static byte[] Bits = new byte[8];

  final static byte[] NotBits = new byte[8];

  static {
    system.fpc_tcon_byte_array_from_string("\u8040\u2010\u0804\u0201", Bits, 0, 8);
    system.fpc_tcon_byte_array_from_string("\u7fbf\udfef\uf7fb\ufdfe", NotBits, 0, 8);
  }

  final static byte[] streamToBuffer(TElStream strm)
  {
    byte[] result;
    byte[] tmp0 = new byte[0];
    // The array is sized to the stream length cast to int and filled by a single read call.
    result = (byte[]) (system.fpc_setlength_dynarr_generic(tmp0, new byte[(int) (strm.getLength())], false, true));
    strm.read(result, 0, result != null ? result.length : 0);
    return result;
  }

  final static int verificationResultToDnsVerifyResult(TSBPublicKeyVerificationResult x)
  {
    int result;
    // Ordinals 1, 2 and 3 give the unsigned SB_DNS_VERIFY_INVALID_SIGNATURE, _INVALID_KEY and
    // _FAILED; 0 and any other ordinal give 0.
    switch (x.fpcOrdinal()) {case 0: result = 0; break;
    case 1: result = 42776; break;
    case 2: result = 42775; break;
    case 3: result = 42777; break;
    default: result = 0; break;}
    return result;
  }

}
