/*
 * Supplies an exception class under EElXMLError whose only distinguishing feature is its type,
 * which lets it be caught separately. Each constructor forwards its arguments one-to-one to the
 * superclass constructor of identical signature, so this class holds no state of its own.
 */
package obnorix.XML;

public class EXMLDOMNamespace extends EElXMLError {
    static {
        // Called once during class initialization. The called helper is empty, so nothing else
        // happens at load time.
        fpc_init_typed_consts_helper();
    }

    /**
     * The implicit super() call means this runs EElXMLError's no-argument constructor.
     */
    public EXMLDOMNamespace() {
    }

    /**
     * Calling new EXMLDOMNamespace(null) is ambiguous between this overload and the Throwable one
     * and will not compile without a cast.
     */
    public EXMLDOMNamespace(String Ident) {
        super(Ident);
    }

    public EXMLDOMNamespace(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EXMLDOMNamespace(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMNamespace(Throwable cause) {
        super(cause);
    }

    /**
     * In the three-argument overload with a leading int pair, the first int is ErrorCode. In (int,
     * String, ...) forms, the single leading int is Facility.
     */
    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMNamespace(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * A null third argument also fits the String NLSFormat overload; cast it to Exception or
     * String to resolve the choice.
     */
    public EXMLDOMNamespace(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * The boolean FinalTry here and the int FinalTry in the next overload reach separate
     * superclass constructors.
     */
    public EXMLDOMNamespace(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * This overload and the one taking NLSFormat before FinalTry differ only in where the String
     * and int sit.
     */
    public EXMLDOMNamespace(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMNamespace(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
