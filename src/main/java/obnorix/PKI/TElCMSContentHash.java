/*
 * Keeps one hash value per algorithm code in two parallel arrays, where index i of FHashAlgorithms
 * names the algorithm of FHashValues[i]. setHash either replaces an existing entry or appends a
 * new pair to both arrays, so an algorithm never appears twice. getHash finds a value by linear
 * search.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCMSContentHash extends TObject {
    int[] FHashAlgorithms;
    byte[][] FHashValues;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElCMSContentHash() {
        // Starts with both arrays empty and of equal length, which getHash and setHash rely on
        // when they index them together.
        clear();
    }

    public void Destroy() {
        FHashAlgorithms = new int[]{};
        int cnt = (FHashValues != null ? FHashValues.length : 0) - 1;
        if (cnt >= 0) {
            int i = -1;
            do {
                i++;
                FHashValues[i] = new byte[]{};
            } while (cnt > i);
        }
        byte[][] ref = new byte[0][];
        system.fpc_initialize_array_dynarr(ref, 0);
        FHashValues = ref;
        super.Destroy();
    }

    public final void clear() {
        FHashAlgorithms = new int[]{};
        byte[][] ref = new byte[0][];
        system.fpc_initialize_array_dynarr(ref, 0);
        FHashValues = ref;
    }

    public final byte[] getHash(int hashAlgorithm) {
        // Returns an empty array when the algorithm is absent; when it is found, the stored array
        // itself is returned, not a copy.
        byte[] result = SBUtils.emptyArray();
        int i;
        int cnt = (FHashAlgorithms != null ? FHashAlgorithms.length : 0) - 1;
        if (cnt >= 0) {
            i = -1;
            do {
                i++;
                if (FHashAlgorithms[i] == hashAlgorithm) {
                    result = FHashValues[i];
                    return result;
                }
            } while (cnt > i);
        }
        return result;
    }

    public final void setHash(int hashAlgorithm, byte[] hashValue) {
        int i;
        int cnt = (FHashAlgorithms != null ? FHashAlgorithms.length : 0) - 1;
        if (cnt >= 0) {
            i = -1;
            do {
                i++;
                if (FHashAlgorithms[i] == hashAlgorithm) {
                    // An existing algorithm keeps its slot and only receives a copy of the new
                    // value.
                    FHashValues[i] = SBBufferUtils.cloneArray(hashValue);
                    return;
                }
            } while (cnt > i);
        }

        // When no entry matches, both arrays grow by one and the new pair goes at the old length
        // i, which keeps the arrays equal in length. Example: with two entries, i is 2 and both
        // arrays become length 3.
        i = FHashAlgorithms != null ? FHashAlgorithms.length : 0;
        FHashAlgorithms = ((int[]) system.fpc_setlength_dynarr_generic(FHashAlgorithms,
                new int[i + 1], false, true));
        byte[][] ref = new byte[i + 1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        FHashValues = ((byte[][]) system.fpc_setlength_dynarr_generic(FHashValues,
                ref, false, true));
        FHashAlgorithms[i] = hashAlgorithm;
        FHashValues[i] = SBBufferUtils.cloneArray(hashValue);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
