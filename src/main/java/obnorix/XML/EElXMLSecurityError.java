/*
 * Marks XML failures of this kind as a separate type under EElXMLError. EElXMLTransformError
 * derives from it, so catching this type also catches transform errors. It adds no fields, and
 * each constructor passes its arguments straight to the EElXMLError constructor of the same shape.
 */
package obnorix.XML;

public class EElXMLSecurityError extends EElXMLError
{
    static {
        // Runs once, when the class is first initialized, after EElXMLError's static block has
        // run. The helper it calls is the empty one declared at the bottom of this class.
        fpc_init_typed_consts_helper();
    }

    public EElXMLSecurityError() {
        super();
    }

    public EElXMLSecurityError(String Message) {
        super(Message);
    }

    public EElXMLSecurityError(int code, String Message) {
        super(code, Message);
    }

    public EElXMLSecurityError(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }

    public EElXMLSecurityError(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLSecurityError(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLSecurityError(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }

    public EElXMLSecurityError(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }

    public EElXMLSecurityError(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLSecurityError(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLSecurityError(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLSecurityError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    /**
     * An untyped null passed as arguments does not compile, because it fits the (String,
     * Throwable) overload just as well.
     */
    public EElXMLSecurityError(String message, Object[] arguments) {
	    super(message, arguments);
	}

    public EElXMLSecurityError(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }

    public EElXMLSecurityError(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLSecurityError(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLSecurityError(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }

    public EElXMLSecurityError(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }

    public EElXMLSecurityError(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    /**
     * EElXMLTransformError repeats every overload of this class except this one, so a transform
     * error cannot be built with three Strings after the code and message.
     */
    public EElXMLSecurityError(int code, String Message, String Arg0, String Arg1, String Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }

    public EElXMLSecurityError(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }

    public EElXMLSecurityError(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }

    /**
     * Use this form to attach a cause that is not an Exception. The (int, String, Exception)
     * overload accepts only Exception subclasses.
     */
    public EElXMLSecurityError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElXMLSecurityError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
