/*
 * Runs the client side of a WebSocket connection on top of a TElSSLClient control. Outgoing data,
 * closing and pending input all go to that control through getClient, which rejects any other
 * control type. The constructors set mode 0. In that mode processMsg drops the connection with
 * code 1002, the WebSocket protocol-error code, whenever a received frame is masked.
 * createWebSocketKey builds the handshake key from fresh random bytes. The static create methods
 * reach the constructors through a typed procedure-variable wrapper that names a
 * create__fpcvirtualclassmethod__ method on the class passed in.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.HTTPCommon.EElWebSocketException;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TElWebSocketMessage;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLCommon.TElSSLClass;

/**
 * The component implementing client-side of WebSocket communications.
 */
public class TElWebSocketClient extends TElWebSocketBase 
{
    public TElWebSocketClient()
    {
        super();
        // Set after super() returns, so mode 0 is the mode the object starts with and the one
        // processMsg tests.
        setMode(0);
    }

    public TElWebSocketClient(TElSSLClass Control) throws ClassNotFoundException
    {
        super(Control);
        setMode(0);
    }

    protected final TElSSLClient getClient()
    {
        // instanceof is also false for null, so an unset control raises the same exception. Every
        // send, close and dataAvailable call below goes through this check.
        if (!(FControl instanceof TElSSLClient))
            throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLClient.");

        return (TElSSLClient)FControl;
    }

    @Override
    protected void optionNotFound()
    {
        throw new EElWebSocketException("Server requested unsupported protocol or extension");
    }

    @Override
    protected void intDoSend(byte[] Data)
    {
        getClient().sendData(Data);
    }

    @Override
    protected void intCloseControl(boolean Force)
    {
        getClient().close(Force);
    }

    public final void dataAvailable()
    {
        getClient().dataAvailable();
    }

    @Override
    protected void processMsg(TElWebSocketMessage Msg)
    {
        // Under the WebSocket protocol, frames a server sends to a client must not be masked. A
        // masked frame in mode 0 therefore closes the connection with code 1002 instead of being
        // passed to the base handling.
        if ((getMode() == 0) && Msg.getMask())
            doCloseConnection(false, 1002);
        else
            super.processMsg(Msg);
    }

    // 16 random bytes, Base64-encoded
    public static String createWebSocketKey(Class<? extends TElWebSocketClient> sbWebSocketClient)
    {
        byte[] buffer = new byte[0];
        // Grows the empty array to 16 bytes, which the generator then fills. 16 bytes
        // Base64-encode to 24 characters, the last two of them padding.
        buffer = ((byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16], false, true));
        int length = 0;
        length = buffer != null ? buffer.length : 0;
        SBRandom.sbRndGenerate(buffer, length);

        String Result = SBEncoding.base64EncodeArray(buffer, false);
        byte[][] holder = new byte[1][];
        // The buffer travels in a one-slot holder so that releaseArray can hand back a replacement
        // reference, which is then stored back into buffer.
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = buffer;
        SBUtils.releaseArray(holder);
        buffer = holder[0];
        return Result;
    }

    public static TElWebSocketClient create(Class<? extends TElWebSocketClient> sbWebSocketClient)
    {
        ProcVar14 ProcVar = new ProcVar14();
        // The target names create__fpcvirtualclassmethod__ with a Class parameter on the class
        // passed in. It is deep-copied into the typed wrapper, whose invoke casts the result.
        FpcBaseProcVarType target = new ProcVar14(sbWebSocketClient, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class});
        target.fpcDeepCopy(ProcVar);
        return ProcVar.invoke();
    }

    public static TElWebSocketClient create(Class<? extends TElWebSocketClient> sbWebSocketClient, TElSSLClass Control)
    {
        ProcVar24 ProcVar = new ProcVar24();
        // Follows the same route as the no-argument create, and the control is passed on as the
        // single invoke argument.
        FpcBaseProcVarType target = new ProcVar24(sbWebSocketClient, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElSSLClass.class});
        target.fpcDeepCopy(ProcVar);
        return ProcVar.invoke(Control);
    }

    /**
     * Typed wrapper that casts the untyped invokeObjectFunc result to TElWebSocketClient.
     * ProcVar24 below does the same with one TElSSLClass argument.
     */
    private static final class ProcVar14 extends FpcBaseProcVarType
    {

        public ProcVar14()
        {
        }

        public ProcVar14(Object o, String s, Class aclass[])
        {
            super(o, s, aclass);
        }

        public ProcVar14(TMethod pm)
        {
            super(pm);
        }

        public final TElWebSocketClient invoke()
        {
            return (TElWebSocketClient) invokeObjectFunc(new Object[0]);
        }

    }

    private static final class ProcVar24 extends FpcBaseProcVarType
    {

        public ProcVar24()
        {
        }

        public ProcVar24(Object o, String s, Class aclass[])
        {
            super(o, s, aclass);
        }

        public ProcVar24(TMethod pm)
        {
            super(pm);
        }

        public final TElWebSocketClient invoke(TElSSLClass Control)
        {
            return (TElWebSocketClient) invokeObjectFunc(new Object[]{Control});
        }

    }

    public static TElWebSocketClient create__fpcvirtualclassmethod__(Class<? extends TElWebSocketClient> sbWebSocketClient)
    {
        // Builds a plain TElWebSocketClient whatever class is passed.
        TElWebSocketClient createNewInstance = new TElWebSocketClient();
        return createNewInstance;
    }

    public static TElWebSocketClient create__fpcvirtualclassmethod__(Class<? extends TElWebSocketClient> sbWebSocketClient,
            TElSSLClass Control) throws ClassNotFoundException
    {
        // Uses the constructor that takes a control; its ClassNotFoundException is declared here,
        // not caught.
        TElWebSocketClient createNewInstance = new TElWebSocketClient(Control);
        return createNewInstance;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
