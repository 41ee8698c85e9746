/*
 * Builds an exception from an OpenStack Swift server reply, keeping the HTTP status and text
 * alongside any code and message found in a JSON body. The two status constructors fix the error
 * code at 129029, use the HTTP status as the sub-code and get the message text from
 * SBOpenStackSwiftDataStorage. The JSON constructor also reads "error"."code" and
 * "error"."message". All other constructors forward unchanged to EObnoRixError and set none of the
 * four fields.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElOpenStackSwiftServerError extends EObnoRixError {
    /**
     * HTTP status; 0 unless a status constructor ran.
     */
    protected int FHttpStatus;

    protected String FHttpMessage;

    protected String FServerCode;

    /**
     * Server-side message from the JSON body; empty, not null, after either status constructor.
     */
    protected String FServerMessage;

    /**
     * There is no separate (int code, String message) overload, so any call with an int and a
     * String lands here and treats the int as an HTTP status under code 129029.
     */
    public EElOpenStackSwiftServerError(int status, String message) {
        super(129029, status, SBOpenStackSwiftDataStorage.formatWithHttp(status, message));
        FHttpStatus = status;
        FHttpMessage = message;
        // Both server strings start empty, so after this constructor their getters return empty
        // strings rather than null.
        FServerCode = SBStrUtils.EmptyString;
        FServerMessage = SBStrUtils.EmptyString;
    }

    public EElOpenStackSwiftServerError(int status, String message, TElJsonEntity json) {
        super(129029, status, SBOpenStackSwiftDataStorage.formatWithJson(status, message, json));
        FHttpStatus = status;
        FHttpMessage = message;
        FServerCode = SBStrUtils.EmptyString;
        FServerMessage = SBStrUtils.EmptyString;
        // Only a JSON object is searched; any other TElJsonEntity, or an object without an "error"
        // object, leaves the server fields empty. For {"error":{"code":"c","message":"m"}} they
        // become c and m, and a missing key stays empty.
        if (json instanceof TElJsonObject) {
            TElJsonObject obj = (TElJsonObject)json;
            TElJsonObject err = obj.getObjectIfExists("error");
            if (err != null) {
                FServerCode = err.getStringValue("code", SBStrUtils.EmptyString);
                FServerMessage = err.getStringValue("message", SBStrUtils.EmptyString);
            }
        }
    }

    /**
     * From here on, constructors leave FHttpStatus at 0 and the three strings null.
     */
    public EElOpenStackSwiftServerError() {}

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message) {
        super(code, ASubCode, Message);
    }

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message, int arg1) {
        super(code, ASubCode, Message, arg1);
    }

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message, int arg1, int arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message, int arg1, String arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message, String arg1) {
        super(code, ASubCode, Message, arg1);
    }

    public EElOpenStackSwiftServerError(int code, int ASubCode, String Message, String arg1, String arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, String Message, int arg1) {
        super(code, Message, arg1);
    }

    public EElOpenStackSwiftServerError(int code, String Message, int arg1, int arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, String Message, int arg1, int arg2, int arg3) {
        super(code, Message, arg1, arg2, arg3);
    }

    public EElOpenStackSwiftServerError(int code, String Message, int arg1, int arg2, int arg3, int arg4) {
        super(code, Message, arg1, arg2, arg3, arg4);
    }

    public EElOpenStackSwiftServerError(int code, String Message, int arg1, String arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, String Message, Exception inner) {
        super(code, Message, inner);
    }

    public EElOpenStackSwiftServerError(int code, String Message, String arg1) {
        super(code, Message, arg1);
    }

    public EElOpenStackSwiftServerError(int code, String Message, String arg1, int arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, String Message, String arg1, int arg2, int arg3) {
        super(code, Message, arg1, arg2, arg3);
    }

    public EElOpenStackSwiftServerError(int code, String Message, String arg1, String arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElOpenStackSwiftServerError(int code, String Message, boolean internal) {
        super(code, Message, internal);
    }

    public EElOpenStackSwiftServerError(String Message) {
        super(Message);
    }

    public EElOpenStackSwiftServerError(String Message, Throwable inner) {
        super(Message, inner);
    }

    public EElOpenStackSwiftServerError(String Message, Object[] args) {
        super(Message, args);
    }

    public EElOpenStackSwiftServerError(Throwable inner) {
        super(inner);
    }

    /**
     * Returns the text passed to a status constructor, not the formatted exception message.
     */
    public String getHttpMessage() {
        return FHttpMessage;
    }

    public int getHttpStatus() {
        return FHttpStatus;
    }

    public String getServerCode() {
        return FServerCode;
    }

    public String getServerMessage() {
        return FServerMessage;
    }
}
