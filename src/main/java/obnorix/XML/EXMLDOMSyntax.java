/*
 * Provides an exception type rooted at EElXMLError that is recognized purely by its class. Its
 * constructors do nothing beyond forwarding every argument, unchanged, to the superclass
 * constructor whose signature matches, so EElXMLError owns all message, code and cause data.
 */
package obnorix.XML;

public class EXMLDOMSyntax extends EElXMLError {
    static {
        // Executes a single time at class initialization. The helper has an empty body, so nothing
        // else occurs.
        fpc_init_typed_consts_helper();
    }

    /**
     * The implicit super() here runs the no-argument EElXMLError constructor.
     */
    public EXMLDOMSyntax() {
    }

    public EXMLDOMSyntax(String Ident) {
        super(Ident);
    }

    /**
     * A null Args argument is ambiguous with the (String, Throwable) overload; casting to Object[]
     * or Throwable selects one of them.
     */
    public EXMLDOMSyntax(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EXMLDOMSyntax(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMSyntax(Throwable cause) {
        super(cause);
    }

    /**
     * Two ints at the front mean ErrorCode followed by Facility. In the (int, String, ...) forms,
     * the lone int is Facility.
     */
    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMSyntax(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * This overload and the NLSFormat one both take a reference as the third parameter, so an
     * uncast null there does not compile.
     */
    public EXMLDOMSyntax(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * The type of the third argument, boolean or int, is all that separates this overload from the
     * next.
     */
    public EXMLDOMSyntax(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * Swapping FinalTry and Issuer is not possible, because (int, String, String, int) binds to
     * the NLSFormat overload instead.
     */
    public EXMLDOMSyntax(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMSyntax(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
