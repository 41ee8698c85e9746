/*
 * Base type for control attributes: it keeps a reference to a tagged attribute and exposes its raw
 * values by index, while subclasses supply an OID and the buffer encoding. createInstance picks
 * the concrete class from the attribute's type OID through SBCMC, and falls back to this base
 * class. loadFromTagged stores the attribute and, when its type matches getOID and it has exactly
 * one value, hands that value to loadFromBuffer.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElControlAttribute extends TSBBaseObject
{
  TElTaggedAttribute FTaggedAttr = null;
  
  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    FTaggedAttr = null;
    super.Destroy();
  }

  
  public byte[] getOID()
  {
    // Subclasses override this, and loadFromTagged compares the attribute type against it.
    return SBUtils.emptyArray();
  }

  public static TElControlAttribute createInstance(Class<? extends TElControlAttribute> cls, TElTaggedAttribute attribute)
  {
    // The object returned here has not loaded the attribute yet; getValue needs loadFromTagged to
    // have been called first.
    TElControlAttribute result = SBCMC.createAttributeByOID(attribute.getAttrType());
    if (result == null)
    {
      result = new TElControlAttribute();
    }

    return result;
  }

  final 
  public byte[]  getValue(int index) throws Exception
  {
    // Valid indexes run from 0 to the value count minus one, so with two values, index 2 throws.
    if ((index < 0) || (FTaggedAttr.getAttrValues().getCount() <= index))
    {
      throw new Exception("Index out of range");
    }

    TElAttributeValue attrValue = (TElAttributeValue) FTaggedAttr.getAttrValues().getItem(index) ;
    return attrValue.getValue();
  }

  final 
  /*property */public int getValueCount()
  {
    // Before loadFromTagged there is no attribute, so the count is 0 rather than an error.
    if (FTaggedAttr == null)
    {
      return 0;
    }
    else
    {
      return FTaggedAttr.getAttrValues().getCount();
    }

  }

  
  public void loadFromTagged(TElTaggedAttribute attribute)
  {
    // The reference is kept even when nothing is decoded, so getValue still reaches every value.
    // With two values, or a different type OID, loadFromBuffer is not called.
    FTaggedAttr = attribute;
    if ((attribute.getAttrValues().getCount() == 1) && (SBBufferUtils.compareMem(attribute.getAttrType(), getOID())))
    {
      TElAttributeValue attrValue = (TElAttributeValue) attribute.getAttrValues().getItem(0) ;
      byte[]  value = attrValue.getValue();
      // A null value is passed on with length 0.
      loadFromBuffer(value, 0, value != null ? value.length : 0);
    }

  }

  
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger written)
  {
    throw new EElCertificateRequestError("Not implemented");
  }

  
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    throw new EElCertificateRequestError("Not implemented");
  }

  // dispatches to the create__fpcvirtualclassmethod__ of the given class
  public static TElControlAttribute create(Class<? extends TElControlAttribute> cls)
  {
    CreateProc proc = new CreateProc();
    new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
    return proc.invoke();
  }

  public static TElControlAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
  {
    return new TElControlAttribute();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc()
    {
    }

    public CreateProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateProc(TMethod method)
    {
      super(method);
    }

    public final TElControlAttribute invoke()
    {
      return (TElControlAttribute) invokeObjectFunc(new Object[0]);
    }
  }
}
