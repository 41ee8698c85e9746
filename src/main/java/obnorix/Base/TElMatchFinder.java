/*
 * Carries the state of a single match finder: read position and limits, cyclic-buffer bookkeeping,
 * hash parameters, the input stream and a result code. No logic lives here; all fields start at
 * Java defaults apart from crc.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElMatchFinder extends TObject {

    public int pos;
    public int posLimit;
    public byte[] bufferBase;  // array of byte
    /**
     * buffer, son and the positions are ints rather than arrays, so they are offsets or counters
     * used alongside bufferBase and hash.
     */
    public int buffer;
    public int streamPos;
    public int lenLimit;

    public int cyclicBufferPos;
    public int cyclicBufferSize;

    public int matchMaxLen;
    public int[] hash;
    public int son;
    public int hashMask;
    public int cutValue;

    /**
     * Only crc is preallocated, with 256 entries; hash stays null until assigned.
     */
    public int[] crc = new int[256];
    public int numRefs;

    public int blockSize;
    public int keepSizeBefore;
    public int keepSizeAfter;

    public int numHashBytes;
    public boolean directInput;
    public boolean btMode;
    public boolean bigHash;
    public int historySize;
    public int fixedHashSize;
    public int hashSizeSum;

    public int directInputRem;
    public boolean streamEndWasReached;

    public int res;

    public ISeqInStream stream;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
