/*
 * Exception type for the S/MIME layer. It adds no fields or behaviour of its own: every
 * constructor passes its arguments unchanged to the matching ElMimePartHandlerException
 * constructor, so message formatting and code handling come entirely from that parent. Code that
 * catches ElMimePartHandlerException therefore also catches this type. The static block runs the
 * empty helper once when the class loads.
 */
package obnorix.SMIME;

import obnorix.MIME.ElMimePartHandlerException;

public class ElSMimeException extends obnorix.MIME.ElMimePartHandlerException
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Message plus an argument array, forwarded as is for the parent to use.
     */
    public ElSMimeException( String msg, Object[] args )
    {
        super( msg, args );
    }

    /**
     * Constructors from here on start with an int E followed by a resource string and extra
     * values; their meaning is set by the parent, not here.
     */
    public ElSMimeException( int E, String ResString, String Msg )
    {
        super( E, ResString, Msg );
    }

    public ElSMimeException( int E, String ResString, int Code )
    {
        super( E, ResString, Code );
    }

    public ElSMimeException( int E, String ResString, String Arg1, int Code )
    {
        super( E, ResString, Arg1, Code );
    }

    public ElSMimeException( int E, String ResString, String Arg1, int Code, int Line )
    {
        super( E, ResString, Arg1, Code, Line );
    }

    public ElSMimeException( int E, String ResString, String Arg1, String Arg2 )
    {
        super( E, ResString, Arg1, Arg2 );
    }

    public ElSMimeException( int E, String ResString )
    {
        super( E, ResString );
    }

    public ElSMimeException( int E, String ResString, int Arg1, String Arg2 )
    {
        super( E, ResString, Arg1, Arg2 );
    }

    public ElSMimeException( int E, String ResString, int Arg1, int Arg2, int Arg3 )
    {
        super( E, ResString, Arg1, Arg2, Arg3 );
    }

    public ElSMimeException( int E, String ResString, int Arg1, int Arg2, int Arg3, int Arg4 )
    {
        super( E, ResString, Arg1, Arg2, Arg3, Arg4 );
    }

    /**
     * This group puts the int code before the resource string, the reverse of the group above, so
     * argument order picks the overload.
     */
    public ElSMimeException( int E, int Code, String ResString )
    {
        super( E, Code, ResString );
    }

    public ElSMimeException( int E, int Code, String ResString, int Len )
    {
        super( E, Code, ResString, Len );
    }

    public ElSMimeException( int E, int Code, String ResString, int Len, int Replicate )
    {
        super( E, Code, ResString, Len, Replicate );
    }

    public ElSMimeException( int E, int Code, String ResString, int Arg1, String Arg2 )
    {
        super( E, Code, ResString, Arg1, Arg2 );
    }

    public ElSMimeException( int E, int Code, String ResString, String Arg1 )
    {
        super( E, Code, ResString, Arg1 );
    }

    public ElSMimeException( int E, int Code, String ResString, String Arg1, String Arg2 )
    {
        super( E, Code, ResString, Arg1, Arg2 );
    }

    public ElSMimeException( int E, String ResString, int Code, int Services )
    {
        super( E, ResString, Code, Services );
    }

    /**
     * Carries another exception alongside the code and resource string.
     */
    public ElSMimeException( int E, String ResString, Exception Unmatched )
    {
        super( E, ResString, Unmatched );
    }

    public ElSMimeException()
    {
        super();
    }

    public ElSMimeException( String s )
    {
        super( s );
    }

    public ElSMimeException( int e, String code, boolean unw )
    {
        super( e, code, unw );
    }

    /**
     * Wraps a cause, so the original stack trace stays reachable through the usual getCause chain.
     */
    public ElSMimeException( Throwable t )
    {
        super( t );
    }

    /**
     * Message and cause together.
     */
    public ElSMimeException( String arg1, Throwable arg2 )
    {
        super( arg1, arg2 );
    }

    public static void fpc_init_typed_consts_helper( )
    {
    }

}
