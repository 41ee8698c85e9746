/*
 * Reads the ID and name of a Box enterprise from a JSON object after checking that its type field
 * is "enterprise". Both strings start empty and are released in Destroy.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxEnterprise extends TSBBaseObject
{
    protected /* Str: UnicodeString */ String FID;
    protected /* Str: UnicodeString */ String FName;


    protected final void load(TElJsonObject AObj)
    {
        // Logs the raw JSON at debug level when a dumper exists, its level is nonzero and the
        // object is non-null.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AObj != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
                "Cloud", "SBBoxDataStorage", "TElBoxEnterprise",
                "Load", "Data: " + AObj.getText());

        String /* Str: UnicodeString */ AType;

        // A null object leaves both fields unchanged.
        if (AObj != null)
        {
            AType = AObj.getStringValue("type", "");
            // A mismatch raises error 129067 naming the type found and the type expected. For
            // example, a type of "user" is rejected before any field changes.
            if (!SBStrUtils.stringEquals( /* Str: UnicodeString */ AType, "enterprise"))
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", new Object[] {AType, "enterprise"});

            // The ID is read without a default, while the name defaults to an empty string.
            this.FID = AObj.getStringValue("id");
            this.FName = AObj.getStringValue("name", "");
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getID()
    {
        return this.FID;
    }

    public String getName()
    {
        return this.FName;
    }

    @Override
    public void Destroy()
    {
        /* Str: UnicodeString */String[] sbheap_str_UnicodeString;
        sbheap_str_UnicodeString = new String[1];
        system.fpc_initialize_array_unicodestring(sbheap_str_UnicodeString,0);
        sbheap_str_UnicodeString[0] = this.FID; SBUtils.releaseString(sbheap_str_UnicodeString); this.FID = sbheap_str_UnicodeString[0];
        sbheap_str_UnicodeString[0] = this.FName; SBUtils.releaseString(sbheap_str_UnicodeString); this.FName = sbheap_str_UnicodeString[0];

        super.Destroy();
    }

    {
        // This initializer runs before any constructor body, so both getters return
        // SBStrUtils.EmptyString until load sets the fields.
        this.FID = SBStrUtils.EmptyString;
        this.FName = SBStrUtils.EmptyString;
    }
}
