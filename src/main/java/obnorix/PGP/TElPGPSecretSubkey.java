/*
 * Represents a secret subkey: it replaces the key entity it inherits with one of packet type 7 and
 * pairs itself with a new public subkey whose FSecretKey points back to this object. FSupkey, the
 * parent key, starts as null, and assign copies only the inherited state, so the parent is never
 * copied.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;

public class TElPGPSecretSubkey extends TElPGPCustomSecretKey
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public final TElPGPPublicSubkey getPublicKey()
	{
		// The cast relies on the constructor having stored a TElPGPPublicSubkey in FPublicKey.
		return (TElPGPPublicSubkey) (FPublicKey);
	}
	
	public TElPGPSecretKey getSupkey()
	{
		return FSupkey;
	}
	
	/**
	 * Package-private so code elsewhere in the package can set the parent; null means no parent is
	 * attached.
	 */
	TElPGPSecretKey FSupkey;
	
	public TElPGPSecretSubkey()
	{ 
		// Frees whatever FKey already holds before it is replaced with a subkey entity.
		Object[] keyRef = {FKey};
		SBUtils.freeAndNil( keyRef );
		FKey = (TElPGPSecretKeyEntity) keyRef[0];
		FKey = new TElPGPSecretKeyEntity(true);
		FSupkey = null;
		FPublicKey = new TElPGPPublicSubkey();
		// The back-reference lets the public half reach this secret subkey.
		FPublicKey.FSecretKey = this;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public void assign(TElPGPCustomSecretKey source)
	{
		// Inherited fields are copied before the type check, so a wrong source type throws after
		// they have changed.
		super.assign(source);
		if (!(source instanceof TElPGPSecretSubkey)) 
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		// The destination keeps its own parent key; the source's parent is not copied.
	}
	
	@Override
	public void assignTo(TElPGPCustomSecretKey dest)
	{
		if (!(dest instanceof TElPGPSecretSubkey)) 
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPSecretSubkey) (dest)).assign(this);
	}
	
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ by name on Self with a Class parameter and invokes
	 * a copy of that reference.
	 */
	public static TElPGPSecretSubkey create( Class<? extends TElPGPSecretSubkey > Self)
	{

		FpcBaseProcVarType tmp;
		ClassMethodRef540 tmpMeth = new ClassMethodRef540();
		ClassMethodRef540 tmp2 = (ClassMethodRef540) (tmp = new ClassMethodRef540( Self, "create__fpcvirtualclassmethod__",new Class[]{Class.class}
		));
		tmp2.fpcDeepCopy(tmpMeth);
		
		return tmpMeth.invoke();
	}
	public static TElPGPSecretSubkey create__fpcvirtualclassmethod__( Class<? extends TElPGPSecretSubkey > Self)
	{
		return new TElPGPSecretSubkey();
	}
 public static void fpc_init_typed_consts_helper(){
		       
 }   					    
 private static final class ClassMethodRef540 extends FpcBaseProcVarType
	  {
	    public ClassMethodRef540()
	    {
	        super();
	    }

	    public ClassMethodRef540( Object self,  String name,Class[] param )
	    {
	        super( self,  name,param);
	    }

	    public ClassMethodRef540( TMethod tmtd )
	    {
	        super( tmtd );
	    }


	    public final TElPGPSecretSubkey invoke()
	        {
	    	    return  (TElPGPSecretSubkey)invokeObjectFunc(new Object[]{});
	        }
	    }
}
