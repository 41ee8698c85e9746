/*
 * Holds basic data about a Box user, namely its id, login and name, read from a JSON object of
 * type user. load fills the fields, assign and clone_2 copy them between instances, and clear
 * resets all three to empty strings.
 */
package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxUserInfo extends TSBBaseObject {
    protected String FID = SBStrUtils.EmptyString;
    protected String FLogin = SBStrUtils.EmptyString;
    protected String FName = SBStrUtils.EmptyString;

    @Override
    public void Destroy() {
        // releaseString works on a one-element array standing in for a var parameter
        {
            String[] idRef = {FID};
            SBUtils.releaseString(idRef);
            FID = idRef[0];
        }
        {
            String[] loginRef = {FLogin};
            SBUtils.releaseString(loginRef);
            FLogin = loginRef[0];
        }
        {
            String[] nameRef = {FName};
            SBUtils.releaseString(nameRef);
            FName = nameRef[0];
        }

        super.Destroy();
    }

    /**
     * Clears first, so a null value leaves this object empty. Java strings are immutable, so
     * sharing the references with value lets neither object change the other's data.
     */
    public void assign(TElBoxUserInfo value) {
        clear();

        if (value != null) {
            FID = value.FID;
            FLogin = value.FLogin;
            FName = value.FName;
        }
    }

    /**
     * Each field is released and then set to EmptyString explicitly, so after clear all three
     * fields hold EmptyString whatever releaseString leaves behind.
     */
    protected void clear() {
        {
            String[] idRef = {FID};
            SBUtils.releaseString(idRef);
            FID = idRef[0];
        }
        FID = SBStrUtils.EmptyString;
        {
            String[] loginRef = {FLogin};
            SBUtils.releaseString(loginRef);
            FLogin = loginRef[0];
        }
        FLogin = SBStrUtils.EmptyString;
        {
            String[] nameRef = {FName};
            SBUtils.releaseString(nameRef);
            FName = nameRef[0];
        }
        FName = SBStrUtils.EmptyString;
    }

    /**
     * Copies through assign, so the clone holds the same id, login and name.
     */
    public TElBoxUserInfo clone_2() {
        TElBoxUserInfo result = new TElBoxUserInfo();
        result.assign(this);
        return result;
    }

    /**
     * With update false the fields are cleared first, so a missing name falls back to empty; with
     * update true a missing name keeps its current value. Null data only clears, or does nothing
     * when update is true, and a type other than user throws before id, login or name change.
     */
    protected void load(TElJsonObject data, boolean update) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (null != data) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserInfo", "Load", "Data: " + data.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxUserInfo", "Load", "Update: " + SBUtils.sbBoolToStr(update));
        }

        if (!update) {
            clear();
        }

        if (null != data) {
            String type = data.getStringValue("type", SBStrUtils.EmptyString);

            if (!SBStrUtils.stringEquals(type, "user")) {
                throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", type, "user");
            }

            {
                String[] typeRef = {type};
                SBUtils.releaseString(typeRef);
            }

            // id and login are read without fallback values, unlike name.
            FID = data.getStringValue("id");
            FLogin = data.getStringValue("login");
            FName = data.getStringValue("name", FName);
        }
    }

    public String getID() {
        return FID;
    }

    public String getLogin() {
        return FLogin;
    }

    public String getName() {
        return FName;
    }
}
