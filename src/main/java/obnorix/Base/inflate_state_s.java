package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Inflate state. The fields are public and other code reads and writes them in place.
 */
public class inflate_state_s extends TObject
{
  public inflate_mode mode;      //*< current inflate mode */
  public int last;               //*< true if processing last block */
  public int wrap;               //*< bit 0 true for zlib, bit 1 true for gzip */
  public int havedict;           //*< true if dictionary provided */
  public int check;              //*< protected copy of check value */
  public int total;              //*< protected copy of output count */
  public int wbits;              //*< log base 2 of requested window size */
  /**
   * Zero here means no window is in use, so window may stay unallocated.
   */
  public int wsize;              //*< window size or zero if not using window */
  /**
   * Counts only the valid bytes in window; it never counts past wsize.
   */
  public int whave;              //*< valid bytes in the window */
  public int Write;              //*< window write index */
  public byte[] window;         //*< allocated sliding window, if needed */
  public int hold;               //*< bit buffer */
  public int bits;               //*< bits in bit buffer */
  public int Length;             //*< literal or length of data to copy */
  public int offset;             //*< distance back to copy string from */
  public int extra;              //*< extra bits needed */
  /**
   * Code tables live in codes, and next marks the first free slot there.
   */
  public code[] lencode;   //*< starting table for length/literal codes */
  public code[] distcode;  //*< starting table for distance codes */
  public int lenbits;            //*< index bits for lencode */
  public int distbits;           //*< index bits for distcode */
  public int ncode;              //*< number of code length code lengths */
  public int nlen;               //*< number of length code lengths */
  public int ndist;              //*< number of distance code lengths */
  public int have;               //*< number of code lengths in lens[] */
  public int next;               //*< next available space in codes[] */
  /**
   * Scratch buffer for code lengths; have counts how many entries of lens are filled.
   */
  public int[] lens;             //*< temporary storage for code lengths */
  public int[] work;             //*< work area for code table building */
  public code[] codes;    //*< space for code tables */
  /**
   * Offset into a code table for the distance codes; the meaning rests on the code that sets it.
   */
  public int distcodeoffset;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
