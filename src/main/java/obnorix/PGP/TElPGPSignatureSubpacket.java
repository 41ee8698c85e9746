/*
 * Base type for signature subpackets, holding a hashed flag (true by default), a critical flag and
 * a length type. loadFromBuffer, saveToBuffer and getPacketType do nothing or return 0 here, so a
 * subclass supplies the real encoding and type. getSubpacketType is the public accessor that
 * TElPGPSignatureSubpackets uses to match types. assign copies the three fields and assignTo
 * delegates to the destination's assign.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPSignatureSubpacket extends TObject
{
    boolean FHashed;
    boolean FCritical;
    /**
     * Starts at 0 and, in this class, is only copied by assign.
     */
    int FLengthType;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPGPSignatureSubpacket()
    {
        // New subpackets count as hashed and non-critical until set otherwise.
        FHashed = true;
        FCritical = false;
        FLengthType = 0;
    }
    
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    
    /**
     * Only the three shared fields are copied; type-specific data is not handled here.
     */
    public void assign(TObject source)
    {
     
        if (!(source instanceof TElPGPSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        
        FHashed = ((TElPGPSignatureSubpacket) source).FHashed;
        FCritical = ((TElPGPSignatureSubpacket) source).FCritical;
        FLengthType = ((TElPGPSignatureSubpacket) source).FLengthType;
    }
	
	
    public void assignTo(TObject dest)
    {
        if (!(dest instanceof TElPGPSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        
        ((TElPGPSignatureSubpacket) dest).assign(this);
    }
	


    /**
     * The base reads nothing from the buffer.
     */
    protected void loadFromBuffer(byte[] buff, int offset)
    {
    }
	

    /**
     * The size is returned through a one-element array; the base reports 0 bytes and leaves
     * destBuffer alone.
     */
    protected void saveToBuffer(byte[][] destBuffer, int[] destSize)
    {
        destSize[0] = 0;
    }

    
    /**
     * Type 0 is the base value; the public getSubpacketType goes through this method, so an
     * override sets the type that list lookups see.
     */
    byte getPacketType()
    {
        return (byte)0;
    }
    
    public byte getSubpacketType()
    {
        return getPacketType();
    }
	
    public boolean getCritical()
    {
        return FCritical;
    }

    public boolean getHashed()
    {
        return FHashed;
    }

    public void setCritical(boolean newcritical)
    {
        FCritical = newcritical;
    }

    public void setHashed(boolean newHashed)
    {
        FHashed = newHashed;
    }

     public static TElPGPSignatureSubpacket create__fpcvirtualclassmethod__( Class<? extends TElPGPSignatureSubpacket > Self)
	    {
		return new TElPGPSignatureSubpacket();
	    }

        
    /**
     * Resolves create__fpcvirtualclassmethod__ by name on Self and invokes a copy of that method
     * reference.
     */
    public static TElPGPSignatureSubpacket create( Class<? extends TElPGPSignatureSubpacket > Self)
    {
        
        FpcBaseProcVarType tmp;
    	ClassMethodRef292 tmpMeth = new ClassMethodRef292();
    	ClassMethodRef292 tmp2 = (ClassMethodRef292) (tmp = new ClassMethodRef292( Self, "create__fpcvirtualclassmethod__",new Class[]{Class.class}
    				));
    	tmp2.fpcDeepCopy(tmpMeth);
    	
        	return tmpMeth.invoke();
    }


	public static void fpc_init_typed_consts_helper(){
		       
	    }
	    private static final class ClassMethodRef292 extends FpcBaseProcVarType
	    {
	       
	        public ClassMethodRef292()
	        {
	            super();
	        }

	        public ClassMethodRef292( Object self,  String name,Class[] param )
	        {
	            super( self,  name,param);
	        }

	        public ClassMethodRef292( TMethod tmtd )
		{
	            super( tmtd );
	        }

       
	        public final TElPGPSignatureSubpacket invoke()
	        {
		    return  (TElPGPSignatureSubpacket)invokeObjectFunc(new Object[]{});
	        }
	    }
}
