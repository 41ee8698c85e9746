/*
 * Holds a set of integer tables with fixed sizes, two TElLenPriceEnc objects created by the
 * constructor, a state value and a reps array of four. Every array except litProbs is allocated at
 * construction; litProbs stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElSaveState extends TObject
{
    /**
     * Not allocated here, unlike the other arrays, so its length is set by whoever assigns it.
     */
    public int[] litProbs;
    public int state;
    public int[] reps = new int[4];
    public int[][] isMatch = new int[12][16];
    public int[] isRep = new int[12];
    public int[] isRepG0 = new int[12];
    public int[] isRepG1 = new int[12];
    public int[] isRepG2 = new int[12];
    public int[][] isRep0Long = new int[12][16];
    public int[][] posSlotEncoder = new int[4][64];
    public int[] posEncoders = new int[114];
    public int[] posAlignEncoder = new int[16];
    public TElLenPriceEnc lenEnc;
    public TElLenPriceEnc repLenEnc;

    public TElSaveState()
    {
        lenEnc = new TElLenPriceEnc();
        repLenEnc = new TElLenPriceEnc();
    }

    static {
	fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
