package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;

public abstract class TElSmartCardCryptoProvider extends TElCustomCryptoProvider
{

	public TElSmartCardCryptoProvider()
	{
		super();
	}
	
	public TElSmartCardCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}
	
	public void Destroy() { 
    	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = FCardData;
    	byte[][] p2; p2 = new byte[1][]; system.fpc_initialize_array_dynarr(p2, 0); p2[0] = FAppID;
    	byte[][] p3; p3 = new byte[1][]; system.fpc_initialize_array_dynarr(p3, 0); p3[0] = FModulus;
    	byte[][] p4; p4 = new byte[1][]; system.fpc_initialize_array_dynarr(p4, 0); p4[0] = FExponent;
    	SBUtils.releaseArrays(p1, p2, p3, p4);   
        FCardData = p1[0]; FAppID = p2[0]; FModulus = p3[0]; FExponent = p4[0];
        super.Destroy(); }
	
	protected final void clearKeys() {
        FLock.waitToWrite();
        try 
        { 
        	for (int index = 0, last = (FKeys.getCount() - 1); index <= last; index++)
            {
            	((TElCustomCryptoKey)FKeys.getItem(index)).Free(); 
            }
        	FKeys.clear(); 
        }
        finally { 
        	FLock.done(); 
        }
    }
	
	protected final void clearContexts()
    {
        FLock.waitToWrite();
        try 
        { 
        	for (int index = 0, last = (FContexts.getCount() - 1); index <= last; index++)
            {
            	((TElCustomCryptoContext)FContexts.getItem(index)).Free(); 
            }
        	FContexts.clear(); 
        }
        finally 
        { 
        	FLock.done(); 
        }
    }
	
	protected final void clearObjects()
    {
        FLock.waitToWrite();
        try 
        { 
        	for (int index = 0, last = (FObjects.getCount() - 1); index <= last; index++)
            {
            	((TElCustomCryptoObject)FObjects.getItem(index)).Free(); 
            }
        	FObjects.clear(); 
        }
        finally 
        { 
        	FLock.done();
        }
    }
	
	public void init()
    {
        FLock = new TElSharedResource();
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FObjects = new ArrayList();
        FContainer = null;
        FReaderName = SBStrUtils.EmptyString;
        FCardHandle = 0;
    }
	
	public void deinit()
    {

        clearKeys();
        clearContexts(); 
        clearObjects();

        Object[] p1; p1 = new Object[1]; p1[0] = FContainer; SBUtils.freeAndNil(p1);
        FContainer = (TElSmartCardCryptoKeyContainer)p1[0];
        
        p1[0] = FKeys; SBUtils.freeAndNil(p1); FKeys = (ArrayList)p1[0];
        p1[0] = FContexts; SBUtils.freeAndNil(p1); FContexts = (ArrayList)p1[0];
        p1[0] = FObjects; SBUtils.freeAndNil(p1); FObjects = (ArrayList)p1[0];
        p1[0] = FLock; SBUtils.freeAndNil(p1); FLock = (TElSharedResource)p1[0];
        
        byte[][] p2; p2 = new byte[1][]; system.fpc_initialize_array_dynarr(p2, 0); p2[0] = FCardData;
        byte[][] p3; p3 = new byte[1][]; system.fpc_initialize_array_dynarr(p3, 0); p3[0] = FAppID;
        SBUtils.releaseArrays(p2, p3);
        FCardData = p2[0]; FAppID = p3[0];
    }
	
	public boolean isAlgorithmSupported(byte[] oid, byte[] oidParameters, int flags) { 
        return isAlgorithmSupported(SBConstants.getAlgorithmByOID(oid, true), flags); }
	
	public boolean isOperationSupported(int operation, byte[] oid, byte[] oidParameters, int flags, TElCustomCryptoKey key, TElCPParameters parameters) { 
        return isOperationSupported(operation, SBConstants.getAlgorithmByOID(oid, true), 0, key, parameters); }
	
	public byte[] getAlgorithmProperty(int algorithm, int flags, byte[] property) { 
		byte[] result;
		
        if (isAlgorithmSupported(algorithm, flags)) 
        { 
        	result = SBUtils.emptyArray(); 
        	if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) 
        	{ 
        		if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) 
        		{ 
        			// key size in bytes per symmetric algorithm constant
        			int v; 
        	        if (algorithm == 28673)
        	        	v = 16;
        	        else if (algorithm == 28674)
        	        	v = 8;
        	        else if (algorithm == 28675)
        	        	v = 24;
        	        else if (algorithm == 28677)
        	        	v = 16;
        	        else if (algorithm == 28678)
        	        	v = 24;
        	        else if (algorithm == 28679)
        	        	v = 32;
        	        else if (algorithm == 28688)
        	        	v = 16;
        	        else
        	        	v = 0;
        			result = SBCryptoProvUtils.getBufferFromInteger(v);
        		} 
        		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) 
        		{ 
        			// block size in bytes per symmetric algorithm constant
        			int v;
        	        if (algorithm == 28674 || algorithm == 28675)
        	        	v = 8;
        	        else if (algorithm >= 28677 && algorithm <= 28679)
        	        	v = 16;
        	        else if (algorithm == 28688)
        	        	v = 8;
        	        else
        	        	v = 0;
        			
        			result = SBCryptoProvUtils.getBufferFromInteger(v);
        		} else
        			result = SBUtils.emptyArray();
        	} else 
        		result = SBUtils.emptyArray();
        }
        else 
        	result = returnCryptoProviderManager().getAlgorithmProperty(algorithm, flags, property);
        return result;
    }
	
	public byte[] getAlgorithmProperty(byte[] oid, byte[] oidParameters, int flags, byte[] property)
    {
		byte[] result;
		
		if (isAlgorithmSupported(oid, oidParameters, flags)) 
        { 
        	result = SBUtils.emptyArray(); 
        	int algorithm = SBConstants.getAlgorithmByOID(oid, true); 
        	if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) 
        	{ 
        		if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) 
        		{ 
        			// key size in bytes per symmetric algorithm constant
        			int v;
        	        if (algorithm == 28673)
        	        	v = 16;
        	        else if (algorithm == 28674)
        	        	v = 8;
        	        else if (algorithm == 28675)
        	        	v = 24;
        	        else if (algorithm == 28677)
        	        	v = 16;
        	        else if (algorithm == 28678)
        	        	v = 24;
        	        else if (algorithm == 28679)
        	        	v = 32;
        	        else if (algorithm == 28688)
        	        	v = 16;
        	        else
        	        	v = 0;	        	        
        			result = SBCryptoProvUtils.getBufferFromInteger(v);
        		} 
        		else if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) 
        		{ 
        			// block size in bytes per symmetric algorithm constant
        			int v;
        	        if (algorithm == 28674 || algorithm == 28675)
        	        	v = 8;
        	        else if (algorithm >= 28677 && algorithm <= 28679)
        	        	v = 16;
        	        else if (algorithm == 28688)
        	        	v = 8;
        	        else
        	        	v = 0;
        			
        			result = SBCryptoProvUtils.getBufferFromInteger(v);
        		} else
        			result = SBUtils.emptyArray();
        	} else 
        	{
	        	throw new EElSmartCardCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        	}
        }
        else
        	result = returnCryptoProviderManager().getAlgorithmProperty(oid, oidParameters, flags, property);
		
		return result;
	}
	    
	public int getAlgorithmClass(int algorithm)
    {
		int algClass;
        if (isAlgorithmSupported(algorithm, 0))
        {        	
        	algClass = 3;
        }
        else
        	algClass = returnCryptoProviderManager().getAlgorithmClass(algorithm);
        return algClass;
    }
	
	public int getAlgorithmClass(byte[] oid, byte[] oidParameters)
    {
		int algClass;
        if (isAlgorithmSupported(oid, oidParameters, 0))
        {        	
        	algClass = 3;
        }
        else
        	algClass = returnCryptoProviderManager().getAlgorithmClass(oid, oidParameters);
        return algClass;
    }
	
	protected abstract TElSmartCardCryptoKey internalCreateCryptoKey(TElSmartCardCryptoProvider prov);
	protected abstract TElSmartCardCryptoContext internalCreateCryptoContext(int algorithm, int operationFlags, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation operation, TElCustomCryptoProvider prov, TElCPParameters parameters);
	protected abstract TElSmartCardCryptoContext internalCreateCryptoContext(byte[] oid, byte[] oidPars, int operationFlags, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation operation, TElCustomCryptoProvider prov, TElCPParameters parameters);
	protected abstract TElSmartCardCryptoObject internalCreateCryptoObject(TElSmartCardCryptoProvider prov);
	protected abstract TElSmartCardCryptoKeyContainer internalCreateKeyContainer(TElSmartCardCryptoProvider prov);
	
	public TElCustomCryptoKey createKey(int algorithm, int operationFlags, TElCPParameters parameters)
    {
		int norm_algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
        if (!isAlgorithmSupported(norm_algorithm, operationFlags)) 
        	throw new EElSmartCardCryptoProviderError(88081, norm_algorithm, 
        			"Unsupported algorithm (%d)", norm_algorithm);
        TElSmartCardCryptoKey result = internalCreateCryptoKey(this);
        result.FAlgorithm = norm_algorithm;
        if (FOptions.getStoreKeys()) 
        { 
        	FLock.waitToWrite();
            try 
            { 
            	FKeys.add_2(result); 
            }
	        finally { 
            	FLock.done(); 
            }
        }
        return result;
    }
	
	public TElCustomCryptoKey createKey(byte[] oid, byte[] oidParameters, TElCPParameters parameters) 
    { 
		if (!isAlgorithmSupported(oid, oidParameters, 0)) 
        	throw new EElSmartCardCryptoProviderError(88081, 
        			"Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        TElSmartCardCryptoKey result = internalCreateCryptoKey(this);
        result.FAlgorithm = SBConstants.getAlgorithmByOID(oid, false); 
        if (FOptions.getStoreKeys()) 
        { 
        	FLock.waitToWrite();
            try { 
            	FKeys.add_2(result); 
            }
            finally { 
            	FLock.done(); 
            }
        }
        return result;
    }
	
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
    {
		if (!ownsObject(key)) 
        	throw new EElSmartCardCryptoProviderError(88070, 
        			"Invalid key material");
        TElCustomCryptoKey result = key.clone(null);
        if (FOptions.getStoreKeys()) 
        {
        	FLock.waitToWrite();
            try 
            {
            	if (FKeys.indexOf(result) < 0) 
            		FKeys.add_2(result);
            }
            finally { 
            	FLock.done(); 
            }
        }
        return result;
    }
	
	public void releaseKey(TElCustomCryptoKey[] key)
    {
        if (ownsObject(key[0])) 
        {
        	FLock.waitToWrite();
            try 
            {
            	int pos = FKeys.indexOf(key[0]);
                if (pos >= 0) 
                	FKeys.removeAt(pos); 
            }
            finally { 
            	FLock.done();
            }
            ((TElSmartCardCryptoKey)key[0]).dropObject(); 
            Object[] p1; p1 = new Object[1]; p1[0] = key[0]; SBUtils.freeAndNil(p1); key[0] = (TElCustomCryptoKey)p1[0];
        }
    }

    public void deleteKey(TElCustomCryptoKey[] key)
    {
    	if (ownsObject(key[0])) 
        {
        	FLock.waitToWrite();
            try 
            {
            	int pos = FKeys.indexOf(key[0]);
                if (pos >= 0) 
                	FKeys.removeAt(pos); 
            }
            finally { 
            	FLock.done(); 
            }
            internalDeleteKey(key[0]);
            Object[] p1; p1 = new Object[1]; p1[0] = key[0]; SBUtils.freeAndNil(p1); key[0] = (TElCustomCryptoKey)p1[0];
        }
    }
    
    protected abstract void internalDeleteKey(TElCustomCryptoKey key);
	
	public TElCustomCryptoKey decryptKey(byte[] content, int contentOffset, int contentSize, byte[] oid, byte[] oidParams, TElCustomCryptoKey key, byte[] associatedData, byte[] preferredTag, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {		
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        TElCustomCryptoKey result = null;
		
        byte[] p1; p1 = new byte[0];
        
        if (key instanceof TElSmartCardCryptoKey)
        {        	
        	byte[] transportKey; 
        	byte[][] p2; p2 = new byte[1][]; system.fpc_initialize_array_dynarr(p2, 0); p2[0] = p1;
        	
        	int[] pupaSize; pupaSize = new int[1];
        	
        	int[] p3; p3 = new int[1]; p3[0] = 0;
        	
        	// the first pass only reports the size of the decrypted key
        	decrypt(associatedData, preferredTag, 0, key, content, contentOffset, contentSize, p2, 0, p3, null, new TSBProgressFunc(), null);
        	transportKey = p2[0];
        	pupaSize[0] = p3[0];
        	
        	p1 = (byte[])system.fpc_setlength_dynarr_generic(transportKey, new byte[pupaSize[0]], false, true);
            
            p2[0] = p1;
            
            decrypt(associatedData, preferredTag, 0, key, content, contentOffset, contentSize, p2, 0, pupaSize, parameters, thunk_progressFunc, operationContext);
            p1 = (byte[])system.fpc_setlength_dynarr_generic(p2[0], new byte[pupaSize[0]], false, true);
            
            TElCustomCryptoKey pupa = returnCryptoProviderManager().getSuitableProvider4(oid, oidParams, 0).createKey(oid, oidParams, parameters);
            pupa.setValue(p1);
            result = pupa;
            return result;
                             
        }
        throw new EElSmartCardCryptoProviderError(88085, 
    			"Unsupported key material");
    }
	
	public TElCustomCryptoObject createObject(TElCPParameters parameters)
    {
		TElCustomCryptoObject result = internalCreateCryptoObject(this);
        
        if (FOptions.getStoreKeys())
        {
        	FLock.waitToWrite();
            try 
            {
            	FObjects.add_2(result);
            }
            finally { 
            	FLock.done();
            }
        }
        return result;
    }
	
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
    {
        if (!ownsObject(obj))
        	throw new EElSmartCardCryptoProviderError(88070, 
        			"Invalid key material");
        TElCustomCryptoObject result = obj.clone(null);
        
        if (FOptions.getStoreKeys())
        {
        	FLock.waitToWrite();
            try { 
            	if (FObjects.indexOf(result) < 0)
            		FObjects.add_2(result);
            }
            finally { 
            	FLock.done(); 
            }
        }
        return result;
    }
	
	public void releaseObject(TElCustomCryptoObject[] obj)
    {
		if (ownsObject(obj[0])) 
        {
        	FLock.waitToWrite();
            try 
            {
            	int pos = FObjects.indexOf(obj[0]);
                if (pos >= 0) 
                	FObjects.removeAt(pos);
            }
            finally { 
            	FLock.done(); 
            }
            ((TElSmartCardCryptoObject)obj[0]).dropObject(); 
            Object[] p1; p1 = new Object[1]; p1[0] = obj[0]; SBUtils.freeAndNil(p1); obj[0] = (TElCustomCryptoObject)p1[0];
        }
    }
	
	public void deleteObject(TElCustomCryptoObject[] obj)
    {
        if (ownsObject(obj[0])) 
        {
        	FLock.waitToWrite();
            try 
            {
            	int pos = FObjects.indexOf(obj[0]);
                if (pos >= 0) 
                	FObjects.removeAt(pos); 
            }
            finally { 
            	FLock.done(); 
            }
            
            internalDeleteObject(obj[0]);
            Object[] p1; p1 = new Object[1]; p1[0] = obj[0]; SBUtils.freeAndNil(p1); obj[0] = (TElCustomCryptoObject)p1[0];
        }
    }
	
	protected abstract void internalDeleteObject(TElCustomCryptoObject obj);
	
	public TElCustomCryptoContext encryptInit(int algorithm, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        TElSmartCardCryptoContext result;
        
        if (!isOperationSupported(1, algorithm, operationFlags, key, parameters))
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        
        result = internalCreateCryptoContext(algorithm, operationFlags, key, TSBSmartCardCryptoContextOperation.sccoEncrypt, this, parameters);
        
        
        FLock.waitToWrite();
        try 
        {
            if (FOptions.getStoreKeys())
            	FContexts.add_2(result);
            try 
            {
            	internalEncryptInit(result, algorithm, operationFlags, key, parameters, thunk_progressFunc, operationContext);
            }
            catch (Throwable p2)
            {
            	TElCustomCryptoContext[] p3; p3 = new TElCustomCryptoContext[1]; p3[0] = result; releaseCryptoContext(p3); result = (TElSmartCardCryptoContext)p3[0];
                throw p2;
            }
        }
        finally { 
        	FLock.done(); 
        }
        
        return result; 
    }
	
	public TElCustomCryptoContext encryptInit(byte[] oid, byte[] oidParameters, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        return encryptInit(SBConstants.getAlgorithmByOID(oid, false), operationFlags, key, parameters, thunk_progressFunc, operationContext);
    }
	
	public TElCustomCryptoContext decryptInit(int algorithm, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
		if (!isOperationSupported(2, algorithm, operationFlags, key, parameters))
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        TElSmartCardCryptoContext result = internalCreateCryptoContext(algorithm, operationFlags, key, 
        		TSBSmartCardCryptoContextOperation.sccoDecrypt, this, parameters);
        
        FLock.waitToWrite();
        try 
        {
        	if (FOptions.getStoreKeys())
        		FContexts.add_2(result);
            if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
            	internalDecryptInit(result, algorithm, operationFlags, key, parameters, thunk_progressFunc, operationContext);
        }
        finally { 
        	FLock.done(); 
        }
        return result;
    }
	
	public TElCustomCryptoContext decryptInit(byte[] oid, byte[] oidParameters, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
	{
		TSBProgressFunc null_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(null_progressFunc);
        
        if (!isOperationSupported(2, oid, oidParameters, operationFlags, key, parameters)) 
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        
        TElCustomCryptoContext result = internalCreateCryptoContext(oid, oidParameters, operationFlags, key, 
        		TSBSmartCardCryptoContextOperation.sccoDecrypt, this, parameters);
		
		if (FOptions.getStoreKeys()) 
    	{
    		FLock.waitToWrite();
        	try { 
        		FContexts.add_2(result); 
        	}
        	finally 
        	{ 
        		FLock.done(); 
        	}
    	}
		
		return result;
	}
	
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
		if (!isOperationSupported(4, algorithm, 0, key, parameters)) 
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
		if (detached)
		{
			TElCustomCryptoContext result = internalCreateCryptoContext(algorithm, 0, key, TSBSmartCardCryptoContextOperation.sccoSignDetached, this, parameters);
	    	
	    	if (FOptions.getStoreKeys()) 
	    	{
	    		FLock.waitToWrite();
	        	try { 
	        		FContexts.add_2(result); 
	        	}
	        	finally 
	        	{ 
	        		FLock.done(); 
	        	}
	    	}
	    	return result;
	    }
		else
		{
			throw new EElSmartCardCryptoProviderError(88066, 
					"Feature not available");
		}
    }
	
	public TElCustomCryptoContext signInit(byte[] oid, byte[] oidParameters, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        if (!isOperationSupported(4, oid, oidParameters, 0, key, parameters)) 
        throw new EElSmartCardCryptoProviderError(88067, 
    			"Unsupported operation");
        if (detached)
		{
        	TElCustomCryptoContext result = internalCreateCryptoContext(oid, oidParameters, 0, key, TSBSmartCardCryptoContextOperation.sccoSignDetached, this, parameters);
        	
        	if (FOptions.getStoreKeys()) 
        	{ 
        		FLock.waitToWrite();
	        	try { 
	        		FContexts.add_2(result); 
	        	}
        		finally { 
        			FLock.done(); 
        		}
        	}
        	return result;
        }
        else
		{
			throw new EElSmartCardCryptoProviderError(88066, 
				"Feature not available");
		}
    }
	    
	public TElCustomCryptoContext verifyInit(int algorithm, final TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc1= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc1);
        
        TElCustomCryptoKey usedKey;
        TElSmartCardCryptoContext result;
        if (!isOperationSupported(6, algorithm, 0, key, parameters))
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        // verify with the public part of the key when it is available
        usedKey = ((TElSmartCardCryptoKey)key).getPublic();
        if (usedKey == null) 
        	usedKey = key;
        
        result = null;
        try {
	        result = internalCreateCryptoContext(algorithm, 0, usedKey, TSBSmartCardCryptoContextOperation.sccoVerifyDetached, this, parameters);
	        result.FSignature = SBBufferUtils.cloneArrayPtr(signature, signatureOffset, signatureLength);
	        if (key != usedKey) 
	        	result.FReleaseKeyObject = true;
	           
	        if (FOptions.getStoreKeys())
	        {
	        	FLock.waitToWrite();
	            try 
	            {
	            	FContexts.add_2(result);
	            }
	            finally 
	            { 
	            	FLock.done();
	            }
	        }
        }
        catch (Exception p1) {
        	if (SBBaseClasses.defaultExceptionHandler(p1, getInternalObjectID()))
        		throw p1;
        	if (key != usedKey)
            {
                TElCustomCryptoKey[] p2; p2 = new TElCustomCryptoKey[1]; p2[0] = usedKey; usedKey.getCryptoProvider().releaseKey(p2); usedKey = p2[0];
            }
        }
        
        internalVerifyInit(result, algorithm, usedKey, signature, signatureOffset, signatureLength, parameters, thunk_progressFunc1, operationContext);
        return result;
    }
	
	public TElCustomCryptoContext verifyInit(byte[] oid, byte[] oidParameters, final TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc1= new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc1);
        
        TElCustomCryptoKey usedKey;
        TElSmartCardCryptoContext result;
        if (!isOperationSupported(6, oid, oidParameters, 0, key, parameters))
        	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        // verify with the public part of the key when it is available
        usedKey = ((TElSmartCardCryptoKey)key).getPublic();
        if (usedKey == null) usedKey = key;
        
        result = null;
        try 
        {
	        result = internalCreateCryptoContext(oid, oidParameters, 0, usedKey, TSBSmartCardCryptoContextOperation.sccoVerifyDetached, this, parameters);
	        result.FSignature = SBBufferUtils.cloneArrayPtr(signature, signatureOffset, signatureLength);
	        if (key != usedKey) 
	        	result.FReleaseKeyObject = true;
	             
	        if (FOptions.getStoreKeys()) 
	        {
	        	FLock.waitToWrite();
	            try 
	            {
	            	FContexts.add_2(result);
	            }
	            finally 
	            {
	            	FLock.done();
	            }
	        }
        }
        catch (Exception p1) {
        	if (SBBaseClasses.defaultExceptionHandler(p1, getInternalObjectID()))
        		throw p1;
	    	if (key != usedKey)
            {
                TElCustomCryptoKey[] p2; p2 = new TElCustomCryptoKey[1]; p2[0] = usedKey; usedKey.getCryptoProvider().releaseKey(p2); usedKey = p2[0];
            }
        }
        
        internalVerifyInit(result, oid, oidParameters, usedKey, signature, signatureOffset, signatureLength, parameters, thunk_progressFunc1, operationContext);
        return result;
    }
	    	
	protected abstract TElCustomCryptoContext internalEncryptInit(TElSmartCardCryptoContext ctx, int algorithm, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	protected abstract TElCustomCryptoContext internalDecryptInit(TElSmartCardCryptoContext ctx, int algorithm, int operationFlags, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected abstract TElCustomCryptoContext internalVerifyInit(TElSmartCardCryptoContext ctx, int algorithm, TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	protected abstract TElCustomCryptoContext internalVerifyInit(TElSmartCardCryptoContext ctx, byte[] oid, byte[] oidParameters, TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	protected abstract void internalHashInit(TElSmartCardCryptoContext ctx, int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected abstract void internalEncryptUpdate(TElSmartCardCryptoContext ctx, byte[] data, int dataOffset, int dataLength, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);	
	protected abstract void internalEncryptFinalSym(TElSmartCardCryptoContext ctx, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);	
	protected abstract void internalEncryptFinalPKI(TElSmartCardCryptoContext ctx, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected abstract void internalDecryptUpdate(TElSmartCardCryptoContext ctx, byte[] data, int dataOffset, int dataLength, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);	
	protected abstract void internalDecryptFinalSym(TElSmartCardCryptoContext ctx, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected abstract void internalSignUpdate(TElSmartCardCryptoContext ctx, byte[] data, int dataOffset, int dataLength, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);	
	
	protected abstract int internalVerifyFinal(TElSmartCardCryptoContext ctx, byte[][] result, int resultOffset, int[] actuallyResultSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected abstract void internalHashUpdate(TElSmartCardCryptoContext ctx, byte[] data, int dataOffset, int dataLength, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	protected abstract byte[] internalHashFinal(TElSmartCardCryptoContext ctx, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext);
	
	protected final boolean decryptPKI(TElCustomCryptoContext context, byte[] content, int contentOffset, int contentSize, byte[][] destination, int destinationOffset, int[] actuallyDecryptedSize)
    {
		boolean result;
        if (!(context instanceof TElSmartCardCryptoContext))
        	throw new EElSmartCardCryptoProviderError(88074, 
    			"Invalid context");
        result = internalDecryptPKI((TElSmartCardCryptoContext)context, content, contentOffset, contentSize, destination, destinationOffset,  actuallyDecryptedSize);
        return result;
    }
	
	protected final boolean signPKI(TElCustomCryptoContext context, byte[] digest, int digestOffset, int digestLength, byte[][] signature, int signatureOffset, int[]  actuallySignatureSize)
    {
		boolean result;
        if (!(context instanceof TElSmartCardCryptoContext))
        	throw new EElSmartCardCryptoProviderError(88074, 
    			"Invalid context");
        result = internalSignPKI((TElSmartCardCryptoContext)context, digest, digestOffset, digestLength, signature, signatureOffset,  actuallySignatureSize); 
        return result;
    }
    
    protected abstract boolean internalDecryptPKI(TElSmartCardCryptoContext ctx, byte[] content, int contentOffset, int contentSize, byte[][] decryptedSource, int destinationOffset, int[] decryptedSourceSize);   
	protected abstract boolean internalSignPKI(TElSmartCardCryptoContext ctx, byte[] digest, int digestOffset, int digestSize, byte[][] signature, int signatureOffset, int[] signatureSize);
	
	public void encryptUpdate(TElCustomCryptoContext context, byte[] data, int dataOffset, int dataSize, byte[][] encData, int encDataOffset, int[] encDataSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
		TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);        
		
        int pos;
		TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext))
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        // context type 1 is a symmetric context, 2 a public key context that spools its input
        switch (ctx.FContextType.fpcOrdinal()) 
        {
        	case 2:
        	{
        		if (encData[0] == null || encData[0].length == 0)
        			encDataSize[0] = 1;
        		else 
        		{       			
                	pos = (ctx.FSpool != null ? ctx.FSpool.length : 0);
                    ctx.FSpool = (byte[])system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[(pos + dataSize)], false, true);
                    SBBufferUtils.sbMove(data, dataOffset, ctx.FSpool, pos, dataSize);
                    encDataSize[0] = 0;
        		}
        		break;
        	}
        	case 1:
        	{
        		byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = encData[0];
        		int[] p2; p2 = new int[1]; p2[0]= encDataSize[0];
            	internalEncryptUpdate(ctx, data, dataOffset, dataSize, p1, encDataOffset, p2, parameters, thunk_progressFunc, operationContext);
            	encData[0] = p1[0]; encDataSize[0] = p2[0];
        		break;
        	}
        	default:
        		break;
        }
    }
	    
    public void decryptUpdate(TElCustomCryptoContext context, byte[] encData, int encDataOffset, int encDataSize, byte[][] data, int dataOffset, int[] dataSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
	{
		TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        int pos;
		TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        switch (ctx.FContextType.fpcOrdinal()) 
        {
            case 1:
            {
            	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = data[0];
	    		int[] p2; p2 = new int[1]; p2[0]= dataSize[0];
            	internalDecryptUpdate(ctx, encData, encDataOffset, encDataSize, p1, dataOffset, p2, parameters, thunk_progressFunc, operationContext);
            	data[0] = p1[0]; dataSize[0] = p2[0];
                break;
            }
            case 2:
            {
            	if (data[0] == null || data[0].length == 0)
                    dataSize[0] = 1;
                else 
                {                	
                    pos = (ctx.FSpool != null ? ctx.FSpool.length : 0);
                    ctx.FSpool = (byte[])system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[(pos + encDataSize)], false, true);
                    SBBufferUtils.sbMove(encData, encDataOffset, ctx.FSpool, pos, encDataSize);
                    dataSize[0] = 0;
                }
                break;
            }
            default:
            	throw new EElSmartCardCryptoProviderError(88067, 
        			"Unsupported operation");
        }		
	}

    public void signUpdate(TElCustomCryptoContext context, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        int pos;
		TElSmartCardCryptoContext ctx;
		TElCustomCryptoProvider cp;
        if (!(context instanceof TElSmartCardCryptoContext))
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        if (ctx.FContextType.fpcOrdinal() != 2)
        		return;
        if (signature[0] == null || signature[0].length == 0)
            signatureSize[0] = 1;
        else if (ctx.FInputIsHash)
        {
        	pos = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            ctx.FSpool = (byte[])system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[(pos + dataSize)], false, true);
            SBBufferUtils.sbMove(data, dataOffset, ctx.FSpool, pos, dataSize);
            signatureSize[0] = 0;
        }
        else
        {
            if (ctx.FSpecSignMechanism == -1) 
            {
            	cp = ctx.FHashContext.getCryptoProvider();
            	TSBProgressFunc null_progressFunc = new TSBProgressFunc();
            	cp.hashUpdate(ctx.FHashContext, data, dataOffset, dataSize, parameters, null_progressFunc, null);
            }
            else 
            {
            	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = signature[0];
        		int[] p2; p2 = new int[1]; p2[0]= signatureSize[0];
            	internalSignUpdate(ctx, data, dataOffset, dataSize, p1, signatureOffset, p2, parameters, thunk_progressFunc, operationContext); 
            	signature[0] = p1[0]; signatureSize[0] = p2[0];
            }
            signatureSize[0] = 0;
        }
    }

    public void verifyUpdate(TElCustomCryptoContext context, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        int pos;
		TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        if (ctx.FContextType.fpcOrdinal() != 2)
        		return;
        if (signature[0] == null || (signature[0].length == 0))
            signatureSize[0] = 1;
        else if (ctx.FInputIsHash)
        {
        	pos = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            ctx.FSpool = (byte[])system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[(pos + dataSize)], false, true);
            SBBufferUtils.sbMove(data, dataOffset, ctx.FSpool, pos, dataSize);
            signatureSize[0] = 0;
        }
        else
        {
            TElCustomCryptoProvider cp = ctx.FHashContext.getCryptoProvider();
            TSBProgressFunc null_progressFunc = new TSBProgressFunc();
        	cp.hashUpdate(ctx.FHashContext, data, dataOffset, dataSize, parameters, null_progressFunc, null);
            signatureSize[0] = 0;
        }
    }

    public void encryptFinal(TElCustomCryptoContext context, byte[][] encData, int encDataOffset, int[] encDataSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
    	
    	byte[] dataRes = SBUtils.emptyArray();
        TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext))
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        switch (ctx.FContextType.fpcOrdinal()) 
        {
            case 1:
            {
            	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = encData[0];
	    		int[] p2; p2 = new int[1]; p2[0]= encDataSize[0];
            	internalEncryptFinalSym(ctx, p1, encDataOffset, p2, parameters, thunk_progressFunc, operationContext);
            	encData[0] = p1[0]; encDataSize[0] = p2[0];
                break;
            }
            case 2:
            {
            	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = encData[0];
	    		int[] p2; p2 = new int[1]; p2[0]= encDataSize[0];
            	internalEncryptFinalPKI(ctx, p1, encDataOffset, p2, parameters, thunk_progressFunc, operationContext);
            	encData[0] = p1[0]; encDataSize[0] = p2[0];
                break;
            }
            default:
            	break;
        }
    }

    public void decryptFinal(TElCustomCryptoContext context, byte[][] data, int dataOffset, int[] dataSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);    	
		
		byte[] p1, p2;
		p2 = new byte[0];
		int buffLen = 0, actuallyDecrypedLen;
        TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext)) throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        switch (ctx.FContextType.fpcOrdinal()) 
        {
            case 1:
            {
            	byte[][] p3; p3 = new byte[1][]; system.fpc_initialize_array_dynarr(p3, 0); p3[0] = data[0];
	    		int[] p4; p4 = new int[1]; p4[0]= dataSize[0];
            	internalDecryptFinalSym(ctx, p3, dataOffset, p4, parameters, thunk_progressFunc, operationContext);
            	data[0] = p3[0]; dataSize[0] = p4[0];
                break;
            }
            case 2:
            {
            	p1 = ctx.FSpool;
            	buffLen = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            	
            	// the first pass only reports the size of the decrypted data
            	byte[][] p3; p3 = new byte[1][]; system.fpc_initialize_array_dynarr(p3, 0); p3[0] = p2;
	    		int[] p4; p4 = new int[1]; p4[0]= 0;
	    		
            	decryptPKI(ctx, p1, 0, buffLen, p3, 0, p4);
            	
            	p2 = p3[0]; actuallyDecrypedLen = p4[0];
            	if (data[0] == null || data[0].length == 0) 
            	{
                    dataSize[0] = p4[0];
                    if (dataSize[0] == 0)
                        dataSize[0] = 1;
                } 
            	else 
            	{
            		if (dataSize[0] < actuallyDecrypedLen)
                    	throw new EElSmartCardCryptoProviderError(88080, 
            			"Buffer too small");
                	
            		p1 = ctx.FSpool;
                	buffLen = (ctx.FSpool != null ? ctx.FSpool.length : 0);

                	byte[][] p5; p5 = new byte[1][]; system.fpc_initialize_array_dynarr(p5, 0); p5[0] = data[0];
    	    		int[] p6; p6 = new int[1]; p6[0]= dataSize[0];
    	    		
    	    		decryptPKI(ctx, p1, 0, buffLen, p5, dataOffset, p6);
    	    		
    	    		data[0] = p5[0]; dataSize[0] = p6[0];
                }
                break;
            }
            default:
            	dataSize[0] = 0;
            	break;
        }
    }

    public void signFinal(TElCustomCryptoContext context, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
    	
    	byte[] p1, p2, p3;
    	p3 = new byte[0];
    	int tempInt = 0, buffLen;
    	
        TElSmartCardCryptoContext ctx; TElCustomCryptoProvider cp;
        if (!(context instanceof TElSmartCardCryptoContext)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        switch (ctx.FContextType.fpcOrdinal()) 
        {
            case 2:
            {
            	tempInt = (ctx.FSignSource != null ? ctx.FSignSource.length : 0);
                if (tempInt == 0)
                {
                    if (!ctx.FInputIsHash)
                    {
                        if (ctx.FHashContext == null)
                        {
                            p1 = SBUtils.emptyArray();
                        }
	                    else
	                    {
	                    	cp = ctx.FHashContext.getCryptoProvider();
	                    	TSBProgressFunc null_progressFunc = new TSBProgressFunc();
	                    	p1 = SBBufferUtils.cloneArray(cp.hashFinal(ctx.FHashContext, null, null_progressFunc, null));
	                        if (ctx.FHashContext.getCryptoProvider() != null)
	                        {
		                        TElCustomCryptoContext[] p4; p4 = new TElCustomCryptoContext[1]; p4[0] = ctx.FHashContext;
	                        	ctx.FHashContext.getCryptoProvider().releaseCryptoContext(p4); ctx.FHashContext = p4[0];
	                        }
	                    }
                        ctx.FSignSource = SBBufferUtils.cloneArray(p1);
                    }
                    else
                    {
                        ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FSpool);
                    }
                    
                    if (ctx.FUseAlgorithmPrefix && (ctx.getAlgorithm() != 29698) 
                    		&& (ctx.getAlgorithm() != 29701)
		            		&& (ctx.getAlgorithm() != 29702))
                    {
                        ctx.FSignSource = addAlgorithmPrefix(ctx.getUsedHashFunctionOID(), ctx.FSignSource);
                    }
                }
                p1 = ctx.FSignSource;
                buffLen = (ctx.FSignSource != null ? ctx.FSignSource.length : 0);

                // the first pass only reports the size of the signature
            	byte[][] p5; p5 = new byte[1][]; system.fpc_initialize_array_dynarr(p5, 0); p5[0] = p3;
	    		int[] p6; p6 = new int[1]; p6[0]= 0;
	    		
            	signPKI(ctx, p1, 0, buffLen, p5, 0, p6);
            	
            	p3 = p5[0]; tempInt = p6[0];

                if (signature[0] == null || (signature[0].length) == 0) 
                {
                    signatureSize[0] = tempInt;
                    if (signatureSize[0] == 0) 
                    	signatureSize[0] = 1;
                } 
                else 
                {
                    if (signatureSize[0] < tempInt)
                    	throw new EElSmartCardCryptoProviderError(88080, 
                    			"Buffer too small");

                    if (ctx.FSignSource == null)
                    {
                        p2 = null;
                        tempInt = 0;
                    }
                    else
                    {
                        p2 = ctx.FSignSource;
                        tempInt = (ctx.FSignSource != null ? ctx.FSignSource.length : 0);
                    }

                	byte[][] p7; p7 = new byte[1][]; system.fpc_initialize_array_dynarr(p7, 0); p7[0] = signature[0];
        	    	int[] p8; p8 = new int[1]; p8[0]= signatureSize[0];
                    
                    boolean signed = signPKI(ctx, p2, 0, tempInt, p7, signatureOffset, p8);
                    
                    signatureSize[0] = p8[0]; signature[0] = p7[0]; 
                    
                    if (!signed)
                    	throw new EElSmartCardCryptoProviderError(88094, 
                    			"Signing failed");
                }
                break;
            }
        }
    }

    public int verifyFinal(TElCustomCryptoContext context, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        int result;
		TElSmartCardCryptoContext ctx;
        if (!(context instanceof TElSmartCardCryptoContext)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        ctx = (TElSmartCardCryptoContext)context;
        
    	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = signature[0];
		int[] p2; p2 = new int[1]; p2[0]= signatureSize[0];
        
        result = internalVerifyFinal(ctx, p1, signatureOffset, p2, parameters, thunk_progressFunc, operationContext);
        
        signature[0] = p1[0];
        signatureSize[0] = p2[0];
        
        return result;
    }
	
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        TElSmartCardCryptoContext result;
        
        if (!isOperationSupported(7, algorithm, 0, key, parameters)) 
        	throw new EElSmartCardCryptoProviderError(88067, 
	    			"Unsupported operation");
        result = internalCreateCryptoContext(algorithm, 0, key, TSBSmartCardCryptoContextOperation.sccoHash, this, parameters);
        
        FLock.waitToWrite();
        try 
        {
            if (FOptions.getStoreKeys()) 
            	FContexts.add_2(result); 
            				
        	internalHashInit(result, algorithm, key, parameters, thunk_progressFunc, operationContext);
            
        }
        finally { 
        	FLock.done(); 
        }
        return result;
    }
	
	public TElCustomCryptoContext hashInit(byte[] oid, byte[] oidParameters, TElCustomCryptoKey key, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
    {
    	TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
        
        int algorithm =  SBConstants.getHashAlgorithmByOID(oid);
        if (algorithm != 32767)
            return hashInit(algorithm, key, parameters, thunk_progressFunc, operationContext);
        else
        	throw new EElSmartCardCryptoProviderError(88081, 
	    			"Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
    }
	
	public void hashUpdate(final TElCustomCryptoContext context, byte[] data, int offset, int size, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
	{
		TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);
		
		internalHashUpdate((TElSmartCardCryptoContext)context, data, offset, size, parameters, thunk_progressFunc, operationContext);
		
	}
	
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, final TSBProgressFunc progressFunc, TObject operationContext)
	{
		TSBProgressFunc thunk_progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(thunk_progressFunc);		
		
		TElSmartCardCryptoContext ctx;
		if (!(context instanceof TElSmartCardCryptoContext)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
		ctx = (TElSmartCardCryptoContext)context;
		
		return internalHashFinal(ctx, parameters, thunk_progressFunc, operationContext);
	}
    
    public void releaseCryptoContext(TElCustomCryptoContext[] context)
    {
		if (!(context[0] instanceof TElSmartCardCryptoContext) || (context[0].getCryptoProvider() != this)) 
        	throw new EElSmartCardCryptoProviderError(88074, 
	    			"Invalid context");
        FLock.waitToWrite();
        try 
        { 
        	int pos = FContexts.indexOf(context[0]);
            if (pos >= 0) 
            	FContexts.removeAt(pos); 
        }
        finally { 
        	FLock.done(); 
        }
        Object[] p1; p1 = new Object[1]; p1[0] = context[0]; SBUtils.freeAndNil(p1); context[0] = (TElCustomCryptoContext)p1[0];
    }
	
	public TElCustomCryptoKeyContainer createKeyContainer(boolean defaultKeyStorage, String name, TSBKeyContainerAccessMode openFlags, TElCPParameters parameters)
    {
		throw new EElSmartCardCryptoProviderError(88066, 
				"Feature not available");
    }
	
	public TElCustomCryptoKeyContainer openKeyContainer(String containerName, TSBKeyContainerAccessMode openFlags, boolean raiseIfNotExists, TElCPParameters parameters)
    {
		if (containerName != null && containerName.length() != 0)
        	throw new EElSmartCardCryptoProviderError(88114, 
				"Key container not found");
        if (!(openFlags.fpcOrdinal() == 0 || openFlags.fpcOrdinal() == 2)) 
        	throw new EElSmartCardCryptoProviderError(88115, 
				"Unsupported key container access mode");
        TElCustomCryptoKeyContainer result = internalCreateKeyContainer(this);
        ((TElSmartCardCryptoKeyContainer)result).open(containerName, openFlags, raiseIfNotExists, parameters);
        FLock.waitToWrite();
        try 
        { 
        	FContainer = (TElSmartCardCryptoKeyContainer)result; 
        }
        finally { 
        	FLock.done(); 
        }
        return result;
    }
    
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
    {
    	if (FContainer == keyContainer[0])
        {
        	FLock.waitToWrite();
            try 
            {
            	((TElSmartCardCryptoKeyContainer)keyContainer[0]).close(null); Object[] p1; p1 = new Object[1]; p1[0] = keyContainer[0]; SBUtils.freeAndNil(p1); keyContainer[0] = (TElCustomCryptoKeyContainer)p1[0];
                FContainer = null;
            }
            finally { 
            	FLock.done(); 
            }
        }
    }
    
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
    {
    	throw new EElSmartCardCryptoProviderError(88066, 
				"Feature not available");
    }
    
    public int listKeyContainers(TElStringList containers, TElCPParameters parameters)
    {
    	if (containers != null)
        	containers.add("");
        return 1;
    }
    
    public int listKeyContainers(TElStringList containers, int skip, int count, TElCPParameters parameters)
    {
    	int result;
		if ((skip != 0) || (count <= 0)) result = 0;
        else 
        { 
        	if (containers != null) containers.add(""); 
        	result = 1; 
        }
        return result;
    }
    
    // wraps the hash into a DER DigestInfo structure
    protected final byte[] addAlgorithmPrefix(byte[] hashAlgorithmOID, byte[] hash)
    {
    	byte[] result, p1, p2;
    	
        result = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)0x06,(byte) ((hashAlgorithmOID != null ? hashAlgorithmOID.length : 0)&0xFF),
        		hashAlgorithmOID), SBUtils.bytesOfString("\u0005\u0000"));
        result = SBBufferUtils.sbConcatArrays((byte)0x30, (byte) ((result != null ? result.length : 0)&0xFF), result);
        
        p1 = result;
        p2 = SBBufferUtils.sbConcatArrays((byte)0x04, (byte)((hash != null ? hash.length : 0)&0xFF), hash);
        result = SBBufferUtils.sbConcatArrays(p1, p2);
        result = SBBufferUtils.sbConcatArrays((byte)0x30, (byte)((result != null ? result.length : 0)&0xFF), result);

        return result;
    }
    
    public byte[] getProviderProp(byte[] propID, byte[] params)
    {
    	byte[] result;
        if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_AID)) result =  SBBufferUtils.cloneArray(FAppID);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_DATA)) result = SBBufferUtils.cloneArray(FCardData);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_MODULUS)) result = SBBufferUtils.cloneArray(FModulus);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_EXP)) result = SBBufferUtils.cloneArray(FExponent);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_READER_NAME)) result = SBStrUtils.strToUTF8(FReaderName);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_HANDLE)) result = SBCryptoProvUtils.getBufferFromInt64(FCardHandle);
        else 
        {
        	throw new EElSmartCardCryptoProviderError(88082, 
    			"Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
        }
        return result;
    }
    
    public void setProviderProp(byte[] propID, byte[] propValue)
    {
    	if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_AID)) FAppID = SBBufferUtils.cloneArray(propValue);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_DATA)) FCardData = SBBufferUtils.cloneArray(propValue);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_MODULUS)) FModulus = SBBufferUtils.cloneArray(propValue);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_EXP)) FExponent = SBBufferUtils.cloneArray(propValue);
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_READER_NAME)) 
        {
        	String readerName = SBStrUtils.utf8ToStr(propValue);
            if (FReaderName.compareToIgnoreCase(readerName) != 0) FReaderName = readerName;
        }
        else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SC_HANDLE)) FCardHandle = SBCryptoProvUtils.getInt64PropFromBuffer(propValue, 0);
        else 
        {
        	throw new EElSmartCardCryptoProviderError(88082, 
    			"Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
        }
    }
	
	protected byte[] generateKeyID()
    {
    	int s;
    	byte[] buf_; 
		buf_ = new byte[0]; buf_ = (byte[])system.fpc_setlength_dynarr_generic(buf_, new byte[8], false, true);
        byte[] buf = buf_;
        try { 
        	s = 8; SBRandom.sbRndGenerate(buf, 0, s); return SBStrUtils.strToUTF8(SBBufferUtils.binaryToString(buf)); 
        }
        finally 
        { 
        	byte[][] p1; p1 = new byte[1][]; system.fpc_initialize_array_dynarr(p1, 0); p1[0] = buf;
        	SBUtils.releaseArray(p1); buf = p1[0]; 
        }
    }
	
	protected TElCustomCryptoProviderOptions createOptions()
    {
        return new TElSmartCardCryptoProviderOptions();
    }
	
	protected final TElCustomCryptoProviderManager returnCryptoProviderManager() {
		return FCryptoProviderManager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : FCryptoProviderManager;
	}
	
	protected long FCardHandle;
    protected byte[] FCardData;
    protected byte[] FAppID;
    protected byte[] FModulus;
    protected byte[] FExponent;    
    protected boolean FIsObsolete = false;    
    protected TSBSmartCardCryptoProviderAttributesPreparedEvent FOnAttributesPrepared = new TSBSmartCardCryptoProviderAttributesPreparedEvent();
    
    protected ArrayList FKeys;
    protected ArrayList FContexts;
    protected ArrayList FObjects;
    protected TElSharedResource FLock;
    protected TElSmartCardCryptoKeyContainer FContainer;
    protected String FReaderName;
    
    static
    {
    	fpc_init_typed_consts_helper();
    }
    
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElSmartCardCryptoProvider create(Class<? extends TElCustomCryptoProvider> cls)
	{
		VirtualCreateNoArgProcVar procvar = new VirtualCreateNoArgProcVar();
		new VirtualCreateNoArgProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procvar);
		return procvar.invoke();
	}

	private static final class VirtualCreateNoArgProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateNoArgProcVar() {}
		public VirtualCreateNoArgProcVar(Object obj, String methodName, Class[] arg) { super(obj, methodName, arg); }
		public VirtualCreateNoArgProcVar(TMethod method) { super(method); }
		
		public final TElSmartCardCryptoProvider invoke() { return (TElSmartCardCryptoProvider)this.invokeObjectFunc(new Object[0]); }
	}
	public static TElSmartCardCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> cls)
	{
		return null;
	}

	// dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElSmartCardCryptoProvider create(Class<? extends TElCustomCryptoProvider> cls, 
		TElCustomCryptoProviderOptions options)
	{
		VirtualCreateOptionsProcVar procvar = new VirtualCreateOptionsProcVar();
		new VirtualCreateOptionsProcVar(cls, "create__fpcvirtualclassmethod__", 
				new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(procvar);
		return procvar.invoke(options);
	}

	private static final class VirtualCreateOptionsProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateOptionsProcVar() {}
		public VirtualCreateOptionsProcVar(Object obj, String methodName, Class[] arg) { super(obj, methodName, arg); }
		public VirtualCreateOptionsProcVar(TMethod method) { super(method); }
		
		public final TElSmartCardCryptoProvider invoke(TElCustomCryptoProviderOptions o) 
			{ return (TElSmartCardCryptoProvider)this.invokeObjectFunc(new Object[]{o}); }
	}
	public static TElSmartCardCryptoProvider create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoProvider> cls, 
			TElCustomCryptoProviderOptions options)
	{
		return null;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static void setAsDefault(Class<? extends TElCustomCryptoProvider> cls)
	{
		TElCustomCryptoProvider.setAsDefault(cls);
	}
	
	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> cls)
	{
		TElCustomCryptoProvider.setAsDefault__fpcvirtualclassmethod__(cls);
	}

	public long getCardHandle() {
		return FCardHandle;
	}

	public boolean getIsObsolete() {
		return FIsObsolete;
	}

	public TSBSmartCardCryptoProviderAttributesPreparedEvent getOnAttributesPrepared() {
		TSBSmartCardCryptoProviderAttributesPreparedEvent value = new TSBSmartCardCryptoProviderAttributesPreparedEvent();
		FOnAttributesPrepared.fpcDeepCopy(value);
		return value;
	}

	public String getReaderName() {
		return FReaderName;
	}

	public void setIsObsolete(boolean value) {
		FIsObsolete = value;
	}

	public void setOnAttributesPrepared(TSBSmartCardCryptoProviderAttributesPreparedEvent value) {
		value.fpcDeepCopy(FOnAttributesPrepared);
	}

}
