/*
 * Holds a large set of mutable public fields used as working state, with no methods. The
 * constructor allocates only the fixed-size arrays. Every other object field, such as block, mtfv,
 * ftab and strm, stays null until assigned.
 */
package obnorix.Base;

import java.lang.reflect.Array;

import org.freepascal.rtl.TObject;

public class EState extends TObject {
	public int mode;

	public int state;

	public int avail_in_expect;

	public int blockSize100k;

	public int combinedCRC;

	public int verbosity;

	public int nblockMAX;

	public int state_out_pos;

	public int nInUse;

	public boolean[] inUse;

	public byte[] unseqToSeq;

	public TSBByteonUInt32Array zbits;

	public int blockNo;

	public int origPtr;

	public int[][] len_pack;

	public TSBByteArray[] len;

	public TSBInt32Array[] code;

	public TSBInt32Array[] rfreq;

	public TSBUInt32Array ftab;

	public TSBUInt32ArrayPointer ptr;

	public TSBUInt32Array arr1;

	public TSBUInt32Array arr2;

	public int state_in_ch;

	public int state_in_len;

	public int rNToGo;

	public int rTPos;

	public int bsBuff;

	public int bsLive;

	public int blockCRC;

	public int nblock;

	public TSBByteonUInt32Array block;

	public TSBUInt16onUInt32Array mtfv;

	public int nMTF;

	public int[] mtfFreq;

	public byte[] selector;

	public byte[] selectorMtf;

	public int workFactor;

	public int numZ;

	public bz_stream strm;

	public EState() {
		this.inUse = new boolean[257];

		this.unseqToSeq = new byte[257];

		this.mtfFreq = new int[259];

		this.selector = new byte[18003];

		this.selectorMtf = new byte[18003];

		// These three arrays get 7 slots each, but every slot starts null; only the arrays
		// themselves exist.
		this.len = new TSBByteArray[7];

		this.code = new TSBInt32Array[7];

		this.rfreq = new TSBInt32Array[7];

		int[] dim = { 259, 5 };
		// Same as new int[259][5]: 259 rows of 5 ints, all zero.
		this.len_pack = (int[][]) Array.newInstance(int.class, dim);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
