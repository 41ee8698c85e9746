/*
 * Gives XML failures a shared catchable type: it adds nothing to EObnoRixError except the type
 * itself, so callers can tell it apart from other EObnoRixError failures only with a catch clause
 * or an instanceof test. Java does not inherit constructors, so each argument shape of the base
 * class must be declared again here before subclasses and callers can use it.
 */
package obnorix.XML;

import obnorix.Base.EObnoRixError;

/**
 * Base of the XML exception family in this package; the path, security and DOM errors extend it,
 * so a catch of this type also catches those. It declares no state of its own, and every
 * constructor only forwards its arguments unchanged to the matching EObnoRixError
 * constructor.
 */
public class EElXMLError extends EObnoRixError
{
    static {
        // Runs once when the class is initialized. The unqualified call binds to this class's own
        // static helper, whose body is empty, so loading the class does nothing more.
        fpc_init_typed_consts_helper();
    }

    public EElXMLError() {
        super();
    }

    /**
     * A bare null argument fits both this constructor and the Throwable one, so the call does not
     * compile. Cast the null to choose one.
     */
    public EElXMLError(String Message) {
        super(Message);
    }

    public EElXMLError(int code, String Message) {
        super(code, Message);
    }

    public EElXMLError(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }

    public EElXMLError(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLError(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLError(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLError(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }

    /**
     * The code-first overloads differ only in the types after Message, so new EElXMLError(1, "m",
     * null) is rejected as ambiguous between the String and Exception forms.
     */
    public EElXMLError(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLError(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLError(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    /**
     * An untyped null cannot be passed as arguments either, because it also fits the (String,
     * Throwable) overload.
     */
    public EElXMLError(String message, Object[] arguments) {
	    super(message, arguments);
	}

    public EElXMLError(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLError(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLError(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLError(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLError(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }

    public EElXMLError(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLError(int code, String Message, String Arg0, String Arg1, String Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLError(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }

    /**
     * Only an Exception fits here. A cause that is an Error, or any other Throwable, needs the
     * (String, Throwable) form, which takes no code.
     */
    public EElXMLError(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }

    public EElXMLError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElXMLError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
