/*
 * Supplies a separate exception type for CAdES signature processing, so callers can catch these
 * failures without also catching every other EObnoRixError. The constructor chosen by argument
 * types selects the matching base constructor, which holds the code, subject, detail values or
 * cause.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for CAdES signature processing failures. It adds no state of its own; each
 * constructor passes its arguments straight on to EObnoRixError.
 */
public class EElCAdESSignatureProcessorError extends EObnoRixError
{
    /**
     * Executes once at class initialization by calling the helper below; the helper's body is
     * empty, so no fields are prepared here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElCAdESSignatureProcessorError()
    {
        // No message, code or cause; everything stays at the base class defaults.
        super();
    }

    /**
     * A pattern plus an Object array, for when detail values are gathered at run time rather than
     * fixed in number.
     */
    public EElCAdESSignatureProcessorError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Carries the largest number of int details, four after code and subject; each is forwarded in
     * the same position.
     */
    public EElCAdESSignatureProcessorError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    /**
     * The String-first variant with two trailing ints. Swapping the argument types at a call site
     * changes which base constructor runs.
     */
    public EElCAdESSignatureProcessorError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Lets a yes/no detail travel with the code and subject unchanged.
     */
    public EElCAdESSignatureProcessorError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Attaches a causing exception to a coded error, so the original failure stays reachable from
     * this one.
     */
    public EElCAdESSignatureProcessorError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElCAdESSignatureProcessorError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * The SubCode forms add a second integer before the subject. Passing (code, subject) alone
     * selects the two-argument overload above instead.
     */
    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCAdESSignatureProcessorError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Built only from another throwable, with no message text supplied here.
     */
    public EElCAdESSignatureProcessorError(Throwable excptn)
    {
        super(excptn);
    }

    /**
     * A literal message with a cause and no numeric code.
     */
    public EElCAdESSignatureProcessorError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElCAdESSignatureProcessorError(String Msg)
    {
        super(Msg);
    }

    /**
     * Kept static because the static initializer calls it during class setup.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
