/*
 * Exception type for archive-level failures whose overloads match the superclass constructor
 * shapes, so it can be raised with a category, code, message parts, format arguments or a cause;
 * it adds no fields.
 */
package obnorix.ZIP;

import obnorix.Base.EObnoRixError;

/**
 * Archive error type; every constructor only forwards its arguments unchanged to
 * EObnoRixError.
 */
public class EElArcError extends EObnoRixError
{


    /**
     * Calls the superclass no-argument constructor implicitly, so this class sets no message or
     * category itself.
     */
    public EElArcError()
    {
    }


    public EElArcError(int Category, String Message)
    {
        super(Category, Message);
    }


    public EElArcError(int Category, String Prefix, String Message)
    {
        super(Category, Prefix, Message);
    }


    public EElArcError(int Category, String Prefix, String Message, String Suffix)
    {
        super(Category, Prefix, Message, Suffix);
    }


    public EElArcError(String Message)
    {
        super(Message);
    }


    public EElArcError(Throwable _JavaCause)
    {
        super(_JavaCause);
    }


    public EElArcError(String Message, Throwable _JavaCause)
    {
        super(Message, _JavaCause);
    }


    /**
     * Args is handed on as the same array reference; this constructor makes no copy of it.
     */
    public EElArcError(String Message, Object[] Args)
    {
        super(Message, Args);
    }


    /**
     * Takes category, then message, then code; the overload that puts the code before the message
     * is a different signature, so swapping the arguments selects a different superclass
     * constructor.
     */
    public EElArcError(int Category, String Message, int ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    public EElArcError(int Category, String Message, int ErrorCode, int Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    public EElArcError(int Category, String Message, int ErrorCode, int Param1, int Param2)
    {
        super(Category, Message, ErrorCode, Param1, Param2);
    }


    public EElArcError(int Category, String Message, int ErrorCode, int Param1, int Param2, int Param3)
    {
        super(Category, Message, ErrorCode, Param1, Param2, Param3);
    }


    public EElArcError(int Category, String Message, int ErrorCode, String Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    /**
     * The boolean goes up unchanged as ErrorCode; this class does not turn it into a number.
     */
    public EElArcError(int Category, String Message, boolean ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    /**
     * Accepts only an Exception as cause, unlike the Throwable overloads, which take no category.
     */
    public EElArcError(int Category, String Message, Exception _JavaCause)
    {
        super(Category, Message, _JavaCause);
    }


    public EElArcError(int Category, String Message, String Param1, int Param2)
    {
        super(Category, Message, Param1, Param2);
    }


    public EElArcError(int Category, String Message, String Param1, int Param2, int Param3)
    {
        super(Category, Message, Param1, Param2, Param3);
    }


    public EElArcError(int Category, int ErrorCode, String Message)
    {
        super(Category, ErrorCode, Message);
    }


    public EElArcError(int Category, int ErrorCode, String Message, String Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElArcError(int Category, int ErrorCode, String Message, String Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    public EElArcError(int Category, int ErrorCode, String Message, int Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElArcError(int Category, int ErrorCode, String Message, int Param1, int Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    public EElArcError(int Category, int ErrorCode, String Message, int Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    /**
     * Runs once when the class is initialized; the helper it calls has an empty body, so
     * initialization does nothing more.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

}
