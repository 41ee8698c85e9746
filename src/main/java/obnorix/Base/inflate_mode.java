package obnorix.Base;

/**
 * Where SBZUncompressUnit.inflate stands in the stream, so that a call that ran out of input or
 * output space goes on there in the next call.
 */
public enum inflate_mode {
	HEAD,       // zlib header (CMF, FLG); raw streams go straight to TYPE
	DICTID,     // preset dictionary id after the header
	DICT,       // waiting for a preset dictionary
	TYPE,       // block header: BFINAL and BTYPE
	STORED,     // stored block: LEN and NLEN after the byte boundary
	COPY,       // stored block: Length bytes to copy
	TABLE,      // dynamic block: HLIT, HDIST, HCLEN
	LENLENS,    // dynamic block: code length code lengths
	CODELENS,   // dynamic block: literal/length and distance code lengths
	LEN,        // literal/length code
	LENEXT,     // extra bits of a length
	DIST,       // distance code
	DISTEXT,    // extra bits of a distance
	MATCH,      // copying Length bytes from offset back
	CHECK,      // adler32 trailer of the zlib wrapper
	DONE,       // end of the stream
	BAD;        // the data was damaged; msg tells how

	/**
	 * Ordinals follow declaration order, HEAD 0 to BAD 16; reordering the constants changes the
	 * numbers stored and read back.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Inverse of fpcOrdinal; an ordinal outside 0..16 throws ArrayIndexOutOfBoundsException.
	 */
	public static inflate_mode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
