/*
 * Gives path failures their own type beneath EElXMLError, so a handler can catch just these or the
 * whole XML family. It keeps no state, and each constructor passes its arguments unchanged to the
 * EElXMLError constructor with the same parameter list.
 */
package obnorix.XML;

public class EElXMLPathError extends EElXMLError
{
    static {
        // The call resolves to this class's own static helper, which hides the inherited one of
        // the same name. The helper is empty, so class initialization has no other effect.
        fpc_init_typed_consts_helper();
    }

    public EElXMLPathError() {
        super();
    }

    public EElXMLPathError(String Message) {
        super(Message);
    }

    public EElXMLPathError(int code, String Message) {
        super(code, Message);
    }

    /**
     * These overloads put code, sub-code and message first, unlike code-then-message overloads
     * such as (int, String, int). Where the String sits decides which constructor a call reaches.
     */
    public EElXMLPathError(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }

    public EElXMLPathError(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLPathError(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLPathError(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLPathError(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLPathError(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLPathError(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLPathError(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    /**
     * EElXMLError's (code, Message, three Strings) overload has no counterpart in this class.
     * Constructors are not inherited, so that argument shape cannot build this type.
     */
    public EElXMLPathError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElXMLPathError(String message, Object[] arguments) {
	    super(message, arguments);
	}

    public EElXMLPathError(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLPathError(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLPathError(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLPathError(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLPathError(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }

    public EElXMLPathError(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLPathError(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }

    public EElXMLPathError(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }

    public EElXMLPathError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElXMLPathError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
