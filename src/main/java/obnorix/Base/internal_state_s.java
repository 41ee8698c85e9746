package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Deflate state. The constructor allocates the tree and heap arrays at fixed sizes.
 */
public class internal_state_s extends TObject
{
  public TZStreamRec strm;               //*< pointer back to this zlib stream */
  public int status;             //*< as the name implies */
  public byte[] pending_buf;  //*< output still pending */
  public int pending_buf_size;   //*< size of pending_buf */
  public byte[] pending_out;  //*< next pending byte to output to the stream */
  public int pending_out_index;
  public int pending;            //*< nb of bytes in the pending buffer */
  public int wrap;               //*< bit 0 true for zlib, bit 1 true for gzip */
  public byte data_type;         //*< UNKNOWN, BINARY or ASCII */
  public byte method;            //*< STORED (for zip only) or DEFLATED */
  public int last_flush;         //*< value of flush param for previous deflate call */
  public int w_size;             //*< LZ77 window size (32K by default) */
  public int w_bits;             //*< log2(w_size) (8..16) */
  public int w_mask;             //*< w_size - 1 */
  public byte[] window;
  public int window_size;
  public short[] prev;
  public short[] head;           //*< Heads of the hash chains or 0 */
  public int ins_h;              //*< hash index of string to be inserted */
  public int hash_size;          //*< number of elements in hash table */
  public int hash_bits;          //*< log2(hash_size) */
  public int hash_mask;          //*< hash_size-1 */
  public int hash_shift;
  public int block_start;
  public int match_length;       //*< length of best match */
  public int prev_match;         //*< previous match */
  public int match_available;    //*< set if previous match exists */
  public int strstart;           //*< start of string to insert */
  public int match_start;        //*< start of matching string */
  public int lookahead;          //*< number of valid bytes ahead in window */
  public int prev_length;        //*< Length of the best match at previous step.
  public int max_chain_length;   //*< To speed up deflation, hash chains are never searched beyond this length.
  public int max_lazy_match;     //*< Attempt to find a better match only when the current match is strictly smaller than this
  public int good_match;
  public int nice_match;         //*< Stop searching when current match exceeds this
  public int level;
  public ct_data_s[] bl_tree;  //*< Huffman tree for the bit lengths */
  public ct_data_s[] dyn_ltree;
  public ct_data_s[] dyn_dtree;
  public tree_desc_s     l_desc;
  public tree_desc_s     d_desc;
  public tree_desc_s    bl_desc;

  public short[] bl_count;
  public int[] heap;             //*< heap used to build the Huffman trees */
  public int     heap_len;       //*< number of elements in the heap */
  public int     heap_max;       //*< element of largest frequency */
  //*<*  The sons of heap [n] are heap [2*n] and heap [2*n+1]. heap[0] is not used.*  The same heap array is used to build all trees.
  public byte[]    depth;

  public int lit_bufsize;
  public int last_lit;
  public int last_eob_len;
  public short bi_buf;           //*< Output buffer. bits are inserted starting at the bottom (least sigNificant bits).
  public int bi_valid;           //*< Number of valid bits in bi_buf. All bits above the last valid bit are always zero
  public int d_buf;              //*< Buffer for distances.
  public int l_buf;
  public int static_len;
  public int strategy;
  public int opt_len;
  public int matches;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public internal_state_s()
  {
    // Allocates 40 bit-length tree nodes and fills each slot with a fresh ct_data_s.
    bl_tree = new ct_data_s[40];
    system.fpc_initialize_array_record(this.bl_tree, 0, new ct_data_s());

    // Each descriptor creates its own static_tree_desc_s, so stat_desc is never null after
    // construction.
    l_desc = new tree_desc_s();
    d_desc = new tree_desc_s();
    bl_desc = new tree_desc_s();

    // The literal/length tree, heap and depth all hold 574 entries. Keep them equal, because one
    // heap array builds every tree and indexes depth by node.
    dyn_ltree = new ct_data_s[574];
    system.fpc_initialize_array_record(this.dyn_ltree, 0, new ct_data_s());

    // The distance tree holds 62 nodes and is built through the same shared heap.
    dyn_dtree = new ct_data_s[62];
    system.fpc_initialize_array_record(this.dyn_dtree, 0, new ct_data_s());

    // One count for each bit length, indexed 0 to 16.
    bl_count = new short[17];
    // heap[0] is unused, and the sons of heap[n] are heap[2n] and heap[2n+1].
    heap = new int[574];
    depth = new byte[574];
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
