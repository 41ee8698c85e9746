/*
 * Represents a named object stored in the key vault and describes it to callers as an X.509
 * certificate. The object holds only the name and a key container, and it forwards each request
 * for content, size or exportability by name to the owning TElKeyVaultCryptoProvider.
 * setObjectProp with the ID property sets the name, and reset clears it along with the container;
 * both the constructor and clear call reset. Writing, committing and updating are rejected with
 * errors, and the create class method builds instances through a method dispatch by name.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

class TElKeyVaultCryptoObject extends TElCustomCryptoObject
{
	
	/**
	 * Vault name of the object; every provider lookup in this class passes it as the key.
	 */
	protected String FName;
	
	public TElKeyVaultCryptoObject(TElCustomCryptoProvider Provider) 
	{
		super(Provider);
		// Starts with no key container and a released name.
		reset();
	}
    
    public void Destroy () 
    {
		String[] tmpRef1 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpRef1, 0);
		tmpRef1[0] = FName;
		obnorix.Base.SBUtils.releaseString(tmpRef1);
		FName = tmpRef1[0];
		super.Destroy();
	}
    
	public void  clear() 
	{
		reset();
	}
	
	public TElCustomCryptoObject  clone(TElCPParameters CPParams) 
	{
		TElCustomCryptoObject result;
		// The copy shares the same key container reference and name instead of copying the
		// container.
		result = new TElKeyVaultCryptoObject(FCryptoProvider);
		((TElKeyVaultCryptoObject)(result)).FKeyContainer = FKeyContainer;
		((TElKeyVaultCryptoObject)(result)).FName = FName;
		return result;
	}
	
	public void commit(TElCPParameters CPParams)
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}

	public byte[] getData()
	{
		// FCryptoProvider must be a TElKeyVaultCryptoProvider, or this cast throws a
		// ClassCastException.
		return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetObjectData(FName);
	}

	public void  getData(TElStream Stream) 
	{
		byte[] Bytes = getData();
		
		try 
		{
			// A null array is written as zero bytes, and the finally block releases the array even
			// if the write fails.
			Stream.write(Bytes, 0, ((Bytes != null) ? Bytes.length : 0));
		} 
		finally 
		{
			byte[][] tmpRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpRef1, 0);
			tmpRef1[0] = Bytes;
			obnorix.Base.SBUtils.releaseArray(tmpRef1);
			Bytes = tmpRef1[0];
		}
	}

	public boolean  getIsExportable()
	{
		return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalIsObjectExportable(FName);
	}

	public boolean  getIsPersistent()
	{
		// Stored vault objects are always reported as persistent, and persistentiate has nothing
		// to do.
		return true;
	}

	public String  getName()
	{
		return FName;
	}

	public byte[] getObjectAttribute(byte[] Name, TSBBoolean Status, byte[] Default)
	{
		// Attributes are not kept: every name returns the caller's default, and setObjectAttribute
		// ignores its input.
		return Default;
	}

	public String  getObjectHandle() 
	{
		return FName;
	}

	public byte[] getObjectProp(byte[] Name, byte[] Default)
	{
		byte[] result;
		result = Default;
		// Only two property names get an answer, and any other returns Default. The ID property
		// returns the bytes of FName, the same form that setObjectProp accepts.
		if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
			result = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
		else if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_OBJPROP_ID))
			result = SBUtils.bytesOfString(FName);
		
		return result;
	}

	public long  getSize() 
	{
		return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetObjectSize(FName);
	}

	public void  persistentiate(TElCPParameters Params) 
	{
		
	}

	public void  putData
		(
			byte[] Buffer,
			int Index, 
			int Size)
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	public void  putData(TElStream Stream) 
	{
		// Reads the whole stream into memory and passes it to the three-argument putData; the
		// buffer is released whether or not that call throws.
		byte[] Bytes = SBStreams.streamReadAll(Stream);
		
		try 
		{
			putData(Bytes, 0, ((Bytes != null) ? Bytes.length : 0));
		}
		finally 
		{
			byte[][] tmpRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpRef1, 0);
			tmpRef1[0] = Bytes;
			obnorix.Base.SBUtils.releaseArray(tmpRef1);
			Bytes = tmpRef1[0];
		}
	}

	public void  reset()
	{
		// Drops the container reference and releases the name through the holder, so the object
		// refers to nothing in the vault until a new ID is set.
		FKeyContainer = null;
		String[] tmpRef1 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpRef1, 0);
		tmpRef1[0] = FName;
		obnorix.Base.SBUtils.releaseString(tmpRef1);
		FName = tmpRef1[0];
	}

	protected final void  setKeyContainer(TElCustomCryptoKeyContainer Value) 
	{
		FKeyContainer = Value;
	}

	public void  setObjectAttribute(byte[] Name, byte[] Value, boolean Status) 
	{
		
	}

	public void  setObjectProp(byte[] Name, byte[] Value) 
	{
		// Only the ID property is stored, with its bytes converted to the name string; other names
		// are ignored.
		if (SBBufferUtils.compareContent(Name, SBCryptoProv.SB_OBJPROP_ID))
			FName = SBUtils.stringOfBytes(Value);
	}

	public void  update(TElCPParameters Params)
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
	}
	
	public TElKeyVaultCryptoObject()
	{
		
	}
	
	static private final class VirtualClassMethodProcVar extends FpcBaseProcVarType	{
		public VirtualClassMethodProcVar() {
			super();
		}
		public VirtualClassMethodProcVar(TMethod tmd) {
			super(tmd);
		}
		public VirtualClassMethodProcVar(Object target, String methodName, Class[] params) {
			super(target, methodName, params);
		}
		public final TElKeyVaultCryptoObject invoke(TElCustomCryptoProvider Provider) 
		{
			return (TElKeyVaultCryptoObject)invokeObjectFunc(
				new Object[]{
					Provider
				}
			);
		}
	}
	
	// dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
	public static TElKeyVaultCryptoObject  create
		(
			Class<? extends TElCustomCryptoObject> __cls,
			TElCustomCryptoProvider Provider 
		)
	{
		// tmpRef1 receives a deep copy of compvar's binding, and invoking it calls the bound
		// static method with Provider.
		final VirtualClassMethodProcVar tmpRef1 = new VirtualClassMethodProcVar();
		FpcBaseProcVarType compvar = new VirtualClassMethodProcVar(__cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElCustomCryptoProvider.class});
		compvar.fpcDeepCopy(tmpRef1);
		return tmpRef1.invoke(Provider);
	}
	
	public static TElKeyVaultCryptoObject create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> __cls, TElCustomCryptoProvider Provider) {
		// The class argument is not consulted; this method always returns an instance of this
		// class.
		return new TElKeyVaultCryptoObject(Provider);
	}
	
	static 
	{
		
	}
	
}
