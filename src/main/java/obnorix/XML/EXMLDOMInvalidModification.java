/*
 * Defines an exception type derived from EElXMLError that callers can throw and catch apart from
 * its sibling error types. Every constructor passes its arguments, unchanged and in the same
 * order, to the EElXMLError constructor with the matching signature, so the message, codes and
 * cause are stored and read only through the superclass.
 */
package obnorix.XML;

public class EXMLDOMInvalidModification extends EElXMLError {
    static {
        // Runs once, when the class is first initialized; the helper it calls has an empty body,
        // so initialization does nothing more.
        fpc_init_typed_consts_helper();
    }

    /**
     * Java inserts an implicit call to the no-argument EElXMLError constructor here.
     */
    public EXMLDOMInvalidModification() {
    }

    /**
     * A bare null argument matches both this overload and the Throwable one, so Java rejects that
     * call as ambiguous; cast the null to choose one.
     */
    public EXMLDOMInvalidModification(String Ident) {
        super(Ident);
    }

    public EXMLDOMInvalidModification(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EXMLDOMInvalidModification(String Ident, Throwable cause) {
        super(Ident, cause);
    }

    public EXMLDOMInvalidModification(Throwable cause) {
        super(cause);
    }

    /**
     * When two ints lead, the first is ErrorCode and the second Facility; the shorter overloads
     * further down start with Facility instead.
     */
    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg) {
        super(ErrorCode, Facility, ErrorMsg);
    }

    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg, int FinalTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat);
    }

    public EXMLDOMInvalidModification(int ErrorCode, int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(ErrorCode, Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg) {
        super(Facility, ErrorMsg);
    }

    /**
     * The third parameter here and NLSFormat in the next overload are both reference types, so a
     * literal null in that position fails to compile unless it is cast.
     */
    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, Exception e) {
        super(Facility, ErrorMsg, e);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, String NLSFormat) {
        super(Facility, ErrorMsg, NLSFormat);
    }

    /**
     * A boolean third argument selects this overload and an int selects the next one, and each
     * goes to a different superclass constructor.
     */
    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, boolean FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, int FinalTry) {
        super(Facility, ErrorMsg, FinalTry);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, int FinalTry, int CurrentTry, int Arg3, int Arg4) {
        super(Facility, ErrorMsg, FinalTry, CurrentTry, Arg3, Arg4);
    }

    /**
     * Only the argument order separates this overload from the one that takes NLSFormat before
     * FinalTry: (int, String, int, String) versus (int, String, String, int).
     */
    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, int FinalTry, String Issuer) {
        super(Facility, ErrorMsg, FinalTry, Issuer);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, String NLSFormat, int FinalTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, String NLSFormat, int FinalTry, int CurrentTry) {
        super(Facility, ErrorMsg, NLSFormat, FinalTry, CurrentTry);
    }

    public EXMLDOMInvalidModification(int Facility, String ErrorMsg, String NLSFormat, String Issuer) {
        super(Facility, ErrorMsg, NLSFormat, Issuer);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
