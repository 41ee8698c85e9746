/*
 * Bundles what is needed to write one object into an OpenStack Swift container: the container,
 * object name, content type, content disposition and a TElOpenStackSwiftInfo value. Every field is
 * set once by the full constructor and exposed unchanged through getters.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

class TElOpenStackSwiftObjectWriteParams extends TObject
{
    protected TElOpenStackSwiftDataStorageContainer FContainer;
    protected String FObjName;
    protected String FContentType;
    protected String FContentDisposition;
    protected TElOpenStackSwiftInfo FInfo;

    public TElOpenStackSwiftDataStorageContainer getContainer()
    {
        return FContainer;
    }

    public String getContentDisposition()
    {
        return FContentDisposition;
    }

    public String getContentType()
    {
        return FContentType;
    }

    public TElOpenStackSwiftInfo getInfo()
    {
        return FInfo;
    }

    public String getObjName()
    {
        return FObjName;
    }

    /**
     * Stores each argument as given, with no checks for null or empty strings.
     */
    public TElOpenStackSwiftObjectWriteParams(TElOpenStackSwiftDataStorageContainer AContainer, String AObjName, String AContentType, String AContentDisposition, TElOpenStackSwiftInfo AInfo)
    { FContainer = AContainer; FObjName = AObjName; FContentType = AContentType; FContentDisposition = AContentDisposition; FInfo = AInfo; }

    /**
     * Every field stays null.
     */
    public TElOpenStackSwiftObjectWriteParams()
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
