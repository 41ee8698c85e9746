/*
 * Abstract lock with separate write and read entry points plus done; subclasses supply all three
 * behaviours.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElLock extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public abstract void writeLock();

    public abstract void readLock();

    public abstract void done();
}
