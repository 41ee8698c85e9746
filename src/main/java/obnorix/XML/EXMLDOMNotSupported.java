/*
 * Defines an EElXMLError subtype with no behavior of its own beyond being a separate type to throw
 * and catch. Each constructor relays its parameters, in order and unmodified, to the EElXMLError
 * constructor sharing its parameter list, so all error details live in the superclass.
 */
package obnorix.XML;

public class EXMLDOMNotSupported extends EElXMLError {
    static {
        // Invoked once when the class initializes. Because the helper is empty, the invocation
        // changes nothing.
        fpc_init_typed_consts_helper();
    }

    /**
     * Falls through to EElXMLError's no-argument constructor via the implicit super call.
     */
    public EXMLDOMNotSupported() {
    }

    /**
     * One-argument calls with a plain null match both String and Throwable; the compiler rejects
     * them as ambiguous unless the null is cast.
     */
    public EXMLDOMNotSupported(String Ident) {
        super(Ident);
    }

    public EXMLDOMNotSupported(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EXMLDOMNotSupported(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMNotSupported(Throwable cause) {
        super(cause);
    }

    /**
     * In overloads that take two leading ints, the first is ErrorCode. Everywhere else, the single
     * leading int is Facility.
     */
    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMNotSupported(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * A null in third position is equally valid for this Exception overload and the String
     * NLSFormat one, so a cast is required.
     */
    public EXMLDOMNotSupported(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * Supplying true or false routes here, while supplying an int FinalTry routes to the following
     * overload.
     */
    public EXMLDOMNotSupported(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * The order of the int and String after ErrorMsg decides between this overload and the
     * NLSFormat-first overload with the same types.
     */
    public EXMLDOMNotSupported(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMNotSupported(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
