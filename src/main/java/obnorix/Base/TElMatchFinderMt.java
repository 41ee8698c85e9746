/*
 * Carries the state of a multi-threaded match finder. It pairs a wrapped TElMatchFinder with two
 * sync objects, one for the tree buffer and one for the hash buffer. Two function-object fields
 * select how matches are mixed and how hash heads are produced. Positions, limits and buffers are
 * plain fields set by the code that drives it.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElMatchFinderMt extends TObject {

    public TElMatchFinder MatchFinder;

    public int lzPos;
    public int pointerToCurPos;
    public int btBufPos;
    public int btBufPosLimit;
    public int hashBufPos;
    public int hashBufPosLimit;
    public int hashNumAvail;

    public int pos;
    public int buffer;
    public int cyclicBufferPos;
    public int cyclicBufferSize;
    public int historySize;
    public int fixedHashSize;

    public int cutValue;

    /**
     * btDummy is the only array allocated up front (128 bytes); hashBuf, crc and hash start null.
     */
    public byte[] btDummy = new byte[128];
    public int btNumAvailBytes;
    public int btBuf;
    public TElMtSync btSync;
    public int[] hashBuf;
    public TElMtSync hashSync;
    public int[] crc;
    public int numHashBytes;
    public int matchMaxLen;
    public int[] hash;
    public int son;

    /**
     * Both function references start null and must be assigned before anything invokes them.
     */
    public TMf_Mix_Matches_Func MixMatchesFunc;
    public TMf_GetHeads_Func GetHeadsFunc;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElMatchFinderMt() {
        // Each sync object is created eagerly, so btSync and hashSync are never null after
        // construction.
        btSync = new TElMtSync();
        hashSync = new TElMtSync();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
