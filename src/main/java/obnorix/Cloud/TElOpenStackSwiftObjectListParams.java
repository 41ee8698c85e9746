/*
 * Holds the settings for one object listing in an OpenStack Swift container: the container, a name
 * prefix, a delimiter, a maximum object count and the last object name. Values are fixed at
 * construction and only read back through getters.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

class TElOpenStackSwiftObjectListParams extends TObject
{
    protected TElOpenStackSwiftDataStorageContainer FContainer;
    protected String FPrefix;
    protected String FDelimiter;
    protected int FMaxObjectCount;
    protected String FLastObjectName;

    public TElOpenStackSwiftDataStorageContainer getContainer()
    {
        return FContainer;
    }

    public String getDelimiter()
    {
        return FDelimiter;
    }

    public int getMaxObjectCount()
    {
        return FMaxObjectCount;
    }

    public String getPrefix()
    {
        return FPrefix;
    }

    public TElOpenStackSwiftObjectListParams(TElOpenStackSwiftDataStorageContainer AContainer, String APrefix, String ADelimiter, int AMaxObjectCount, String ALastObjectName)
    { FContainer = AContainer; FPrefix = APrefix; FDelimiter = ADelimiter; FMaxObjectCount = AMaxObjectCount; FLastObjectName = ALastObjectName; }


    /**
     * Same as the five-argument form, except that the last object name is set to
     * SBStrUtils.EmptyString instead of being supplied by the caller.
     */
    public TElOpenStackSwiftObjectListParams(TElOpenStackSwiftDataStorageContainer AContainer, String APrefix, String ADelimiter, int AMaxObjectCount)
    { FContainer = AContainer; FPrefix = APrefix; FDelimiter = ADelimiter; FMaxObjectCount = AMaxObjectCount; FLastObjectName = SBStrUtils.EmptyString; }

    /**
     * All fields keep Java defaults: the container and strings are null and the maximum count is
     * 0.
     */
    public TElOpenStackSwiftObjectListParams()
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
