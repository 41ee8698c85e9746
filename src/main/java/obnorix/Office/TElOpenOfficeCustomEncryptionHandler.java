/*
 * Abstract base for encryption handlers of OpenOffice packages. Subclasses encrypt and decrypt one
 * stream per manifest file entry and load their settings from the manifest together with its
 * package. The static create method looks up a factory named create__fpcvirtualclassmethod__ on
 * the given class and calls it, so each subclass supplies its own construction.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

abstract public class TElOpenOfficeCustomEncryptionHandler extends TElOfficeCustomEncryptionHandler 
{
  abstract protected void encryptStream( TElStream AInStream, TElStream AOutStream, TElOpenOfficeXMLManifestFileEntry AFileEntry);
  abstract protected void decryptStream( TElStream AInStream, TElStream AOutStream, TElOpenOfficeXMLManifestFileEntry AFileEntry);
  abstract protected void loadFromManifest( TElOpenOfficeXMLManifest AManifest, TElOpenOfficePackage APackage);

  // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElOpenOfficeCustomEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> AClass)
  {
    CreateProc proc = new CreateProc();
    // The target proc is bound to the factory method of AClass, which takes one Class parameter;
    // it is deep-copied into proc, and that copy is what gets invoked.
    FpcBaseProcVarType target = new CreateProc(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    target.fpcDeepCopy(proc);
    return proc.invoke();
  }

  /**
   * This base factory returns null, because the abstract class has no instance to build.
   */
  public static TElOpenOfficeCustomEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> AClass) { return null; }


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOpenOfficeCustomEncryptionHandler()
{
  super();
}

public TElOpenOfficeCustomEncryptionHandler( TSBBaseObject aOwner)
{
  super(aOwner);
}


/**
 * Wraps a method reference; invoke calls it with an empty argument array and casts the result to
 * this handler type.
 */
private static final class CreateProc extends FpcBaseProcVarType
{
  public CreateProc() {}
  public CreateProc(Object aHandler, String aMethod, Class[] aArgTypes) { super(aHandler, aMethod, aArgTypes); }
  public CreateProc(TMethod aMethod) { super(aMethod); }
  public final TElOpenOfficeCustomEncryptionHandler invoke() { return (TElOpenOfficeCustomEncryptionHandler)invokeObjectFunc(new Object[0]); }
}

}
