/*
 * Server side of a WebSocket connection. It sends data and closes the connection through a
 * TElSSLServer held in the inherited FControl. Both constructors put the base class into mode 1.
 * While that mode holds, an unmasked incoming message is answered with a close instead of normal
 * processing. The static create methods build instances through a proc-var that calls a named
 * static factory for the given class.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.HTTPCommon.EElWebSocketException;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TElWebSocketMessage;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLServer.TElSSLServer;

public class TElWebSocketServer extends TElWebSocketBase {
    /**
     * Every send and close goes through here. If FControl is null or is not a TElSSLServer, the
     * call throws EElWebSocketException instead of failing on the cast.
     */
    protected final TElSSLServer getServer()
    {
        if (!(FControl instanceof TElSSLServer))
            throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLServer.");
        return (TElSSLServer) FControl;
    }

    public TElWebSocketServer()
    {
        super();
        // 1 = server mode
        setMode(1);
    }

    /**
     * Sets the same mode as the no-argument constructor, applied after the base constructor has
     * taken the owner.
     */
    public TElWebSocketServer(TElSSLClass owner) throws java.lang.ClassNotFoundException
    {
        super(owner);
        setMode(1);
    }

    /**
     * The mode check means the rule applies only while the mode is 1. If setMode later changes the
     * mode, unmasked messages go to the base handler.
     */
    @Override
    protected void processMsg(TElWebSocketMessage msg)
    {
        // a server must reject unmasked frames (close code 1002)
        if (getMode() == 1 && !msg.getMask())
            doCloseConnection(false, 1002);
        else
            super.processMsg(msg);
    }

    @Override
    protected void intDoSend(byte[] Buffer)
    {
        getServer().sendData(Buffer);
    }

    @Override
    protected void intCloseControl(boolean RemoveBindings)
    {
        getServer().close(RemoveBindings);
    }

    /**
     * The proc-var takes fpcVirtualClass as its target and names create__fpcvirtualclassmethod__
     * with the given parameter types. The factories declared here ignore their class argument and
     * construct a TElWebSocketServer.
     */
    public static TElWebSocketServer create(Class<? extends TElWebSocketServer> fpcVirtualClass)
    {
        return new CreateNoArgProcVar(fpcVirtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    public static TElWebSocketServer create(Class<? extends TElWebSocketServer> fpcVirtualClass, TElSSLClass A1)
    {
        return new CreateWithSslProcVar(fpcVirtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSLClass.class}).invoke(A1);
    }

    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class<? extends TElWebSocketServer> cls) { return new TElWebSocketServer(); }

    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class<? extends TElWebSocketServer> cls, TElSSLClass tesslc) throws ClassNotFoundException { return new TElWebSocketServer(tesslc); }

    /**
     * Typed wrapper whose invoke casts the generic result of invokeObjectFunc to
     * TElWebSocketServer.
     */
    private static final class CreateNoArgProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgProcVar() { }

        public CreateNoArgProcVar(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

        public CreateNoArgProcVar(TMethod tm) { super(tm); }

        public final TElWebSocketServer invoke()
        {
            return (TElWebSocketServer)invokeObjectFunc(new Object[] {});
        }
    }

    /**
     * Same as CreateNoArgProcVar, but it forwards the TElSSLClass owner as the single argument.
     */
    private static final class CreateWithSslProcVar extends FpcBaseProcVarType
    {
        public CreateWithSslProcVar() { }

        public CreateWithSslProcVar(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

        public CreateWithSslProcVar(TMethod tm) { super(tm); }

        public final TElWebSocketServer invoke(TElSSLClass tesslc)
        {
            return (TElWebSocketServer)invokeObjectFunc(new Object[] {tesslc});
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
