/*
 * Binds and calls a handler that takes a sender, a byte array with a length and a start index, a
 * two-dimensional byte array with its own index, and an int array; arrays travel by reference, so
 * anything a handler writes into them is visible to the caller.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZipCentralDirectoryProcessEvent extends FpcBaseProcVarType {
  public TSBZipCentralDirectoryProcessEvent() {
  }

  public TSBZipCentralDirectoryProcessEvent(Object _object, String name, Class[] argumentClasses) {
    super(_object, name, argumentClasses);
  }

  public TSBZipCentralDirectoryProcessEvent(TMethod tMethod) {
    super(tMethod);
  }

  public interface Callback {
    void tsbZipCentralDirectoryProcessEventCallback(TObject Sender, byte[] Data, int DataLength, int DataIndex, byte[][] ArchiveName, int ArchiveNameIndex, int[] Position);
  }
  /**
   * The constructor declares ClassNotFoundException because it resolves array classes by JVM
   * descriptor name: "[B" is byte[], "[[B" is byte[][] and "[I" is int[].
   */
  public TSBZipCentralDirectoryProcessEvent(Callback callback) throws ClassNotFoundException {
    FpcBaseProcVarType proc_asBase = new FpcBaseProcVarType(callback, "tsbZipCentralDirectoryProcessEventCallback", new Class[] {org.freepascal.rtl.TObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Class.forName("[I")});
    proc_asBase.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender, byte[] Data, int DataLength, int DataIndex, byte[][] ArchiveName, int ArchiveNameIndex, int[] Position) {
    invokeObjectFunc(new Object[] {Sender, Data, DataLength, DataIndex, ArchiveName, ArchiveNameIndex, Position});
  }
}
