/*
 * Exception type for GZip failures with one constructor per superclass signature. It keeps no
 * state of its own, so what a caught instance reports depends only on the overload that built it.
 */
package obnorix.ZIP;

import obnorix.Base.EObnoRixError;

/**
 * GZip error type, a direct subclass of EObnoRixError and unrelated to the BZip2 errors.
 * Every constructor only forwards its arguments unchanged.
 */
public class EElGZipError extends EObnoRixError
{


    /**
     * The implicit super() runs the parent's no-argument constructor; no message is given.
     */
    public EElGZipError()
    {
    }


    public EElGZipError(int Category, String Message)
    {
        super(Category, Message);
    }


    public EElGZipError(int Category, String Prefix, String Message)
    {
        super(Category, Prefix, Message);
    }


    public EElGZipError(int Category, String Prefix, String Message, String Suffix)
    {
        super(Category, Prefix, Message, Suffix);
    }


    public EElGZipError(String Message)
    {
        super(Message);
    }


    public EElGZipError(Throwable _JavaCause)
    {
        super(_JavaCause);
    }


    public EElGZipError(String Message, Throwable _JavaCause)
    {
        super(Message, _JavaCause);
    }


    /**
     * Args is passed on as the same array, unchecked and uncopied.
     */
    public EElGZipError(String Message, Object[] Args)
    {
        super(Message, Args);
    }


    /**
     * The code comes after the message here; in the overload with the code first, the same values
     * reach a different parent constructor.
     */
    public EElGZipError(int Category, String Message, int ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    public EElGZipError(int Category, String Message, int ErrorCode, int Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    public EElGZipError(int Category, String Message, int ErrorCode, int Param1, int Param2)
    {
        super(Category, Message, ErrorCode, Param1, Param2);
    }


    public EElGZipError(int Category, String Message, int ErrorCode, int Param1, int Param2, int Param3)
    {
        super(Category, Message, ErrorCode, Param1, Param2, Param3);
    }


    public EElGZipError(int Category, String Message, int ErrorCode, String Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    /**
     * The boolean is forwarded as ErrorCode without conversion.
     */
    public EElGZipError(int Category, String Message, boolean ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    /**
     * Only Exception causes are taken here; the Throwable overloads take no category.
     */
    public EElGZipError(int Category, String Message, Exception _JavaCause)
    {
        super(Category, Message, _JavaCause);
    }


    public EElGZipError(int Category, String Message, String Param1, int Param2)
    {
        super(Category, Message, Param1, Param2);
    }


    public EElGZipError(int Category, String Message, String Param1, int Param2, int Param3)
    {
        super(Category, Message, Param1, Param2, Param3);
    }


    public EElGZipError(int Category, int ErrorCode, String Message)
    {
        super(Category, ErrorCode, Message);
    }


    public EElGZipError(int Category, int ErrorCode, String Message, String Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElGZipError(int Category, int ErrorCode, String Message, String Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    public EElGZipError(int Category, int ErrorCode, String Message, int Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElGZipError(int Category, int ErrorCode, String Message, int Param1, int Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    /**
     * Int first parameter and String second, after category, code and message.
     */
    public EElGZipError(int Category, int ErrorCode, String Message, int Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    /**
     * Runs once when the class is initialized; the helper's empty body means no further effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }


    /**
     * Public static with an empty body, so a direct call does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
