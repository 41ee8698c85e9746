/*
 * Base key-info data item that stores an ownership flag and a crypto provider manager reference
 * for its subclasses. Each static create overload builds a proc-var wrapper from the class object,
 * the method name create__fpcvirtualclassmethod__ and a list of parameter types. It deep-copies
 * that wrapper into an empty one and invokes it with the arguments, so creation goes through a
 * method resolved on the given class instead of a fixed constructor. Destroy drops the manager
 * reference before running the inherited teardown.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElXMLKeyInfoData extends TElXMLKeyInfoItem 
{
    /**
     * Set by the constructors and by setOwnResources; nothing in this class acts on it beyond
     * exposing it.
     */
    protected boolean FOwnResources;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

static {
    fpc_init_typed_consts_helper();
}

public TElXMLKeyInfoData(boolean AOwnResources) 
{
    
    FOwnResources = AOwnResources;
    FCryptoProviderManager = null;
}

/**
 * The provider argument is not stored here; only the manager is kept.
 */
public TElXMLKeyInfoData(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) 
{
    
    FOwnResources = AOwnResources;
    FCryptoProviderManager = ACryptoProviderManager;
}

@Override
public void Destroy() 
{
    // Only the reference is cleared; the manager object is not destroyed here.
    FCryptoProviderManager = null;
    super.Destroy();
}


public static TElXMLKeyInfoData create(Class<? extends TElXMLKeyInfoData> cls, boolean AOwnResources)
{
    VirtualClassMethodProcVar168 Func = new VirtualClassMethodProcVar168();
    // resolve the virtual class constructor of the given class and copy it into Func
    new VirtualClassMethodProcVar168(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(Func);
    // invoke boxes the flag into an Object array and casts the result back to TElXMLKeyInfoData.
    return Func.invoke(AOwnResources);
}

public static TElXMLKeyInfoData create(Class<? extends TElXMLKeyInfoData> cls, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
{
    VirtualClassMethodProcVar178 Func = new VirtualClassMethodProcVar178();
    // The Class array must list the same types, in the same order, as the four-argument
    // create__fpcvirtualclassmethod__ below, including the leading Class parameter.
    new VirtualClassMethodProcVar178(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Func);
    return Func.invoke(AOwnResources, ACryptoProviderManager, ACryptoProvider);
}

public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> Self, boolean AOwnResources)
{
    // Self is not consulted, so this version always builds a plain TElXMLKeyInfoData.
    return new TElXMLKeyInfoData(AOwnResources);
}

public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> Self, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
{
    return new TElXMLKeyInfoData(AOwnResources, ACryptoProviderManager, ACryptoProvider);
}

/**
 * Leaves FOwnResources false and FCryptoProviderManager null, which are the Java field defaults.
 */
public TElXMLKeyInfoData()
{
}

public static void fpc_init_typed_consts_helper()
{
}

public boolean getOwnResources()
{
    return FOwnResources;
}

public void setOwnResources(boolean value)
{
    FOwnResources = value;
}

/**
 * Typed wrapper for the one-flag creation method. The empty constructor gives create a target for
 * fpcDeepCopy.
 */
private static final class VirtualClassMethodProcVar168 extends FpcBaseProcVarType
{
    public VirtualClassMethodProcVar168(){}

    public VirtualClassMethodProcVar168(Object obj, String methodname, Class[] ptypes)
    {
        super(obj, methodname, ptypes);
    }

    public VirtualClassMethodProcVar168(TMethod m)
    {
        super(m);
    }

    public final TElXMLKeyInfoData invoke(boolean AOwnResources)
    {
        // If the resolved method returns an object of another type, this cast throws
        // ClassCastException.
        return (TElXMLKeyInfoData) invokeObjectFunc(new Object[]{ Boolean.valueOf(AOwnResources)});
    }

}

private static final class VirtualClassMethodProcVar178 extends FpcBaseProcVarType
{
    public VirtualClassMethodProcVar178(){}

    public VirtualClassMethodProcVar178(Object obj, String methodname, Class[] ptypes)
    {
        super(obj, methodname, ptypes);
    }

    public VirtualClassMethodProcVar178(TMethod m)
    {
        super(m);
    }

    public final TElXMLKeyInfoData invoke(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        return (TElXMLKeyInfoData) invokeObjectFunc(new Object[]{ Boolean.valueOf(AOwnResources), ACryptoProviderManager, ACryptoProvider});
    }

}

}
