/*
 * Wraps a handler for a client-certificate-URLs extension as a procedure-variable object, so
 * callers reach it through invoke with a sender, the extension and a memory certificate storage. A
 * handler is bound in one of three ways: by target, method name and parameter types, by a TMethod,
 * or through the nested Callback interface.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;

public final class TSBCertificateURLsEvent extends FpcBaseProcVarType {

  public TSBCertificateURLsEvent() {
    super();
  }

  public TSBCertificateURLsEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBCertificateURLsEvent(TMethod method) {
    super(method);
  }

  public TSBCertificateURLsEvent(Callback cb) {
    super();
    // The class array lists the Callback method's parameter types in the same order that invoke
    // packs its arguments.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbCertificateURLsEventCallback", 
          new Class [] { TObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class });
    // fpcDeepCopy is given this.method, so the binding built on the temporary object ends up in
    // this instance and the temporary can be dropped.
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, TElClientCertURLsSSLExtension extension, TElMemoryCertStorage certStorage) {
    invokeObjectFunc(new Object [] { sender, extension, certStorage });
  }

  public static interface Callback {

    public void tsbCertificateURLsEventCallback(TObject sender, TElClientCertURLsSSLExtension extension, TElMemoryCertStorage certStorage);

  }
}
