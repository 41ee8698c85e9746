/*
 * Holds the settings and byte buffers for one Argon2 run: output, password, salt, secret and
 * associated data, plus the output length, time and memory costs, lane and thread counts, and
 * version.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBArgon2Context extends FpcBaseRecordType
{
  public byte[] OutputBuffer;
  public byte[] PasswordBuffer;
  public byte[] SaltBuffer;
  public byte[] SecretBuffer;
  public byte[] AssocData;
  public int OutputLength;
  public int TimeCost;
  public int MemoryCost;
  public int Lanes;
  public int Threads;
  public int Version;

  /**
   * Resets every buffer to an empty array so none is null; the int fields are left as they are.
   */
  public void fpcInitializeRec()
  {
    OutputBuffer = new byte[0];
    PasswordBuffer = new byte[0];
    SaltBuffer = new byte[0];
    SecretBuffer = new byte[0];
    AssocData = new byte[0];
  }

  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {}

  // copies this record into the given one
  @Override
  public void fpcDeepCopy(FpcBaseRecordType dstObj)
  {
    TSBArgon2Context dst = (TSBArgon2Context)dstObj;
    TSBArgon2Context src = this;
    // Buffers are copied by reference, so both records share the same arrays and bytes written
    // into one show in the other; only the ints become independent copies.
    dst.OutputBuffer = src.OutputBuffer;
    dst.PasswordBuffer = src.PasswordBuffer;
    dst.SaltBuffer = src.SaltBuffer;
    dst.SecretBuffer = src.SecretBuffer;
    dst.AssocData = src.AssocData;
    dst.OutputLength = src.OutputLength;
    dst.TimeCost = src.TimeCost;
    dst.MemoryCost = src.MemoryCost;
    dst.Lanes = src.Lanes;
    dst.Threads = src.Threads;
    dst.Version = src.Version;
  }
}
