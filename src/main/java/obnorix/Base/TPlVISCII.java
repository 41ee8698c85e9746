/*
 * Describes the Vietnamese VISCII character set as a table charset, with fixed strings for its
 * description, category, aliases and class name. create does not build the object itself: it binds
 * a procedure variable to the static create__fpcvirtualclassmethod__ found on the class passed in,
 * by name and parameter types, and invokes that. The class the caller passes therefore decides
 * which factory runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlVISCII extends TPlTableCharset
 {
  /**
   * Both serialization checks defer entirely to the table charset base and add no rule of their
   * own.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> pOwnerClass)
  {
    return TPlTableCharset.allowSerializationData(pOwnerClass);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> pOwnerClass)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(pOwnerClass);
  }
  
  /**
   * Procedure-variable wrapper whose invoke casts the bound target's result to TPlVISCII; create
   * uses it to reach the owner class's factory.
   */
  private static final class CreateRef extends FpcBaseProcVarType
  {
    public CreateRef()
    {
    }
    
    public CreateRef(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
    {
      super(pCodeHolder, pCodeName, pCodeParams);
    }
    
    public CreateRef(TMethod pCodeM)
    {
      super(pCodeM);
    }
    
    public final TPlVISCII invoke()
    {
      return (TPlVISCII)this.invokeObjectFunc(new Object[]{});
    }
  }
  
  public static TPlVISCII create(Class<? extends TPlCharset> pOwnerClass)
  {
    TPlVISCII.CreateRef lOwnerVirtClassMethRef = new TPlVISCII.CreateRef();
    org.freepascal.rtl.FpcBaseProcVarType lOwnerVirtClassMethRefTmp = null;
    
    // Binds to the method named create__fpcvirtualclassmethod__ that takes one Class parameter on
    // pOwnerClass, then deep-copies that binding into the typed reference that is invoked.
    lOwnerVirtClassMethRefTmp = new TPlVISCII.CreateRef(pOwnerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    ((TPlVISCII.CreateRef)lOwnerVirtClassMethRefTmp).fpcDeepCopy(lOwnerVirtClassMethRef);
    return lOwnerVirtClassMethRef.invoke();
  }
  
  /**
   * Ignores pOwnerClass and always builds a plain TPlVISCII with the no-argument constructor.
   */
  public static TPlVISCII create__fpcvirtualclassmethod__(Class<? extends TPlCharset> pOwnerClass)
  {
    // Build the instance
    TPlVISCII lTempResult = new TPlVISCII();
    // Return the instance
    return lTempResult;
  }
  
  @Override
  public String getDescription()
  {
    String result = null;
    
    result = "Vietnamese (VISCII)";
    return result;
  }
  
  @Override
  public String getCategory()
  {
    String result = null;
    
    result = "South-West Asian";
    return result;
  }
  
  @Override
  public String getAliases()
  {
    String result = null;
    
    // Three aliases in one comma-separated string, with no spaces around the commas.
    result = "viscii,csVISCII,viscii1.1-1";
    return result;
  }
  
  @Override
  public String getClassNameStr()
  {
    return "TPlVISCII";
  }

  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
