/*
 * Keeps an ordered list of WebDAV property entries and owns them: Destroy frees every entry before
 * freeing the list, while clear and remove only drop references without freeing. find scans the
 * entries in insertion order for the first whose namespace and name both match exactly.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVPropertyInfoList extends TObject {
    protected ArrayList FList = new ArrayList();
    
    @Override
    public void Destroy() {
        // Each entry is freed before the list itself; the loop runs from 0 to Count-1, so an empty
        // list skips it.
        int i = 0;
        {
            i = 0;
            int stop = FList.getCount() - 1;
            if (i <= stop) {
                do {
                    ((TElWebDAVPropertyInfo) FList.getItem(i)).Free();
                    i++;
                } while (i <= stop);
            }
        }
        Object[] __freeRef0 = new Object[]{FList};
        SBUtils.freeAndNil(__freeRef0);
        FList = (ArrayList) __freeRef0[0];
        super.Destroy();
    }
    
    public final void clear() {
        FList.clear();
    }
    
    public final void add(TElWebDAVPropertyInfo Value) {
        FList.add_2(Value);
    }
    
    public final void remove(TElWebDAVPropertyInfo Value) {
        FList.remove(Value);
    }
    
    /**
     * Returns the first entry, in insertion order, whose NS and Name both equal ANS and AName
     * under exact string comparison, or null when none match or the list is empty; when there are
     * duplicates, later ones are never returned.
     */
    public final TElWebDAVPropertyInfo find(String ANS, String AName) {
        TElWebDAVPropertyInfo result = null;
        int i = 0;
        {
            i = 0;
            int stop = getCount() - 1;
            if (i <= stop) {
                do {
                    if (system.fpc_unicodestr_compare_equal(getItem(i).getNS(), ANS) == 0 && system.fpc_unicodestr_compare_equal(getItem(i).getName(), AName) == 0) {
                        result = getItem(i);
                        return result;
                    }
                    i++;
                } while (i <= stop);
            }
        }
        result = null;
        return result;
    }
    
    public final int getCount() {
        int result = 0;
        result = FList.getCount();
        return result;
    }
    
    public final TElWebDAVPropertyInfo getItem(int Index) {
        TElWebDAVPropertyInfo result = null;
        result = ((TElWebDAVPropertyInfo) FList.getItem(Index));
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    static {
        TElWebDAVPropertyInfoList.fpc_init_typed_consts_helper();
    }
}
