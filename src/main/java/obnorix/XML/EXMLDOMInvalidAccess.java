/*
 * Declares one more DOM error type directly below EElXMLError, with the same constructors as its
 * DOM siblings. It keeps no fields. Each constructor relays its arguments unchanged to the
 * EElXMLError constructor with the matching signature, which in turn relays them to EObnoRixError.
 */
package obnorix.XML;

public class EXMLDOMInvalidAccess extends EElXMLError
{
    static {
        // Runs during static initialization of the class. The helper below is static and declared
        // here, so this call does not reach EElXMLError's helper of the same name.
        fpc_init_typed_consts_helper();
    }
    
    /**
     * This form supplies no message or code of its own, so what the exception reports is left to
     * EObnoRixError's no-argument constructor.
     */
    public EXMLDOMInvalidAccess() {
        super();
    }
    
    public EXMLDOMInvalidAccess(String Message) {
        super(Message);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message) {
        super(code, Message);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    /**
     * A String third argument picks this overload, so (2, "m", "x") lands here. A null in that
     * position does not compile, because it fits this overload and the Exception form equally.
     */
    public EXMLDOMInvalidAccess(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInvalidAccess(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }
    
    public EXMLDOMInvalidAccess(String message, Object[] arguments) {
	    super(message, arguments);
	}
    
    public EXMLDOMInvalidAccess(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMInvalidAccess(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }
    
    /**
     * The message and the cause both travel down the chain, unlike the single-argument Throwable
     * form, which passes only the cause.
     */
    public EXMLDOMInvalidAccess(String message, Throwable cause) {
        super(message, cause);
    }
    
    public EXMLDOMInvalidAccess(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
