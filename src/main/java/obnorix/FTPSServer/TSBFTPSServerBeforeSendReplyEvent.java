/*
 * Wraps a handler that receives a sender, a TSBInteger reply code, a TSBString reply text and a
 * plain String command, and fires it through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerBeforeSendReplyEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeSendReplyEvent() {}

  public TSBFTPSServerBeforeSendReplyEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeSendReplyEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeSendReplyEvent(TSBFTPSServerBeforeSendReplyEvent.Callback value) {
    // Unlike most events here, the String comes last, after TSBInteger and TSBString, matching
    // Callback.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeSendReplyEventCallback",
            new Class[] {TObject.class, TSBInteger.class, TSBString.class, String.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // The local wrapper's method is deep-copied with this event's method field as argument.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TSBInteger replyCode, TSBString replyText, String command) {
    // replyCode and replyText are passed as the caller's references, so the handler sees the same
    // objects.
    this.invokeObjectFunc(new Object[] {sender, replyCode, replyText, command});
  }

  public static interface Callback {
    void tsbftpsServerBeforeSendReplyEventCallback(
        TObject sender, TSBInteger replyCode, TSBString replyText, String command);
  }
}
