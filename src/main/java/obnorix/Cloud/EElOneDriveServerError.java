/*
 * Turns an error that the OneDrive server reports as JSON into an exception whose message and
 * getters expose the server's code and description. The JSON constructors get both strings from
 * the static helpers codeOf and descriptionOf, which first step into an "error" member when there
 * is one. The constructors then pass both strings to EObnoRixError as message arguments and store
 * them in FCode and FDescription. The remaining constructors forward unchanged to EObnoRixError
 * and leave both fields null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;

public class EElOneDriveServerError extends EObnoRixError {
    /**
     * Code taken from the JSON; null unless one of the two JSON constructors ran.
     */
    protected String FCode;

    protected String FDescription;

    /**
     *
     * @param code Error code.
     * @param jsonError JSON with user-defined parameters for a particular error. Consists of string attributes (all may be omitted).
     */
    public EElOneDriveServerError(int code, TElJsonObject jsonError) {
        // Uses sub-code 0 when the caller gives none.
        this(code, 0x0, jsonError);
    }

    /**
     *
     * @param code Error code.
     * @param arg Sub-code for details of an error code.
     * @param jsonError JSON with user-defined parameters for a particular error. Consists of string attributes (all may be omitted).
     */
    public EElOneDriveServerError(int code, int arg, TElJsonObject jsonError) { 
        // Java requires super to come first, so the helpers run once for the message and again for
        // the fields. Both calls read the same JSON and give the same strings.
        super(code, arg, "OneDrive server reports the following error.\r\nCode: %s\r\nDescription: %s",
			codeOf(jsonError), descriptionOf(jsonError));
        FCode = codeOf(jsonError);
        FDescription = descriptionOf(jsonError);
    }

    /**
     * Accepts both a body of the form {"error": {...}} and the inner object itself by returning
     * the "error" member when it is present, or else the argument.
     */
    private static TElJsonObject unwrapError(TElJsonObject err) {
        TElJsonObject result = err.getObjectIfExists("error");
        return result != null ? result : err;
    }

    private static final String noCode = "<no code>";
    /**
     * Prefers innererror.code over the outer code. For
     * {"error":{"code":"A","innererror":{"code":"B"}}} it returns B; without innererror, or with
     * an empty inner code, it returns A; with no code at all, or with null JSON, it returns "<no
     * code>".
     */
    private static String codeOf(TElJsonObject err) {
        String result = noCode;
        if (err != null) {
            err = unwrapError(err);

            TElJsonObject innerErr = err.getObjectIfExists("innererror");
            result = innerErr != null ? innerErr.getStringValue("code", SBStrUtils.EmptyString) : SBStrUtils.EmptyString;
            if (SBStrUtils.stringIsEmpty(result))
                result = err.getStringValue("code", noCode);
        }
        return result;
    }

    private static final String noDescription = "<no description>";
    /**
     * Reads "message" from the unwrapped object and falls back to "<no description>" when it is
     * absent or the JSON is null.
     */
    private static String descriptionOf(TElJsonObject err) {
        String result = noDescription;
        if (err != null) {
            err = unwrapError(err);
            result = err.getStringValue("message", noDescription);
        }
        return result;
    }

    /**
     * Forwards to EObnoRixError; like every constructor below, it sets neither FCode nor
     * FDescription.
     */
    public EElOneDriveServerError(int Code, int ASubCode, String Message, int argcount, String args) {
		super(Code, ASubCode, Message, argcount, args);
	}

	public EElOneDriveServerError() {
	}

	public EElOneDriveServerError(int code, int ASubCode, String Message) {
		super(code, ASubCode, Message);
	}

	public EElOneDriveServerError(int code, int ASubCode, String Message, int arg1) {
		super(code, ASubCode, Message, arg1);
	}

	public EElOneDriveServerError(int code, int ASubCode, String Message, int arg1, int arg2) {
		super(code, ASubCode, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, int ASubCode, String Message,
			String arg1) {
		super(code, ASubCode, Message, arg1);
	}

	public EElOneDriveServerError(int code, int ASubCode, String Message,
			String arg1, String arg2) {
		super(code, ASubCode, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, String Message) {
		super(code, Message);
	}

	public EElOneDriveServerError(int code, String Message, int arg1) {
		super(code, Message, arg1);
	}

	public EElOneDriveServerError(int code, String Message, int arg1, int arg2) {
		super(code, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, String Message, int arg1,
			int arg2, int arg3) {
		super(code, Message, arg1, arg2, arg3);
	}

	public EElOneDriveServerError(int code, String Message, int arg1,
			int arg2, int arg3, int arg4) {
		super(code, Message, arg1, arg2, arg3, arg4);
	}

	public EElOneDriveServerError(int code, String Message, int arg1,
			String arg2) {
		super(code, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, String Message, Exception inner) {
		super(code, Message, inner);
	}

	public EElOneDriveServerError(int code, String Message, String arg1) {
		super(code, Message, arg1);
	}

	public EElOneDriveServerError(int code, String Message, String arg1,
			int arg2) {
		super(code, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, String Message, String arg1,
			int arg2, int arg3) {
		super(code, Message, arg1, arg2, arg3);
	}

	public EElOneDriveServerError(int code, String Message, String arg1,
			String arg2) {
		super(code, Message, arg1, arg2);
	}

	public EElOneDriveServerError(int code, String Message, boolean internal) {
		super(code, Message, internal);
	}

	public EElOneDriveServerError(String Message) {
		super(Message);
	}

	public EElOneDriveServerError(String Message, Throwable inner) {
		super(Message, inner);
	}

	public EElOneDriveServerError(String Message, Object[] args) {
		super(Message, args);
	}

	public EElOneDriveServerError(Throwable inner) {
		super(inner);
	}

	/**
	 * Error code reported by the OneDrive server.
	 */
	public String getCode() {
		return FCode;
	}

	/**
	 * Error description reported by the OneDrive server.
	 */
	public String getDescription() {
		return FDescription;
	}
}
