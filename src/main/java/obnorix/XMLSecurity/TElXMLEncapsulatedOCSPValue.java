/*
 * Represents an encapsulated OCSP value element by reusing the encapsulated PKI data element
 * unchanged, apart from the default element name "EncapsulatedOCSPValue" and creation methods that
 * return this type. Id, bytes and encoding, along with loading and saving, all come from the
 * parent. The static create factory resolves create__fpcvirtualclassmethod__ on the given class
 * through a proc var and invokes it, which ends in the three-argument constructor.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElXMLEncapsulatedOCSPValue extends TElXMLEncapsulatedPKIData
{
  
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElXMLEncapsulatedOCSPValue(short version)
  {
    // With only a version, the element gets the OCSP default name and a false flag.
    super(version, "EncapsulatedOCSPValue", false);
  }

  public TElXMLEncapsulatedOCSPValue(short version, String name)
  {
    super(version, name, false);
  }

  public TElXMLEncapsulatedOCSPValue(short version, String name, boolean xmlEncapsulatedPKIData)
  {
    super(version, name, xmlEncapsulatedPKIData);
  }

  @Override
  protected TElXMLAdESElement createInstance(short version)
  {
    // Overridden so creation through createInstance yields an OCSP value with the default name
    // instead of the generic PKI data element.
    return new TElXMLEncapsulatedOCSPValue(version);
  }

  /**
   * Leaves the parent's Id, data and encoding unset (null, null, 0) because no parent constructor
   * that assigns them is called.
   */
  public TElXMLEncapsulatedOCSPValue() 
  {
  }

  public static TElXMLEncapsulatedOCSPValue create(Class<? extends TElXMLAdESElement> inst, short version, String name, boolean xmlEncapsulatedPKIData)
  {
    // Resolves the virtual class method on the given class and copies it into a fresh proc var
    CreateProcVar tmp1 = new CreateProcVar();
    // The method is found by name together with this parameter-type array, with the class
    // parameter first.
    CreateProcVar tmp = new CreateProcVar(inst, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, java.lang.Short.TYPE, String.class, java.lang.Boolean.TYPE});
    tmp.fpcDeepCopy(tmp1);
    return tmp1.invoke(version, name, xmlEncapsulatedPKIData);
  }

  public static TElXMLEncapsulatedOCSPValue create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLAdESElement> inst, short version, String name, boolean xmlEncapsulatedPKIData)
  {
      // Always constructs this class; the class parameter plays no part.
      return new TElXMLEncapsulatedOCSPValue(version, name, xmlEncapsulatedPKIData);
  }

  public static void fpc_init_typed_consts_helper()
  {
      return;
  }

  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar()
    {
    }

    public CreateProcVar(Object obj, String name, java.lang.Class[] types)
    {
        super(obj, name, types);
    }

    public CreateProcVar(TMethod baseVar)
    {
        super(baseVar);
    }

    public final TElXMLEncapsulatedOCSPValue invoke(short version, String name, boolean xmlEncapsulatedPKIData)
    {
        return (TElXMLEncapsulatedOCSPValue)this.invokeObjectFunc(new Object[] { Short.valueOf(version), name, Boolean.valueOf(xmlEncapsulatedPKIData) });
    }
  }

}
