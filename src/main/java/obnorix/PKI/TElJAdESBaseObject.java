/*
 * Abstract base for values kept as JSON objects: subclasses implement clearing, an emptiness test,
 * and loading from and saving to a TElJsonObject, each taking an options value.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElJsonObject;

public abstract class TElJAdESBaseObject extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public abstract void clear();

    public abstract boolean isEmpty();

    public abstract void loadFromJSON(TElJsonObject object, short options);

    public abstract TElJsonObject saveToJSON(short options);

    public static void fpc_init_typed_consts_helper() {
    }
}
