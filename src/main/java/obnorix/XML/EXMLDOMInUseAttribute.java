/*
 * Supplies another DOM error type directly under EElXMLError. It adds no fields or behaviour, so
 * only its class sets it apart from its siblings. Every constructor forwards its parameters
 * unchanged to EElXMLError, so anything done with the message and arguments happens in
 * EObnoRixError at the end of that chain.
 */
package obnorix.XML;

public class EXMLDOMInUseAttribute extends EElXMLError
{
    static {
        // Runs during class initialization, after EElXMLError's static block. The unqualified call
        // reaches this class's own empty helper, because a static method declared here hides the
        // inherited one.
        fpc_init_typed_consts_helper();
    }
    
    public EXMLDOMInUseAttribute() {
        super();
    }
    
    public EXMLDOMInUseAttribute(String Message) {
        super(Message);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message) {
        super(code, Message);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }
    
    /**
     * An empty array or a cast null reaches EObnoRixError exactly as given. An untyped null does
     * not compile, because the (String, Throwable) overload also accepts it.
     */
    public EXMLDOMInUseAttribute(String message, Object[] arguments) {
	    super(message, arguments);
	}
    
    public EXMLDOMInUseAttribute(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, int Arg0, String Arg1) {
        // Mixed int and String arguments are matched by position: (1, "m", 2, "x") reaches this
        // overload, while (1, "m", "x", 2) reaches the (int, String, String, int) one.
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMInUseAttribute(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMInUseAttribute(String message, Throwable cause) {
        super(message, cause);
    }
    
    public EXMLDOMInUseAttribute(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
