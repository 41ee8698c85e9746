/*
 * Binds a handler for a request made on a TElSSHTunnelConnection with TElTerminalInfo. invoke
 * passes the sender, tunnel, terminal info and an accept object through invokeObjectFunc to the
 * bound target.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElTerminalInfo;

public final class TSSHTerminalRequestEvent extends FpcBaseProcVarType {
    public TSSHTerminalRequestEvent() {
        super();
    }

    public TSSHTerminalRequestEvent(Object target, String funcName, Class[] aParams) {
        super(target, funcName, aParams);
    }

    public TSSHTerminalRequestEvent(TMethod method) {
        super(method);
    }

    public TSSHTerminalRequestEvent(Callback pCallback) {
        // The four classes must match the Callback declaration so that the named method is the one
        // bound; the wrapper's fpcDeepCopy then receives this instance's method record.
        FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(pCallback, "tsshTerminalRequestEventCallback", new Class[]{TObject.class, TElSSHTunnelConnection.class, TElTerminalInfo.class, TSBBoolean.class});
        callbackProc.method.fpcDeepCopy(method);
    }
    public final void invoke(TObject sender, TElSSHTunnelConnection tunnel, TElTerminalInfo terminalInfo, TSBBoolean accept) {
        // accept is an object reference, so the handler sees the same instance the caller holds.
        invokeObjectFunc(new Object[]{sender, tunnel, terminalInfo, accept});
    }
    public interface Callback {
        void tsshTerminalRequestEventCallback(TObject sender, TElSSHTunnelConnection tunnel, TElTerminalInfo terminalInfo, TSBBoolean accept);
    }
}
