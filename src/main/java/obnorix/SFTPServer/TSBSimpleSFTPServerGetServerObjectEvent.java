/*
 * Typed method-pointer wrapper for an event that asks a handler to supply an SFTP server object. A
 * caller either wraps an existing object and method or passes a Callback implementation, and
 * invoke forwards the sender and the array to the bound method.
 */
package obnorix.SFTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleSFTPServerGetServerObjectEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public interface Callback
    {
        /**
         * ServerObject is an array, so whatever the handler stores in it stays visible to the
         * caller after invoke returns.
         */
        public void tsbSimpleSFTPServerGetServerObjectEventCallback( org.freepascal.rtl.TObject Sender, TElSFTPServer[] ServerObject );
    }

    public TSBSimpleSFTPServerGetServerObjectEvent( Object obj, String mtd, Class[] cls )
    {
        super( obj, mtd, cls );
    }

    public TSBSimpleSFTPServerGetServerObjectEvent( org.freepascal.rtl.TMethod m )
    {
        super( m );
    }

    public TSBSimpleSFTPServerGetServerObjectEvent()
    {
        super();
    }

    public TSBSimpleSFTPServerGetServerObjectEvent( Callback cb ) throws ClassNotFoundException
    {
        super();
        // bind the callback in a temporary proc var, then copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType tmp = new org.freepascal.rtl.FpcBaseProcVarType( cb, "tsbSimpleSFTPServerGetServerObjectEventCallback", new Class [] { (org.freepascal.rtl.TObject.class), Class.forName( "[Lobnorix.SFTPServer.TElSFTPServer;" ) } );
        tmp.method.fpcDeepCopy( method );
    }

    public final void invoke( org.freepascal.rtl.TObject Sender, TElSFTPServer[] ServerObject )
    {
        // Arguments are packed in declaration order, Sender then ServerObject, matching the bound
        // signature.
        this.invokeObjectFunc( new Object[]{ Sender, ServerObject } );
    }


}
