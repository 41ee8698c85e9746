/*
 * Working state for an Argon2 computation: memory as a long array plus pass, block, segment, lane
 * and thread counts.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TSBArgon2Instance extends TObject
{
  public long[] Memory;
  public int Version;
  public int Passes;
  public int MemoryBlocks;
  public int SegmentLength;
  public int LaneLength;
  public int Lanes;
  public int Threads;
  public int Argon2Type;

  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {}
  @Override
  public void Destroy()
  {
    // Swaps in an empty array so the memory blocks are no longer referenced.
    Memory = new long[0];
    super.Destroy();
  }
  public TSBArgon2Instance() {}
}
