package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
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
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;

public class TElPKCS11CryptoProvider extends TElCustomCryptoProvider
{
	ArrayList FContainers;
	ArrayList FContexts;
	String FDLLPath;
	ArrayList FKeys;
	TElSharedResource FLock;
	protected TElPKCS11Module FModule;
	ArrayList FObjects;
	protected long FSessionHandle;
	protected TSBPKCS11CryptoProviderAttributesPreparedEvent FOnAttributesPrepared = new TSBPKCS11CryptoProviderAttributesPreparedEvent();

	TElSharedResource FTokenLock;

	static
	{
		fpc_init_typed_consts_helper();
	}

	final void clearKeys()
	{
		FLock.waitToWrite();
		try
		{
			int tempVar = FKeys.getCount() - 1;
			if (tempVar >= 0)
			{
				int i = -1;
				do
				{
					i++;
					((TElCustomCryptoKey) FKeys.getItem(i)).Free();
				}
				while (tempVar > i);
			}
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	final void clearContainers()
	{
		FLock.waitToWrite();
		try
		{
			int tempVar = FContainers.getCount() - 1;
			if (tempVar >= 0)
			{
				int i = -1;
				do
				{
					i++;
					((TElPKCS11CryptoKeyContainer) FContainers.getItem(i)).close(null);
					((TElCustomCryptoKeyContainer) FContainers.getItem(i)).Free();
				}
				while (tempVar > i);
			}
			FContainers.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	final void clearContexts()
	{
		FLock.waitToWrite();
		try
		{
			int tempVar = FContexts.getCount() - 1;
			if (tempVar >= 0)
			{
				int i = -1;
				do
				{
					i++;
					((TElCustomCryptoContext) FContexts.getItem(i)).Free();
				}
				while (tempVar > i);
			}
			FContexts.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	final void clearObjects()
	{
		FLock.waitToWrite();
		try
		{
			int tempVar = FObjects.getCount() - 1;
			if (tempVar >= 0)
			{
				int i = -1;
				do
				{
					i++;
					((TElCustomCryptoObject) FObjects.getItem(i)).Free();
				}
				while (tempVar > i);
			}
			FObjects.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	@Override
	public void init()
	{
		FModule = null;
		FLock = new TElSharedResource();
		FTokenLock = new TElSharedResource();
		FKeys = new ArrayList();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FObjects = new ArrayList();
		FSessionHandle = 0;
		FDLLPath = "";
	}

	@Override
	public void deinit()
	{
		clearKeys();
		clearContainers();
		clearContexts();
		clearObjects();
		{
			Object __temp_obj0[] = {FKeys};
			SBUtils.freeAndNil(__temp_obj0);
			FKeys = (ArrayList) __temp_obj0[0];
		}
		{
			Object __temp_obj1[] = {FContainers};
			SBUtils.freeAndNil(__temp_obj1);
			FContainers = (ArrayList) __temp_obj1[0];
		}
		{
			Object __temp_obj2[] = {FContexts};
			SBUtils.freeAndNil(__temp_obj2);
			FContexts = (ArrayList) __temp_obj2[0];
		}
		{
			Object __temp_obj3[] = {FObjects};
			SBUtils.freeAndNil(__temp_obj3);
			FObjects = (ArrayList) __temp_obj3[0];
		}
		if ((FModule != null) && (SBPKCS11Base.ModuleList != null))
			SBPKCS11Base.ModuleList.unloadModule(FModule);
		FModule = null;
		{
			Object __temp_obj4[] = {FLock};
			SBUtils.freeAndNil(__temp_obj4);
			FLock = (TElSharedResource) __temp_obj4[0];
		}
		{
			Object __temp_obj5[] = {FTokenLock};
			SBUtils.freeAndNil(__temp_obj5);
			FTokenLock = (TElSharedResource) __temp_obj5[0];
		}
	}

	protected final void acquireSession()
	{
		FModule.getSessionByHandle(FSessionHandle).acquireSession();
	}

	protected final void releaseSession()
	{
		FModule.getSessionByHandle(FSessionHandle).releaseSession();
	}

	@Override
	public boolean isAlgorithmSupported(int algorithm, int parameterSet)
	{
		TElPKCS11CryptoProviderOptions o;
		TElPKCS11SessionInfo s;
		boolean res = false;
		ArrayList mechList = null;

		algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		o = (TElPKCS11CryptoProviderOptions) FOptions;
		if (!(SBConstants.isSymmetricKeyAlgorithm(algorithm) && !o.FUseForSymmetricKeyOperations) && !((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && !o.FUseForHashingOperations) && !((SBConstants.isPublicKeyAlgorithm(algorithm) && !o.FUseForPublicKeyOperations)))
		{
			if (!o.FIgnoreReportedSupportedAlgorithms)
			{
				s = FModule.getSessionByHandle(FSessionHandle);
				if (s == null)
					throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
				mechList = new ArrayList();
				try
				{
					SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, parameterSet, mechList);
					res = false;
					for (int i = 0, stop = mechList.getCount() - 1; i <= stop; i++)
					{
						for (int j = 0, stop1 = s.getSlot().getSupportedPKCS11MechanismCount() - 1; j <= stop1; j++)
						{
							if (s.getSlot().getSupportedPKCS11Mechanism(j) == ((TElPKCS11AlgorithmInfo) mechList.getItem(i)).getMechanism())
							{
								res = true;
								break;
							}
						}
						if (res)
							break;
					}
				}
				finally
				{
					Object __temp_obj6[] = {mechList};
					SBUtils.freeAndNil(__temp_obj6);
					mechList = (ArrayList) __temp_obj6[0];
				}
			}
			else
				res = true;
		}
		return res;
	}

	@Override
	public boolean isAlgorithmSupported(byte oID[], byte parameters[], int parameterSet)
	{
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(oID, true), parameterSet);
	}

	@Override
	public boolean isOperationSupported(int operation, int algorithm, int parameterSet, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		TElPKCS11CryptoProviderOptions o;
		int mech;
		int mech2;
		TElPKCS11SessionInfo s;
		boolean res = false;
		ArrayList mechList = null;
		int hashAlg = 0;
		boolean inputIsHash = false;

		o = (TElPKCS11CryptoProviderOptions) FOptions;
		if (!(SBConstants.isSymmetricKeyAlgorithm(algorithm) && !o.FUseForSymmetricKeyOperations) && !((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && !o.FUseForHashingOperations) && !((SBConstants.isPublicKeyAlgorithm(algorithm) && !o.FUseForPublicKeyOperations)) && !((SBConstants.isPublicKeyAlgorithm(algorithm) && (operation == 1 || operation == 5 || operation == 6) && !o.FUseForNonPrivateOperations)))
		{
			if (!o.FIgnoreReportedSupportedAlgorithms)
			{
				s = FModule.getSessionByHandle(FSessionHandle);
				if (s == null)
					throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
				if (operation == 11)
				{
					mechList = new ArrayList();
					try
					{
						SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, parameterSet, mechList);
						return (mechList.getCount() > 0);
					}
					finally
					{
						Object __temp_obj7[] = {mechList};
						SBUtils.freeAndNil(__temp_obj7);
						mechList = (ArrayList) __temp_obj7[0];
					}
				}
				mech2 = SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, parameterSet, operation, true);
				res = false;
				if (mech2 >= 0)
				{
					for (int i1 = 0, stop1 = s.getSlot().getSupportedPKCS11MechanismCount() - 1; i1 <= stop1; i1++)
					{
						if (s.getSlot().getSupportedPKCS11Mechanism(i1) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mech2).getMechanism())
						{
							res = true;
							break;
						}
					}
				}
				// as a special case, let's look if we can Sign non-Prehashed, if possible
				if (!res && (operation == 4) && (parameters != null))
				{
					inputIsHash = false;
					hashAlg = SBConstants.SB_ALGORITHM_UNKNOWN;
					for (int i2 = 0, stop2 = parameters.getCount() - 1; i2 <= stop2; i2++)
					{
						if (SBBufferUtils.compareContent(parameters.getOID(i2), SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
						{
							inputIsHash = SBCryptoProvUtils.getBoolFromBuffer(parameters.getValue(i2), false);
						}
						else if (SBBufferUtils.compareContent(parameters.getOID(i2), SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
						{
							hashAlg = SBConstants.getAlgorithmByOID(parameters.getValue(i2), false);
						}
					}
					if (!inputIsHash && (hashAlg != SBConstants.SB_ALGORITHM_UNKNOWN))
					{
						mech = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(algorithm, hashAlg);
						if (mech >= 0)
						{
							for (int i3 = 0, stop3 = s.getSlot().getSupportedPKCS11MechanismCount() - 1; i3 <= stop3; i3++)
							{
								if (s.getSlot().getSupportedPKCS11Mechanism(i3) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mech).getMechanism())
								{
									res = true;
									break;
								}
							}
						}
					}
				}
				if (!res)
					return false;
				else if ((key != null) && !(key instanceof TElPKCS11CryptoKey))
					return false;
			}
			res = true;
		}
		return res;
	}

	@Override
	public boolean isOperationSupported(int operation, byte oID[], byte parameters[], int parameterSet, TElCustomCryptoKey key, TElCPParameters cpParameters)
	{
		return isOperationSupported(operation, SBConstants.getAlgorithmByOID(oID, true), 0, key, cpParameters);
	}

	@Override
	public byte[] getAlgorithmProperty(int algorithm, int parameterSet, byte propID[])
	{
		if (!isAlgorithmSupported(algorithm, parameterSet))
		{
			return returnCryptoProviderManager().getAlgorithmProperty(algorithm, parameterSet, propID);
		}
		else
		{
			return SBUtils.emptyArray();
		}
	}

	@Override
	public byte[] getAlgorithmProperty(byte oID[], byte parameters[], int parameterSet, byte propID[])
	{
		if (!isAlgorithmSupported(oID, parameters, parameterSet))
		{
			return returnCryptoProviderManager().getAlgorithmProperty(oID, parameters, parameterSet, propID);
		}
		else
		{
			return SBUtils.emptyArray();
		}
	}

	@Override
	public int getAlgorithmClass(int algorithm)
	{
		if (!isAlgorithmSupported(algorithm, 0))
		{
			return returnCryptoProviderManager().getAlgorithmClass(algorithm);
		}
		else
		{
			return 3;
		}
	}

	@Override
	public int getAlgorithmClass(byte oID[], byte parameters[])
	{
		if (!isAlgorithmSupported(oID, parameters, 0))
		{
			return returnCryptoProviderManager().getAlgorithmClass(oID, parameters);
		}
		else
		{
			return 3;
		}
	}

	@Override
	public TElCustomCryptoKey createKey(int algorithm, int parameterSet, TElCPParameters parameters)
	{
		TElPKCS11CryptoKey key;
		algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		if (!isAlgorithmSupported(algorithm, parameterSet))
		{
			throw new EElPKCS11CryptoProviderError(88081, algorithm, "Unsupported algorithm (%d)", algorithm);
		}
		key = new TElPKCS11CryptoKey(this);
		key.FAlgorithm = algorithm;
		key.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(key);
			}
			finally
			{
				FLock.done();
			}
		}
		return key;
	}

	@Override
	public TElCustomCryptoKey createKey(byte oID[], byte parameters[], TElCPParameters cpParameters)
	{
		TElPKCS11CryptoKey key;
		if (!isAlgorithmSupported(oID, parameters, 0))
		{
			throw new EElPKCS11CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oID));
		}
		key = new TElPKCS11CryptoKey(this);
		key.FAlgorithm = SBConstants.getAlgorithmByOID(oID, false);
		key.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(key);
			}
			finally
			{
				FLock.done();
			}
		}
		return key;
	}

	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
	{
		TElCustomCryptoKey res = null;
		if (!ownsObject(key))
		{
			throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");
		}
		res = key.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FKeys.indexOf(res) < 0)
				{
					FKeys.add_2(res);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		return res;
	}

	@Override
	public void releaseKey(TElCustomCryptoKey key[])
	{

		if (ownsObject(key[0]))
		{
			int a = -1;
			FLock.waitToWrite();
			try
			{
				a = FKeys.indexOf(key[0]);
				if (a >= 0)
				{
					FKeys.removeAt(a);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElPKCS11CryptoKey) key[0]).dropObject();
			{
				Object __temp_obj8[] = {key[0]};
				SBUtils.freeAndNil(__temp_obj8);
				key[0] = (TElCustomCryptoKey) __temp_obj8[0];
			}
		}
	}

	@Override
	public void deleteKey(TElCustomCryptoKey key[])
	{
		TElPKCS11SessionInfo s;
		int a = -1;
		TElPKCS11Object o;
		if (ownsObject(key[0]))
		{
			FLock.waitToWrite();
			try
			{
				a = FKeys.indexOf(key[0]);
				if (a >= 0)
				{
					FKeys.removeAt(a);
				}
			}
			finally
			{
				FLock.done();
			}
			s = ((TElPKCS11CryptoKey) key[0]).getSession();
			enterCS();
			try
			{
				o = s.acquireObject(((TElPKCS11CryptoKey) key[0]).FHandle);
				s.removeObject(o);
			}
			finally
			{
				leaveCS();
			}
			{
				Object __temp_obj9[] = {key[0]};
				SBUtils.freeAndNil(__temp_obj9);
				key[0] = (TElCustomCryptoKey) __temp_obj9[0];
			}
		}
	}

	@Override
	public TElCustomCryptoKey decryptKey(byte encryptedKey[], int encryptedKeyOffset, int encryptedKeySize, byte keyAlgOID[], byte keyAlgParams[], TElCustomCryptoKey decryptionKey, byte algOID[], byte algParams[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		byte[] res = {};
		byte[] outp;
		TElCustomCryptoKey keyTemp;
		if (!(decryptionKey instanceof TElPKCS11CryptoKey))
		{
			throw new EElPKCS11CryptoProviderError(88085, "Unsupported key material");
		}
		// first pass only queries the required output size
		byte[][] outBuf = new byte[][]{ res };
		int[] outSize = new int[]{ 0 };
		decrypt(algOID, algParams, 0, decryptionKey, encryptedKey, encryptedKeyOffset, encryptedKeySize, outBuf, 0, outSize, null, new TSBProgressFunc(), null);
		outp = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize[0]], false, true);
		byte[][] outBuf2 = new byte[][]{ outp };
		decrypt(algOID, algParams, 0, decryptionKey, encryptedKey, encryptedKeyOffset, encryptedKeySize, outBuf2, 0, outSize, parameters, func, userContext);
		outp = (byte[]) system.fpc_setlength_dynarr_generic(outBuf2[0], new byte[outSize[0]], false, true);
		keyTemp = returnCryptoProviderManager().getSuitableProvider4(keyAlgOID, keyAlgParams, 0).createKey(keyAlgOID, keyAlgParams, parameters);
		keyTemp.setValue(outp);
		return keyTemp;
	}

	@Override
	public TElCustomCryptoObject createObject(TElCPParameters parameters)
	{
		TElPKCS11CryptoObject obj = new TElPKCS11CryptoObject(this);
		obj.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FObjects.add_2(obj);
			}
			finally
			{
				FLock.done();
			}
		}
		return obj;
	}

	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
	{
		TElCustomCryptoObject res = null;
		if (!ownsObject(obj))
		{
			throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");
		}
		res = obj.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FObjects.indexOf(res) < 0)
				{
					FObjects.add_2(res);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		return res;
	}

	@Override
	public void releaseObject(TElCustomCryptoObject obj[])
	{

		if (ownsObject(obj[0]))
		{
			int a = -1;
			FLock.waitToWrite();
			try
			{
				a = FObjects.indexOf(obj[0]);
				if (a >= 0)
				{
					FObjects.removeAt(a);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElPKCS11CryptoObject) obj[0]).dropObject();
			{
				Object __temp_obj10[] = {obj[0]};
				SBUtils.freeAndNil(__temp_obj10);
				obj[0] = (TElCustomCryptoObject) __temp_obj10[0];
			}
		}
	}

	@Override
	public void deleteObject(TElCustomCryptoObject obj[])
	{
		TElPKCS11SessionInfo s;
		int a = -1;
		TElPKCS11Object o;
		if (ownsObject(obj[0]))
		{
			FLock.waitToWrite();
			try
			{
				a = FObjects.indexOf(obj[0]);
				if (a >= 0)
				{
					FObjects.removeAt(a);
				}
			}
			finally
			{
				FLock.done();
			}
			s = ((TElPKCS11CryptoObject) obj[0]).getSession();
			enterCS();
			try
			{
				o = s.acquireObject(((TElPKCS11CryptoObject) obj[0]).FHandle);
				s.removeObject(o);
			}
			finally
			{
				leaveCS();
			}
			{
				Object __temp_obj11[] = {obj[0]};
				SBUtils.freeAndNil(__temp_obj11);
				obj[0] = (TElCustomCryptoObject) __temp_obj11[0];
			}
		}
	}

	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int parameterSet, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;
		JNI.Pointer p = null;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(1, algorithm, parameterSet, key, parameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		res = new TElPKCS11CryptoContext(algorithm, parameterSet, key, TSBPKCS11CryptoContextOperation.ccoEncrypt, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(res);
			}
			try
			{
				enterCS();
				try
				{
					p = res.FMechanism.getPointer();
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 29, SBPKCS11Base.c_EncryptInit(FModule.getHLib(), res.FSessionHandle, p, res.FActualKeyHandle));
				}
				finally
				{
					leaveCS();
				}
			}
			catch(Throwable catchBlockException0)
			{
				releaseCryptoContext(new TElCustomCryptoContext[]{ res });
				throw catchBlockException0;
			}
		}
		finally
		{
			FLock.done();
		}
		return res;
	}

	@Override
	public TElCustomCryptoContext encryptInit(byte oID[], byte parameters[], int parameterSet, TElCustomCryptoKey key, TElCPParameters cpParameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);
		return encryptInit(SBConstants.getAlgorithmByOID(oID, false), parameterSet, key, cpParameters, func, userContext);
	}

	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int parameterSet, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;
		JNI.Pointer p = null;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(2, algorithm, parameterSet, key, parameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		res = new TElPKCS11CryptoContext(algorithm, parameterSet, key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(res);
			}
			if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
			{
				enterCS();
				try
				{
					p = res.FMechanism.getPointer();
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, SBPKCS11Base.c_DecryptInit(FModule.getHLib(), res.FSessionHandle, p, res.FActualKeyHandle));
				}
				finally
				{
					leaveCS();
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return res;
	}

	@Override
	public TElCustomCryptoContext decryptInit(byte oID[], byte parameters[], int parameterSet, TElCustomCryptoKey key, TElCPParameters cpParameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(2, oID, parameters, parameterSet, key, cpParameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		res = new TElPKCS11CryptoContext(oID, parameters, parameterSet, key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, cpParameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(res);
			}
			finally
			{
				FLock.done();
			}
		}
		return res;
	}

	final void initSigningForImplicitHashing(TElCustomCryptoContext context)
	{
		TElPKCS11CryptoContext cys;
		SB_CK_MECHANISM mech;
		JNI.Pointer mechPtr;

		cys = (TElPKCS11CryptoContext) context;
		mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			mech.mechanism = cys.FSpecSignMechanism;
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;
			mechPtr = mech.getPointer();
			enterCS();
			try
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey) cys.FKey).FSessionHandle, mechPtr, ((TElPKCS11CryptoKey) cys.FKey).FHandle));
				optionallyAuthenticateOperation(((TElPKCS11CryptoKey) cys.FKey).FHandle);
			}
			finally
			{
				leaveCS();
			}
		}
		finally
		{
			Object __temp_obj14[] = {mech};
			SBUtils.freeAndNil(__temp_obj14);
			mech = (SB_CK_MECHANISM) __temp_obj14[0];
		}

	}

	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(4, algorithm, 0, key, parameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		if (!detached)
		{
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
		}
		res = new TElPKCS11CryptoContext(algorithm, 0, key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(res);
			}
			finally
			{
				FLock.done();
			}
		}
		if (res.FSpecSignMechanism != -1)
			initSigningForImplicitHashing(res);
		return res;
	}

	@Override
	public TElCustomCryptoContext signInit(byte oID[], byte parameters[], TElCustomCryptoKey key, boolean detached, TElCPParameters cpParameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(4, oID, parameters, 0, key, cpParameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		if (!detached)
		{
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
		}
		res = new TElPKCS11CryptoContext(oID, parameters, 0, key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, cpParameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(res);
			}
			finally
			{
				FLock.done();
			}
		}
		if (res.FSpecSignMechanism != -1)
			initSigningForImplicitHashing(res);
		return res;
	}

	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte signature[], int signatureOffset, int signatureSize, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;
		TElCustomCryptoKey key2;
		TElCustomCryptoKey publicKey = null;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(6, algorithm, 0, key, parameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		publicKey = ((TElPKCS11CryptoKey) key).getPublic();
		if (publicKey == null)
		{
			publicKey = key;
		}

		res = null;
		try
		{
			res = new TElPKCS11CryptoContext(algorithm, 0, publicKey, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, parameters);
			res.FSignature = SBBufferUtils.cloneArrayPtr(signature, signatureOffset, signatureSize);
			if (key != publicKey)
			{
				res.FReleaseKeyObject = true;
			}
			if (FOptions.getStoreKeys())
			{
				FLock.waitToWrite();
				try
				{
					FContexts.add_2(res);
				}
				finally
				{
					FLock.done();
				}
			}
		}
		catch(Exception catchBlockException0)
		{
			if (SBBaseClasses.defaultExceptionHandler(catchBlockException0, getInternalObjectID()))
			{
				throw catchBlockException0;
			}
			if (key != publicKey)
			{
				key2 = publicKey;
				key2.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{ key2 });
			}
		}
		return res;
	}

	@Override
	public TElCustomCryptoContext verifyInit(byte oID[], byte parameters[], TElCustomCryptoKey key, byte signature[], int signatureOffset, int signatureSize, TElCPParameters cpParameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;
		TElCustomCryptoKey key2;
		TElCustomCryptoKey publicKey = null;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(6, oID, parameters, 0, key, cpParameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		publicKey = ((TElPKCS11CryptoKey) key).getPublic();
		if (publicKey == null)
		{
			publicKey = key;
		}

		res = null;
		try
		{
			res = new TElPKCS11CryptoContext(oID, parameters, 0, publicKey, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, cpParameters);
			res.FSignature = SBBufferUtils.cloneArrayPtr(signature, signatureOffset, signatureSize);
			if (key != publicKey)
			{
				res.FReleaseKeyObject = true;
			}
			if (FOptions.getStoreKeys())
			{
				FLock.waitToWrite();
				try
				{
					FContexts.add_2(res);
				}
				finally
				{
					FLock.done();
				}
			}
		}
		catch(Exception catchBlockException0)
		{
			if (SBBaseClasses.defaultExceptionHandler(catchBlockException0, getInternalObjectID()))
			{
				throw catchBlockException0;
			}
			if (key != publicKey)
			{
				key2 = publicKey;
				key2.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{ key2 });
			}
		}
		return res;
	}

	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
				try
				{
					JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
					try
					{
						long[] outputLength = new long[]{ 0 };
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 31, SBPKCS11Base.c_EncryptUpdate(FModule.getHLib(), ctx.FSessionHandle, ip, inputSize, op, outputLength));
						output_Size[0] = (int) outputLength[0];
					}
					finally
					{
						op.free();
					}
				}
				finally
				{
					ip.free();
				}
			}
			finally
			{
				leaveCS();
			}
		}
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
			if ((output[0] != null ? output[0].length : 0) == 0)
			{
				output_Size[0] = 1;
			}
			else
			{
				int baseLength = 0;
				if (ctx.FSpool != null)
				{
					baseLength = ctx.FSpool.length;
				}
				ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[baseLength + inputSize], false, true);
				SBBufferUtils.sbMove(input, inputOffset, ctx.FSpool, baseLength, inputSize);
				output_Size[0] = 0;
			}
		}
	}

	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 2)
		{
			if ((output[0] != null ? output[0].length : 0) == 0)
			{
				output_Size[0] = 1;
			}
			else
			{
				int baseLength = 0;
				if (ctx.FSpool != null)
				{
					baseLength = ctx.FSpool.length;
				}
				ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[baseLength + inputSize], false, true);
				SBBufferUtils.sbMove(input, inputOffset, ctx.FSpool, baseLength, inputSize);
				output_Size[0] = 0;
			}
		}
		else if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
				try
				{
					JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
					try
					{
						long[] outputLength = new long[]{ 0 };
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 35, SBPKCS11Base.c_DecryptUpdate(FModule.getHLib(), ctx.FSessionHandle, ip, inputSize, op, outputLength));
						output_Size[0] = (int) outputLength[0];
					}
					finally
					{
						op.free();
					}
				}
				finally
				{
					ip.free();
				}
			}
			finally
			{
				leaveCS();
			}
		}
		else
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}

	}

	@Override
	public void signUpdate(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 2)
		{
			if ((output[0] != null ? output[0].length : 0) == 0)
			{
				output_Size[0] = 1;
			}
			else
			{
				if (!ctx.FInputIsHash)
				{
					if (ctx.FSpecSignMechanism == -1)
					{
						ctx.FHashContext.getCryptoProvider().hashUpdate(ctx.FHashContext, input, inputOffset, inputSize, parameters, new TSBProgressFunc(), null);
					}
					else
					{
						enterCS();
						try
						{
							JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
							try
							{
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, ip, inputSize));
							}
							finally
							{
								ip.free();
							}
						}
						finally
						{
							leaveCS();
						}
					}
					output_Size[0] = 0;
				}
				else
				{
					int basesize = 0;
					if (ctx.FSpool != null)
					{
						basesize = ctx.FSpool.length;
					}
					ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[basesize + inputSize], false, true);
					SBBufferUtils.sbMove(input, inputOffset, ctx.FSpool, basesize, inputSize);
					output_Size[0] = 0;
				}
			}
		}
	}

	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 2)
		{
			if ((output[0] != null ? output[0].length : 0) == 0)
			{
				output_Size[0] = 1;
			}
			else
			{
				if (!ctx.FInputIsHash)
				{
					ctx.FHashContext.getCryptoProvider().hashUpdate(ctx.FHashContext, input, inputOffset, inputSize, parameters, new TSBProgressFunc(), null);
					output_Size[0] = 0;
				}
				else
				{
					int basesize = 0;
					if (ctx.FSpool != null)
					{
						basesize = ctx.FSpool.length;
					}
					ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool, new byte[basesize + inputSize], false, true);
					SBBufferUtils.sbMove(input, inputOffset, ctx.FSpool, basesize, inputSize);
					output_Size[0] = 0;
				}
			}
		}
	}

	@Override
	public void encryptFinal(TElCustomCryptoContext context, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;
		long ol = 0;
		long bol = 0;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				ol = output_Size[0] & 0xffffffffL;
				JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
				try
				{
					long[] ll = new long[]{ ol };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 32, SBPKCS11Base.c_EncryptFinal(FModule.getHLib(), ctx.FSessionHandle, op, ll));
					bol = ll[0];
				}
				finally
				{
					op.free();
				}
			}
			finally
			{
				leaveCS();
			}
			output_Size[0] = (int)(bol);
		}
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
			enterCS();
			try
			{
				byte[] spool = ctx.FSpool;
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(spool));
				try
				{
					long[] len = new long[]{ 0 };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, SBPKCS11Base.c_Encrypt(FModule.getHLib(), ctx.FSessionHandle, ip, spool != null ? spool.length : 0, JNI.Pointer.getNull(), len));
					ol = len[0];
				}
				finally
				{
					ip.free();
				}
				if ((output_Size[0] != 0) && ((output[0] != null ? output[0].length : 0) != 0))
				{
					if ((output_Size[0] & 0xffffffffL) < ol)
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
					JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
					try
					{
						long[] ll = new long[]{ ol };
						JNI.Pointer ip2 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(spool));
						try
						{
							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, SBPKCS11Base.c_Encrypt(FModule.getHLib(), ctx.FSessionHandle, ip2, spool != null ? spool.length : 0, op, ll));
							bol = ll[0];
						}
						finally
						{
							ip2.free();
						}
					}
					finally
					{
						op.free();
					}
					output_Size[0] = (int)(bol);
				}
				else
				{
					output_Size[0] = (int)(ol);
					if (output_Size[0] == 0)
					{
						output_Size[0] = 1;
					}
				}
			}
			finally
			{
				leaveCS();
			}
		}

	}

	@Override
	public void decryptFinal(TElCustomCryptoContext context, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;
		long ol = 0;
		long bo = 0;
		byte[] bbuf = {};
		byte[] bufm = {};
		int mlen = 0;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				ol = output_Size[0] & 0xffffffffL;
				JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
				try
				{
					long[] outputSize = new long[]{ ol };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 36, SBPKCS11Base.c_DecryptFinal(FModule.getHLib(), ctx.FSessionHandle, op, outputSize));
					bo = outputSize[0];
				}
				finally
				{
					op.free();
				}
				output_Size[0] = (int)(bo);
			}
			finally
			{
				leaveCS();
			}
		}
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
			bufm = ctx.FSpool;
			mlen = ctx.FSpool != null ? ctx.FSpool.length : 0;
			int neededSize;
			{
				byte _output[][] = {bbuf};
				int _output_Size[] = {0};
				decryptPKI(ctx, bufm, 0, mlen, _output, 0, _output_Size);
				bbuf = _output[0];
				neededSize = _output_Size[0];
			}
			if ((output_Size[0] != 0) && ((output[0] != null ? output[0].length : 0) != 0))
			{
				if (output_Size[0] < neededSize)
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				{
					byte _output[][] = {output[0]};
					int _output_Size[] = {output_Size[0]};
					bufm = ctx.FSpool;
					mlen = ctx.FSpool != null ? ctx.FSpool.length : 0;
					decryptPKI(ctx, bufm, 0, mlen, _output, outputOffset, _output_Size);
					output[0] = _output[0];
					output_Size[0] = _output_Size[0];
				}
			}
			else
			{
				output_Size[0] = neededSize;
				if (neededSize == 0)
				{
					output_Size[0] = 1;
				}
			}
		}
		else
		{
			output_Size[0] = 0;
		}

	}

	@Override
	public void signFinal(TElCustomCryptoContext context, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;
		byte[] bbuf = {};

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;
		if (ctx.FContextType.fpcOrdinal() == 2)
		{
			if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0)
			{
				if (!ctx.FInputIsHash)
				{
					if (ctx.FHashContext == null)
					{
						ctx.FSignSource = SBUtils.emptyArray();
					}
					else
					{
						ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FHashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null));
						if (ctx.FHashContext.getCryptoProvider() != null)
						{
							TElCustomCryptoContext[] hashContexts = new TElCustomCryptoContext[]{ ctx.FHashContext };
							ctx.FHashContext.getCryptoProvider().releaseCryptoContext(hashContexts);
							ctx.FHashContext = hashContexts[0];
						}
					}
				}
				else
				{
					ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FSpool);
				}

				if (ctx.FUseAlgorithmPrefix &&
					(ctx.getAlgorithm() != 29698) &&
					(ctx.getAlgorithm() != 29701) &&
					(ctx.getAlgorithm() != 29702))
				{
					ctx.FSignSource = addAlgorithmPrefix(ctx.getUsedHashFunctionOID(), ctx.FSignSource);
				}
			}
			int neededSize;
			{
				byte _output[][] = {bbuf};
				int _output_Size[] = {0};
				signPKI(ctx, ctx.FSignSource, 0, ctx.FSignSource != null ? ctx.FSignSource.length : 0, _output, 0, _output_Size);
				bbuf = _output[0];
				neededSize = _output_Size[0];
			}
			if ((output_Size[0] != 0) && ((output[0] != null ? output[0].length : 0) != 0))
			{
				if (output_Size[0] < neededSize)
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				{
					byte _output[][] = {output[0]};
					int _output_Size[] = {output_Size[0]};
					boolean wasSigned = signPKI(ctx, ctx.FSignSource, 0, ctx.FSignSource != null ? ctx.FSignSource.length : 0, _output, outputOffset, _output_Size);
					output[0] = _output[0];
					output_Size[0] = _output_Size[0];
					if (!wasSigned)
					{
						throw new EElPKCS11CryptoProviderError(88094, "Signing failed");
					}
				}
			}
			else
			{
				output_Size[0] = neededSize;
				if (neededSize == 0)
				{
					output_Size[0] = 1;
				}
			}
		}
	}

	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte output[][], int outputOffset, int output_Size[], TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		int result = 0;
		TElPKCS11CryptoContext ctx;
		int ret = 0;
		JNI.Pointer p1;
		SB_CK_MECHANISM mech;
		int r;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		byte[] toSign;

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			ctx = (TElPKCS11CryptoContext) context;
			if (ctx.FOperationDone)
			{
				result = ctx.FOperationResult;
				return result;
			}
			if (ctx.FContextType.fpcOrdinal() != 2)
			{
				throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
			}
			if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0)
			{
				if (!ctx.FInputIsHash)
				{
					if (ctx.FHashContext == null)
					{
						ctx.FSignSource = SBUtils.emptyArray();
					}
					else
					{
						ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FHashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null));
						if (ctx.FHashContext.getCryptoProvider() != null)
						{
							TElCustomCryptoContext[] hashContexts = new TElCustomCryptoContext[]{ ctx.FHashContext };
							ctx.FHashContext.getCryptoProvider().releaseCryptoContext(hashContexts);
							ctx.FHashContext = hashContexts[0];
						}
					}
				}
				else
				{
					ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FSpool);
				}

				if (ctx.FUseAlgorithmPrefix &&
					(ctx.getAlgorithm() != 29698) &&
					(ctx.getAlgorithm() != 29701) &&
					(ctx.getAlgorithm() != 29702))
				{
					ctx.FSignSource = addAlgorithmPrefix(ctx.getUsedHashFunctionOID(), ctx.FSignSource);
				}
			}
			if (ctx.getAlgorithm() == 29697)
			{
				mech.mechanism = 1L;
			}
			else if (ctx.getAlgorithm() == 29698)
			{
				mech.mechanism = 17L;
				byte[] rf = {};
				byte[] sf = {};
				byte[][] rBuffer = new byte[][]{ rf };
				int[] rLength = new int[]{ 0 };
				byte[][] sBuffer = new byte[][]{ sf };
				int[] sLength = new int[]{ 0 };
				// first call only reports the sizes of R and S
				SBDSA.decodeSignature(ctx.FSignature, rBuffer, rLength, sBuffer, sLength);
				rBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(rBuffer[0], new byte[rLength[0]], false, true);
				sBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(sBuffer[0], new byte[sLength[0]], false, true);
				boolean decodeCheck = SBDSA.decodeSignature(ctx.FSignature, rBuffer, rLength, sBuffer, sLength);
				rf = rBuffer[0];
				sf = sBuffer[0];
				if (!decodeCheck)
				{
					throw new EElPKCS11CryptoProviderError(88110, "Bad signature formatting");
				}

				// Make sure they're both equal 20 bytes
				if ((rf != null) && (rf.length > 20))
				{
					rf = SBBufferUtils.cloneArray(rf, rf.length - 20, 20);
				}
				if ((rf == null) || (rf.length < 20))
				{
					rf = SBBufferUtils.prefixByteArray(rf, 20 - (rf != null ? rf.length : 0), (byte)(0));
				}
				if ((sf != null) && (sf.length > 20))
				{
					sf = SBBufferUtils.cloneArray(sf, sf.length - 20, 20);
				}
				if ((sf == null) || (sf.length < 20))
				{
					sf = SBBufferUtils.prefixByteArray(sf, 20 - (sf != null ? sf.length : 0), (byte)(0));
				}

				ctx.FSignature = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSignature, new byte[40], false, true);
				SBBufferUtils.sbMove(rf, 0, ctx.FSignature, 0, 20);
				SBBufferUtils.sbMove(sf, 0, ctx.FSignature, 20, 20);
			}
			else if ((ctx.getAlgorithm() == 29701) || (ctx.getAlgorithm() == 29702))
			{
				mech.mechanism = 4161L;
				// special handling of ECDSA signature
				byte[] rf = {};
				byte[] sf = {};
				byte[][] rBuffer = new byte[][]{ rf };
				int[] rLength = new int[]{ 0 };
				byte[][] sBuffer = new byte[][]{ sf };
				int[] sLength = new int[]{ 0 };
				// first call only reports the sizes of R and S
				SBDSA.decodeSignature(ctx.FSignature, rBuffer, rLength, sBuffer, sLength);
				rBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(rBuffer[0], new byte[rLength[0]], false, true);
				sBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(sBuffer[0], new byte[sLength[0]], false, true);
				boolean decodeCheck = SBDSA.decodeSignature(ctx.FSignature, rBuffer, rLength, sBuffer, sLength);
				rf = rBuffer[0];
				sf = sBuffer[0];
				if (!decodeCheck)
				{
					throw new EElPKCS11CryptoProviderError(88110, "Bad signature formatting");
				}

				int fsize = (ctx.FKey.getBits() <= 0) ? 0 : (((ctx.FKey.getBits() - 1) >>> 3) + 1);

				if (fsize <= 0)
				{
					// strip leading zero bytes
					while ((rf != null) && (rf.length > 0) && (rf[0] == 0))
					{
						rf = SBBufferUtils.cloneArray(rf, 1, rf.length - 1);
					}
					while ((sf != null) && (sf.length > 0) && (sf[0] == 0))
					{
						sf = SBBufferUtils.cloneArray(sf, 1, sf.length - 1);
					}

					int rLen = rf != null ? rf.length : 0;
					int sLen = sf != null ? sf.length : 0;
					ctx.FSignature = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSignature, new byte[rLen + sLen], false, true);
					SBBufferUtils.sbMove(rf, 0, ctx.FSignature, 0, rLen);
					SBBufferUtils.sbMove(sf, 0, ctx.FSignature, rLen, sLen);
				}
				else
				{
					if ((rf != null ? rf.length : 0) > fsize)
					{
						rf = SBBufferUtils.cloneArray(rf, rf.length - fsize, fsize);
					}
					if ((rf != null ? rf.length : 0) < fsize)
					{
						rf = SBBufferUtils.prefixByteArray(rf, fsize - (rf != null ? rf.length : 0), (byte)(0));
					}
					if ((sf != null ? sf.length : 0) > fsize)
					{
						sf = SBBufferUtils.cloneArray(sf, sf.length - fsize, fsize);
					}
					if ((sf != null ? sf.length : 0) < fsize)
					{
						sf = SBBufferUtils.prefixByteArray(sf, fsize - (sf != null ? sf.length : 0), (byte)(0));
					}

					ctx.FSignature = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSignature, new byte[fsize << 1], false, true);
					SBBufferUtils.sbMove(rf, 0, ctx.FSignature, 0, fsize);
					SBBufferUtils.sbMove(sf, 0, ctx.FSignature, fsize, fsize);
				}
			}
			else
			{
				throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support signing", ctx.getAlgorithm());
			}

			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;

			p1 = mech.getPointer();
			enterCS();
			try
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 48, SBPKCS11Base.c_VerifyInit(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, p1, ((TElPKCS11CryptoKey) ctx.FKey).FHandle));
				toSign = SBBufferUtils.cloneArray(ctx.FSignSource);
				byte[] signature = SBBufferUtils.cloneArray(ctx.FSignature);
				p1 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(signature));
				try
				{
					JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(toSign));
					try
					{
						ret = (int)(SBPKCS11Base.c_Verify(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, ip, toSign != null ? toSign.length : 0, p1, signature != null ? signature.length : 0));
					}
					finally
					{
						ip.free();
					}
				}
				finally
				{
					p1.free();
				}
			}
			finally
			{
				leaveCS();
			}
			if (ret == 0)
			{
				r = 0;
			}
			else if (ret == 192)
			{
				r = 1;
			}
			else if (ret == 193)
			{
				throw new EElPKCS11CryptoProviderError(88111, "Signature value is too long");
			}
			else
			{
				r = 3;
			}

			ctx.FOperationDone = true;
			ctx.FOperationResult = r;

			result = r;
		}
		finally
		{
			Object __temp_obj20[] = {mech};
			SBUtils.freeAndNil(__temp_obj20);
			mech = (SB_CK_MECHANISM) __temp_obj20[0];
		}
		return result;
	}

	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext res;
		JNI.Pointer mechPtr = null;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!isOperationSupported(7, algorithm, 0, key, parameters))
		{
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
		}
		res = new TElPKCS11CryptoContext(algorithm, 0, key, TSBPKCS11CryptoContextOperation.ccoHash, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(res);
			}
			enterCS();
			try
			{
				mechPtr = res.FMechanism.getPointer();
				if (!SBConstants.isMACAlgorithm(algorithm))
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 37, SBPKCS11Base.c_DigestInit(FModule.getHLib(), res.FSessionHandle, mechPtr));
				}
				else
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), res.FSessionHandle, mechPtr, res.FActualKeyHandle));
				}
				optionallyAuthenticateOperation(res.FActualKeyHandle);
			}
			finally
			{
				leaveCS();
			}
		}
		finally
		{
			FLock.done();
		}
		return res;
	}

	@Override
	public TElCustomCryptoContext hashInit(byte oID[], byte parameters[], TElCustomCryptoKey key, TElCPParameters cpParameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		int alg = SBConstants.getHashAlgorithmByOID(oID);
		if (alg == SBConstants.SB_ALGORITHM_UNKNOWN)
			throw new EElPKCS11CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oID));
		return hashInit(alg, key, cpParameters, func, userContext);
	}

	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, TElCPParameters parameters, TSBProgressFunc inputCallback, TObject userContext)
	{
		TElPKCS11CryptoContext ctx;

		TSBProgressFunc func = new TSBProgressFunc();
		inputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		enterCS();
		try
		{
			ctx = (TElPKCS11CryptoContext) context;
			if (ctx.FContextType.fpcOrdinal() == 3)
			{
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
				try
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 39, SBPKCS11Base.c_DigestUpdate(FModule.getHLib(), ctx.FSessionHandle, ip, inputSize));
				}
				finally
				{
					ip.free();
				}
			}
			else if (ctx.FContextType.fpcOrdinal() == 4)
			{
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
				try
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), ctx.FSessionHandle, ip, inputSize));
				}
				finally
				{
					ip.free();
				}
			}
			else
			{
				throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
			}
		}
		finally
		{
			leaveCS();
		}
	}

	@Override
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc outputCallback, TObject userContext)
	{
		byte[] res = {};
		TElPKCS11CryptoContext ctx;
		byte[] buf = {};
		long bufferSize;

		TSBProgressFunc func = new TSBProgressFunc();
		outputCallback.fpcDeepCopy(func);

		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		enterCS();
		try
		{
			ctx = (TElPKCS11CryptoContext) context;
			if (ctx.FContextType.fpcOrdinal() == 3)
			{
				bufferSize = SBUtils.getDigestSizeBits(ctx.FAlgorithm) >>> 3;
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) bufferSize], false, true);
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
				try
				{
					long[] blen = new long[]{ bufferSize };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 41, SBPKCS11Base.c_DigestFinal(FModule.getHLib(), ctx.FSessionHandle, ip, blen));
					bufferSize = blen[0];
				}
				finally
				{
					ip.free();
				}
				res = SBBufferUtils.cloneArray((byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) bufferSize], false, true));
			}
			else if (ctx.FContextType.fpcOrdinal() == 4)
			{
				bufferSize = SBUtils.getDigestSizeBits(ctx.FAlgorithm) >>> 3;
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) bufferSize], false, true);
				JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
				try
				{
					long[] blen = new long[]{ bufferSize };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, SBPKCS11Base.c_SignFinal(FModule.getHLib(), ctx.FSessionHandle, ip, blen));
					bufferSize = blen[0];
				}
				finally
				{
					ip.free();
				}
				res = SBBufferUtils.cloneArray((byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) bufferSize], false, true));
			}
			else
			{
				throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
			}
		}
		finally
		{
			leaveCS();
		}
		return res;
	}

	protected final void optionallyAuthenticateOperation(long handle)
	{
		TElPKCS11SessionInfo s;
		int rc;
		JNI.Pointer ptr;
		byte[] buf;
		int bufLen;

		String pin = ((TElPKCS11CryptoProviderOptions) FOptions).FOperationPIN;
		// 514 is CKA_ALWAYS_AUTHENTICATE
		if (((pin == null ? 0 : pin.length()) != 0) && TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSessionHandle, handle, 514L, false))
		{
			s = FModule.getSessionByHandle(FSessionHandle);
			if (s != null)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "OptionallyAuthenticateOperation", "Providing per-operation PIN");
				}
				ptr = null;
				bufLen = 0;
				String pin1 = ((TElPKCS11CryptoProviderOptions) FOptions).FOperationPIN;
				if ((pin1 == null ? 0 : pin1.length()) <= 0)
				{
					ptr = JNI.Pointer.getNull();
				}
				else
				{
					buf = SBStrUtils.strToUTF8(pin1);
					ptr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
					if (buf != null)
					{
						bufLen = buf.length;
					}
				}
				// user type 2 is CKU_CONTEXT_SPECIFIC
				rc = (int)(SBPKCS11Base.c_Login(FModule.getHLib(), s.getHandle(), 2L, ptr, bufLen));
				if (rc != 0 && rc != 145)
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 18, rc);
			}
		}

	}

	@Override
	public void releaseCryptoContext(TElCustomCryptoContext ctx[])
	{

		if (!(ctx[0] instanceof TElPKCS11CryptoContext) || (ctx[0].getCryptoProvider() != this))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		FLock.waitToWrite();
		try
		{
			int a = FContexts.indexOf(ctx[0]);
			if (a >= 0)
			{
				FContexts.removeAt(a);
			}
		}
		finally
		{
			FLock.done();
		}
		{
			Object __temp_obj22[] = {ctx[0]};
			SBUtils.freeAndNil(__temp_obj22);
			ctx[0] = (TElCustomCryptoContext) __temp_obj22[0];
		}
	}

	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean exportable, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean exportable, TElCPParameters parameters)
	{
		TElPKCS11CryptoKeyContainer cont;

		if ((name == null ? 0 : name.length()) == 0)
		{
			int mode = accessMode.fpcOrdinal();
			if ((mode == 0) || (mode == 2))
			{
				cont = new TElPKCS11CryptoKeyContainer(this);
				try
				{
					cont.open(name, accessMode, exportable, parameters);
				}
				catch(Exception catchBlockException0)
				{
					Object __temp_obj23[] = {cont};
					SBUtils.freeAndNil(__temp_obj23);
					throw catchBlockException0;
				}
				FLock.waitToWrite();
				try
				{
					FContainers.add_2(cont);
				}
				finally
				{
					FLock.done();
				}
			}
			else
			{
				throw new EElPKCS11CryptoProviderError(88115, "Unsupported key container access mode");
			}
		}
		else
		{
			throw new EElPKCS11CryptoProviderError(88114, "Key container not found");
		}
		return cont;
	}

	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer keyContainer[])
	{
		int a;

		if (ownsObject(keyContainer[0]))
		{
			FLock.waitToWrite();
			try
			{
				a = FContainers.indexOf(keyContainer[0]);
				if (a >= 0)
				{
					FContainers.removeAt(a);
				}
			}
			finally
			{
				FLock.done();
			}
			((TElPKCS11CryptoKeyContainer) keyContainer[0]).close(null);
			{
				Object __temp_obj24[] = {keyContainer[0]};
				SBUtils.freeAndNil(__temp_obj24);
				keyContainer[0] = (TElCustomCryptoKeyContainer) __temp_obj24[0];
			}
		}
	}

	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer keyContainer[])
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public int listKeyContainers(TElStringList list, TElCPParameters parameters)
	{
		int result;
		if (list != null)
		{
			list.add("");
		}
		result = 1;

		return result;
	}

	@Override
	public int listKeyContainers(TElStringList list, int aFlags, int maxCount, TElCPParameters parameters)
	{
		int result;
		result = 0;
		if ((aFlags == 0) && (maxCount > 0))
		{
			if (list != null)
			{
				list.add("");
			}
			result = 1;
		}
		return result;
	}

	@Override
	public void randomInit(byte buffer[], int offset, int size, TElCPParameters parameters)
	{
		randomSeed(buffer, offset, size);
	}

	@Override
	public void randomSeed(byte buffer[], int offset, int size)
	{
		TElPKCS11SessionInfo s;

		s = FModule.getSessionByHandle(FSessionHandle);
		if (s == null)
		{
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
		}
		JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buffer), offset);
		try
		{
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 63, SBPKCS11Base.c_SeedRandom(FModule.getHLib(), s.getHandle(), ip, size));
		}
		finally
		{
			ip.free();
		}
	}

	@Override
	public void randomGenerate(byte buffer[][], int offset, int size)
	{
		TElPKCS11SessionInfo s;

		s = FModule.getSessionByHandle(FSessionHandle);
		if (s == null)
		{
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
		}
		JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buffer[0]), offset);
		try
		{
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 64, SBPKCS11Base.c_GenerateRandom(FModule.getHLib(), s.getHandle(), ip, size));
		}
		finally
		{
			ip.free();
		}
	}

	@Override
	public int randomGenerate(int size)
	{
		throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
	}

	final boolean decryptPKI(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[])
	{
		boolean result;
		TElPKCS11CryptoContext ctx;
		long l;
		SB_CK_MECHANISM mech;
		byte[] buf = {};
		int dataStart;
		int dataLength;
		JNI.Pointer p;

		result = false;

		checkDriverAvailability();
		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;

		if (!ctx.FUseOAEP)
		{
			// the output must hold at least the key modulus size
			if ((ctx.FKey.getBits() - 1 >>> 3) + 1 <= output_Size[0])
			{
				mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				try
				{
					if (ctx.getAlgorithm() == 29697)
					{
						mech.mechanism = 1L;
						mech.pParameter = SBDynStruct.nullPtr();
						mech.ulParameterLen = 0;
						if ((output_Size[0] < inputSize) || ((output[0] != null ? output[0].length : 0) == 0))
						{
							output_Size[0] = inputSize;
						}
						else
						{
							enterCS();
							try
							{
								p = mech.getPointer();
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, SBPKCS11Base.c_DecryptInit(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, p, ((TElPKCS11CryptoKey) ctx.FKey).FHandle));
								optionallyAuthenticateOperation(((TElPKCS11CryptoKey) ctx.FKey).FHandle);
								// Here we've got an issue with zero padding of input.
								// So, we normalize the input to take the whole length of the modulus of encrypting key.
								if (!((TElPKCS11CryptoProviderOptions) getOptions()).getNormalizeSourceLength())
								{
									buf = SBBufferUtils.cloneArrayPtr(input, inputOffset, inputSize);
								}
								else
								{
									dataLength = (ctx.FKey.getBits() - 1 >>> 3) + 1;
									if (dataLength <= inputSize)
									{
										if (dataLength < inputSize)
										{
											dataStart = 0;
											while (((input[dataStart + inputOffset] & 0xFF) == 0) && (inputSize - dataStart > dataLength) && (dataStart < inputSize))
											{
												dataStart++;
											}
											buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inputSize - dataStart], false, true);
											SBBufferUtils.sbMove(input, dataStart + inputOffset, buf, 0, inputSize - dataStart);
										}
										else
										{
											buf = SBBufferUtils.cloneArrayPtr(input, inputOffset, inputSize);
										}
									}
									else
									{
										buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[dataLength], false, true);
										SBBufferUtils.fillChar(buf, 0, (byte) ((dataLength - inputSize) & 0xff), 0);
										SBBufferUtils.sbMove(input, inputOffset, buf, dataLength - inputSize, inputSize);
									}
								}

								// Now we're ready to decrypt stuff
								l = output_Size[0];
								JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf), 0);
								JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(output[0]), outputOffset);
								long[] ll = new long[]{ l };
								long rv;
								try
								{
									rv = SBPKCS11Base.c_Decrypt(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, ip, buf != null ? buf.length : 0, op, ll);
								}
								finally
								{
									ip.free();
									op.free();
								}
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 34, rv);
								output_Size[0] = (int)(ll[0]);
							}
							finally
							{
								leaveCS();
							}
							result = true;
						}
					}
					else
					{
						throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support encryption", ctx.getAlgorithm());
					}
				}
				finally
				{
					Object __temp_obj25[] = {mech};
					SBUtils.freeAndNil(__temp_obj25);
					mech = (SB_CK_MECHANISM) __temp_obj25[0];
				}
			}
			else
			{
				output_Size[0] = (ctx.FKey.getBits() - 1 >>> 3) + 1;
			}
		}
		else
		{
			byte[][] _output = new byte[][]{output[0]};
			int[] _output_Size = new int[]{output_Size[0]};
			result = decryptPKIOAEP(context, input, inputOffset, inputSize, _output, outputOffset, _output_Size);
			output[0] = _output[0];
			output_Size[0] = _output_Size[0];
		}
		return result;
	}

	public static final void setupDecryptOaepParams(CryptoProvPKCS11Vars93 o)
	{
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(o.TokenCtx.FHashAlgorithm), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(o.TokenCtx.FInputIsHash), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), o.TokenCtx.FHashFuncOID, (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP), (byte) 0);
	}

	final boolean decryptPKIOAEP(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[])
	{
		CryptoProvPKCS11Vars93 o = new CryptoProvPKCS11Vars93();
		o.hiddenPars = null;
		o.hiddenTokenCtx = null;

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext) context;
		int tempSize = ((ctx.FKey.getBits() >>> 3) + 1);
		if (output_Size[0] >= tempSize)
		{
			o.TokenCtx = ctx;
			if (!o.TokenCtx.FKey.getIsExportable())
				throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
			o.Pars = new TElCPParameters();
			try
			{
				setupDecryptOaepParams(o);
				TElCustomCryptoProvider tempProvider = returnCryptoProviderManager().getSuitableProvider(2, 29697, 0, o.TokenCtx.FKey, o.Pars);
				TElCustomCryptoKey tempKey = tempProvider.createKey(29697, 0, null);
				try
				{
					byte[][] temp = new byte[][]{ new byte[0] };
					int[] secretSize = new int[]{ 0 };
					o.TokenCtx.FKey.exportSecret(temp, 0, secretSize, null);
					temp[0] = (byte[]) system.fpc_setlength_dynarr_generic(temp[0], new byte[secretSize[0]], false, true);
					o.TokenCtx.FKey.exportSecret(temp, 0, secretSize, null);
					tempKey.importSecret(temp[0], 0, secretSize[0], null);
					byte[][] _output = new byte[][]{ output[0] };
					int[] _output_Size = new int[]{ output_Size[0] };
					tempProvider.decrypt(29697, 0, tempKey, input, inputOffset, inputSize, _output, outputOffset, _output_Size, o.Pars, new TSBProgressFunc(), null);
					output[0] = _output[0];
					output_Size[0] = _output_Size[0];
				}
				finally
				{
					tempProvider.releaseKey(new TElCustomCryptoKey[]{ tempKey });
				}
			}
			finally
			{
				Object __temp_obj26[] = {o.Pars};
				SBUtils.freeAndNil(__temp_obj26);
				o.Pars = (TElCPParameters) __temp_obj26[0];
			}
		}
		else
			output_Size[0] = tempSize;
		return false;
	}

	final boolean signPKI(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[])
	{
		boolean result;
		TElPKCS11CryptoContext ctx;
		long l = 0;
		int i;
		int status;
		SB_CK_MECHANISM mech;
		byte[] dl = {};
		byte[] ds = {};
		JNI.Pointer p;

		checkDriverAvailability();
		if (!(context instanceof TElPKCS11CryptoContext))
		{
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");
		}
		ctx = (TElPKCS11CryptoContext) context;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Starting public key signing operation");
		}


		if (!ctx.FUsePSS)
		{
			mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			try
			{
				status = 2;
				if (ctx.getAlgorithm() == 29697)
				{
					mech.mechanism = 1L;
					i = (ctx.getKeySize() >>> 3) + 1;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a " + SBStrUtils.intToStr(ctx.getKeySize()) + "-bit RSA key");
					}
				}
				else if (ctx.getAlgorithm() == 29698)
				{
					mech.mechanism = 17L;
					dl = (byte[]) system.fpc_setlength_dynarr_generic(dl, new byte[20], false, true);
					byte[][] dsBuffer = new byte[][]{ ds };
					int[] dsLength = new int[]{ 0 };
					// computes the size of an encoded signature
					SBDSA.encodeSignature(dl, dl, dsBuffer, dsLength);
					ds = dsBuffer[0];
					i = dsLength[0];
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a standard legacy DSA key");
					}
				}
				else if ((ctx.getAlgorithm() == 29701) || (ctx.getAlgorithm() == 29702))
				{
					mech.mechanism = 4161L;
					if (ctx.FKey.getBits() <= 0)
					{
						i = 4096;
					}
					else
					{
						// room for the R and S values
						i = (((((ctx.FKey.getBits() - 1) >>> 3) + 9) << 1) + 32);
					}
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a " + SBStrUtils.intToStr(ctx.FKey.getBits()) + "-bit" + " ECDSA key (0 is a good value in some cases)");
					}
				}
				else
				{
					throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support signing", ctx.getAlgorithm());
				}
				l = 0;
				if (output_Size[0] < i)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The output size of " + SBStrUtils.intToStr(output_Size[0]) + " is too small (we need at least " + SBStrUtils.intToStr(i) + "), so returning false and exiting");
					}
					output_Size[0] = i;
				}
				else
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The output size (" + SBStrUtils.intToStr(output_Size[0]) + ") is good");
					}
					mech.pParameter = SBDynStruct.nullPtr();
					mech.ulParameterLen = 0;
					p = mech.getPointer();
					enterCS();
					try
					{
						if (ctx.FSpecSignMechanism != -1)
						{
							long size = i;
							dl = (byte[]) system.fpc_setlength_dynarr_generic(dl, new byte[(int) size], false, true);
							JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dl));
							try
							{
								long[] ll = new long[]{ size };
								long rv = SBPKCS11Base.c_SignFinal(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, op, ll);
								l = ll[0];
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, rv);
							}
							finally
							{
								op.free();
							}
						}
						else
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Using the general (unspecific) signing mechanism. Calling C_SignInit().");
							}
							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, p, ((TElPKCS11CryptoKey) ctx.FKey).FHandle));
							optionallyAuthenticateOperation(((TElPKCS11CryptoKey) ctx.FKey).FHandle);
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Calling C_Sign(): input is " + SBStrUtils.intToStr(inputSize) + ", output is " + SBStrUtils.intToStr(i));
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "To work around issues in certain drivers (akisp11.dll), increasing output size to 2048.");
							}
							long size = (i < 2048) ? 2048 : i;
							dl = (byte[]) system.fpc_setlength_dynarr_generic(dl, new byte[(int) size], false, true);
							JNI.Pointer ip = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inputOffset);
							JNI.Pointer op = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dl));
							try
							{
								long[] ll = new long[]{ size };
								long rv = SBPKCS11Base.c_Sign(FModule.getHLib(), ((TElPKCS11CryptoKey) ctx.FKey).FSessionHandle, ip, inputSize, op, ll);
								l = ll[0];
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 43, rv);
							}
							finally
							{
								ip.free();
								op.free();
							}
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "C_Sign() completed: output size is " + SBStrUtils.intToStr(l));
							}
						}
					}
					finally
					{
						leaveCS();
					}
					status = 0;
				}
			}
			finally
			{
				Object __temp_obj27[] = {mech};
				SBUtils.freeAndNil(__temp_obj27);
				mech = (SB_CK_MECHANISM) __temp_obj27[0];
			}
			if (status != 0)
			{
				result = false;
			}
			else
			{
				if (ctx.getAlgorithm() == 29697)
				{
					SBBufferUtils.sbMove(dl, 0, output[0], outputOffset, (int) l);
					output_Size[0] = (int)(l);
				}
				else if (ctx.getAlgorithm() == 29698)
				{
					if (l != 40L)
					{
						output_Size[0] = (int)(l);
						SBBufferUtils.sbMove(dl, 0, output[0], outputOffset, output_Size[0]);
					}
					else
					{
						ds = (byte[]) system.fpc_setlength_dynarr_generic(ds, new byte[20], false, true);
						SBBufferUtils.sbMove(dl, 20, ds, 0, 20);
						dl = (byte[]) system.fpc_setlength_dynarr_generic(dl, new byte[20], false, true);
						byte[][] _output = new byte[][]{output[0]};
						int[] _output_Size = new int[]{output_Size[0]};
						boolean encoded = SBDSA.encodeSignature(dl, ds, _output, _output_Size);
						output[0] = _output[0];
						output_Size[0] = _output_Size[0];
						if (!encoded)
							throw new EElPKCS11CryptoProviderError(88094, "Primitive operation failed");
					}
				}
				else if ((ctx.getAlgorithm() == 29701) || (ctx.getAlgorithm() == 29702))
				{
					if ((ctx.FKey.getBits() != 0) && (((((ctx.FKey.getBits() - 1) >>> 3) + 1) << 1 & 0xffffffffL) != l))
					{
						output_Size[0] = (int)(l);
						SBBufferUtils.sbMove(dl, 0, output[0], outputOffset, output_Size[0]);
					}
					else
					{
						i = (int)(l >>> 1);
						ds = (byte[]) system.fpc_setlength_dynarr_generic(ds, new byte[i], false, true);
						SBBufferUtils.sbMove(dl, i, ds, 0, i);
						dl = (byte[]) system.fpc_setlength_dynarr_generic(dl, new byte[i], false, true);
						byte[][] _output = new byte[][]{output[0]};
						int[] _output_Size = new int[]{output_Size[0]};
						boolean encoded = SBDSA.encodeSignature(dl, ds, _output, _output_Size);
						output[0] = _output[0];
						output_Size[0] = _output_Size[0];
						if (!encoded)
							throw new EElPKCS11CryptoProviderError(88094, "Primitive operation failed");
					}
				}
				else
				{
					throw new EElPKCS11CryptoProviderError(88073, "Invalid algorithm");
				}
				result = true;
			}
		}
		else
		{
			byte[][] _output = new byte[][]{output[0]};
			int[] _output_Size = new int[]{output_Size[0]};
			result = signPKIPSS(context, input, inputOffset, inputSize, _output, outputOffset, _output_Size);
			output[0] = _output[0];
			output_Size[0] = _output_Size[0];
		}
		return result;
	}

	public static final void setupSignPssParams(CryptoProvPKCS11Vars95 o)
	{
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(o.TokenCtx.FHashAlgorithm), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), o.TokenCtx.FHashFuncOID, (byte) 0);
		o.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS), (byte) 0);
	}

	final boolean signPKIPSS(TElCustomCryptoContext context, byte input[], int inputOffset, int inputSize, byte output[][], int outputOffset, int output_Size[])
	{
		CryptoProvPKCS11Vars95 o = new CryptoProvPKCS11Vars95();
		o.hiddenPars = null;
		o.hiddenTokenCtx = null;

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext) context;
		int tempSize = ((ctx.FKey.getBits() >>> 3) + 1);
		if (output_Size[0] >= tempSize)
		{
			o.TokenCtx = ctx;
			if (!o.TokenCtx.FKey.getIsExportable())
				throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
			o.Pars = new TElCPParameters();
			try
			{
				setupSignPssParams(o);
				TElCustomCryptoProvider tempProvider = returnCryptoProviderManager().getSuitableProvider(4, 29697, 0, o.TokenCtx.FKey, o.Pars);
				TElCustomCryptoKey tempKey = tempProvider.createKey(29697, 0, null);
				try
				{
					byte[][] temp = new byte[][]{ new byte[0] };
					int[] secretSize = new int[]{ 0 };
					o.TokenCtx.FKey.exportSecret(temp, 0, secretSize, null);
					temp[0] = (byte[]) system.fpc_setlength_dynarr_generic(temp[0], new byte[secretSize[0]], false, true);
					o.TokenCtx.FKey.exportSecret(temp, 0, secretSize, null);
					tempKey.importSecret(temp[0], 0, secretSize[0], null);
					byte[][] _output = new byte[][]{ output[0] };
					int[] _output_Size = new int[]{ output_Size[0] };
					tempProvider.sign(29697, tempKey, true, input, inputOffset, inputSize, _output, outputOffset, _output_Size, o.Pars, new TSBProgressFunc(), null);
					output[0] = _output[0];
					output_Size[0] = _output_Size[0];
				}
				finally
				{
					tempProvider.releaseKey(new TElCustomCryptoKey[]{ tempKey });
				}
			}
			finally
			{
				Object __temp_obj28[] = {o.Pars};
				SBUtils.freeAndNil(__temp_obj28);
				o.Pars = (TElCPParameters) __temp_obj28[0];
			}
			return true;
		}
		else
			output_Size[0] = tempSize;
		return false;
	}

	final byte[] addAlgorithmPrefix(byte hashFuncOid[], byte hash[])
	{
		byte[] res = {};

		// Alg seq
		res = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)(6), (byte)((hashFuncOid != null ? hashFuncOid.length : 0) & 0xff), hashFuncOid), SBUtils.bytesOfString("\u0005\u0000"));
		// Digest info seq
		res = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)(0x30), (byte)((res != null ? res.length : 0) & 0xff), res), SBBufferUtils.sbConcatArrays((byte)(4), (byte)((hash != null ? hash.length : 0) & 0xff), hash));
		// And the whole thing
		res = SBBufferUtils.sbConcatArrays((byte)(0x30), (byte)((res != null ? res.length : 0) & 0xff), res);
		return res;
	}

	@Override
	public byte[] getProviderProp(byte propID[], byte propValue[])
	{
		byte[] res;

		if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_DLL_PATH))
			res = SBStrUtils.strToUTF8(FDLLPath);
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SESSION_HANDLE))
		{
			res = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
		}
		else
			throw new EElPKCS11CryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));


		return res;
	}

	@Override
	public void setProviderProp(byte propID[], byte propValue[])
	{
		long newHandle;
		int i, j, stop;
		String s;

		if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_DLL_PATH))
		{
			s = SBStrUtils.utf8ToStr(propValue);
			if (FDLLPath.compareToIgnoreCase(s) != 0)
			{
				FDLLPath = s;
				resetDriver();
			}
		}
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_SESSION_HANDLE))
		{
			newHandle = SBCryptoProvUtils.getInt64PropFromBuffer(propValue, 0);
			if (FSessionHandle != newHandle)
			{
				FSessionHandle = newHandle;
				if (FModule != null)
				{
					TElPKCS11SlotInfo slot = null;
					for (i = 0, stop = FModule.getSessionCount() - 1; i <= stop; i++)
					{
						if (FModule.getSession(i).getHandle() == FSessionHandle)
						{
							slot = FModule.getSession(i).getSlot();
							if (slot == null)
								return;
							j = 0;
							if (slot.getSupportedPKCS11MechanismCount() == 0)
							{
								slot.refreshSupportedAlgorithms();
							}
							for (int j_ = 0, stop_ = slot.getSupportedPKCS11MechanismCount() - 1; j_ <= stop_; j_++)
							{
								j = j_;
							}
							break;
						}
					}
				}
			}
		}
		else
			throw new EElPKCS11CryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
	}

	final void resetDriver()
	{
		// unload the old one first
		if (FModule != null)
			SBPKCS11Base.ModuleList.unloadModule(FModule);
		FModule = null;
		FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, false, ((TElPKCS11CryptoProviderOptions) FOptions).getAutoDetectStructAlignment());
	}

	final void checkDriverAvailability()
	{
		if (FModule == null)
			throw new EElPKCS11CryptoProviderError(88106, "Driver not found");
	}

	protected final byte[] generateKeyID()
	{
		byte[] result = {};
		byte[] buf = {};

		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[8], false, true);
		try
		{
			SBRandom.sbRndGenerate(buf, 0, buf != null ? buf.length : 0);
			result = SBStrUtils.strToUTF8(SBBufferUtils.binaryToString(buf));
		}
		finally
		{
			{
				byte[][] __temp_obj29 = {buf};
				SBUtils.releaseArray(__temp_obj29);
				buf = __temp_obj29[0];
			}
		}
		return result;
	}

	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance)
	{
		TElCustomCryptoProvider.doSetAsDefault(__fpcvirtualclassmethodinstance, TElPKCS11CryptoProvider.class);
	}

	@Override
	public TElCustomCryptoProvider getDefaultInstance()
	{
		return SBCryptoProvPKCS11.pkcs11CryptoProvider();
	}

	@Override
	public TElCustomCryptoProvider clone_2()
	{
		TElCustomCryptoProvider result;
		result = new TElPKCS11CryptoProvider();
		result.getOptions().assign(getOptions());
		((TElPKCS11CryptoProvider) result).FDLLPath = FDLLPath;
		((TElPKCS11CryptoProvider) result).FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, false, false);
		((TElPKCS11CryptoProvider) result).FSessionHandle = FSessionHandle;
		return result;
	}

	@Override
	protected TElCustomCryptoProviderOptions createOptions()
	{
		TElCustomCryptoProviderOptions result;
		result = new TElPKCS11CryptoProviderOptions();
		return result;
	}

	protected final void enterCS()
	{
		if (((TElPKCS11CryptoProviderOptions) getOptions()).FThreadSafe)
			FTokenLock.waitToWrite();
	}

	protected final void leaveCS()
	{
		if (((TElPKCS11CryptoProviderOptions) getOptions()).FThreadSafe)
			FTokenLock.done();
	}

	protected final TElCustomCryptoProviderManager returnCryptoProviderManager()
	{
		TElCustomCryptoProviderManager result;
		if (FCryptoProviderManager == null)
			result = SBCryptoProvManager.defaultCryptoProviderManager();
		else
			result = FCryptoProviderManager;
		return result;
	}

	public TElPKCS11CryptoProvider()
	{
	}

	public TElPKCS11CryptoProvider(TElCustomCryptoProviderOptions AOptions)
	{
		super(AOptions);
	}

	public static TElPKCS11CryptoProvider create(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance)
	{
		TElPKCS11CryptoProvider result;
		result = new CreateProcVar178(__fpcvirtualclassmethodinstance, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
		return result;
	}

	public static TElPKCS11CryptoProvider create(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance, TElCustomCryptoProviderOptions AOptions)
	{
		TElPKCS11CryptoProvider result;
		result = new CreateProcVar188(__fpcvirtualclassmethodinstance, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).invoke(AOptions);
		return result;
	}

	public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance)
	{
		TElPKCS11CryptoProvider result;
		result = new TElPKCS11CryptoProvider();
		return result;
	}

	public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance, TElCustomCryptoProviderOptions AOptions)
	{
		TElPKCS11CryptoProvider result;
		result = new TElPKCS11CryptoProvider(AOptions);
		return result;
	}

	private static final class CreateProcVar178 extends FpcBaseProcVarType
	{
		public CreateProcVar178()
		{
		}

		public CreateProcVar178(Object aobjectinstance, String aProcedureName, Class[] arguments)
		{
			super(aobjectinstance, aProcedureName, arguments);
		}

		public CreateProcVar178(TMethod aDataPointer)
		{
			super(aDataPointer);
		}

		public final TElPKCS11CryptoProvider invoke()
		{
			return (TElPKCS11CryptoProvider)invokeObjectFunc(new Object[]{ });
		}
	}

	private static final class CreateProcVar188 extends FpcBaseProcVarType
	{
		public CreateProcVar188()
		{
		}

		public CreateProcVar188(Object aobjectinstance, String aProcedureName, Class[] arguments)
		{
			super(aobjectinstance, aProcedureName, arguments);
		}

		public CreateProcVar188(TMethod aDataPointer)
		{
			super(aDataPointer);
		}

		public final TElPKCS11CryptoProvider invoke(TElCustomCryptoProviderOptions AOptions)
		{
			return (TElPKCS11CryptoProvider)invokeObjectFunc(new Object[]{ AOptions });
		}
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	@SuppressWarnings({"unchecked"})
	public static void setAsDefault(Class<? extends TElCustomCryptoProvider> __fpcvirtualclassmethodinstance)
	{
		TElCustomCryptoProvider.setAsDefault(__fpcvirtualclassmethodinstance);
	}

	public TElPKCS11Module getModule()
	{
		return FModule;
	}

	public TSBPKCS11CryptoProviderAttributesPreparedEvent getOnAttributesPrepared()
	{
		TSBPKCS11CryptoProviderAttributesPreparedEvent result = new TSBPKCS11CryptoProviderAttributesPreparedEvent();
		FOnAttributesPrepared.fpcDeepCopy(result);
		return result;
	}

	public void setOnAttributesPrepared(TSBPKCS11CryptoProviderAttributesPreparedEvent value)
	{
		value.fpcDeepCopy(FOnAttributesPrepared);
	}

}
