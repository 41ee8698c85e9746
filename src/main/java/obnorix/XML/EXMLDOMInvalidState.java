/*
 * Declares a distinct EElXMLError subtype, so handlers can catch this condition on its own. It
 * adds no fields or logic, and each constructor hands its parameters directly to the superclass
 * constructor with the same parameter list, which holds all of the error data.
 */
package obnorix.XML;

public class EXMLDOMInvalidState extends EElXMLError {
    static {
        // Executed once, at class initialization. The helper it invokes is empty, so loading the
        // class has no further side effect.
        fpc_init_typed_consts_helper();
    }

    /**
     * With no explicit super call, Java runs the no-argument EElXMLError constructor.
     */
    public EXMLDOMInvalidState() {
    }

    public EXMLDOMInvalidState(String Ident) {
        super(Ident);
    }

    /**
     * A literal null as the second argument fits both Object[] and Throwable, which makes the call
     * ambiguous; cast it to pick this overload or the cause overload.
     */
    public EXMLDOMInvalidState(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EXMLDOMInvalidState(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMInvalidState(Throwable cause) {
        super(cause);
    }

    /**
     * The leading int is ErrorCode only in the overloads that start with two ints; in the rest,
     * the first int is Facility.
     */
    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMInvalidState(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * Passing null as the third argument matches both this overload and the String NLSFormat
     * overload, so the call needs a cast.
     */
    public EXMLDOMInvalidState(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * The compiler chooses between this boolean FinalTry overload and the int one purely by the
     * static type of the third argument.
     */
    public EXMLDOMInvalidState(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * Be careful when swapping argument order: (int, String, int, String) lands here, while (int,
     * String, String, int) lands in the NLSFormat-first overload.
     */
    public EXMLDOMInvalidState(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidState(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
