/*
 * Wraps a handler called with the sender, a TElSAMLMetadata and a TSBBoolean named isCached.
 * invoke forwards all three, in order, to invokeObjectFunc and returns nothing.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLMetadataPreparedEvent extends FpcBaseProcVarType  {
  public TSBSAMLMetadataPreparedEvent() {
    super();
  }
  
  public TSBSAMLMetadataPreparedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLMetadataPreparedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Builds a temporary instance for the Callback method from its name and three parameter classes,
   * then calls fpcDeepCopy between that instance's method and this one's.
   */
  public TSBSAMLMetadataPreparedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlMetadataPreparedEventCallback", 
            new Class[]{TObject.class, TElSAMLMetadata.class, TSBBoolean.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  /**
   * The handler receives the caller's own TSBBoolean object for isCached, not a copy of it.
   */
  public final void invoke(TObject sender, TElSAMLMetadata metadata, TSBBoolean isCached) {
    invokeObjectFunc(new Object[]{sender, metadata, isCached});
  }

  public static interface Callback {
    public abstract void tsbsamlMetadataPreparedEventCallback(TObject sender, TElSAMLMetadata metadata, TSBBoolean isCached);
  }

}
