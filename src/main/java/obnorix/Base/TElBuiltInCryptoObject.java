/*
 * Exposes one object held in a built-in key container through the generic crypto object interface.
 * Data, size, properties and attributes are read from the innermost element of the object context
 * kept in FContext, and only when that element reports itself unprotected. Otherwise reads fall
 * back to empty data, -1 or the caller's default, and putData and setObjectProp raise error 88124.
 * reset detaches the context, handle and key container, but refuses while the context still lists
 * acquired objects. clone returns null, and commit, persistentiate and update have empty bodies.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInCryptoObject extends TElCustomCryptoObject
{
	/**
	 * Numeric handle of the object, where 0 means none; getObjectHandle turns 0 into an empty
	 * string, and reset sets it back to 0.
	 */
	protected long FHandle;
	/**
	 * Typed as TObject, but every use casts it to TElBuiltInCryptoKeyContainerObjectContext; null
	 * means no container data is attached.
	 */
	protected TObject FContext;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElBuiltInCryptoObject(TElCustomCryptoProvider provider)
	{
		super(provider);
		// FContext is still null here, so reset only clears the handle and key container and
		// cannot throw.
		reset();
	}
	
	
	protected final void setKeyContainer(TElCustomCryptoKeyContainer value)
	{
		this.FKeyContainer = value;
		
	}
	
	@Override
	public boolean getIsExportable()
	{
		return true;
	}
	
	@Override
	public boolean getIsPersistent()
	{
		boolean result;
		// Without a key container the object counts as not persistent; otherwise the container's
		// own answer is used.
		if (this.FKeyContainer == null)
			result = false;
		else
			result = this.FKeyContainer.getIsPersistent();
		return result;
	}
	
	@Override
	public byte[] getData()
	{
		byte[] result;
		byte[] data;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		
		// Default result when there is no context, no innermost element or a protected element, so
		// these cases return an empty array rather than null.
		data = SBUtils.emptyArray();
		if (this.FContext != null)
		{
			obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
			if (obj != null && obj.getIsUnprotected())
				data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).FObjectData;
		}
		result = data;
		return result;
	}
	
	@Override
	public void putData(byte[] p1, int start, int count)
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		// A write needs an attached context whose innermost element is unprotected; every failed
		// check raises the same error 88124.
		if (this.FContext == null)
			throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
		else
		{
			obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
			// What is stored is the result of cloneArray over start and count of p1, not p1
			// itself.
			if (obj == null || !obj.getIsUnprotected())
				throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
			else
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).setObjectData(SBBufferUtils.cloneArray(p1, start, count));
		}
	}
	
	@Override
	public void getData(TElStream p1)
	{
		byte[] inBuf;
		
		// Writes whatever the array overload returns, so nothing is written when the object is
		// unavailable; a null array is written as length 0.
		inBuf = getData();
		try
		{
			SBStreams.streamWrite(p1, inBuf, 0, inBuf != null ? inBuf.length : 0);
		}
		finally
		{
			// releaseArray takes a reference holder, so the local array is wrapped in a
			// one-element array.
			byte[][] inBufRef = new byte[][]{inBuf};
			SBUtils.releaseArray(inBufRef);
		}
	}
	
	@Override
	public void putData(TElStream p1)
	{
		byte[] inBuf;
		
		// The buffer is sized from streamSize(p1), so a 40-byte stream gives a 40-byte buffer that
		// is filled in one read.
		inBuf = ((byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)SBStreams.streamSize(p1)], false, true));
		try
		{
			byte[][] inBufRef = new byte[][]{inBuf};
			// streamRead may replace the array through the holder, so inBuf is taken back from
			// inBufRef[0] before it is used.
			SBStreams.streamRead(p1, inBufRef, 0, inBuf != null ? inBuf.length : 0);
			inBuf = inBufRef[0];
			// The array overload raises 88124 if the object cannot be changed; the finally block
			// still releases the buffer.
			putData(inBuf, 0, inBuf != null ? inBuf.length : 0);
		}
		finally
		{
			byte[][] inBufRef = new byte[][]{inBuf};
			SBUtils.releaseArray(inBufRef);
		}
	}
	
	@Override
	public String getObjectHandle()
	{
		String result;
		// A handle of 0 gives an empty string; any other value goes through getStringFromInt64.
		if (this.FHandle == 0L)
			result = "";
		else
			result = SBCryptoProvUtils.getStringFromInt64(this.FHandle);
		return result;
	}
	
	@Override
	public long getSize()
	{
		long result;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		byte[] data;
		
		// -1 means the size is unknown: no context, no innermost element or a protected element.
		// An unprotected element with null data reports 0.
		result = -1L;
		if (this.FContext != null)
		{
			obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
			if (obj != null && obj.getIsUnprotected())
			{
				data = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).FObjectData;
				result = data != null ? data.length : 0;
			}
		}
		return result;
	}
	
	@Override
	public TElCustomCryptoObject clone(TElCPParameters p1)
	{
		TElCustomCryptoObject result;
		result = null;
		return result;
	}
	
	@Override
	public void commit(TElCPParameters p1)
	{
	}
	
	@Override
	public void persistentiate(TElCPParameters p1)
	{
	}
	
	@Override
	public void update(TElCPParameters p1)
	{
	}
	
	@Override
	public void clear()
	{
		// Clearing is the same as reset, including the exception while references are still
		// acquired.
		reset();
	}
	
	@Override
	public void reset()
	{
		if (this.FContext != null)
		{
			// The check runs before any field is cleared, so when error 88147 is thrown the
			// context, handle and key container all keep their values.
			if (((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FAcquiredObjects.getCount() > 0)
				throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object");
			else
				this.FContext = null;
		}
		this.FHandle = 0L;
		this.FKeyContainer = null;
	}
	
	@Override
	public byte[] getObjectProp(byte[] p1, byte[] p2)
	{
		byte[] result;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		
		// p2 doubles as the default. It comes back unchanged when there is no context, the element
		// is protected, or p1 names none of the five known properties.
		result = p2;
		if (this.FContext != null)
		{
			obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
			if (obj != null && obj.getIsUnprotected())
			{
				if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
				{
					p2 = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).FObjectType;
					// An empty stored type is reported as SB_OBJTYPE_UNKNOWN, so an unprotected
					// element never yields an empty type.
					if ((p2 != null ? p2.length : 0) == 0)
						p2 = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_UNKNOWN);
				}
				else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_ID))
					p2 = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).getID();
				else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_LABEL))
					p2 = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).getObjLabel();
				else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_SUBJECT))
					p2 = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).getSubject();
				else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_ISSUER))
					p2 = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).getIssuer();
			}
		}
		result = p2;
		return result;
	}
	
	@Override
	public void setObjectProp(byte[] p1, byte[] p2)
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		
		// Requires an attached context, since FContext is cast and dereferenced here without a
		// null check.
		obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
		if (obj == null || !obj.getIsUnprotected())
			throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
		else
		{
			// Each value is stored through cloneArray of p2; a property name in p1 that matches
			// none of the five is ignored without error.
			if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).FObjectType = SBBufferUtils.cloneArray(p2);
			else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_ID))
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).setID(SBBufferUtils.cloneArray(p2));
			else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_LABEL))
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).setObjLabel(SBBufferUtils.cloneArray(p2));
			else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_SUBJECT))
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).setSubject(SBBufferUtils.cloneArray(p2));
			else if (SBBufferUtils.compareContent(p1, SBCryptoProv.SB_OBJPROP_ISSUER))
				((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(obj)).setIssuer(SBBufferUtils.cloneArray(p2));
		}
	}
	
	@Override
	public byte[] getObjectAttribute(byte[] p1, TSBBoolean p2, byte[] p3)
	{
		byte[] result;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		int p;
		
		result = p3;
		// p2 is an out flag. It is cleared first and set to true only when p1 is found among the
		// element's attributes, so false together with the default p3 means not found or not
		// readable.
		TSBBoolean.assign(false).fpcDeepCopy(p2);
		// As in setObjectProp, FContext must be attached, because it is dereferenced directly.
		obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
		if (obj != null && obj.getIsUnprotected())
		{
			p = obj.getAttributes().indexOf(p1);
			if (p >= 0)
			{
				p3 = obj.getAttributes().getValue(p);
				TSBBoolean.assign(true).fpcDeepCopy(p2);
			}
		}
		result = p3;
		return result;
	}
	
	@Override
	public void setObjectAttribute(byte[] p1, byte[] p2, boolean p3)
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement obj;
		int p;
		
		obj = ((TElBuiltInCryptoKeyContainerObjectContext)(this.FContext)).FObject.getInnermostElement();
		if (obj != null && obj.getIsUnprotected())
		{
			// A missing attribute is appended and an existing one is overwritten in place; on a
			// protected element the call returns without any error.
			p = obj.getAttributes().indexOf(p1);
			if (p < 0)
				obj.getAttributes().add(p1, p2, ((byte)(0x00)));
			else
				obj.getAttributes().setValue(p, p2);
		}
	}
	
	public TElBuiltInCryptoObject()
	{
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ on the given class reference
	public static TElBuiltInCryptoObject create(Class<? extends TElCustomCryptoObject> ct, TElCustomCryptoProvider p1)
	{
	// Resolves the method named create__fpcvirtualclassmethod__ on the class reference ct through
	// create_procvar, calls it with p1 and returns its result as a TElBuiltInCryptoObject.
	return ((new create_procvar(ct, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProvider.class}))).invoke(p1);
	}
	
	/**
	 * Target that create resolves by name; this version builds a TElBuiltInCryptoObject for p1
	 * whatever ct is.
	 */
	public static TElBuiltInCryptoObject create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> ct, TElCustomCryptoProvider p1)
	{
	return new TElBuiltInCryptoObject(p1);
	}
	
	/**
	 * Procedure-variable wrapper whose invoke passes the provider as the only argument and casts
	 * the result back to TElBuiltInCryptoObject.
	 */
	private static final class create_procvar extends FpcBaseProcVarType
	{
	public create_procvar()
	{
	}
	
	public create_procvar(TMethod value)
	{
	super(value);
	}
	
	public create_procvar(Object aobjinstance, String amethodname, Class<?>[] aparametertypes)
	{
	super(aobjinstance, amethodname, aparametertypes);
	}
	
	public final TElBuiltInCryptoObject invoke(TElCustomCryptoProvider p1)
	{
	return (TElBuiltInCryptoObject)super.invokeObjectFunc(new Object[]{p1});
	}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	}
