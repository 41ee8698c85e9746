/*
 * Plain state record for a decoder; it has no methods, so whatever reads and writes these fields
 * elsewhere owns their meaning and order of use.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElLzmaDec extends TObject {

    public TElLzmaProps prop;
    public int[] probs;
    public byte[] dic;
    public int dicBufSize;
    public int dicPos;
    public byte[] bufBase;
    public int buf;
    public int range;
    public int code;
    public int processedPos;
    public int checkDicSize;
    public int state;
    public int[] reps;
    public int remainLen;
    public int needFlush;
    public int needInitState;
    public int numProbs;
    public int tempBufSize;
    public byte[] tempBuf;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLzmaDec() {
        boolean notInit = false;
        // Only reps (4 entries) and tempBuf (20 bytes) are sized here; probs, dic and bufBase stay
        // null until something else assigns them.
        reps = (int[]) system.fpc_setlength_dynarr_generic(reps, new int[4], notInit, true);
        tempBuf = (byte[]) system.fpc_setlength_dynarr_generic(tempBuf, new byte[20], notInit, true);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
