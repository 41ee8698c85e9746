/*
 * Marks a BZip2 failure as fatal by its type alone: it extends EElBZip2Error, adds no fields, and
 * each constructor passes its arguments straight to the matching parent constructor. A caught
 * instance therefore holds only what that parent overload stores, and a handler for EElBZip2Error
 * also catches it.
 */
package obnorix.ZIP;

public class EElBZip2FatalError extends EElBZip2Error
{


    /**
     * The implicit super() reaches the parent's no-argument constructor, so no message or category
     * is set.
     */
    public EElBZip2FatalError()
    {
    }


    public EElBZip2FatalError(int Category, String Message)
    {
        super(Category, Message);
    }


    public EElBZip2FatalError(int Category, String Prefix, String Message)
    {
        super(Category, Prefix, Message);
    }


    public EElBZip2FatalError(int Category, String Prefix, String Message, String Suffix)
    {
        super(Category, Prefix, Message, Suffix);
    }


    public EElBZip2FatalError(String Message)
    {
        super(Message);
    }


    public EElBZip2FatalError(Throwable _JavaCause)
    {
        super(_JavaCause);
    }


    public EElBZip2FatalError(String Message, Throwable _JavaCause)
    {
        super(Message, _JavaCause);
    }


    /**
     * Args goes up as the same array reference without a copy.
     */
    public EElBZip2FatalError(String Message, Object[] Args)
    {
        super(Message, Args);
    }


    /**
     * Category, message, code order; the overload with the code before the message is a different
     * parent constructor.
     */
    public EElBZip2FatalError(int Category, String Message, int ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    public EElBZip2FatalError(int Category, String Message, int ErrorCode, int Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    public EElBZip2FatalError(int Category, String Message, int ErrorCode, int Param1, int Param2)
    {
        super(Category, Message, ErrorCode, Param1, Param2);
    }


    public EElBZip2FatalError(int Category, String Message, int ErrorCode, int Param1, int Param2, int Param3)
    {
        super(Category, Message, ErrorCode, Param1, Param2, Param3);
    }


    public EElBZip2FatalError(int Category, String Message, int ErrorCode, String Param1)
    {
        super(Category, Message, ErrorCode, Param1);
    }


    /**
     * The boolean is forwarded unchanged in the ErrorCode position.
     */
    public EElBZip2FatalError(int Category, String Message, boolean ErrorCode)
    {
        super(Category, Message, ErrorCode);
    }


    /**
     * Restricted to an Exception cause when a category is given; a Throwable cause needs the
     * overloads without a category.
     */
    public EElBZip2FatalError(int Category, String Message, Exception _JavaCause)
    {
        super(Category, Message, _JavaCause);
    }


    public EElBZip2FatalError(int Category, String Message, String Param1, int Param2)
    {
        super(Category, Message, Param1, Param2);
    }


    public EElBZip2FatalError(int Category, String Message, String Param1, int Param2, int Param3)
    {
        super(Category, Message, Param1, Param2, Param3);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message)
    {
        super(Category, ErrorCode, Message);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message, String Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message, String Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message, int Param1)
    {
        super(Category, ErrorCode, Message, Param1);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message, int Param1, int Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    public EElBZip2FatalError(int Category, int ErrorCode, String Message, int Param1, String Param2)
    {
        super(Category, ErrorCode, Message, Param1, Param2);
    }


    /**
     * Runs once at class initialization; the called helper has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

}
