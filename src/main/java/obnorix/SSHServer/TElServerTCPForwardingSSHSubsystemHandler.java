/*
 * Server-side form of the TCP forwarding subsystem handler, with an empty socketConnect step. It
 * exposes the inherited FSocket through getSocket and setSocket, so the socket can be set from
 * outside. Its two create methods each call a matching create__fpcvirtualclassmethod__ creator by
 * name. One creator takes no arguments; the other takes a channel and a suspended flag and builds
 * the instance with the matching constructor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElServerTCPForwardingSSHSubsystemHandler extends TElTCPForwardingSSHSubsystemHandler
{
    /**
     * Empty override, so calling it on this class makes no connection.
     */
    protected void socketConnect() {
    }

    public TElServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection channel , boolean initialySuspended ) {
        super(channel, initialySuspended);
    }
    
    public TElServerTCPForwardingSSHSubsystemHandler() {
        super();
    }

    public static TElServerTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> clazz) {
        final class CreateNoArgs extends FpcBaseProcVarType {
            public CreateNoArgs() {}

            public CreateNoArgs(Object __self, String __methodName, Class<?>[] __argTypes) {
                super(__self, __methodName, __argTypes);
            }

            public CreateNoArgs(TMethod m) {
                super(m);
            }

            public final TElServerTCPForwardingSSHSubsystemHandler invoke() {
                return (TElServerTCPForwardingSSHSubsystemHandler) this.invokeObjectFunc(new Object[0]);
            }
        }

        return (new CreateNoArgs(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class})).invoke();
    }

    public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> clazz) {
        return new TElServerTCPForwardingSSHSubsystemHandler();
    }

    /**
     * Passes channel and initialySuspended on to the creator below. That creator ignores clazz and
     * calls the two-argument constructor.
     */
    public static TElServerTCPForwardingSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> clazz, TElSSHTunnelConnection channel, boolean initialySuspended) {
        final class CreateWithArgs extends FpcBaseProcVarType {
            public CreateWithArgs() {}

            public CreateWithArgs(Object __self, String __methodName, Class<?>[] __argTypes) {
                super(__self, __methodName, __argTypes);
            }

            public CreateWithArgs(TMethod m) {
                super(m);
            }

            public final TElServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection channel, boolean initialySuspended) {
                return (TElServerTCPForwardingSSHSubsystemHandler) this.invokeObjectFunc(new Object[] {channel, initialySuspended});
            }
        }

        return (new CreateWithArgs(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, TElSSHTunnelConnection.class, boolean.class})).invoke(channel, initialySuspended);
    }

    public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> clazz, TElSSHTunnelConnection channel, boolean initialySuspended) {
        return new TElServerTCPForwardingSSHSubsystemHandler(channel, initialySuspended);
    }

    /**
     * Has no body, so the static block that calls it does nothing.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    public TElSocket getSocket() {
        return FSocket;
    }

    public void setSocket(TElSocket value) {
        // Stores the given socket in the inherited field as it is; null is accepted.
        this.FSocket = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
