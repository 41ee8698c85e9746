package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

// Base PDF security handler: document and signature-field hashing, the key size setters, and the
// default hooks that subclasses override for encryption, signing and hashing.
public class TElPDFSecurityHandler extends TSBBaseObject  
{
	protected boolean FEncryptMetadata = true;
	protected int FStreamEncryptionAlgorithm = 28673;
	protected int FStringEncryptionAlgorithm = 28673;
	protected int FStreamEncryptionKeyBits = 128;
	protected int FStringEncryptionKeyBits = 128;
	protected TElPDFDocument FDocument = null;
	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
	String FCustomName = SBStrUtils.EmptyString;

	final byte[] hashDocument(int hashAlgorithm, ArrayList embeddedObjs)
	{
		byte[] emptyBytes;
		byte[] embeddedValue;

		emptyBytes = SBUtils.bytesOfString("");
		TElHashFunction hashFunction = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try
		{
			TElHashFunction objectsHashFunction = new TElHashFunction(hashFunction.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try
			{
				TElPDFDictionary catalog = FDocument.getDocumentCatalog();
				hashDictionaryEntry(objectsHashFunction, catalog, "AA", false, embeddedObjs, false, false);
				hashDictionaryEntry(objectsHashFunction, catalog, "Legal", false, embeddedObjs, false, false);

				objectsHashFunction.update(emptyBytes);
				byte[] temp = objectsHashFunction.finish();
				hashFunction.update(temp);
				byte[][] tempRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempRef, 0);
				tempRef[0] = temp;
				SBUtils.releaseArray(tempRef);
			}
			finally
			{
				Object[] tempVar60 = new Object[] {objectsHashFunction};
				SBUtils.freeAndNil(tempVar60);
				objectsHashFunction = (TElHashFunction) tempVar60[0];
			}
			objectsHashFunction = new TElHashFunction(hashFunction.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try
			{

				// hashing selected document info entries
				TElPDFDictionary id = FDocument.getDocumentInfoDictionary();
				if (id != null)
				{
					hashDictionaryEntry(objectsHashFunction, id, "Title", false, embeddedObjs, false, true);
					hashDictionaryEntry(objectsHashFunction, id, "Author", false, embeddedObjs, false, true);
					hashDictionaryEntry(objectsHashFunction, id, "Keywords", false, embeddedObjs, false, true);
					hashDictionaryEntry(objectsHashFunction, id, "Subject", false, embeddedObjs, false, true);
				}

				byte[] temp = objectsHashFunction.finish();
				hashFunction.update(temp);
				byte[][] tempRef = new byte[1][];
				system.fpc_initialize_array_dynarr(tempRef, 0);
				tempRef[0] = temp;
				SBUtils.releaseArray(tempRef);
			}
			finally
			{
				Object[] tempVar63 = new Object[] {objectsHashFunction};
				SBUtils.freeAndNil(tempVar63);
				objectsHashFunction = (TElHashFunction) tempVar63[0];
			}
			TElHashFunction hashFunction2 = new TElHashFunction(hashFunction.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try
			{
				embeddedValue = hashFunction2.finish();
			}
			finally
			{
				Object[] tempVar66 = new Object[] {hashFunction2};
				SBUtils.freeAndNil(tempVar66);
				hashFunction2 = (TElHashFunction) tempVar66[0];
			} // this value will be used for Pages and EmbeddedFiles
			// hash document's pages
			hashFunction.update(embeddedValue);
			hashPages(hashFunction, embeddedObjs);
			hashFunction.update(embeddedValue);
			// hashing embedded files
			hashEmbeddedFiles(hashFunction, embeddedObjs);
			hashFunction.update(embeddedValue);

			return hashFunction.finish();
		}
		finally
		{
			Object[] tempVar71 = new Object[] {hashFunction};
			SBUtils.freeAndNil(tempVar71);
			hashFunction = (TElHashFunction) tempVar71[0];
		}
	}

	final byte[] hashSignatureFields(int hashAlgorithm, TElPDFSignature signature, TElPDFSigRefEntry entry, ArrayList embeddedObjs)
	{
		byte[] result = SBUtils.emptyArray();

		TElHashFunction signatureHashFunction = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try
		{
			TElPDFObject data = FDocument.FPDFFile.getTrailer().getItemByName("Root");
			if (!(data instanceof TElPDFRef))
			{
				return result;
			}

			if (((TElPDFRef) data).getObj() != null && ((TElPDFRef) data).getObj().getObj() instanceof TElPDFDictionary)
			{
				data = ((TElPDFDictionary) ((TElPDFRef) data).getObj().getObj()).getItemByName("AcroForm");
			}
			else 
			{
				return result;
			}

			if (!(data instanceof TElPDFRef))
			{
				return result;
			}

			if (((TElPDFRef) data).getObj() != null && ((TElPDFRef) data).getObj().getObj() instanceof TElPDFDictionary)
			{
				data = ((TElPDFDictionary) ((TElPDFRef) data).getObj().getObj()).getItemByName("Fields");
			}
			else 
			{
				return result;
			}

			if (data instanceof TElPDFRef && ((TElPDFRef) data).getObj() != null && ((TElPDFRef) data).getObj().getObj() instanceof TElPDFArray)
			{
				data = ((TElPDFRef) data).getObj().getObj();
			}

			if (data instanceof TElPDFArray)
			{
				TElPDFArray fieldsArray = (TElPDFArray) ((data instanceof TElPDFArray) ? data : null);

				int l;
				l = entry.FFields.getCount() - 1;
				if (l >= 0)
				{
					int i;
					i = -1;
					do
					{
						i++;
						int last;
						last = (int) (fieldsArray.getCount() - 1L);
						if (last >= 0)
						{
							int j;
							j = -1;
							do
							{
								j++;
								if (fieldsArray.getItems(j) instanceof TElPDFRef && ((TElPDFRef) fieldsArray.getItems(j)).getObj() != null && ((TElPDFRef) fieldsArray.getItems(j)).getObj().getObj() instanceof TElPDFDictionary)
								{
									String fieldName;
                    				fieldName = SBStrUtils.EmptyString;
									data = ((TElPDFDictionary) ((TElPDFRef) fieldsArray.getItems(j)).getObj().getObj()).getItemByName("");
									if (data instanceof TElPDFString)
									{
										fieldName = SBUtils.stringOfBytes(((TElPDFString) data).getOrigBinaryValue());
										if ((fieldName == null ? 0 : fieldName.length()) == 0)
										{
											fieldName = ((TElPDFString) data).getStr();
										}
									}

									if (SBStrUtils.compareStr(fieldName, entry.FFields.getString(i)) == 0)
									{
										hashFormField(signatureHashFunction, (TElPDFDictionary) ((TElPDFRef) fieldsArray.getItems(j)).getObj().getObj(), embeddedObjs);
									}

									String[] tempName = new String[1];
									system.fpc_initialize_array_unicodestring(tempName, 0);
									tempName[0] = fieldName;
									SBUtils.releaseString(tempName);
								}
							}
							while (last > j);
						}
					}
					while (l > i);
				}
				
				TElHashFunction hashFuncionFinalizer = new TElHashFunction(signatureHashFunction.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
				try
				{
					result = hashFuncionFinalizer.finish();
				}
				finally
				{
					Object[] tempVar200 = new Object[] {hashFuncionFinalizer};
					SBUtils.freeAndNil(tempVar200);
					hashFuncionFinalizer = (TElHashFunction) tempVar200[0];
				}
				signatureHashFunction.update(result);
				byte[][] temp = new byte[1][];
                system.fpc_initialize_array_dynarr(temp, 0);
                temp[0] = result;
                SBUtils.releaseArray(temp);
				result = signatureHashFunction.finish();
			}
			
		}
		finally
		{
			Object[] tempVar226 = new Object[] {signatureHashFunction};
			SBUtils.freeAndNil(tempVar226);
			signatureHashFunction = (TElHashFunction) tempVar226[0];
		}

		return result;
	}

	public final void setStreamEncryptionKeyBits(int value)
	{
		if (getStreamEncryptionAlgorithm() == 28673)
		{
			if (value == 128 || value == 40)
			{
				FStreamEncryptionKeyBits = value;
			}
			else 
			{
				throw new EElPDFSecurityHandlerError(721190, "Invalid key size [%d bits]");
			}

		}
	}

	public final void setStringEncryptionKeyBits(int value)
	{
		if (getStringEncryptionAlgorithm() == 28673)
		{
			if (value == 128 || value == 40)
			{
				FStringEncryptionKeyBits = value;
			}
			else 
			{
				throw new EElPDFSecurityHandlerError(721190, "Invalid key size [%d bits]");
			}
			
		}
	}

	protected byte[] generateEncryptionKey()
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] endHashCalculation()
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] signHash(byte[] hash, int algorithm, int offset)
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] initiateAsyncSign(byte[] hash, int algorithm, int offset, TSBDCAsyncSignMethod method, TElDCParameters dCSettings, byte[] StateObj, TElDCAsyncState[] state)
	{
		byte[] result = SBUtils.emptyArray(); // Returns empty array
		state[0] = null;
		return result;
	}

