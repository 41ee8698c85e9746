package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage {
    protected boolean FUseTeamDrives;

    /**
     * Sends a PATCH for one permission of a file, optionally changing its role. When NewPermission
     * is given, the response is loaded into it and then freed, so the method returns null;
     * otherwise the caller owns the returned JSON object.
     */
    protected final TElJsonObject permissionSet(
        final String FileID, final String PermissionID, final TSBGoogleDriveUserRole Role, boolean UseRole, boolean TransferOwnership, final String Fields, TElGoogleDrivePermission NewPermission) {

        // Dumper level 0 disables tracing, so the argument strings are only built when tracing is
        // on.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("PermissionID: " + PermissionID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Role: " + SBStrUtils.intToStr(Role.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("UseRole: " + SBUtils.sbBoolToStr(UseRole)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("TransferOwnership: " + SBUtils.sbBoolToStr(TransferOwnership)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Fields: " + Fields));
        }

        String URL = permissionComposeUrl(FileID, PermissionID, Fields);

        // Each query parameter is appended to the composed URL as it stands, in a fixed order: the
        // team-drive flag with its trailing '&', then the ownership flag.
        if (FUseTeamDrives) {
            URL = (URL + ("supportsTeamDrives" + ("=" + ("true" + "&"))));
        }

        if (TransferOwnership) {
            URL = (URL + ("transferOwnership" + ("=" + "true")));
        }

        TElJsonObject Data = new TElJsonObject();
        TElJsonObject Result;
        try {
            // When UseRole is false the body is an empty JSON object, and Role is still written to
            // the trace.
            if (UseRole) {
                Data.setStringValue("role", SBGoogleDriveDataStorage.userRoleToStr(Role));
            }
            TElJsonObject[] ResultHold = new TElJsonObject[1];
            int retValue2 = performPatch(URL, Data, false, ResultHold);
            Result = ResultHold[0];
            // Any status other than 200 is handed to raiseServerError together with the response
            // body.
            if (retValue2 != 200) {
                TElJsonObject[] ResultHold2 = new TElJsonObject[] {Result};
                raiseServerError(retValue2, ResultHold2);
                Result = ResultHold2[0];
            }
        } finally {
            // freeAndNil takes a one-element holder so it can clear the reference it frees. The
            // copy back keeps the local variable in step with the holder.
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }


        // Loading is done with a second argument of true. The finally block frees Result even if
        // load throws, so Result is null from here on whenever NewPermission is set.
        if (NewPermission != null) {
            try {
                NewPermission.load(Result, true);
            } finally {
                TElJsonObject[] ResultHold = new TElJsonObject[] {Result};
                SBUtils.freeAndNil(ResultHold);
                Result = ResultHold[0];
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // Result is null when it was consumed by NewPermission, so only a returned object is
            // traced.
            if (Result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PermissionSet", ("Result: " + Result.getText()));
            }
        }

        return Result;
    }

    /**
     * Removes one key from a file's custom properties by sending that key with a null value in a
     * PATCH.
     */
    protected final void propertyDelete(final String FileID, final String Key, final TSBGoogleDrivePropertyVisibility Visibility) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("Key: " + Key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyDelete", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
        }
        String URL = ("" + ("https://www.googleapis.com/upload/drive/v3/files/" + (SBEncoding.urlEncode(FileID) + ("?" + ("uploadType" + ("=" + "resumable"))))));
        TElJsonObject Data = new TElJsonObject();
        TElJsonObject Properties = new TElJsonObject();
        TElJsonObject Result;
        int retValue2;
        try {
            // a null value removes the key from the chosen property set
            Properties.setNullValue(Key);
            // Ordinal 0 of the visibility selects "appProperties"; every other value selects
            // "properties". propertyGet and propertyList use the same mapping.
            if (Visibility.fpcOrdinal() != 0) {
                Data.setValue("properties", Properties);
            } else {
                Data.setValue("appProperties", Properties);
            }

            TElJsonObject[] ResultHold = new TElJsonObject[1];
            retValue2 = performPatch(URL, Data, false, ResultHold);
            Result = ResultHold[0];
        } finally {
            // Properties is freed before Data, and both are released even if the request throws.
            // The status check below runs only after they are freed.
            TElJsonObject[] PropertiesHold = new TElJsonObject[] {Properties};
            SBUtils.freeAndNil(PropertiesHold);
            Properties = PropertiesHold[0];
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        if (retValue2 != 200) {
            TElJsonObject[] ResultHold2 = new TElJsonObject[] {Result};
            raiseServerError(retValue2, ResultHold2);
            Result = ResultHold2[0];
        }

        // The response is checked and then freed, because this method returns nothing.
        TElJsonObject[] ResultHold = new TElJsonObject[] {Result};
        SBUtils.freeAndNil(ResultHold);
        Result = ResultHold[0];
    }

    /**
     * Returns the value stored under Key, or an empty string when the key is not in the section.
     * When RaiseError is false, a non-200 response also yields an empty string instead of an
     * error. PropertyData is filled only when the key is found.
     */
    protected final String propertyGet(final String FileID, final String Key, final TSBGoogleDrivePropertyVisibility Visibility, boolean RaiseError, TElGoogleDriveProperty PropertyData) {
        String Result = SBStrUtils.EmptyString;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Key: " + Key));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("RaiseError: " + SBUtils.sbBoolToStr(RaiseError)));
        }

        String Section;
        if (Visibility.fpcOrdinal() != 0) {
            Section = "properties";
        } else {
            Section = "appProperties";
        }

        TElJsonObject Data = new TElJsonObject();
        TElGoogleDriveProperties Properties;

        try {
            String[] URL = new String[] {""};
            URL[0] = fileComposeUrl(FileID, SBStrUtils.EmptyString, Section);
            TElJsonObject[] DataHold = new TElJsonObject[1];
            int retValue2 = performGet(URL[0], false, DataHold);
            Data = DataHold[0];

            if (retValue2 != 200) {
                if (!RaiseError) {
                    // Returning from inside the try still runs the finally below, so Data is freed
                    // on this path too.
                    return Result;
                } else {
                    TElJsonObject[] DataHold2 = new TElJsonObject[] {Data};
                    raiseServerError(retValue2, DataHold2);
                    Data = DataHold2[0];
                }
            }

            // A new collection is built for each call and is always freed, even if load or the
            // lookup throws. Only the value string and the copy made by assign outlive it.
            Properties = new TElGoogleDriveProperties(null);
            try {
                // getObjectIfExists may yield nothing when the file has no such section, and the
                // lookup then finds no index.
                Properties.load(Data.getObjectIfExists(Section), Visibility, true);

                int Idx = Properties.indexOf(Key, Visibility);
                // A negative index means the key is absent, and Result keeps its empty default.
                if (Idx >= 0) {
                    Result = (Properties.getItem(Idx).getValue());
                    if (PropertyData != null) {
                        PropertyData.assign(Properties.getItem(Idx));
                    }
                }
            } finally {
                TElGoogleDriveProperties[] PropertiesHold = new TElGoogleDriveProperties[] {Properties};
                SBUtils.freeAndNil(PropertiesHold);
                Properties = PropertiesHold[0];
            }
        } finally {
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyGet", ("Result: " + Result));
        }

        return Result;
    }

    /**
     * Fetches only the chosen property section of the file and returns it as a JSON object. Result
     * is null when the response has no such section.
     */
    protected final TElJsonObject propertyList(final String FileID, final TSBGoogleDrivePropertyVisibility Visibility) {
        TElJsonObject Result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("FileID: " + FileID));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("Visibility: " + SBStrUtils.intToStr(Visibility.fpcOrdinal())));
        }

        String Section;
        if (Visibility.fpcOrdinal() != 0) {
            Section = "properties";
        } else {
            Section = "appProperties";
        }

        // This initial object is replaced by the one performGet returns before anything uses it.
        TElJsonObject Data = new TElJsonObject();

        try {
            String[] URL = new String[] {""};
            URL[0] = fileComposeUrl(FileID, SBStrUtils.EmptyString, Section);

            TElJsonObject[] DataHold = new TElJsonObject[1];
            int retValue = performGet(URL[0], false, DataHold);
            Data = DataHold[0];

            if (retValue != 200) {
                TElJsonObject[] DataHold2 = new TElJsonObject[] {Data};
                raiseServerError(retValue, DataHold2);
                Data = DataHold2[0];
            }

            // Result is taken from inside Data, and Data is freed in the finally block below.
            Result = Data.getObjectIfExists(Section);
        } finally {
            TElJsonObject[] DataHold = new TElJsonObject[] {Data};
            SBUtils.freeAndNil(DataHold);
            Data = DataHold[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (Result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "PropertyList", ("Result: " + Result.getText()));
            }
        }

        return Result;
    }
}
