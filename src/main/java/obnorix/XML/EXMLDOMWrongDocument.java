/*
 * Declares an EElXMLError subclass meant to be caught by its type, with no added fields or logic.
 * Every constructor forwards its own arguments to the EElXMLError constructor with the same
 * parameter types and order, so all reported details come from the superclass.
 */
package obnorix.XML;

public class EXMLDOMWrongDocument extends EElXMLError {
    static {
        // Runs once when the class is initialized; the helper it calls has an empty body and
        // changes nothing.
        fpc_init_typed_consts_helper();
    }

    /**
     * Java's implicit super() call sends this constructor to EElXMLError's parameterless
     * constructor.
     */
    public EXMLDOMWrongDocument() {
    }

    public EXMLDOMWrongDocument(String Ident) {
        super(Ident);
    }

    public EXMLDOMWrongDocument(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * Supplying a bare null for cause matches this overload and the (String, Object[]) one
     * equally, so the call must cast it.
     */
    public EXMLDOMWrongDocument(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMWrongDocument(Throwable cause) {
        super(cause);
    }

    /**
     * When the argument list starts with two ints, the first is ErrorCode and the second Facility.
     * A single leading int is always Facility.
     */
    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMWrongDocument(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * A literal null for e would also fit String NLSFormat in the next overload, and the compiler
     * needs a cast to decide.
     */
    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * A boolean FinalTry binds here, and an int FinalTry binds to the next overload; each calls a
     * different superclass constructor.
     */
    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * This (int, String, int, String) signature is told apart from (int, String, String, int) only
     * by argument order.
     */
    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMWrongDocument(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
