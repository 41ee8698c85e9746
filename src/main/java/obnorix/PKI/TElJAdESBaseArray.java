/*
 * Abstract base for values kept as JSON arrays: subclasses implement clearing, an emptiness test,
 * and loading from and saving to a TElJsonArray, each taking an options value.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElJsonArray;

public abstract class TElJAdESBaseArray extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public abstract void clear();

    public abstract boolean isEmpty();

    public abstract void loadFromJSON(TElJsonArray array, short options);

    public abstract TElJsonArray saveToJSON(short options);

    public static void fpc_init_typed_consts_helper() {
    }
}
