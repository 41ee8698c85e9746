package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * Use this event to check if a resource is an address book.
 *
 */
public final class TSBWebDAVCheckIfAddressBookEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * The answer is written into the TSBBoolean holder, since the method returns void.
     */
    void tsbWebDAVCheckIfAddressBookEventCallback(TObject Sender, java.lang.String Resource, TSBBoolean Result);
  }

  public TSBWebDAVCheckIfAddressBookEvent()
  {
    super();
  }

  public TSBWebDAVCheckIfAddressBookEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVCheckIfAddressBookEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVCheckIfAddressBookEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVCheckIfAddressBookEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TSBBoolean.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Use this event to check if a resource is an address book.
   * 
   */
  public final void invoke(TObject Sender, java.lang.String Resource, TSBBoolean Result)
  {
    // Result is passed by reference; the caller reads it after the handler returns.
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Result });
  }
}
