/*
 * Defines a further DOM error type as an immediate subclass of EElXMLError, with no state of its
 * own. Its constructors mirror EElXMLError's, and each passes its arguments to the one with the
 * same parameter types. The exception is the (code, Message, three Strings) form, which is not
 * available here.
 */
package obnorix.XML;

public class EXMLDOMIndexSize extends EElXMLError
{
    static {
        // Runs once, when the class is initialized. It reaches the empty helper defined in this
        // class, so initialization has no other side effect.
        fpc_init_typed_consts_helper();
    }
    
    public EXMLDOMIndexSize() {
        super();
    }
    
    public EXMLDOMIndexSize(String Message) {
        super(Message);
    }
    
    public EXMLDOMIndexSize(int code, String Message) {
        super(code, Message);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMIndexSize(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMIndexSize(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMIndexSize(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMIndexSize(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }
    
    public EXMLDOMIndexSize(String message, Object[] arguments) {
	    super(message, arguments);
	}
    
    /**
     * Smaller integer types such as short or char widen to int and also land here. A long argument
     * matches no overload.
     */
    public EXMLDOMIndexSize(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMIndexSize(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMIndexSize(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMIndexSize(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    /**
     * The widest int form carries four int values after the message. For example, (5, "m", 0, 1,
     * 2, 3) reaches EObnoRixError with 0 to 3 as Arg0 to Arg3, in that order.
     */
    public EXMLDOMIndexSize(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }
    
    public EXMLDOMIndexSize(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMIndexSize(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }
    
    /**
     * Because the cause parameter is typed Exception, a RuntimeException is accepted here. An
     * Error needs the (String, Throwable) constructor below.
     */
    public EXMLDOMIndexSize(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMIndexSize(String message, Throwable cause) {
        super(message, cause);
    }
    
    public EXMLDOMIndexSize(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
