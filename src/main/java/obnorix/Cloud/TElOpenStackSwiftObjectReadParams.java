/*
 * Holds the container and object name that identify one object to read from an OpenStack Swift
 * container, set at construction and read back through getters.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

class TElOpenStackSwiftObjectReadParams extends TObject
{
    protected String FContentDisposition;
    protected TElOpenStackSwiftDataStorageContainer FContainer;
    protected String FObjectName;

    public TElOpenStackSwiftDataStorageContainer getContainer()
    {
        return FContainer;
    }

    public String getObjectName()
    {
        return FObjectName;
    }

    public TElOpenStackSwiftObjectReadParams(TElOpenStackSwiftDataStorageContainer AContainer, String AObjectName)
    { FContainer = AContainer; FObjectName = AObjectName; }

    /**
     * The container and object name stay null here.
     */
    public TElOpenStackSwiftObjectReadParams()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
