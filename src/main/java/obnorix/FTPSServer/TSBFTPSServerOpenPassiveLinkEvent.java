/*
 * Wraps an open-passive-link handler as an FpcBaseProcVarType. invoke gives it the sender, a host
 * String, an int port, a TSBString link address and a TSBInteger, after it has been bound by name,
 * by TMethod or by a Callback implementation.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerOpenPassiveLinkEvent extends FpcBaseProcVarType {
   public TSBFTPSServerOpenPassiveLinkEvent() {
   }

   public TSBFTPSServerOpenPassiveLinkEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerOpenPassiveLinkEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerOpenPassiveLinkEvent(TSBFTPSServerOpenPassiveLinkEvent.Callback callback) {
      // Integer.TYPE matches the primitive int port parameter; the other four entries are object
      // classes and are taken as declared in Callback.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerOpenPassiveLinkEventCallback", new Class[]{TObject.class, String.class, Integer.TYPE, TSBString.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String host, int port, TSBString linkAddress, TSBInteger result) {
      // port is boxed to an Integer for the Object array, while host, linkAddress and result are
      // passed as the same references the caller gave.
      this.invokeObjectFunc(new Object[]{sender, host, port, linkAddress, result});
   }

   public interface Callback {
      void tsbftpsServerOpenPassiveLinkEventCallback(TObject sender, String host, int port, TSBString linkAddress, TSBInteger result);
   }
}
