/*
 * Represents transform failures as a narrower kind of EElXMLSecurityError, so handlers for that
 * type, for EElXMLError and for EObnoRixError all catch it. It holds no state of its own. Each
 * constructor forwards its arguments unchanged to the EElXMLSecurityError constructor with the
 * same parameter list, which in turn forwards them to EElXMLError.
 */
package obnorix.XML;

public class EElXMLTransformError extends EElXMLSecurityError
{
    static {
        // Class initialization runs this after both ancestors in this package have been
        // initialized. It calls this class's own empty helper, not EElXMLSecurityError's.
        fpc_init_typed_consts_helper();
    }

    public EElXMLTransformError() {
        super();
    }

    public EElXMLTransformError(String Message) {
        super(Message);
    }

    /**
     * No class in this package alters or checks the code on its way to EObnoRixError, so any int
     * is passed through as given, zero and negative values included.
     */
    public EElXMLTransformError(int code, String Message) {
        super(code, Message);
    }

    public EElXMLTransformError(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }

    public EElXMLTransformError(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLTransformError(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLTransformError(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLTransformError(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLTransformError(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLTransformError(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLTransformError(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLTransformError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElXMLTransformError(String message, Object[] arguments) {
	    super(message, arguments);
	}

    public EElXMLTransformError(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLTransformError(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLTransformError(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLTransformError(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLTransformError(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }

    public EElXMLTransformError(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLTransformError(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }

    public EElXMLTransformError(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }

    public EElXMLTransformError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With a single argument, a literal null matches both this constructor and the String one.
     * Cast it to Throwable or String for the call to compile.
     */
    public EElXMLTransformError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
