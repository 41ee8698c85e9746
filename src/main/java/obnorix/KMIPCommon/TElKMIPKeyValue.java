/*
 * Abstract contract for key values: each subclass writes itself to a node, loads from one, reports
 * isSet, and copies from another value.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPKeyValue extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public abstract void saveToNode(TElKMIPNode node);
    public abstract void loadFromNode(TElKMIPNode node);
    public abstract boolean isSet();
    public abstract void assign(TElKMIPKeyValue value);

    public static void fpc_init_typed_consts_helper()
    {}
}