	protected byte[] completeAsyncSign(byte[] result, TElDCAsyncState state)
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] extractAsyncData(TElDCAsyncState state)
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] addSignatureTimestamp()
	{
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected byte[] updateSignature(TSBBoolean needTimestamp, TSBBoolean allowTimestampFailure)
	{
		TSBBoolean.assign(false).fpcDeepCopy(needTimestamp);
		TSBBoolean.assign(false).fpcDeepCopy(allowTimestampFailure);
		return SBUtils.emptyArray(); // Returns empty array
	}

	protected boolean getSignatureInfo(String[] ttl, String[] name, String[] handler)
	{
		ttl[0] = SBStrUtils.EmptyString;
		name[0] = SBStrUtils.EmptyString;
		handler[0] = SBStrUtils.EmptyString;
		return false;
	}

	public String getName()
	{
		return SBStrUtils.EmptyString;
	}

	public String getDescription()
	{
		return SBStrUtils.EmptyString;
	}

	protected boolean isEncryptionFormatSupported(String Handler)
	{
		return false;
	}

	protected boolean isEncryptionHandler()
	{
		return false;
	}

	protected boolean isPublicKeyHandler()
	{
		return false;
	}

	protected boolean isSignatureFormatSupported(String Handler)
	{
		return false;
	}

	protected boolean isSignatureHandler()
	{
		return false;
	}

	private static final class ClassMethodProcVar extends FpcBaseProcVarType 
	{
	
		public ClassMethodProcVar()
		{
			super();
		}
	
	
		public ClassMethodProcVar(Object aCode, String aMethodName, Class[] aArgs)
		{
			super(aCode, aMethodName, aArgs);
		}
	
	
		public ClassMethodProcVar(TMethod m)
		{
			super(m);
		}
	
	
		final public TElPDFSecurityHandler invoke()
		{
			return (TElPDFSecurityHandler)invokeObjectFunc(new Object[0]);
		}
	} 

	// Dispatches to the virtual class constructor of the given handler class
	public static TElPDFSecurityHandler create(Class<? extends TElPDFSecurityHandler> sender)
	{
		ClassMethodProcVar procvar = new ClassMethodProcVar();
		new ClassMethodProcVar(sender, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(procvar);
		return procvar.invoke();
	}

	public static TElPDFSecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFSecurityHandler> sender)
	{
		return new TElPDFSecurityHandler();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected void beginDecryption(TElPDFObject obj)
	{
		return; // Do nothing
	}

	protected void beginEncryption(TElPDFObject obj)
	{
		return; // Do nothing
	}

	protected void beginHashCalculation()
	{
		return; // Do nothing
	}

	protected boolean decryptBlock(byte[] inBlock, int inAddr, int inSize, byte[][] outBlock, int outAddr, int[] outSize)
	{
		return false;
	}

	protected boolean encryptBlock(byte[] inBlock, int inAddr, int inSize, byte[][] outBlock, int outAddr, int[] outSize)
	{
		return false;
	}

	protected boolean endDecryption(byte[][] data, int dataAddr, int[] sz)
	{
		return false;
	}

	protected boolean endEncryption(byte[][] data, int dataAddr, int[] sz)
	{
		return false;
	}

	protected void finalizeHandler()
	{
		return; // Do nothing
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}


	public String getCustomName()
	{
		return FCustomName;
	}

	protected TElPDFDocument getDocument()
	{
		return FDocument;
	}

	public boolean getEncryptMetadata()
	{
		return FEncryptMetadata;
	}

	protected int getEncryptionAdobeExtensionLevel()
	{
		if (FStreamEncryptionAlgorithm != 28679)
		{
			return -1;
		}
		else 
		{
			return 3;
		}
	}

	protected int getEstimatedSignatureSize(boolean incremental)
	{
		return 0;
	}

	public int getStreamEncryptionAlgorithm()
	{
		return FStreamEncryptionAlgorithm;
	}


	public int getStreamEncryptionKeyBits()
	{
		return FStreamEncryptionKeyBits;
	}

	public int getStringEncryptionAlgorithm()
	{
		return FStringEncryptionAlgorithm;
	}

	public int getStringEncryptionKeyBits()
	{
		return FStringEncryptionKeyBits;
	}

	@Override
	public Object getTag()
	{
		return super.getTag();
	}

	protected boolean hashBlock(byte[] data, int dataAddr, int size)
	{
		return false;
	}

	protected void initialize()
	{
		return; // Do nothing
	}

	protected void initializeDecryption(TElPDFFile file)
	{
		return; // Do nothing

	}

	protected void initializeSigning(TElPDFFile file)
	{
		return; // Do nothing
	}

	protected void initializeVerifying(TElPDFFile Document)
	{
		return; // Do nothing
	}


	protected void loadCustomCipherInfo(TElPDFDictionary dictionary, String cipher, String parameters)
	{
		return; // Do nothing
	}

	protected void loadCustomDocumentInfo(TElPDFFile file)
	{
		return; // Do nothing
	}

	protected void loadCustomEncryptionProps(TElPDFDictionary dictionary)
	{
		return; // Do nothing
	}

	protected void loadCustomSignatureProps(TElPDFDictionary dictionary, short AdobeVersion)
	{
		return; // Do nothing
	}

	protected void preInitializeSigning(TElPDFFile Document)
	{
		return; // Do nothing
	}

	protected void saveCustomCipherInfo(TElPDFDictionary dictionary, TSBPDFEncryptionSubject target, String[] cfName)
	{
		return; // Do nothing
	}

	protected void saveCustomEncryptionProps(TElPDFDictionary dictionary)
	{
		return; // Do nothing
	}

	protected void saveCustomSignatureProps(TElPDFDictionary dictionary)
	{
		return; // Do nothing
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public void setCustomName(String value)
	{
		FCustomName = value;
	}


	public void setEncryptMetadata(boolean value)
	{
		FEncryptMetadata = value;
	}


	public void setStreamEncryptionAlgorithm(int value)
	{
		FStreamEncryptionAlgorithm = value;
	}


	public void setStringEncryptionAlgorithm(int value)
	{
		FStringEncryptionAlgorithm = value;
	}


	@Override
	public void setTag(Object value)
	{
		super.setTag(value);
	}

	protected void signingCompleted(TElPDFObject signatureDict)
	{
		return; // Do nothing
	}

	protected boolean validateHash(byte[] inBlock, int inAddr, int inSize)
	{
		return false;
	}
}
