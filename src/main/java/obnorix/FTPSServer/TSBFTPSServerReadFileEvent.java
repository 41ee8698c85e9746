/*
 * Wraps a read handler as an FpcBaseProcVarType. invoke passes it the sender, a byte array, an int
 * size and two TSBInteger objects. Building from a Callback needs the byte[] class, which is
 * obtained through Class.forName, so that constructor wraps the call and rethrows any failure
 * unchecked.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerReadFileEvent extends FpcBaseProcVarType {
   public TSBFTPSServerReadFileEvent() {
   }

   public TSBFTPSServerReadFileEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerReadFileEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerReadFileEvent(TSBFTPSServerReadFileEvent.Callback callback) {
      FpcBaseProcVarType procVar;
      try {
         // "[B" is the JVM's own name for byte[]; Class.forName can throw the checked
         // ClassNotFoundException, which is why the call sits inside the try.
         procVar = new FpcBaseProcVarType(callback, "tsbftpsServerReadFileEventCallback", new Class[]{TObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class, TSBInteger.class});
      } catch (Throwable e) {
         // Writing throw here, rather than a bare call, tells the compiler this path never
         // completes, so procVar is definitely assigned after the try.
         throw rethrow(e);
      }

      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, byte[] buffer, int size, TSBInteger bytesRead, TSBInteger result) {
      // buffer is placed in the array as the caller's own reference, while size is boxed to an
      // Integer.
      this.invokeObjectFunc(new Object[]{sender, buffer, size, bytesRead, result});
   }

   // Rethrows any throwable unchecked
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(e).
      throw (T) thrown;
   }

   public interface Callback {
      void tsbftpsServerReadFileEventCallback(TObject sender, byte[] buffer, int size, TSBInteger bytesRead, TSBInteger result);
   }
}
