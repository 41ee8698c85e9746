/*
 * Holds the secret-key fields of an OpenPGP key packet on top of the inherited public-key fields:
 * the S2K usage byte, the symmetric algorithm, the S2K specifier, the IV and the key bytes as
 * stored. bodyLoaded parses FBuffer only after loadPublicKeyFields has consumed the public part.
 * beforeSave appends the same fields to FInternalBuffer after savePublicKeyFields has written the
 * public part, so both methods must keep the same field order. assign copies the arrays into fresh
 * arrays and copies the source S2K into this entity's own S2K object. The static create methods
 * look up a constructor-like static method by name on the given class and invoke it through a
 * typed method reference.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPSecretKeyEntity extends TElPGPPublicKeyEntity
{
    /**
     * Everything left in the packet after the IV, kept exactly as read and never decrypted here.
     */
    protected byte[] FEncryptedKey;
    
    /**
     * On load its length equals the block size that skGetBlockSize reports for
     * FSymmetricAlgorithm.
     */
    protected byte[] FIV;
    

    
    /**
     * After loading this holds 0 unless the packet byte was 254 or 255, which decides the save
     * layout.
     */
    protected byte FS2KUsage;
    protected byte FSymmetricAlgorithm;
    protected TElPGPS2K FS2K;  // create S2K / destroy S2K

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public byte[] getEncryptedKey() { return FEncryptedKey; }
    public final void setEncryptedKey(byte[] newEncryptedKey) { this.FEncryptedKey = SBBufferUtils.cloneArray(newEncryptedKey);}
    public byte[] getIV() { return FIV; }
    public final void setIV(byte[] newIV) { this.FIV = SBBufferUtils.cloneArray(newIV);}
    public TElPGPS2K getS2K() { return FS2K; }
    public void setS2K(TElPGPS2K newS2K) { this.FS2K = newS2K; }
    public byte getS2KUsage() { return FS2KUsage; }
    public void setS2KUsage(byte newS2KUsage) { this.FS2KUsage = newS2KUsage; }
    public byte getSymmetricAlgorithm() { return FSymmetricAlgorithm; }
    public void setSymmetricAlgorithm(byte newSymmetricAlgorithm) { this.FSymmetricAlgorithm = newSymmetricAlgorithm; }

    /**
     * The subKey flag only chooses the packet type; the S2K object created here is owned by the
     * entity and freed in Destroy.
     */
    public TElPGPSecretKeyEntity( boolean subKey)
    {
    // packet type 5 is a secret key, 7 a secret subkey
    if (!subKey)
			FPacketType = 5;
		else
			FPacketType = 7;
       
        FS2K = new TElPGPS2K();
    }
    
    @Override
    public void Destroy()
    {
    // Each field is passed in a one-element array so the helper can replace the reference; the
    // slot is then copied back into the field before the base Destroy runs.
    Object[] s2kRef = {FS2K};
    SBUtils.freeAndNil(s2kRef);
    FS2K = (TElPGPS2K) s2kRef[0];
    byte[][] ivRef = {FIV};
    SBUtils.releaseArray(ivRef);
    FIV = ivRef[0];
    byte[][] encryptedKeyRef = {FEncryptedKey};
    SBUtils.releaseArray(encryptedKeyRef);
    FEncryptedKey = encryptedKeyRef[0];
    super.Destroy();
    }
    
    /**
     * Builds a primary secret key (packet type 5) with symmetric algorithm 3 preset.
     */
    public TElPGPSecretKeyEntity()
    {
        this(false);
        FSymmetricAlgorithm = 3;
    }
	
    @Override
    protected void bodyLoaded()
    {
    // A null buffer counts as length 0, which then fails the check for the usage byte.
    int len = (FBuffer != null) ? FBuffer.length : 0;
    // One-element arrays let loadPublicKeyFields move the read position forward and shrink the
    // remaining count as it consumes bytes.
    int[] index = {0};
    int[] remaining = {len};
    loadPublicKeyFields(index, remaining);
    int i = index[0];
    int k = remaining[0];
    if (k < 1)
    {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
    }
    FS2KUsage = FBuffer[i++];
    k--;
    // usage values 254 and 255 are followed by the algorithm and an S2K specifier,
    // any other value is the symmetric algorithm itself
    if ((FS2KUsage & 0xff) != 254 && (FS2KUsage & 0xff) != 255)
    {
        // Example: a usage byte of 9 gives FSymmetricAlgorithm 9 and FS2KUsage 0, no S2K is read,
        // and beforeSave later writes the single byte 9 back.
        FSymmetricAlgorithm = FS2KUsage;
        FS2KUsage = 0;
    }
    else
    {
        if (k < 1)
        {
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
        }
        FSymmetricAlgorithm = FBuffer[i++];
        k--;
        // load returns how many bytes the S2K specifier used; no bound is checked here, but a
        // negative k fails the p > k test below whenever p is zero or more.
        int loaded = FS2K.load(FBuffer, i);
        i += loaded;
        k -= loaded;
    }
    // Example: block size 16 with k = 50 left gives a 16-byte IV and a 34-byte FEncryptedKey.
    int p = SBPGPUtils.skGetBlockSize(FSymmetricAlgorithm & 0xff);
    if (p > k)
    {
        throw new EElPGPInvalidPacketException("Invalid PGP packet");
    }
    FIV =  new byte[p];
    if (p > 0)
    {
        SBBufferUtils.sbMove(FBuffer, i, FIV, 0, p);
    }
    i += p;
    k -= p;
    // Takes all remaining bytes, which may be zero.
    FEncryptedKey = new byte[k];
    SBBufferUtils.sbMove(FBuffer, i, FEncryptedKey, 0, k);
    }

    @Override
    protected void beforeSave()
    {
    // The public part is written first; i is its length and becomes the append position.
    savePublicKeyFields();
    int i = (FInternalBuffer != null) ? FInternalBuffer.length : 0;
    // j counts the key bytes, the IV bytes and one algorithm byte.
    int j = (FEncryptedKey != null ? FEncryptedKey.length : 0) + (FIV != null ? FIV.length : 0) + 1;
    int k;
    if ((FS2KUsage & 0xff) != 254 && (FS2KUsage & 0xff) != 255)
    {
        // Example: 100 public bytes, an 8-byte IV and a 40-byte key give 149 bytes, with the
        // algorithm byte at offset 100.
        FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + j], false, true);
        FInternalBuffer[i++] = FSymmetricAlgorithm;
    }
    else
    {
    byte[] s = FS2K.save();

        k = (s != null)?s.length:0;
        // Adds room for the serialized S2K (k bytes) and for the usage byte in front of the
        // algorithm byte.
        FInternalBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + j + k + 1], false, true);
        FInternalBuffer[i++] = FS2KUsage;
        FInternalBuffer[i++] = FSymmetricAlgorithm;
        
        SBBufferUtils.sbMove(s, 0, FInternalBuffer, i, k);
        i += k;
        // The temporary S2K bytes are released once they have been copied into the buffer.
        byte[][] sRef = {s};
        SBUtils.releaseArray(sRef);
   }
    k = (FIV != null ? FIV.length : 0);
    if (k > 0)
    {
        SBBufferUtils.sbMove(FIV, 0, FInternalBuffer, i, FIV != null ? FIV.length : 0);
        i += (FIV != null ? FIV.length : 0);
    }
        SBBufferUtils.sbMove(FEncryptedKey, 0, FInternalBuffer, i, FEncryptedKey != null ? FEncryptedKey.length : 0);
    }

    @Override
    public void assign(TObject source)
    {
        // The base fields are copied before the type check, so a wrong source type throws only
        // after they have changed.
        super.assign(source);
        if (!(source instanceof TElPGPSecretKeyEntity))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        
        // A null source array becomes a zero-length array here.
        FIV = (byte[]) system.fpc_setlength_dynarr_generic(FIV, new byte[((TElPGPSecretKeyEntity) source).FIV != null ? ((TElPGPSecretKeyEntity) source).FIV.length : 0], false, true);
        SBBufferUtils.sbMove(((TElPGPSecretKeyEntity) source).FIV, 0, FIV, 0, ((TElPGPSecretKeyEntity) source).FIV != null ? ((TElPGPSecretKeyEntity) source).FIV.length : 0);
        FEncryptedKey = (byte[]) system.fpc_setlength_dynarr_generic(FEncryptedKey, new byte[((TElPGPSecretKeyEntity) source).FEncryptedKey != null ? ((TElPGPSecretKeyEntity) source).FEncryptedKey.length : 0], false, true);
        SBBufferUtils.sbMove(((TElPGPSecretKeyEntity) source).FEncryptedKey, 0, FEncryptedKey, 0, ((TElPGPSecretKeyEntity) source).FEncryptedKey != null ? ((TElPGPSecretKeyEntity) source).FEncryptedKey.length : 0);
        FS2KUsage = ((TElPGPSecretKeyEntity) source).FS2KUsage;
        FSymmetricAlgorithm = ((TElPGPSecretKeyEntity) source).FSymmetricAlgorithm;
        // Copies into the existing S2K object, so the two entities never share one.
        FS2K.assign(((TElPGPSecretKeyEntity) source).FS2K);
    }
	
    @Override
    public void assignTo(TObject dest)
    {
        if (!(dest instanceof TElPGPSecretKeyEntity))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        
        ((TElPGPSecretKeyEntity) dest).assign(this);
    }
	


    
    @Override
    protected boolean isValidType(byte packetType)
    {
     // Only packet types 5 (secret key) and 7 (secret subkey) are accepted; the mask reads the
     // byte as unsigned.
     int tmp = packetType & 0xff;
        return ((tmp == 5)||(tmp==7));
    }
    
    public static TElPGPSecretKeyEntity create__fpcvirtualclassmethod__( Class<? extends TElPGPPublicKeyEntity > Self,boolean subKey)
    {
        return new TElPGPSecretKeyEntity( subKey);
    }

    /**
     * Builds a method reference from Self, the name create__fpcvirtualclassmethod__ and parameters
     * (Class, boolean), copies it into tmpMeth and invokes that copy with subKey.
     */
    public static TElPGPSecretKeyEntity create( Class<? extends TElPGPPublicKeyEntity > Self,boolean subKey)
    {
        
        FpcBaseProcVarType tmp;
    	ClassMethodRef1330 tmpMeth = new ClassMethodRef1330();
    	ClassMethodRef1330 tmp2 = (ClassMethodRef1330) (tmp = new ClassMethodRef1330( Self, "create__fpcvirtualclassmethod__",new Class[]{Class.class,boolean.class}
    				));
    	tmp2.fpcDeepCopy(tmpMeth);
    	
        	return tmpMeth.invoke(subKey);
    }
    public static TElPGPSecretKeyEntity create__fpcvirtualclassmethod__( Class<? extends TElPGPEntity > Self)
	    {
	return new TElPGPSecretKeyEntity();
	    }

        
    public static TElPGPSecretKeyEntity create( Class<? extends TElPGPEntity > Self)
    {
        
        FpcBaseProcVarType tmp;
    	ClassMethodRef1320 tmpMeth = new ClassMethodRef1320();
    	ClassMethodRef1320 tmp2 = (ClassMethodRef1320) (tmp = new ClassMethodRef1320( Self, "create__fpcvirtualclassmethod__",new Class[]{Class.class}
    				));
    	tmp2.fpcDeepCopy(tmpMeth);
    	
        	return tmpMeth.invoke();
    }


	public static void fpc_init_typed_consts_helper(){
		       
	    }
	    /**
	     * Typed wrapper whose invoke calls the bound method with no arguments and casts the
	     * result.
	     */
	    private static final class ClassMethodRef1320 extends FpcBaseProcVarType
	    {
	       
	        public ClassMethodRef1320()
	        {
	            super();
	        }

	        public ClassMethodRef1320( Object self,  String name,Class[] param )
	        {
	            super( self,  name,param);
	        }

	        public ClassMethodRef1320( TMethod tmtd )
		{
	            super( tmtd );
	        }

       
	        public final TElPGPSecretKeyEntity invoke()
	        {
		    return  (TElPGPSecretKeyEntity)invokeObjectFunc(new Object[]{});
	        }
	    }
	    /**
	     * Same as ClassMethodRef1320 but passes the boolean subKey as the single argument.
	     */
	    private static final class ClassMethodRef1330 extends FpcBaseProcVarType
	    {
	       
	        public ClassMethodRef1330()
	        {
	            super();
	        }

	        public ClassMethodRef1330( Object self, String name,Class[] param )
	        {
	            super( self,  name,param);
	        }

	        public ClassMethodRef1330( TMethod tmtd )
		{
	            super( tmtd );
	        }

       
	        public final TElPGPSecretKeyEntity invoke(boolean subKey)
	        {
		    return  (TElPGPSecretKeyEntity)invokeObjectFunc(new Object[]{subKey});
	        }
	    }

}
