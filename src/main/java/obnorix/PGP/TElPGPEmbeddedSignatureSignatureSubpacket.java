/*
 * Stores a PGP signature nested inside a signature subpacket. loadFromBuffer copies the subpacket
 * body into the owned signature entity and lets the entity parse it. saveToBuffer writes the
 * entity's serialized form back out, reporting the required size when the caller's space is too
 * small. assign copies another subpacket's signature into the owned entity rather than sharing
 * that entity.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPEmbeddedSignatureSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	/**
	 * Signature owned by this subpacket, created in the constructor and freed in Destroy;
	 * setSignature replaces the reference, and Destroy then frees whichever entity is held.
	 */
	TElPGPSignatureEntity FSignature;



	/* TElPGPEmbeddedSignatureSignatureSubpacket.Destroy */

	public void Destroy()
	{

		Object[] signatureHolder = new Object[] {FSignature};
				SBUtils.freeAndNil(signatureHolder);
		FSignature = (TElPGPSignatureEntity) signatureHolder[0];
		super.Destroy();
	}

	/* !TElPGPEmbeddedSignatureSignatureSubpacket.Destroy */

	/* TElPGPEmbeddedSignatureSignatureSubpacket.Assign */

	public void assign(TObject source)
	{
		super.assign(source);
		if (source instanceof TElPGPEmbeddedSignatureSignatureSubpacket == false)
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		// Copies the contents into the existing FSignature, so the two subpackets keep separate
		// entities.
		FSignature.assign(((TElPGPEmbeddedSignatureSignatureSubpacket) source).FSignature);
	}

	/* !TElPGPEmbeddedSignatureSignatureSubpacket.Assign */

	/* TElPGPEmbeddedSignatureSignatureSubpacket.AssignTo */

	public void assignTo(TObject dest)
	{
		if (dest instanceof TElPGPEmbeddedSignatureSignatureSubpacket == false)
		{
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		(((TElPGPEmbeddedSignatureSignatureSubpacket) dest)).assign(this);
	}

	/* !TElPGPEmbeddedSignatureSignatureSubpacket.AssignTo */

	/* TElPGPEmbeddedSignatureSignatureSubpacket.LoadFromBuffer */

	protected void loadFromBuffer(byte[] buffer, int length)
	{
		super.loadFromBuffer(buffer, length);
		// The entity's buffer is resized to exactly length bytes before the copy, so bodyLoaded
		// sees only this subpacket's body.
		FSignature.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FSignature.FBuffer, new byte[length], false, true);
		SBBufferUtils.sbMove(buffer, 0, FSignature.FBuffer, 0, length);
		FSignature.bodyLoaded();

	}

	/* !TElPGPEmbeddedSignatureSignatureSubpacket.LoadFromBuffer */

	/* TElPGPEmbeddedSignatureSignatureSubpacket.SaveToBuffer */

	protected void saveToBuffer(byte[][] buffer, int[] length)
	{
		// beforeSave fills FInternalBuffer, and its size l is the number of bytes the output
		// needs.
		FSignature.beforeSave();
		int l = (FSignature.FInternalBuffer != null ? FSignature.FInternalBuffer.length : 0);
		// With too small a capacity or an empty buffer, only the needed size is reported; for
		// l=120 and length[0]=100, length[0] becomes 120 and nothing is copied.
		if ((length[0] < l) || ((buffer[0] != null ? buffer[0].length : 0) == 0))
		{
			length[0] = l;
			return;
		}

		SBBufferUtils.sbMove(FSignature.FInternalBuffer, 0, buffer[0], 0, l);
		length[0] = l;
	}

	/* !TElPGPEmbeddedSignatureSignatureSubpacket.SaveToBuffer */

	public static void fpc_init_typed_consts_helper()
	{
	}

	byte getPacketType()
	{
		byte result;

		// Fixed type value 32 identifies this subpacket class.
		result = 32;
		return result;
	}

	public TElPGPSignatureEntity getSignature()
	{
		TElPGPSignatureEntity result;

		result = FSignature;
		return result;
	}

	public void setSignature(TElPGPSignatureEntity value)
	{
		FSignature = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElPGPEmbeddedSignatureSignatureSubpacket()
	{
		FSignature = new TElPGPSignatureEntity();
	}

	static public TElPGPEmbeddedSignatureSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> cls)
	{
		VirtualClassMethod method = new VirtualClassMethod();
		FpcBaseProcVarType handler;
		// The call is bound to create__fpcvirtualclassmethod__ as looked up on cls, so a subclass
		// passed as cls reaches its own version; the bound call is deep-copied into method and
		// then invoked.
		FpcBaseProcVarType created = handler = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		VirtualClassMethod virtualFunc = (VirtualClassMethod) handler;
		created.fpcDeepCopy(method);
		VirtualClassMethod methodCopy = method;
		VirtualClassMethod virtualFuncCast = method;
		return methodCopy.invoke();
	}

	static public TElPGPEmbeddedSignatureSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> cls)
	{
		;
		// cls is ignored here, and the method always builds this class.
		return new TElPGPEmbeddedSignatureSignatureSubpacket();
	}


	



	private static final class VirtualClassMethod extends FpcBaseProcVarType
	{
		public VirtualClassMethod()
		{
			super();
		}
		
		public VirtualClassMethod(TMethod m)
		{
			super(m);
		}
		
		public VirtualClassMethod(Object object, String methodName, Class[] args)
		{
			super(object, methodName, args);
		}
		
		public final TElPGPEmbeddedSignatureSignatureSubpacket invoke()
		{
			// The result is cast to this class, so any version reached through cls must return an
			// instance of it.
			return (TElPGPEmbeddedSignatureSignatureSubpacket) invokeObjectFunc(new Object[] { });
		}
	}
}
