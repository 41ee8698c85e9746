/*
 * Holds one symmetric key object for a key-info entry. Each constructor with arguments creates it,
 * and the provider constructor binds it to the given manager and provider. Destroy frees whatever
 * FKey holds at that time. The two static create methods find a factory named
 * create__fpcvirtualclassmethod__ on the class passed in by reflection, so the concrete type built
 * depends on that class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;

/**
    Key info data that holds symmetric key material.
 */
public class TElXMLKeyInfoSymmetricData extends 	TElXMLKeyInfoData
{
	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper() {}
	/**
	 * The key object is created with a null argument instead of a manager and a provider.
	 */
	public TElXMLKeyInfoSymmetricData(boolean AIsPrefixCreated) 
	{
		super(AIsPrefixCreated);	
		FKey = new TElSymmetricKeyMaterial(null);
	}
	
	public TElXMLKeyInfoSymmetricData(boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
		super(AIsPrefixCreated, AManager, AProvider);	
		FKey = new TElSymmetricKeyMaterial(AManager, AProvider);
		
    }

	/**
	 * Leaves FKey null.
	 */
	public TElXMLKeyInfoSymmetricData() {}
    
	/**
	 * Frees FKey through a one-element array that freeAndNil can overwrite, then lets the base
	 * class clean up.
	 */
	public void Destroy() 
	{
		{ Object[] tempobj = { FKey }; SBUtils.freeAndNil(tempobj); FKey = (TElSymmetricKeyMaterial)tempobj[0]; }
		super.Destroy();
    }
    
	/**
	 * Wraps a reflective binding to a one-argument factory; invoke boxes the flag and casts the
	 * returned object to this class.
	 */
	private static final class CreateBoolProc
		extends FpcBaseProcVarType
	{
	
		public CreateBoolProc() { super(); }
		
		public CreateBoolProc(TMethod e) { super(e); }
		
		public CreateBoolProc(Object target, String methodName, Class<?>[] parameterTypes) { super(target, methodName, parameterTypes); }
				
		public final TElXMLKeyInfoSymmetricData invoke(boolean AIsPrefixCreated) 
		{ 
			return (TElXMLKeyInfoSymmetricData)invokeObjectFunc(new Object[] { Boolean.valueOf(AIsPrefixCreated) }); 
		} 
		
	}


	/**
	 * Binds create__fpcvirtualclassmethod__ on self, copies the binding into proc and calls it. A
	 * result of another type makes the cast throw ClassCastException.
	 */
	public static TElXMLKeyInfoSymmetricData create(Class<? extends TElXMLKeyInfoData>self, boolean AIsPrefixCreated) 
	{
        CreateBoolProc proc = new CreateBoolProc();
        // binds the virtual constructor of the given class
        new CreateBoolProc(self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class }).fpcDeepCopy(proc);
        return proc.invoke(AIsPrefixCreated);
	}

	/**
	 * Reflective target for create. self is not used, and this class is always built.
	 */
	public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> self, boolean AIsPrefixCreated) 
	{
        return new TElXMLKeyInfoSymmetricData(AIsPrefixCreated);
    }
	
	/**
	 * Same wrapper, for the factory that also takes a manager and a provider.
	 */
	private static final class CreateProviderProc
		extends FpcBaseProcVarType
	{
	
		public CreateProviderProc() { super(); }
		
		public CreateProviderProc(TMethod e) { super(e); }
		
		public CreateProviderProc(Object target, String methodName, Class<?>[] parameterTypes) { super(target, methodName, parameterTypes); }
				
		public final TElXMLKeyInfoSymmetricData invoke(boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
		{ 
			return (TElXMLKeyInfoSymmetricData)invokeObjectFunc(new Object[] { Boolean.valueOf(AIsPrefixCreated),  AManager,  AProvider }); 
		} 
		
	}

	/**
	 * Same dispatch as the one-argument create, passing the manager and provider through.
	 */
	public static TElXMLKeyInfoSymmetricData create(Class<? extends TElXMLKeyInfoData>self, boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
        CreateProviderProc proc = new CreateProviderProc();
        // binds the virtual constructor of the given class
        new CreateProviderProc(self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(proc);
        return proc.invoke(AIsPrefixCreated, AManager, AProvider);
	}

	public static TElXMLKeyInfoSymmetricData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> self, boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
        return new TElXMLKeyInfoSymmetricData(AIsPrefixCreated, AManager, AProvider);
    }
	

	/** The symmetric key material
	 */
	public TElSymmetricKeyMaterial getKey() 
    { 
    	return FKey; 
    }

	/**
	 * Stores the given object as FKey. The previous object is not freed here, and Destroy frees
	 * whichever object FKey holds at that point.
	 */
	public void setKey(TElSymmetricKeyMaterial AValue) 
    { 
    	FKey = AValue; 
    }
	
	/**
	 * Freed by Destroy; set by the constructors that take arguments, or by setKey.
	 */
	protected TElSymmetricKeyMaterial FKey;
	
}
