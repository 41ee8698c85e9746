/*
 * Holds pricing state for lengths: a table size, sixteen counters, a nested TElLenEnc and a 16-row
 * price grid. The constructor sizes the grid fully so callers can index any row and column without
 * allocating first.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElLenPriceEnc extends TObject {

    public int tableSize;
    public int[] counters = new int[16];
    public int[][] prices;
    public TElLenEnc p = new TElLenEnc();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLenPriceEnc() {
        boolean notInit = false;
        int[][] newPrices = new int[16][];
        system.fpc_initialize_array_dynarr(newPrices, 0);
        prices = (int[][]) system.fpc_setlength_dynarr_generic(prices, newPrices, notInit, true);
        // The loop bound comes from prices.length, so each of the 16 rows just created gets 272
        // entries.
        for (int i = 0, ls = (prices != null ? prices.length : 0), le = ls - 1; i <= le; i++) {
            prices[i] = (int[]) system.fpc_setlength_dynarr_generic(prices[i], new int[272], notInit, true);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
