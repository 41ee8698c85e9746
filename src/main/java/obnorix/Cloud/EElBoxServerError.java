/*
 * Turns a JSON error response from the Box server into an exception that keeps both a readable
 * message and the separate fields of that response. The three-argument JSON constructor first
 * calls the static describe to build the message handed to EObnoRixError. It then reads the same
 * JSON a second time to fill the protected fields that the getters return. Both passes treat the
 * response as an error only when its "type" value compares equal to "error"; otherwise the message
 * reports an empty or invalid response and the fields keep empty strings and zero. The other
 * constructors forward to EObnoRixError and set none of these fields.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public  class EElBoxServerError extends EObnoRixError {
    /**
     * Numeric status read from the "status" entry. It is 0 when that entry is absent, when the
     * response is not an error, or when a constructor without JSON was used.
     */
    protected int FStatus;
    /**
     * The code, description, help link and request ID are copied from the response. Only the JSON
     * constructor assigns them, so under any other constructor they stay null.
     */
    protected String FCode;
    protected String FDescription;
    protected String FHelpURL;
    protected String FRequestID;

    static {
        // Runs the empty helper once, when the class is initialized.
        fpc_init_typed_consts_helper();
    }

    // Logs the constructor arguments and builds the exception message from the server's JSON response
    private static String describe(int AErrorCode, int ASupplErrorCode, TElJsonObject AJson) {
        // Logging needs both an installed dumper and a level whose ordinal is non-zero; both codes
        // are written at debug detail before the message is built.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", "AErrorCode: " + SBStrUtils.intToStr(AErrorCode));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", "ASupplErrorCode: " + SBStrUtils.intToStr(ASupplErrorCode));
        }
        String res;
        if (AJson != null) {
            // The "type" check picks the branch. For
            // {"type":"error","code":"not_found","message":"Not Found"} the result is the header
            // line followed by CRLF-separated lines "Code: not_found" and "Description: Not
            // Found". Missing entries appear as "<no code>" and "<no description>".
            if (SBStrUtils.stringEquals(AJson.getStringValue("type"), "error", true)) {
                String vServerCode = AJson.getStringValue("code", "<no code>");
                String vServerError = AJson.getStringValue("message", "<no description>");
                res = SBStrUtils.format("Box server reports the following error.\r\nCode: %s\r\nDescription: %s",
                        new Object[]{vServerCode, vServerError});
            } else {
                // Reached for non-null JSON whose type is not "error".
                res = "Invalid server response received";
            }
        } else {
            res = "Empty server response received";
        }
        // The finished text is logged under the same condition, so the log shows exactly what is
        // passed to EObnoRixError.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "EElBoxServerError", "Create", "Error: " + res);
        }
        return res;
    }

    /**
     * Shortcut for the JSON constructor with a supplementary code of 0.
     */
    public EElBoxServerError(int errorCode, TElJsonObject json) {
        this(errorCode, 0, json);
    }

    public EElBoxServerError(int errorCode, int supplErrorCode, TElJsonObject json) {
        // describe must be static because the instance cannot be used before the super call
        // returns. As a result, the message is fixed before any field below is set.
        super(errorCode, supplErrorCode, EElBoxServerError.describe(errorCode, supplErrorCode, json));

        // Save details of this error
        String serverErrCode = SBStrUtils.EmptyString;
        // These defaults survive when the JSON is null or is not an error response: empty strings
        // and status 0.
        String serverErrDesc = SBStrUtils.EmptyString;
        String serverErrHelpURL = SBStrUtils.EmptyString;
        String requestID = SBStrUtils.EmptyString;
        int serverStatus = 0;

        if (json != null) {
            if (SBStrUtils.stringEquals(json.getStringValue("type"), "error", true)) {
                // The long from getIntegerValue is narrowed by the cast, so a value outside int
                // range keeps only its low 32 bits.
                serverStatus = (int) json.getIntegerValue("status", 0L);
                // The placeholders match those in describe, so getCode and getDescription agree
                // with the message text. help_url and request_id default to empty instead.
                serverErrCode = json.getStringValue("code", "<no code>");
                serverErrHelpURL = json.getStringValue("help_url", SBStrUtils.EmptyString);
                serverErrDesc = json.getStringValue("message", "<no description>");
                requestID = json.getStringValue("request_id", SBStrUtils.EmptyString);
            }
        }
        FCode = serverErrCode;
        FDescription = serverErrDesc;
        FHelpURL = serverErrHelpURL;
        FRequestID = requestID;
        FStatus = serverStatus;
    }

    /**
     * This constructor and all the ones after it leave the response fields unassigned, so the
     * getters return null for the strings and 0 for the status.
     */
    public EElBoxServerError() {
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String AMsg) {
        super(AErrorCode, ASupplErrorCode, AMsg);
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data);
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data1, int Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data1, Data2);
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data, String Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data, Data2);
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String Fmt, String Data) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data);
    }

    public EElBoxServerError(int AErrorCode, int ASupplErrorCode, String Fmt, String Data1, String Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data1, Data2);
    }

    public EElBoxServerError(int AErrorCode, String AMsg) {
        super(AErrorCode, AMsg);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, int Data) {
        super(AErrorCode, Fmt, Data);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, int Data1, int Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, int Data1, int Data2, int Data3) {
        super(AErrorCode, Fmt, Data1, Data2, Data3);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, int Data1, int Data2, int Data3, int Data4) {
        super(AErrorCode, Fmt, Data1, Data2, Data3, Data4);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, int Data, String Data2) {
        super(AErrorCode, Fmt, Data, Data2);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, Exception E) {
        super(AErrorCode, Fmt, E);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, String Data) {
        super(AErrorCode, Fmt, Data);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, String Data1, int Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, String Data1, int Data2, int Data3) {
        super(AErrorCode, Fmt, Data1, Data2, Data3);
    }

    public EElBoxServerError(int AErrorCode, String Fmt, String Data1, String Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    public EElBoxServerError(int AErrorCode, String Mesg, boolean ShowEvenInIDE) {
        super(AErrorCode, Mesg, ShowEvenInIDE);
    }

    public EElBoxServerError(String Mesg) {
        super(Mesg);
    }

    public EElBoxServerError(String Mesg, Throwable Exception) {
        super(Mesg, Exception);
    }

    public EElBoxServerError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EElBoxServerError(Throwable cause) {
        super(cause);
    }

    /**
     * Empty body, invoked from the static block above.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The getters only read the fields; nothing re-reads the JSON after construction.
     */
    public String getCode() {
        return FCode;
    }

    public String getDescription() {
        return FDescription;
    }

    public String getHelpURL() {
        return FHelpURL;
    }

    public String getRequestID() {
        return FRequestID;
    }

    public int getStatus() {
        return FStatus;
    }

}
