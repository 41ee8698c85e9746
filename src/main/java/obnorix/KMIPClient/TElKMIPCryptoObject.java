/*
 * Represents one managed object stored on a KMIP server as a local crypto object, tracking it by
 * its server unique identifier, its kind (certificate or data) and a key ID attribute. Setting the
 * unique-identifier property calls reloadObject, which reads the object through the provider's
 * KMIP session and fills these three fields. Reads of size, data and attributes then go back to
 * the same session using that identifier. putData registers a new certificate on the server and
 * keeps the identifier the server returns, and destroyObject deactivates and destroys the server
 * object before clearing local state. An empty identifier means no server object is bound, and
 * most members then do nothing or return empty results.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPBasePlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPKeyValue;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPOpaqueObject;
import obnorix.KMIPCommon.TElKMIPPlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPSecretDataObject;

class TElKMIPCryptoObject extends TElCustomCryptoObject
{
    /**
     * Kind of the bound server object. It is cotUnknown after reset or destroy, is set by
     * reloadObject, and selects the branch taken in getObjectProp, getData and putData.
     */
    protected TSBKMIPCryptoObjectType FObjectClass;
    /**
     * Server-assigned unique identifier of the bound object; while it is empty the server is not
     * contacted.
     */
    protected String FUniqueIdentifier;
    /**
     * Value of the server's ID attribute, read during reload and passed when registering a
     * certificate; an empty array after reset.
     */
    protected byte[] FKeyID;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public long getSize()
    {
        // With no identifier bound this returns zero without a server round trip. Otherwise
        // getObjectSize reads the object from the server again on every call.
        GetSizeScope scope = new GetSizeScope();

        scope.self = this;
        return !SBStrUtils.stringIsEmpty(scope.self.FUniqueIdentifier)?getObjectSize(scope, scope.self.FUniqueIdentifier):0;
    }

    protected final void setKeyContainer(TElCustomCryptoKeyContainer value)
    {
    	FKeyContainer = value;
    }

    /**
     * Deactivates before destroying, and the session deactivates the object only if it is active.
     * Afterwards the identifier and kind are cleared, so a second call does nothing.
     */
    protected final void destroyObject()
    {
        if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
        {
            TElKMIPSession Session;
            Session = (TElKMIPSession)(((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
            Session.deactivateObjectIfActive(FUniqueIdentifier);
            Session.destroyObject(FUniqueIdentifier);
            FUniqueIdentifier = "";
            FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
        }
    }

    /**
     * The size depends on the object kind: the byte length of a certificate value or opaque data
     * value, or the key block's cryptographic length for secret data. Any other kind, or a null
     * value, gives zero. The scope argument supplies the instance whose provider session is used.
     */
    public final static int getObjectSize(GetSizeScope scope/*static link*/, String UID)
    {
        int result = 0;
        if (!SBStrUtils.stringIsEmpty(UID))
        {
            TElKMIPObject Obj = ((TElKMIPSession)(((TElKMIPCryptoProvider)scope.self.FCryptoProvider).FKMIPSession)).readObject(UID);
            if (Obj instanceof TElKMIPCertificateObject)
            {
            	byte[] certValue = ((TElKMIPCertificateObject)Obj).getCertificateValue();
            	result = certValue != null?certValue.length:0;
            }
            else
                if (Obj instanceof TElKMIPSecretDataObject)
            	result = ((TElKMIPSecretDataObject)Obj).getKeyBlock().getCryptographicLength();
                else
                    if (Obj instanceof TElKMIPOpaqueObject)
            {
            	byte[] dataValue = ((TElKMIPOpaqueObject)Obj).getDataValue();
                result = dataValue != null?dataValue.length:0;
            }

        }

        return result;
    }

    public TElKMIPCryptoObject()
    {
    }

    /**
     * Starts unbound, with an empty identifier, unknown kind and empty key ID set by reset.
     */
    public TElKMIPCryptoObject(TElCustomCryptoProvider V)
    {
        super(V);
        reset();
    }

    public TElCustomCryptoObject clone(TElCPParameters P)
    {
        // The new object comes from the provider and gets the same identifier and kind, so both
        // instances refer to one server object. The cast expects the provider to create
        // TElKMIPCryptoObject instances.
        TElCustomCryptoObject result = getCryptoProvider().createObject(P);
        ((TElKMIPCryptoObject)result).FUniqueIdentifier = FUniqueIdentifier;
        ((TElKMIPCryptoObject)result).FObjectClass = FObjectClass;
        
        return result;
    }

    public void clear()
    {
        reset();
    }

    public void reset()
    {
        this.FUniqueIdentifier = "";
        this.FObjectClass = TSBKMIPCryptoObjectType.cotUnknown;
        this.FKeyID = new byte[0];
    }

    public byte[] getObjectProp(byte[] ID, byte[] DefaultValue)
    {
    	// Property IDs are matched by byte content. The unique identifier is returned as bytes,
    	// the object type is mapped from the FObjectClass ordinal, and the ID property returns
    	// FKeyID. Any other ID returns DefaultValue unchanged.
    	if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENTIFIER))
            return SBUtils.bytesOfString(FUniqueIdentifier);
        else
        {
            if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
            {
            	// Ordinal 3 maps to the X.509 certificate type and 4 to the data type; every other
            	// ordinal, including the unbound state, maps to the unknown type.
            	switch (FObjectClass.fpcOrdinal())
            	{
	            	case 3:
	            		DefaultValue = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
	            	break;
	            	case 4:
	            		DefaultValue = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA);
	            	break;
	            	default:
	            		DefaultValue = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_UNKNOWN);
	            	break;
            	}
            }
            else
                if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_OBJPROP_ID))
            	DefaultValue = FKeyID;
        }

        return DefaultValue;
    }

    public final static void reloadObject(ReloadScope scope/*static link*/, String ObjectHandle)
    {
        // An empty handle leaves the current state untouched. Otherwise the state is reset first,
        // so a handle naming an object that is neither a certificate, secret data nor opaque data
        // leaves the instance unbound.
        if (!SBStrUtils.stringIsEmpty(ObjectHandle))
        {
            scope.self.reset();
            TElKMIPSession sess = (TElKMIPSession)(((TElKMIPCryptoProvider)scope.self.FCryptoProvider).FKMIPSession);
            TElKMIPObject obj = sess.readObject(ObjectHandle);
            if (obj instanceof TElKMIPCertificateObject)
            {
                scope.self.FUniqueIdentifier = ObjectHandle;
                scope.self.FObjectClass = TSBKMIPCryptoObjectType.cotCert;            	
            	// The key ID comes from a separate attribute read and defaults to an empty array
            	// when the server has none.
            	byte[] keyId = sess.getAttributeValue(ObjectHandle, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
                scope.self.FKeyID = keyId;
            }
            else
                if (obj instanceof TElKMIPSecretDataObject || obj instanceof TElKMIPOpaqueObject)
            {
                scope.self.FUniqueIdentifier = ObjectHandle;
                scope.self.FObjectClass = TSBKMIPCryptoObjectType.cotData;
            	byte[] keyId = sess.getAttributeValue(ObjectHandle, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
                scope.self.FKeyID = keyId;
            }

        }

    }

    public void setObjectProp(byte[] ID, byte[] Value)
    {
		ReloadScope scope = new ReloadScope();
    	
        scope.self = this;

        // Only the unique-identifier property is writable. Its value is decoded to a string and
        // the object is reloaded from the server; other IDs are ignored.
        if (SBBufferUtils.compareContent(ID, SBCryptoProv.SB_OBJPROP_KMIP_UNIQUEIDENTIFIER))
            reloadObject(scope, SBUtils.stringOfBytes(Value));
    }

    public byte[] getObjectAttribute(byte[] AttributeName, TSBBoolean Critical, byte[] DefaultValue)
    {
        // With no identifier bound the result is an empty array and DefaultValue is not used.
        // Critical is not consulted.
        byte[] result = new byte[0];

        if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
            result = ((TElKMIPSession)(((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession)).getAttributeValue(FUniqueIdentifier, AttributeName, DefaultValue);
        return result;
    }

    public void setObjectAttribute(byte[] AttributeName, byte[] Value, boolean Critical)
    {
        // Adds or edits the attribute on the server; nothing happens when no object is bound.
        if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
            ((TElKMIPSession)(((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession)).addEditAttribute(FUniqueIdentifier, AttributeName, Value);
    }

    public boolean getIsPersistent()
    {
        return true;
    }

    public boolean getIsExportable()
    {
        return true;
    }

    public byte[] getData()
    {
        byte[] result;

        result = SBUtils.emptyArray();
        if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
        {
        	// For certificate and data kinds, the object is read fresh from the server and a copy
        	// of its content is returned: the certificate value, the plaintext key material of
        	// secret data, or the opaque data value. Any other combination leaves the empty array.
        	switch (FObjectClass.fpcOrdinal())
        	{
        		case 3:
        		case 4:
	        		{
	            		TElKMIPObject Obj = ((TElKMIPSession)(((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession)).readObject(FUniqueIdentifier);
	            		if (Obj instanceof TElKMIPCertificateObject)
	            			result = SBBufferUtils.cloneArray(((TElKMIPCertificateObject)Obj).getCertificateValue());
	            		else
	            			if (Obj instanceof TElKMIPSecretDataObject)
	            		{
	            			TElKMIPKeyValue kv = ((TElKMIPSecretDataObject)Obj).getKeyBlock().getKeyValue();
	            			if (kv instanceof TElKMIPBasePlaintextKeyValue)
	            				result = SBBufferUtils.cloneArray(((TElKMIPPlaintextKeyValue)kv).getKeyMaterial());
	            		}
	            		else
	            		{
	            			if (Obj instanceof TElKMIPOpaqueObject)
	            				result = SBBufferUtils.cloneArray(((TElKMIPOpaqueObject)Obj).getDataValue());
	            		}
	        		}
	        	break;
        	}
        }

        return result;
    }

    public void putData(byte[] Data, int Offset, int Size)
    {
    	// Only a certificate-kind object (ordinal 3) accepts data. The slice of Size bytes
    	// starting at Offset is registered as a new X.509 certificate. Any other kind raises error
    	// 88124.
    	switch (FObjectClass.fpcOrdinal())
    	{
    		case 3:
        		{
        			TElKMIPSession sess;
        			sess = (TElKMIPSession)(((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        			TElKMIPCertificateObject cert = new TElKMIPCertificateObject();
        			try
        			{
        				// X.509 certificate
        				cert.setCertificateType(1);
        				cert.setCertificateValue(SBBufferUtils.cloneArray(Data, Offset, Size));
        				// The one-element array carries the current identifier in and the server's
        				// new identifier back out.
        				String[] uid = new String[] {FUniqueIdentifier};
        				sess.registerObject(cert, FKeyID, uid);
        				FUniqueIdentifier = uid[0];
        			}
					finally
        			{
        				// The local certificate object is freed whether or not registration
        				// succeeded.
        				Object[] temp = new Object[] {cert};
						SBUtils.freeAndNil(temp);
						cert = (TElKMIPCertificateObject)temp[0];
        			}
        		}
    		break;
    		default:
    			throw new EElKMIPCryptoProviderError(88124, "Cannot change object");
    	}
    }

    public void putData(TElStream Stream)
    {
    	// The buffer is sized by the stream length cast to int and filled by one read from the
    	// current position. The array overload is then called, and the buffer is released even if
    	// that call throws.
    	byte[] Data = new byte[(int)(SBStreams.streamSize(Stream))];
    	try
    	{
    		Stream.read(Data, 0, Data.length);
    		putData(Data, 0, Data.length);
    	}
    	finally
    	{
    		byte[][] temp = new byte[][] {Data};
    		SBUtils.releaseArray(temp);
    		Data = temp[0];
    	}
    }

    public void getData(TElStream Stream)
    {
    	// A null result from getData writes zero bytes, and the buffer is released afterwards.
    	byte[] Data = getData();
    	try
    	{
    		Stream.write(Data, 0, Data != null ? Data.length : 0);
    	}
    	finally
    	{
    		byte[][] temp = new byte[][] {Data};
    		SBUtils.releaseArray(temp);
    		Data = temp[0];
    	}
    }

    /**
     * Empty, like persistentiate and update below: putData and setObjectAttribute already reach
     * the server when they are called.
     */
    public void commit( TElCPParameters P)
    {
    }

    public void persistentiate( TElCPParameters P)
    {
    }

    public void update( TElCPParameters P)
    {
    }

    /**
     * Returns the object identifier in the form used by the underlying system.
     */
    public String getObjectHandle()
    {
    	return FUniqueIdentifier;
    }
    
    private static final class CreateProcVar extends FpcBaseProcVarType
	{
    	public CreateProcVar(){}
    	
		public CreateProcVar(Object object, String methodName, Class[] parameterTypes) 
		{
			super(object, methodName, parameterTypes);
		}

		public CreateProcVar(TMethod method) 
		{
			super(method);
		}
		
		public final TElKMIPCryptoObject invoke(TElCustomCryptoProvider param1)
    	{
    		return (TElKMIPCryptoObject)this.invokeObjectFunc(new Object[] {param1});
    	}
	}
    
    /**
     * Binds a procedure variable to the static create__fpcvirtualclassmethod__ of aClass, copies
     * it into pv and invokes it, so the class passed in decides which constructor runs.
     */
    public static TElKMIPCryptoObject create(Class<? extends TElCustomCryptoObject> aClass, TElCustomCryptoProvider param1) 
	{
		CreateProcVar pv = new CreateProcVar();
		CreateProcVar pv2 = new CreateProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class });

		pv2.fpcDeepCopy(pv);
		return pv.invoke(param1);
	}
	
	public static TElKMIPCryptoObject create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> aClass, TElCustomCryptoProvider param1)
    {
		return new TElKMIPCryptoObject(param1);
    }

	public static void fpc_init_typed_consts_helper()
	{
		 
	}
	
	/**
	 * Carries the instance into the static reloadObject.
	 */
	public static class ReloadScope
	{
		 TElKMIPCryptoObject self;
	}
	
	/**
	 * Carries the instance into the static getObjectSize.
	 */
	public static class GetSizeScope
	{	
		TElKMIPCryptoObject self;
	}
}
