/*
 * Introduces an EElXMLError subclass that exists so its condition can be thrown and caught by
 * type. All of its constructors delegate straight to the same-signature superclass constructor
 * without changing any argument, leaving storage and retrieval of messages, codes and causes to
 * EElXMLError.
 */
package obnorix.XML;

public class EXMLDOMNotFound extends EElXMLError {
    static {
        // The class initializer makes one call to a helper whose body is empty, so it has no
        // effect beyond the call itself.
        fpc_init_typed_consts_helper();
    }

    /**
     * This relies on Java's implicit super() to reach the parameterless EElXMLError constructor.
     */
    public EXMLDOMNotFound() {
    }

    public EXMLDOMNotFound(String Ident) {
        super(Ident);
    }

    public EXMLDOMNotFound(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * If the second argument is the literal null, this overload and (String, Object[]) both apply,
     * so Java reports ambiguity unless the argument is cast.
     */
    public EXMLDOMNotFound(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMNotFound(Throwable cause) {
        super(cause);
    }

    /**
     * Here two ints lead, so the first is ErrorCode and the second Facility. Overloads that open
     * with one int treat it as Facility.
     */
    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMNotFound(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * Exception e and String NLSFormat compete for a null third argument; an explicit cast decides
     * between them.
     */
    public EXMLDOMNotFound(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * Overload choice between boolean FinalTry and int FinalTry depends only on the compile-time
     * type of the third argument.
     */
    public EXMLDOMNotFound(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * Passing (int, String, int, String) arrives here, while (int, String, String, int) goes to
     * the NLSFormat overload below.
     */
    public EXMLDOMNotFound(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMNotFound(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
