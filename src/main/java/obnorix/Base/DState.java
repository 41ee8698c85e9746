/*
 * Holds a decoder's working state as public fields with no logic, so counters, tables and saved
 * loop variables carry over from one call to the next on the same object.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class DState extends TObject
{
  
   /**
    * strm, tt, ll16, ll4 and the save_g arrays start null and must be assigned before use.
    */
   public bz_stream strm;
   public int state;
   public byte state_out_ch;
   public int state_out_len;
   /**
    * Created eagerly, unlike the other object fields that are not arrays.
    */
   public TSBBoolean blockRandomised = new TSBBoolean();
   public int bsBuff;
   public int bsLive;
   public int blockSize100k;
   public boolean smallDecompress;
   public int currBlockNo;
   /**
    * Table sizes are fixed here; for example, cftab and cftabCopy hold 258 entries each, so their
    * indices run from 0 to 257.
    */
   public int[] unzftab  = new int[257];
   public int k0;
   public int[] cftab  = new int[258];
   public int[] cftabCopy  = new int[258];
   public int tPos;
   public int nblock_used;
   public int nInUse;
   public TSBUInt32Array tt;
   public TSBUInt16Array ll16;
   public TSBByteArray ll4;
   public boolean[] inUse  = new boolean[257];
   public boolean[] inUse16  = new boolean[17];
   public byte[] seqToUnseq  = new byte[257];
   public byte[] mtfa  = new byte[4097];
   public int[] mtfbase  = new int[17];
   public byte[] selector  = new byte[18003];
   public byte[] selectorMtf  = new byte[18003];
   /**
    * Each of these four arrays has seven slots whose elements start null, and minLens also has
    * seven slots.
    */
   public TSBByteArray[] len  = new TSBByteArray[7];
   public TSBInt32Array[] limit  = new TSBInt32Array[7];
   public TSBInt32Array[] base  = new TSBInt32Array[7];
   public TSBInt32Array[] perm  = new TSBInt32Array[7];
   public int[] minLens  = new int[7];
   /**
    * The save_ ints start at zero when the object is constructed.
    */
   public int save_i;
   public int save_j;
   public int save_N;
   public int save_alphaSize;
   public int save_nGroups;
   public int save_EOB;
   public int save_es;
   public int save_t;
   public int save_groupNo;
   public int save_groupPos;
   public int save_nextSym;
   public int save_nSelectors;
   public int save_nblockMAX;
   public int save_curr;
   public int save_zt;
   public int save_zn;
   public int save_zvec;
   public int save_zj;
   public int save_gSel;
   public int save_gMinlen;
   public TSBInt32Array save_gLimit;
   public TSBInt32Array save_gBase;
   public TSBInt32Array save_gPerm;
   public int origPtr;
   public int rTPos;
   public int calculatedBlockCRC;
   public int calculatedCombinedCRC;
   public int storedBlockCRC;
   public int storedCombinedCRC;
   public int verbosity;
   public int rNToGo;
   public int save_nblock;

  static 
  {
    fpc_init_typed_consts_helper();
  }

public static void fpc_init_typed_consts_helper()
{
};
};
