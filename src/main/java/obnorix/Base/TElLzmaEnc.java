/*
 * Holds the complete working state of an encoder: probability arrays, price tables, match-finder
 * links, range encoder, length price tables and 4096 optimal-parse slots. The class has no logic
 * of its own; the constructor builds every helper object and sizes every fixed-length array. After
 * construction the encoder can be driven without null checks on those members. litProbs,
 * matchFinderObj, ProbPrices contents and the per-stream counters are left at their defaults for
 * other code to fill in.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElLzmaEnc extends TObject {

    public int[] litProbs;
    /**
     * reps, pad and opt get their lengths from field initializers, which run before the
     * constructor body.
     */
    public int[] reps = new int[4];
    public int state;
    public byte[] pad = new byte[128];
    /**
     * Java creates these 4096 references as null; the constructor's final loop fills each one with
     * its own TElOptimal.
     */
    public TElOptimal[] opt = new TElOptimal[4096];
    public boolean fastMode;
    public IMatchFinder matchFinder;
    public Object matchFinderObj;
    public boolean multiThread;
    public boolean needInit;
    public long nowPos64;
    public boolean finished;
    public TElRangeEnc rc;
    public int alignPriceCount;
    public int distTableSize;
    public int[][] posSlotPrices;
    public int[][] distancesPrices;
    public int[] alignPrices;
    public int[] matches;
    public int additionalOffset;
    public int optimumEndIndex;
    public int optimumCurrentIndex;
    public int longestMatchLength;
    public int numPairs;
    public byte[] pad2;
    public int[] ProbPrices;
    public int[][] isMatch;
    public int[] isRep;
    public int[] isRepG0;
    public int[] isRepG1;
    public int[] isRepG2;
    public int[] posEncoders;
    public int[][] isRep0Long;
    public int[][] posSlotEncoder;
    public int[] posAlignEncoder;
    public int matchPriceCount;
    public int numFastBytes;
    public boolean mtMode;
    public TElMatchFinderMt matchFinderMt;
    public TElMatchFinder matchFinderBase;
    public int numAvail;
    public int lc;
    public int lp;
    public int pb;
    public int lpMask;
    public int pbMask;
    public int lclp;
    public boolean writeEndMark;
    public int dictSize;
    public byte[] g_FastPos;
    public TElLenPriceEnc lenEnc;
    public TElLenPriceEnc repLenEnc;
    public TElSaveState saveState;
    public int res;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLzmaEnc() {
        // Price tables are plain rectangular Java arrays: 4 rows of 64, 4 rows of 128, and 16
        // align prices.
        posSlotPrices = new int[4][64];
        distancesPrices = new int[4][128];
        alignPrices = new int[16];
        pad2 = new byte[128];
        // Every collaborator is created eagerly, including both the single-threaded and
        // multi-threaded match finders, so either mode can be chosen later without allocating.
        matchFinder = new IMatchFinder();
        rc = new TElRangeEnc();
        matchFinderMt = new TElMatchFinderMt();
        matchFinderBase = new TElMatchFinder();
        // Normal and repeat lengths get separate TElLenPriceEnc instances, so their counters and
        // price grids never share storage.
        lenEnc = new TElLenPriceEnc();
        repLenEnc = new TElLenPriceEnc();
        saveState = new TElSaveState();

        boolean notInit = false;
        // The flat arrays are sized to fixed counts: 128, 548, 12 for each isRep table, 16, 114
        // and 2048 bytes.
        ProbPrices = (int[]) system.fpc_setlength_dynarr_generic(ProbPrices, new int[128], notInit, true);
        matches = (int[]) system.fpc_setlength_dynarr_generic(matches, new int[548], notInit, true);
        isRep = (int[]) system.fpc_setlength_dynarr_generic(isRep, new int[12], notInit, true);
        isRepG0 = (int[]) system.fpc_setlength_dynarr_generic(isRepG0, new int[12], notInit, true);
        isRepG1 = (int[]) system.fpc_setlength_dynarr_generic(isRepG1, new int[12], notInit, true);
        isRepG2 = (int[]) system.fpc_setlength_dynarr_generic(isRepG2, new int[12], notInit, true);
        posAlignEncoder = (int[]) system.fpc_setlength_dynarr_generic(posAlignEncoder, new int[16], notInit, true);
        posEncoders = (int[]) system.fpc_setlength_dynarr_generic(posEncoders, new int[114], notInit, true);
        g_FastPos = (byte[]) system.fpc_setlength_dynarr_generic(g_FastPos, new byte[2048], notInit, true);

        // Two-dimensional tables are built in two steps: first an outer array of 12 rows, then
        // each row set to 16 entries by the loop below.
        int[][] newIsMatch = new int[12][];
        system.fpc_initialize_array_dynarr(newIsMatch, 0);
        isMatch = (int[][]) system.fpc_setlength_dynarr_generic(isMatch, newIsMatch, notInit, true);
        for (int i = 0, ls = (isMatch != null ? isMatch.length : 0), le = ls - 1; i <= le; i++) {
            isMatch[i] = (int[]) system.fpc_setlength_dynarr_generic(isMatch[i], new int[16], notInit, true);
        }

        int[][] newIsRep0Long = new int[12][];
        system.fpc_initialize_array_dynarr(newIsRep0Long, 0);
        isRep0Long = (int[][]) system.fpc_setlength_dynarr_generic(isRep0Long, newIsRep0Long, notInit, true);
        for (int i = 0, ls = (isRep0Long != null ? isRep0Long.length : 0), le = ls - 1; i <= le; i++) {
            isRep0Long[i] = (int[]) system.fpc_setlength_dynarr_generic(isRep0Long[i], new int[16], notInit, true);
        }

        // posSlotEncoder has 4 rows of 64, matching the shape of posSlotPrices above.
        int[][] newPosSlotEncoder = new int[4][];
        system.fpc_initialize_array_dynarr(newPosSlotEncoder, 0);
        posSlotEncoder = (int[][]) system.fpc_setlength_dynarr_generic(posSlotEncoder, newPosSlotEncoder, notInit, true);
        for (int i = 0, ls = (posSlotEncoder != null ? posSlotEncoder.length : 0), le = ls - 1; i <= le; i++) {
            posSlotEncoder[i] = (int[]) system.fpc_setlength_dynarr_generic(posSlotEncoder[i], new int[64], notInit, true);
        }

        // The bound 4096 is written out rather than taken from opt.length, so it must be kept
        // equal to the size of opt declared above.
        for (int i = 0, ls = 4096, le = ls - 1; i <= le; i++) {
            opt[i] = new TElOptimal();
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
