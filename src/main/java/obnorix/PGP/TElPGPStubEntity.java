/*
 * Entity subclass that accepts any entity type byte and otherwise keeps inherited behaviour. It
 * has the same factory pattern as the streaming entity.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElPGPStubEntity extends TElPGPEntity
{
  /**
   * Every type byte is valid, so a packet of any type can be handled by this entity.
   */
  @Override
  protected  boolean isValidType(byte entityType)
  {
    return true;
  }
  
  /**
   * Builds a procedure-variable wrapper around create__fpcvirtualclassmethod__ for the given
   * class. It returns the result cast to this type.
   */
  public static TElPGPStubEntity create(Class<? extends TElPGPEntity> cl)
  {
    final VirtualClassCreator tmpVar = new VirtualClassCreator();
    new VirtualClassCreator(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(tmpVar);
    return tmpVar.invoke();
  }
  
  public static TElPGPStubEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> virtualClassSelfParam)
  {
    return new TElPGPStubEntity();
  }
    
    static
{
    fpc_init_typed_consts_helper();
  }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    private static final class VirtualClassCreator extends FpcBaseProcVarType
    {
    public VirtualClassCreator()
    {
    }
    public VirtualClassCreator(TMethod method)
    {
    super(method);
    }
    public VirtualClassCreator(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
    {
    super(instance, methodName, paramTypes);
    }
    public final TElPGPStubEntity invoke()
    {
    return (TElPGPStubEntity)invokeObjectFunc(new Object[] {});
    }
    }
}
