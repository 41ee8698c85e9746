/*
 * Plain holder pairing an object with an int ordering value and a notification function; it has no
 * behavior of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

// global object list routines
class TSBGlobalObjectListElement extends TObject
{

    public int FDisposeOrder;
    public Object FObject;
    public TSBRegisterObjectNotifyFunc FNotifyFunc;

    static {
        fpc_init_typed_consts_helper();
    }

    public TSBGlobalObjectListElement() {}

    public static void fpc_init_typed_consts_helper() {}

}
