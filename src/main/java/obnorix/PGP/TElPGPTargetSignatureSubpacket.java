/*
 * Holds a signature subpacket of type 31, made of a public-key algorithm byte, a hash algorithm
 * byte and the hash bytes. loadFromBuffer splits a raw subpacket body into these three fields, and
 * saveToBuffer writes them back in the same order. saveToBuffer follows a size-query protocol
 * through its one-element array arguments. A call with an empty or too-small buffer only reports
 * the needed size in bufferSize[0], and a later call with enough room writes the data.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPGPTargetSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Hash bytes as read after the two algorithm bytes; may be empty.
     */
    byte[] FHash;
    byte FHashAlgorithm;
    byte FPublicKeyAlgorithm;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
    	super.assign(Source);
    	TElPGPTargetSignatureSubpacket src;
    	if (!(Source instanceof  TElPGPTargetSignatureSubpacket))
    		throw new EElPGPInvalidTypeCastException("Invalid type cast");
    	src = (TElPGPTargetSignatureSubpacket) (Source);
    	FPublicKeyAlgorithm = (byte) ((src.FPublicKeyAlgorithm) & 0xff);
    	FHashAlgorithm = (byte) ((src.FHashAlgorithm) & 0xff);
    	// The hash is taken through SBStrUtils.copy rather than by sharing src.FHash.
    	FHash = obnorix.Base.SBStrUtils.copy(src.FHash);
    }

    @Override
    public void Destroy()
    {
    	byte[][] hashRef = new byte[][]{FHash};
    	obnorix.Base.SBUtils.releaseArray(hashRef);
    	FHash = hashRef[0];
    	super.Destroy();
    }

    @Override
    public void assignTo(TObject Dest)
    {
        if (!(Dest instanceof  TElPGPTargetSignatureSubpacket))
        	throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPTargetSignatureSubpacket) (Dest)).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] buffer, int length)
    {
    	// The length argument, not buffer.length, bounds the read; the two algorithm bytes are
    	// required, and a length of exactly 2 gives an empty hash.
    	if (length < 2)
    		throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
    	FPublicKeyAlgorithm = (byte) ((buffer[0]) & 0xff);
    	FHashAlgorithm = (byte) ((buffer[1]) & 0xff);
    	// With length 22, FHash gets the 20 bytes copied from buffer[2..21].
    	FHash = (byte[]) (system.fpc_setlength_dynarr_generic(FHash, new byte[length - 2], false, true));
    	/* The hash follows the two algorithm bytes */
    	obnorix.Base.SBBufferUtils.sbMove(buffer, 2, FHash, 0, length - 2);
    }

    @Override
    protected void saveToBuffer(byte[][] buffer, int[] bufferSize)
    {
    	int hSize;
    	if (FHash != null)
    		hSize = FHash.length;
    	else
    		hSize = 0;
    	// The needed size is the hash plus two bytes, so a 32-byte hash needs 34; bufferSize[0] is
    	// taken as the caller's capacity, and nothing is written when it is short.
    	if ((buffer[0] != null ? buffer[0].length : 0) == 0 || bufferSize[0] < hSize + 2) {
    		bufferSize[0] = hSize + 2;
    		return;
    	}
    	buffer[0][0] = (byte) ((FPublicKeyAlgorithm) & 0xff);
    	buffer[0][1] = (byte) ((FHashAlgorithm) & 0xff);
    	obnorix.Base.SBBufferUtils.sbMove(FHash, 0, buffer[0], 2, hSize);
    	// On success, bufferSize[0] is set to the number of bytes written.
    	bufferSize[0] = hSize + 2;
    }

    public final void setHash(byte[] Value)
    {
    	// Stores the result of cloneArray, while getHash returns the field itself.
    	FHash = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }

    public static TElPGPTargetSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> classType)
    {
        /* Dispatches to the create__fpcvirtualclassmethod__ of the given class */
        CreateProcVarType createMethod = new CreateProcVarType();
        FpcBaseProcVarType lookup = new CreateProcVarType(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        lookup.fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    public static TElPGPTargetSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> classType)
    {
        return new TElPGPTargetSignatureSubpacket();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte[] getHash()
    {
        return FHash;
    }

    public byte getHashAlgorithm()
    {
        return (byte) ((FHashAlgorithm) & 0xff);
    }

    @Override
    byte getPacketType()
    {
        // The fixed subpacket type of this class.
        return (byte) 31;
    }

    public byte getPublicKeyAlgorithm()
    {
        return (byte) ((FPublicKeyAlgorithm) & 0xff);
    }

    public void setHashAlgorithm(byte Value)
    {
        FHashAlgorithm = (byte) ((Value) & 0xff);
    }

    public void setPublicKeyAlgorithm(byte Value)
    {
        FPublicKeyAlgorithm = (byte) ((Value) & 0xff);
    }

    private static final class CreateProcVarType extends FpcBaseProcVarType
    {
        public CreateProcVarType()
        {
        }
        public CreateProcVarType(Object self, String methodName, Class[] argClasses)
        {
            super(self, methodName, argClasses);
        }
        public CreateProcVarType(TMethod m)
        {
            super(m);
        }
                            
        public final TElPGPTargetSignatureSubpacket invoke()
        {
            return (TElPGPTargetSignatureSubpacket) invokeObjectFunc(new Object[]{});
        }    
    }
}
