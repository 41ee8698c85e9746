/*
 * Shared constants for the PGP stream readers and writers: state codes for each stage, an armor
 * block size, and two byte strings for cleartext-signed messages that the static initializer
 * builds when the class loads. State codes are numbered separately for each stage and reuse the
 * same values, so a code only has meaning together with its stage. STATE_STRM_OVER (-1) is the one
 * value that belongs to no stage.
 */
package obnorix.PGP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

final public class SBPGPStreams
{
  final static byte STATE_STRM_START = 0x0;

  /* reading */
  final static byte STATE_STRM_UNENVELOPE_START = 0x0;
  final static byte STATE_STRM_UNENVELOPE_DATA = 0x1;

  final static byte STATE_STRM_DECRYPT_START = 0x0;
  final static byte STATE_STRM_DECRYPT_ESKS = 0x1;
  final static byte STATE_STRM_DECRYPT_DATA = 0x2;
  final static byte STATE_STRM_DECRYPT_DATA_PREFIX = 0x3;

  final static byte STATE_STRM_ONEPASS_VERIFY_START = 0x0;
  /**
   * The one-pass verify codes are 0x0, 0x2 and 0x3; this group has no 0x1.
   */
  final static byte STATE_STRM_ONEPASS_VERIFY_CONT = 0x2;
  final static byte STATE_STRM_ONEPASS_VERIFY_SIGPKT = 0x3;

  final static byte STATE_STRM_DEARMOR_START = 0x0;
  final static byte STATE_STRM_DEARMOR_HEADERS = 0x1;
  final static byte STATE_STRM_DEARMOR_DATA = 0x2;
  final static byte STATE_STRM_DEARMOR_CRC = 0x3;
  final static byte STATE_STRM_DEARMOR_FOOTER = 0x4;

  final static byte STATE_STRM_CLEARTEXT_VERIFY_START = 0x0;
  final static byte STATE_STRM_CLEARTEXT_VERIFY_HEADER = 0x1;
  final static byte STATE_STRM_CLEARTEXT_VERIFY_DATA = 0x2;
  final static byte STATE_STRM_CLEARTEXT_VERIFY_SIG = 0x3;

  /* writing */
  final static byte STATE_STRM_ENVELOPE_START = 0x0;
  final static byte STATE_STRM_ENVELOPE_DATA  = 0x1;

  final static byte STATE_STRM_ENCRYPT_START = 0x0;
  final static byte STATE_STRM_ENCRYPT_DATA = 0x1;

  /* END STREAMS */
  final static byte STATE_STRM_OVER = -1;

  final static byte SB_PGP_ARMOR_BLOCK_SIZE = 0x10;

  // static strings used
  final static TByteArrayConst HEADER;  // CRLF!!!
  /**
   * HEADER includes its trailing CR LF, so it matches the header line together with its line
   * break; HASHLINE holds only the "Hash: " label.
   */
  final static TByteArrayConst HASHLINE;  // PGP Message's hashes

  final static void internalInitialize()
  {
    TByteArrayConst.assign(SBUtils.bytesOfString("-----BEGIN PGP SIGNED MESSAGE-----\r\n")).fpcDeepCopy(HEADER);  // CRLF!!!
    TByteArrayConst.assign(SBUtils.bytesOfString("Hash: ")).fpcDeepCopy(HASHLINE);
  }

  final static void internalFinalize()
  {
    // Resets both constants to null content; the static block calls only internalInitialize.
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(HEADER);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(HASHLINE);
  }

  static {
    // The objects have to exist before internalInitialize runs, because it deep-copies into them
    // rather than assigning new objects.
    HEADER = new TByteArrayConst();
    HASHLINE = new TByteArrayConst();
    internalInitialize();
  }
}
