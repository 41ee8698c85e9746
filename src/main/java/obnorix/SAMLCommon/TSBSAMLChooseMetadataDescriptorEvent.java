/*
 * Wraps a handler asked whether to take a given entity descriptor. It receives the sender, a
 * TElSAMLEntityDescriptorElement and a TSBBoolean, and invoke forwards them to invokeObjectFunc
 * with no return value.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLChooseMetadataDescriptorEvent extends FpcBaseProcVarType {
  public TSBSAMLChooseMetadataDescriptorEvent() {
    super();
  }
  
  public TSBSAMLChooseMetadataDescriptorEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLChooseMetadataDescriptorEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Name and Class array repeat the Callback signature, and the temporary instance built from them
   * is linked to this one by fpcDeepCopy.
   */
  public TSBSAMLChooseMetadataDescriptorEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlChooseMetadataDescriptorEventCallback", 
            new Class[]{TObject.class, TElSAMLEntityDescriptorElement.class, TSBBoolean.class});
    self.method.fpcDeepCopy(this.method);    
  }

  /**
   * accept goes into the array as the caller's own TSBBoolean reference, so the handler sees that
   * same object; any answer therefore travels through it and not through a return value.
   */
  public final void invoke(TObject sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean accept) {
    invokeObjectFunc(new Object[]{sender, descriptor, accept});
  }
  
  public static interface Callback {
    public abstract void tsbsamlChooseMetadataDescriptorEventCallback(TObject sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean accept);
  }

}
