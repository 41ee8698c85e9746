/*
 * Provides a DOM error type as a direct subclass of EElXMLError. It is a sibling of the other DOM
 * error types, not a subclass of any of them, so each must be caught by its own type or by
 * EElXMLError. It declares no fields, and each constructor is a one-line forward of its arguments
 * to the EElXMLError constructor with the same signature.
 */
package obnorix.XML;

public class EXMLDOMHierarchyRequest extends EElXMLError
{
    static {
        // Runs once, when the class is first initialized. The static helper it calls is the one
        // declared in this class, and that helper's body is empty.
        fpc_init_typed_consts_helper();
    }
    
    public EXMLDOMHierarchyRequest() {
        super();
    }
    
    public EXMLDOMHierarchyRequest(String Message) {
        super(Message);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message) {
        super(code, Message);
    }
    
    /**
     * The arguments reach EObnoRixError unchanged and in the same order, so what code and subCode
     * mean is decided there, not in this class.
     */
    public EXMLDOMHierarchyRequest(int code, int subCode, String Message) {
        super(code, subCode, Message);
    }
    
    public EXMLDOMHierarchyRequest(int code, int subCode, String Message, int Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMHierarchyRequest(int code, int subCode, String Message, int Arg1, int Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMHierarchyRequest(int code, int subCode, String Message, int Arg1, String Arg2) {
        super(code, subCode, Message, Arg1, Arg2);
    }
    
    public EXMLDOMHierarchyRequest(int code, int subCode, String Message, String Arg1) {
        super(code, subCode, Message, Arg1);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, String Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, String Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, String Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    /**
     * This overload puts an int sub-code before the message. EElXMLError's shape with three
     * Strings after the code and message has no constructor in this class.
     */
    public EXMLDOMHierarchyRequest(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }
    
    public EXMLDOMHierarchyRequest(String message, Object[] arguments) {
	    super(message, arguments);
	}
    
    public EXMLDOMHierarchyRequest(int code, String Message, int Arg0) {
        super(code, Message, Arg0);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, int Arg0, int Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, int Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, int Arg0, String Arg1) {
        super(code, Message, Arg0, Arg1);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, int Arg0, int Arg1, int Arg2, int Arg3) {
        super(code, Message, Arg0, Arg1, Arg2, Arg3);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, String Arg0, int Arg1, int Arg2) {
        super(code, Message, Arg0, Arg1, Arg2);
    }
    
    /**
     * A boolean third argument selects this overload. An int in that position picks (int, String,
     * int) instead, because Java does not convert between int and boolean.
     */
    public EXMLDOMHierarchyRequest(int code, String Message, boolean arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMHierarchyRequest(int code, String Message, Exception arg0) {
        super(code, Message, arg0);
    }
    
    public EXMLDOMHierarchyRequest(String message, Throwable cause) {
        super(message, cause);
    }
    
    public EXMLDOMHierarchyRequest(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {}
}
