package obnorix.PDF;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TRC4Context;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBRC4;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

public class TElPDFSecurityHandler extends TSBBaseObject {
    protected TObject FTag;
    /**
     * One RC4 state is shared by every object, so only one object can be encrypted or decrypted at
     * a time per handler.
     */
    TRC4Context FRC4Context = new TRC4Context();
    protected int FFilterV = 2;
    protected int FFilterLength = 128;
    protected boolean FEncryptMetadata = true;
    protected int FStreamEncryptionAlgorithm = 28673;
    protected int FStringEncryptionAlgorithm = 28673;
    protected int FStreamEncryptionKeyBits = 128;
    protected int FStringEncryptionKeyBits = 128;
    TSBPDFSecurityHandlerEncryptionMethod FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    TSBPDFSecurityHandlerEncryptionMethod FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    ArrayList FIgnoredObjects = new ArrayList();
    ArrayList FHashedObjects = new ArrayList();
    protected ArrayList FSigContents = new ArrayList();
    TElSymmetricCrypto FCrypto = null;
    TElSymmetricKeyMaterial FKeyMaterial = null;
    byte[] FSpool = new byte[0];
    String FCustomName = SBStrUtils.EmptyString;
    boolean FHashAnnots = false;
    protected TElPDFDocument FDocument = null;
    protected TElPDFStream FMetadata = null;
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFSecurityHandler() {
    	initialize();
    }

    @Override 
    public void Destroy() {
        finalizeHandler();
        Object[] ref_FKeyMaterial = new Object[]{FKeyMaterial}; 
        SBUtils.freeAndNil(ref_FKeyMaterial);
       	FKeyMaterial = (TElSymmetricKeyMaterial)ref_FKeyMaterial[0];
        Object[] ref_FCrypto = new Object[]{FCrypto}; 
        SBUtils.freeAndNil(ref_FCrypto);
       	FCrypto = (TElSymmetricCrypto)ref_FCrypto[0];
        Object[] ref_FIgnoredObjects = new Object[]{FIgnoredObjects}; 
        SBUtils.freeAndNil(ref_FIgnoredObjects);
       	FIgnoredObjects = (ArrayList)ref_FIgnoredObjects[0];
        Object[] ref_FHashedObjects = new Object[]{FHashedObjects}; 
        SBUtils.freeAndNil(ref_FHashedObjects);
       	FHashedObjects = (ArrayList)ref_FHashedObjects[0];
        Object[] ref_FSigContents = new Object[]{FSigContents}; 
        SBUtils.freeAndNil(ref_FSigContents);
       	FSigContents = (ArrayList)ref_FSigContents[0];
       	String[] ref_FCustomName = new String[1];
       	system.fpc_initialize_array_unicodestring(ref_FCustomName,0);
       	ref_FCustomName[0] = FCustomName; 
        SBUtils.releaseString(ref_FCustomName);
       	FCustomName = ref_FCustomName[0];
       	byte[][] ref_FSpool = new byte[1][];
       	system.fpc_initialize_array_dynarr(ref_FSpool,0);
       	ref_FSpool[0] = FSpool; 
        SBUtils.releaseArray(ref_FSpool);
       	FSpool = ref_FSpool[0];
        FDocument = null;
        FMetadata = null;
        FCryptoProviderManager = null;
        super.Destroy();
    }

    public void reset() {
        FIgnoredObjects.clear();
    }

    // Walks the object list (and any nested arrays) and collects every string and stream found.
    public static final void unwindStringsAndStreams(FrameEmpty2 parentVars,ArrayList ObjectList,ArrayList StringsAndStreams) {
        // Breadth-first walk that consumes ObjectList: each pass handles the items present at its
        // start, always at index 0, and nested arrays found are appended so a later pass reaches
        // them. ObjectList is always empty on return. Only strings and streams are collected, so
        // dictionaries and other objects are dropped without being searched.
        while (ObjectList.getCount() > 0) {
            int last = ObjectList.getCount() - 1;
            // The pass count is fixed before the loop, so arrays appended during this pass are not
            // consumed here; removing at index 0 each time keeps the next unvisited item at the
            // front.
            for (int i = 0; i <= last; i++) {
                if (ObjectList.getItem(0) instanceof TElPDFArray) {
                    int lastItem = (int)((((TElPDFArray)ObjectList.getItem(0)).getCount()) - 1L);
                    for (int j = 0; j <= lastItem; j++) {
                        if (((TElPDFArray)ObjectList.getItem(0)).getItems(j) instanceof TElPDFStream || ((TElPDFArray)ObjectList.getItem(0)).getItems(j) instanceof TElPDFString) {
                            StringsAndStreams.add_2(((TElPDFArray)ObjectList.getItem(0)).getItems(j));
                        } else if (((TElPDFArray)ObjectList.getItem(0)).getItems(j) instanceof TElPDFArray) {
                            ObjectList.add_2(((TElPDFArray)ObjectList.getItem(0)).getItems(j));
                        }
                    }
                } else if (ObjectList.getItem(0) instanceof TElPDFString || ObjectList.getItem(0) instanceof TElPDFStream) {
                    StringsAndStreams.add_2(ObjectList.getItem(0));
                }
                // Removing the item only after its children are queued keeps index 0 valid
                // throughout the inner loop.
                ObjectList.removeAt(0);
            }
        }
    }

    protected final void loadBaseEncryptionProps(TElPDFDictionary dict) {
        FrameEmpty2 parentVars = new FrameEmpty2();
        try {
            // A missing V reads as 0 and a missing Length as 0x28 (40), so absent entries
            // overwrite the field defaults of 2 and 128.
            FFilterV = SBPDFCore.getIntObjectFromDictionary(dict, "V", 0x00000000, false);
            FCustomName = SBPDFCore.getNameObjectFromDictionary(dict, "Filter", "", false);
            FFilterLength = SBPDFCore.getIntObjectFromDictionary(dict, "Length", 0x00000028, false);
            ArrayList OList = new ArrayList();
            ArrayList SList = new ArrayList();
            try {
                // Only the dictionary itself is seeded, so just the strings and streams held
                // directly in it or in nested arrays are marked as ignored.
                OList.add_2(dict);
                unwindStringsAndStreams(parentVars, OList, SList);
                int last = SList.getCount() - 1;
                for (int i = 0; i <= last; i++) {
                    // Strings and streams of the encryption dictionary go into FIgnoredObjects, so
                    // they are recorded separately from document content.
                    FIgnoredObjects.add_2(SList.getItem(i));
                }
            } finally {
                Object[] ref_OList = new Object[]{OList}; 
                SBUtils.freeAndNil(ref_OList);
               	OList = (ArrayList)ref_OList[0];
                Object[] ref_SList = new Object[]{SList}; 
                SBUtils.freeAndNil(ref_SList);
               	SList = (ArrayList)ref_SList[0];
            }
        } catch (Exception E) {
            // Any failure while reading the entries is rethrown unchanged when the default handler
            // takes it; otherwise it becomes a security handler error with code 721187.
            if (!SBBaseClasses.defaultExceptionHandler(E,getInternalObjectID())) {
                throw new EElPDFSecurityHandlerError(721187, "Invalid security handler information");
            }
            else
                throw E;
        }
    }

    protected final void loadBaseDocumentInfo(TElPDFFile doc) {
        TElPDFObject Meta = null;
        TElPDFRef Ref = null;
        FMetadata = null;
        // Metadata is found only through the Root entry of the trailer when both Root and Metadata
        // are indirect references; a direct object at either step leaves FMetadata null.
        Meta = doc.getTrailer().getItemByName("Root");
        if (Meta != null && Meta instanceof TElPDFRef) {
            Ref = (TElPDFRef)Meta;
            if (Ref.getObj().getObj() instanceof TElPDFDictionary) {
                Meta = ((TElPDFDictionary)Ref.getObj().getObj()).getItemByName("Metadata");
                if (Meta != null && Meta instanceof TElPDFRef) {
                    Ref = (TElPDFRef)Meta;
                    if (Ref.getObj().getObj() instanceof TElPDFStream) {
                        FMetadata = (TElPDFStream)Ref.getObj().getObj();
                    }
                }
            }
        }
        // FDocument must already be set here; the doc parameter is used only for the trailer
        // lookup.
        FDocument.getSignatureContentsObj(FSigContents);
        TElPDFArray DocID = FDocument.getDocumentID();
        // The two document ID strings are added to FIgnoredObjects only when the ID array has
        // exactly two entries; any other count adds nothing.
        if (DocID != null && DocID.getCount() == 2) {
            FIgnoredObjects.add_2(DocID.getItems(0));
            FIgnoredObjects.add_2(DocID.getItems(1));
        }
    }

    /**
     * Checks the signature dictionary by reading each entry; the last argument of each getter
     * marks an entry as required, so a missing Filter or Contents, or a missing ByteRange when
     * Mode is 1, is where the getter decides what happens. The values read are not kept.
     */
    protected final void loadBaseSignatureProps(TElPDFDictionary Dict, short Mode) {
        String Type = "";
        String Filter = "";
        String SubFilter = "";
        byte[] Contents = new byte[0];
        byte[] Cert = new byte[0];
        byte[] Name = new byte[0];
        byte[] Location = new byte[0];
        byte[] Reason = new byte[0];
        byte[] ContactInfo = new byte[0];
        try {
            Type = SBPDFCore.getNameObjectFromDictionary(Dict, "Type", "Sig", false);
            SubFilter = "";
            Filter = SBPDFCore.getNameObjectFromDictionary(Dict, "Filter", "", true);
            SubFilter = "";
            SubFilter = SBPDFCore.getNameObjectFromDictionary(Dict, "SubFilter", "", false);
            Contents = SBPDFCore.getStringObjectFromDictionary(Dict, "Contents", true);
            // Cert becomes mandatory only for the adbe.x509.rsa_sha1 subfilter; the comparison is
            // exact and case-sensitive.
            boolean Mandatory = system.fpc_unicodestr_compare_equal(SubFilter, "adbe.x509.rsa_sha1") == 0;
            Cert = SBPDFCore.getStringObjectFromDictionary(Dict, "Cert", false);
            // Cert may be a single string or an array; an empty or absent string falls back to the
            // array form, and the Mandatory flag then applies to that lookup.
            if (((Cert != null) ? Cert.length : 0) == 0) {
                SBPDFCore.getArrayObjectFromDictionary(Dict, "Cert", Mandatory);
            }
            if (Mode == 1) {
                SBPDFCore.getArrayObjectFromDictionary(Dict, "ByteRange", true);
            }
            SBPDFCore.getArrayObjectFromDictionary(Dict, "Changes", false);
            Name = SBPDFCore.getStringObjectFromDictionary(Dict, "Name", false);
            Location = SBPDFCore.getStringObjectFromDictionary(Dict, "Location", false);
            Reason = SBPDFCore.getStringObjectFromDictionary(Dict, "Reason", false);
            ContactInfo = SBPDFCore.getStringObjectFromDictionary(Dict, "ContactInfo", false);
            SBPDFCore.getIntObjectFromDictionary(Dict, "R", 0, false);
            SBPDFCore.getIntObjectFromDictionary(Dict, "V", 0, false);
            SBPDFCore.getDictionaryObjectFromDictionary(Dict, "Prop_Build", false);
            SBPDFCore.getIntObjectFromDictionary(Dict, "Prop_AuthTime", 0, false);
            SBPDFCore.getNameObjectFromDictionary(Dict, "Prop_AuthType", "", false);
        } finally {
        	String[] ref_Type= new String[1];
        	system.fpc_initialize_array_unicodestring(ref_Type,0);
        	ref_Type[0] = Type; 
            SBUtils.releaseString(ref_Type);
        	Type = ref_Type[0];
        	String[] ref_Filter= new String[1];
        	system.fpc_initialize_array_unicodestring(ref_Filter,0);
        	ref_Filter[0] = Filter; 
            SBUtils.releaseString(ref_Filter);
        	Filter = ref_Filter[0];
        	String[] ref_SubFilter= new String[1];
        	system.fpc_initialize_array_unicodestring(ref_SubFilter,0);
        	ref_SubFilter[0] = SubFilter; 
            SBUtils.releaseString(ref_SubFilter);
        	SubFilter = ref_SubFilter[0];
          	byte[][] ref_Contents= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_Contents,0);
        	ref_Contents[0] = Contents; 
            SBUtils.releaseArray(ref_Contents);
        	Contents = ref_Contents[0];
           	byte[][] ref_Name= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_Name,0);
        	ref_Name[0] = Name; 
            SBUtils.releaseArray(ref_Name);
        	Name = ref_Name[0];
           	byte[][] ref_Location= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_Location,0);
        	ref_Location[0] = Location; 
            SBUtils.releaseArray(ref_Location);
        	Location = ref_Location[0];
           	byte[][] ref_Reason= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_Reason,0);
        	ref_Reason[0] = Reason; 
            SBUtils.releaseArray(ref_Reason);
        	Reason = ref_Reason[0];
           	byte[][] ref_ContactInfo= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_ContactInfo,0);
        	ref_ContactInfo[0] = ContactInfo; 
            SBUtils.releaseArray(ref_ContactInfo);
        	ContactInfo = ref_ContactInfo[0];
           	byte[][] ref_Cert= new byte[1][];
        	system.fpc_initialize_array_dynarr(ref_Cert,0);
        	ref_Cert[0] = Cert; 
            SBUtils.releaseArray(ref_Cert);
        	Cert = ref_Cert[0];
        }
    }

    // Maps the crypt filter's CFM name to an encryption method.
    public static final TSBPDFSecurityHandlerEncryptionMethod extractEncryptionMethod(FrameEmpty1 parentVars, TElPDFDictionary Dict) {
        TSBPDFSecurityHandlerEncryptionMethod Result;
        // A null dictionary is treated as no encryption rather than as an unknown method.
        if (Dict == null) {
            Result = TSBPDFSecurityHandlerEncryptionMethod.emNone;
        } else {
            // A missing CFM defaults to None, so a crypt filter dictionary without it maps to
            // emNone and not to emUnknown.
            String CFM = SBPDFCore.getNameObjectFromDictionary(Dict, "CFM", "None", false);
            // Names are compared exactly and case-sensitively; any other CFM value, including one
            // that differs only in case, yields emUnknown.
            if (SBStrUtils.compareStr(CFM, "None") == 0) {
                Result = TSBPDFSecurityHandlerEncryptionMethod.emNone;
            } else if (SBStrUtils.compareStr(CFM, "V2") == 0) {
                Result = TSBPDFSecurityHandlerEncryptionMethod.emV2;
            } else if (SBStrUtils.compareStr(CFM, "AESV2") == 0) {
                Result = TSBPDFSecurityHandlerEncryptionMethod.emAESV2;
            } else if (SBStrUtils.compareStr(CFM, "AESV3") == 0) {
                Result = TSBPDFSecurityHandlerEncryptionMethod.emAESV3;
            } else {
                Result = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
            }
        	String[] ref_CFM= new String[1];
        	system.fpc_initialize_array_unicodestring(ref_CFM,0);
        	ref_CFM[0] = CFM; 
            SBUtils.releaseString(ref_CFM);
        	CFM = ref_CFM[0];
        }
        return Result;
    }

	// Maps an encryption method to its cipher algorithm identifier
	public static final int getAlgorithmByEncryptionMethod(FrameEmpty1 scope, TSBPDFSecurityHandlerEncryptionMethod method) {
		// Ordinals 1 to 3 map to distinct algorithm ids; ordinal 0 and any unknown ordinal both
		// map to 32767.
		switch (method.fpcOrdinal()) {
			case 0:
				return 32767;
			case 1:
				return 28673;
			case 2:
				return 28677;
			case 3:
				return 28679;
			default:
				return 32767;
		}
	}

	protected final void loadBaseCipherInfo(TElPDFDictionary dictionary, String streamName, String stringName) {
		FrameEmpty1 scope = new FrameEmpty1();
		try {
			// Both methods are read before the algorithms are derived, since each algorithm comes
			// from its method.
			FStreamEncryptionMethod = TElPDFSecurityHandler.extractEncryptionMethod(scope, SBPDFCore.getDictionaryObjectFromDictionary(dictionary, streamName, false));
			FStringEncryptionMethod = TElPDFSecurityHandler.extractEncryptionMethod(scope, SBPDFCore.getDictionaryObjectFromDictionary(dictionary, stringName, false));
			FStreamEncryptionAlgorithm = TElPDFSecurityHandler.getAlgorithmByEncryptionMethod(scope, FStreamEncryptionMethod);
			FStringEncryptionAlgorithm = TElPDFSecurityHandler.getAlgorithmByEncryptionMethod(scope, FStringEncryptionMethod);
		} catch (Exception e) {
			// Unless the default handler takes the exception, it is replaced by a generic
			// invalid-information error; otherwise the original is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw new EElPDFSecurityHandlerError(721187, "Invalid security handler information");
			}
			throw e;
		}
	}

	public static final void setupCryptFilter(SecurityHandlerFrame scope, TElPDFDictionary cryptFilters, TSBPDFSecurityHandlerEncryptionMethod algorithm) {
		int len;
		String name = "";
		TElPDFDictionary dict;
		TElPDFName filterName;
		TElPDFName cfm;
		TElPDFReal lenObj;
		switch (algorithm.fpcOrdinal()) {
			case 1:
				// Length is in bytes: 16 for V2 and AESV2, 32 for AESV3.
				len = 16;
				name = "V2";
				break;
			case 2:
				len = 16;
				name = "AESV2";
				break;
			case 3:
				len = 32;
				name = "AESV3";
				break;
			// Method ordinal 0 writes Length 0 with an empty CFM name.
			case 0:
				len = 0;
				name = "";
				break;
			default:
				// The message shows FFilterV, not the rejected method ordinal.
				throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", scope.owner.FFilterV);
		}
		try {
			dict = cryptFilters;
			lenObj = new TElPDFReal(scope.owner.FDocument.FPDFFile);
			lenObj.setIntValue(len);
			filterName = new TElPDFName(scope.owner.FDocument.FPDFFile);
			filterName.setName("DocOpen");
			cfm = new TElPDFName(scope.owner.FDocument.FPDFFile);
			cfm.setName(name);
			// Length is left out for public-key handlers; AuthEvent and CFM are always added.
			if (!(scope.owner.isPublicKeyHandler())) {
				dict.add(SBUtils.bytesOfString("Length"), lenObj);
			}
			dict.add(SBUtils.bytesOfString("AuthEvent"), filterName);
			dict.add(SBUtils.bytesOfString("CFM"), cfm);
		} finally {
			String[] nameRef = new String[] { name };
			SBUtils.releaseString(nameRef);
			name = nameRef[0];
		}
	}

	protected final void saveBaseEncryptionProps(TElPDFDictionary dictionary) {
		SecurityHandlerFrame scope = new SecurityHandlerFrame();
		TElPDFName filterName = null;
		TElPDFObject streamFilter = null;
		TElPDFObject stringFilter = null;
		TElPDFDictionary cryptFilters = null;
		String stringFilterName = "";
		String streamFilterName = "";
		TElPDFDictionary dict2 = null;
		TElPDFDictionary dict1 = null;
		scope.owner = this;
		// A Filter entry already present is kept; only a missing one is added.
		if (dictionary.getItemByName("Filter") == null) {
			filterName = new TElPDFName(scope.owner.FDocument.FPDFFile);
			String customName = scope.owner.getCustomName();
			// A non-empty custom name takes precedence over getName() for the Filter entry.
			if ((customName == null ? 0 : customName.length()) != 0) {
				filterName.setName(scope.owner.getCustomName());
			} else {
				filterName.setName(scope.owner.getName());
			}
			dictionary.add(SBUtils.bytesOfString("Filter"), filterName);
		}
		// Crypt filter entries are written only for FFilterV 4 or 5; any other value leaves just
		// Filter in the dictionary.
		switch (scope.owner.FFilterV)  {
			case 4:
				/* no break */
			case 5:
				try {
					dict1 = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
					dict1.setRender(true);
					dict2 = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
					dict2.setRender(true);
					String[] stringNameRef = new String[] { "" };
					scope.owner.saveCustomCipherInfo(dict1, TSBPDFEncryptionSubject.esString, stringNameRef);
					stringFilterName = stringNameRef[0];
					String[] streamNameRef = new String[] { "" };
					scope.owner.saveCustomCipherInfo(dict2, TSBPDFEncryptionSubject.esStream, streamNameRef);
					streamFilterName = streamNameRef[0];
					// An empty name from saveCustomCipherInfo falls back to "StdCF", so StmF and
					// StrF always name an entry in CF.
					if ((stringFilterName == null ? 0 : stringFilterName.length()) == 0) {
						stringFilterName = "StdCF";
					}
					if ((streamFilterName == null ? 0 : streamFilterName.length()) == 0) {
						streamFilterName = "StdCF";
					}
					// An existing StmF entry is reused and renamed, so saving twice does not add a
					// second key.
					streamFilter = dictionary.getItemByName("StmF");
					if (streamFilter == null) {
						streamFilter = new TElPDFName(scope.owner.FDocument.FPDFFile);
						dictionary.add(SBUtils.bytesOfString("StmF"), streamFilter);
					}
					((TElPDFName)(streamFilter)).setName(streamFilterName);
					stringFilter = dictionary.getItemByName("StrF");
					if (stringFilter == null) {
						stringFilter = new TElPDFName(scope.owner.FDocument.FPDFFile);
						dictionary.add(SBUtils.bytesOfString("StrF"), stringFilter);
					}
					((TElPDFName)(stringFilter)).setName(stringFilterName);
					// An existing CF dictionary is kept and extended, so filters already in it
					// stay.
					cryptFilters = SBPDFCore.getDictionaryObjectFromDictionary(dictionary, "CF", false);
					if (cryptFilters == null) {
						cryptFilters = new TElPDFDictionary(scope.owner.FDocument.FPDFFile);
						cryptFilters.setRender(true);
						dictionary.add(SBUtils.bytesOfString("CF"), cryptFilters);
					}
					// The stream and string filter dictionaries are filled separately because each
					// subject can use its own encryption method.
					TElPDFSecurityHandler.setupCryptFilter(scope, dict2, scope.owner.FStreamEncryptionMethod);
					TElPDFSecurityHandler.setupCryptFilter(scope, dict1, scope.owner.FStringEncryptionMethod);
					cryptFilters.add(SBUtils.bytesOfString(streamFilterName), dict2);
					// The string filter is registered only when its name differs from the stream
					// filter's, so both subjects share one entry when the names match, e.g. both
					// default to "StdCF".
					if (SBStrUtils.compareStr((stringFilterName), (streamFilterName)) != 0) {
						cryptFilters.add(SBUtils.bytesOfString(stringFilterName), dict1);
					}
				} finally {
					String[] stringNameRef = new String[] { stringFilterName };
					SBUtils.releaseString(stringNameRef);
					stringFilterName = stringNameRef[0];
					String[] streamNameRef = new String[] { streamFilterName };
					SBUtils.releaseString(streamNameRef);
					streamFilterName = streamNameRef[0];
				}
				break;
		}
	}

	protected final void saveBaseSignatureProps(TElPDFDictionary dictionary) {
		String customName = getCustomName();
		// Same precedence as for encryption: a non-empty custom name wins over getName().
		if ((customName == null ? 0 : customName.length()) != 0) {
			SBPDFCore.addNameObjectToDictionary(dictionary, "Filter", getCustomName());
		} else {
			SBPDFCore.addNameObjectToDictionary(dictionary, "Filter", getName());
		}
	}

    protected final void encryptObject(TElPDFObject obj) {
        byte[] buffer = new byte[0];
        byte[] fromObjIV = new byte[0];
        byte[] toObjIV = SBUtils.bytesOfString("Filter");
        try {
            if (obj instanceof TElPDFStream) {
                TElPDFStream stream = (TElPDFStream) obj;
                // cross-reference streams are never encrypted
                if (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Type", "", false), "XRef") != 0) {
                    byte[] data = stream.getStream();
                    stream.setOrigStream(SBUtils.emptyArray());
                    // When metadata is to stay in clear, the metadata stream is left unencrypted
                    // and gets a Crypt filter in its Filter array instead, so a reader knows not
                    // to decrypt it.
                    if ((FMetadata == stream) && (!FEncryptMetadata)) {
                        stream.getDict().setRender(true);
                        TElPDFObject filterObj = stream.getDict().getItemByName("Filter");
                        if (filterObj != null) {
                            // A single Filter name is wrapped into an array so that Crypt can be
                            // appended after the existing filters, keeping their order.
                            if (filterObj instanceof TElPDFName) {
                                TElPDFArray arr = new TElPDFArray(FDocument.FPDFFile);
                                stream.getDict().remove(filterObj);
                                arr.add(filterObj);
                                stream.getDict().add(toObjIV, arr);
                                filterObj = arr;
                            } else if (!(filterObj instanceof TElPDFArray)) {
                                throw new EElPDFSecurityHandlerError(720899, "Invalid stream dictionary");
                            }
                        } else {
                            filterObj = new TElPDFArray(FDocument.FPDFFile);
                            stream.getDict().add(toObjIV, filterObj);
                        }
                        ((TElPDFArray) filterObj).setRender(true);
                        TElPDFName newFilterObj = new TElPDFName(FDocument.FPDFFile);
                        newFilterObj.setName("Crypt");
                        ((TElPDFArray) filterObj).add(newFilterObj);
                    } else {
                        // Compression has to happen before encryption, because ciphertext does not
                        // compress. The data is then read again so that the compressed bytes are
                        // what gets encrypted.
                        if (FDocument.FCompress) {
                            SBPDFCore.compressStream(stream, false);
                            data = stream.getStream();
                        }
                        stream.setCR2(TByteArrayConst.assign(SBConstants.CRLFByteArray));
                        // Objects in FIgnoredObjects keep their contents as they are, though
                        // compression and the line ending above still apply to them.
                        if (FIgnoredObjects.indexOf(stream) < 0) {
                            // RC4 is used for V 1 and 2 and for V 4 with stream method ordinal 1;
                            // AES for V 4 with ordinal 2 and V 5 with ordinal 3. Every other
                            // combination falls into this branch, where only V 4 goes through the
                            // generic begin/encrypt/end path and anything else is rejected.
                            if (!(FFilterV == 1 || FFilterV == 2)
                                    && (FFilterV != 4 || FStreamEncryptionMethod.fpcOrdinal() != 1)
                                    && ((FFilterV != 4) || (FStreamEncryptionMethod.fpcOrdinal() != 2))
                                    && ((FFilterV != 5) || (FStreamEncryptionMethod.fpcOrdinal() != 3))) {
                                if (FFilterV == 4) {
                                    // The generic path uses a sizing pass first: a zero-length
                                    // output call returns the needed length, the buffer is
                                    // allocated to that size, and a second call does the real
                                    // work.
                                    beginEncryption(stream);
                                    fromObjIV = SBUtils.emptyArray();
                                    int inLen = (data != null ? data.length : 0);
                                    byte[][] sizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sizeRef, 0);
                                    sizeRef[0] = fromObjIV;
                                    int[] sizeLenRef = new int[]{0};
                                    // this call only reports the required output size
                                    encryptBlock(data, 0, inLen, sizeRef, 0, sizeLenRef);
                                    fromObjIV = sizeRef[0];
                                    int outLen = sizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    byte[][] outRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(outRef, 0);
                                    outRef[0] = buffer;
                                    int[] outLenRef = new int[]{outLen};
                                    boolean encrypted = encryptBlock(data, 0, inLen, outRef, 0, outLenRef);
                                    buffer = outRef[0];
                                    outLen = outLenRef[0];
                                    if (!encrypted)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.2");
                                    // The buffer is trimmed to the length actually produced, which
                                    // can be smaller than the size reported by the sizing pass.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    fromObjIV = SBUtils.emptyArray();
                                    byte[][] tailSizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailSizeRef, 0);
                                    tailSizeRef[0] = fromObjIV;
                                    int[] tailSizeLenRef = new int[]{0};
                                    // this call only reports the size of the remaining output
                                    endEncryption(tailSizeRef, 0, tailSizeLenRef);
                                    fromObjIV = tailSizeRef[0];
                                    int tailLen = tailSizeLenRef[0];
                                    // The buffer is grown by the tail size while keeping the bytes
                                    // already produced, so endEncryption can append at offset
                                    // outLen.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    byte[][] tailRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailRef, 0);
                                    tailRef[0] = buffer;
                                    int[] tailLenRef = new int[]{tailLen};
                                    boolean finished = endEncryption(tailRef, outLen, tailLenRef);
                                    buffer = tailRef[0];
                                    tailLen = tailLenRef[0];
                                    if (!finished)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.3");
                                    // The final length is the block output plus the tail. For
                                    // example, 48 bytes of output and 16 bytes of tail give 64.
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    stream.setStream(buffer);
                                } else {
                                    throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
                                }
                            } else if ((FFilterV == 1 || FFilterV == 2)
                                    || ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 1))) {
                                beginEncryptionRC4(stream);
                                int inLen = (data != null ? data.length : 0);
                                // RC4 output is the same length as its input, so the buffer is
                                // sized to the input length.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[inLen], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                boolean encrypted = encryptBlockRC4(data, 0, inLen, outRef, 0, outLenRef);
                                buffer = outRef[0];
                                int outLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.1");
                                // The buffer is still trimmed to the reported length in case the
                                // cipher writes fewer bytes.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);
                                stream.setStream(buffer);
                            } else {
                                // Each object gets a fresh random 16-byte IV, which is also placed
                                // at the front of the stored output.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16], false, true);
                                SBRandom.sbRndGenerate(buffer, 0, buffer != null ? buffer.length : 0);
                                beginEncryptionAES(stream, buffer, 0, buffer != null ? buffer.length : 0);
                                int inLen = (data != null ? data.length : 0);
                                // the resize keeps the IV as the first 16 bytes of the output
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(inLen + 32)], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                // Encrypted data is written from offset 16 so that it follows the
                                // IV instead of overwriting it.
                                boolean encrypted = encryptBlockAES(data, 0, inLen, outRef, 16, outLenRef);
                                buffer = outRef[0];
                                int innerLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.7");
                                byte[][] finalRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(finalRef, 0);
                                finalRef[0] = buffer;
                                // The final block goes after the IV plus the bytes encrypted so
                                // far. With 16 bytes of IV and 16 of output, the final block
                                // starts at offset 32.
                                innerLen += 16;
                                // Room is offered for at most one 16-byte block, the largest a
                                // padded AES final block can be.
                                int[] finalLenRef = new int[]{16};
                                boolean finalized = finalizeEncryptionAES(finalRef, innerLen, finalLenRef);
                                buffer = finalRef[0];
                                int finalLen = finalLenRef[0];
                                if (!finalized)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.8");
                                // The buffer is trimmed to IV plus ciphertext plus final block,
                                // dropping the unused slack left by the 32-byte allowance.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(innerLen + finalLen)], false, true);
                                stream.setStream(buffer);
                            }
                        }
                    }
                }
            } else if (obj instanceof TElPDFString) {
                TElPDFString strObj = (TElPDFString) obj;

                if (FIgnoredObjects.indexOf(obj) < 0) {
                    // strings of cross-reference dictionaries and the trailer's ID array stay unencrypted
                    if (!((obj.getParent() instanceof TElPDFDictionary)
                            && (0 == system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) obj.getParent(), "Type", "", false), "XRef"))
                    ) && !(
                            (obj.getParent() instanceof TElPDFArray)
                                    && (((TElPDFArray) obj.getParent()).getCount() == 2L)
                                    && (obj.getParent().getParent() instanceof TElPDFDictionary)
                                    && (obj.getParent() == SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary) obj.getParent().getParent(), "ID", false))
                                    && (SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary) obj.getParent().getParent(), "Size", 0, false) > 1)
                                    && (((TElPDFDictionary) obj.getParent().getParent()).getItemByName("Root") != null)
                    )) {

                        // The clear value is kept as the original before encryption replaces the
                        // binary value.
                        strObj.setOrigBinaryValue(strObj.getBinaryValue());
                        byte[] data = strObj.getBinaryValue();
                        // Strings follow the same algorithm choice as streams but use the string
                        // encryption method, which may differ from the stream method.
                        if (!(FFilterV == 1 || FFilterV == 2)
                                && (FFilterV != 4 || FStringEncryptionMethod.fpcOrdinal() != 1)) {
                            if (((FFilterV != 4) || (FStringEncryptionMethod.fpcOrdinal() != 2))
                                    && ((FFilterV != 5) || (FStringEncryptionMethod.fpcOrdinal() != 3))) {
                                if (FFilterV == 4) {
                                    beginEncryption(strObj);
                                    fromObjIV = SBUtils.emptyArray();
                                    int inLen = (data != null ? data.length : 0);
                                    byte[][] sizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sizeRef, 0);
                                    sizeRef[0] = fromObjIV;
                                    int[] sizeLenRef = new int[]{0};
                                    // this call only reports the required output size
                                    encryptBlock(data, 0, inLen, sizeRef, 0, sizeLenRef);
                                    fromObjIV = sizeRef[0];
                                    int outLen = sizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    byte[][] outRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(outRef, 0);
                                    outRef[0] = buffer;
                                    int[] outLenRef = new int[]{outLen};
                                    boolean encrypted = encryptBlock(data, 0, inLen, outRef, 0, outLenRef);
                                    buffer = outRef[0];
                                    outLen = outLenRef[0];
                                    if (!encrypted)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.5");
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);

                                    fromObjIV = SBUtils.emptyArray();
                                    byte[][] tailSizeRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailSizeRef, 0);
                                    tailSizeRef[0] = fromObjIV;
                                    int[] tailSizeLenRef = new int[]{0};
                                    // this call only reports the size of the remaining output
                                    endEncryption(tailSizeRef, 0, tailSizeLenRef);
                                    fromObjIV = tailSizeRef[0];
                                    int tailLen = tailSizeLenRef[0];
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    byte[][] tailRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(tailRef, 0);
                                    tailRef[0] = buffer;
                                    int[] tailLenRef = new int[]{tailLen};
                                    boolean finished = endEncryption(tailRef, outLen, tailLenRef);
                                    buffer = tailRef[0];
                                    tailLen = tailLenRef[0];
                                    if (!finished)
                                        throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.6");
                                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(outLen + tailLen)], false, true);
                                    strObj.setBinaryValue(buffer);
                                } else {
                                    throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
                                }
                            } else {
                                // As with streams, the string value becomes the IV followed by the
                                // ciphertext, so stored strings grow by 16 bytes plus the padding.
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16], false, true);
                                SBRandom.sbRndGenerate(buffer, 0, buffer != null ? buffer.length : 0);
                                beginEncryptionAES(strObj, buffer, 0, buffer != null ? buffer.length : 0);
                                int inLen = (data != null ? data.length : 0);
                                // the resize keeps the IV as the first 16 bytes of the output
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(inLen + 32)], false, true);
                                byte[][] outRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(outRef, 0);
                                outRef[0] = buffer;
                                int[] outLenRef = new int[]{inLen};
                                boolean encrypted = encryptBlockAES(data, 0, inLen, outRef, 16, outLenRef);
                                buffer = outRef[0];
                                int innerLen = outLenRef[0];
                                if (!encrypted)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.9");
                                byte[][] finalRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(finalRef, 0);
                                finalRef[0] = buffer;
                                innerLen += 16;
                                int[] finalLenRef = new int[]{16};
                                boolean finalized = finalizeEncryptionAES(finalRef, innerLen, finalLenRef);
                                buffer = finalRef[0];
                                int finalLen = finalLenRef[0];
                                if (!finalized)
                                    throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.10");
                                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(innerLen + finalLen)], false, true);
                                strObj.setBinaryValue(buffer);
                            }
                        } else {
                            beginEncryptionRC4(strObj);
                            int inLen = (data != null ? data.length : 0);
                            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[inLen], false, true);
                            byte[][] outRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(outRef, 0);
                            outRef[0] = buffer;
                            int[] outLenRef = new int[]{inLen};
                            boolean encrypted = encryptBlockRC4(data, 0, inLen, outRef, 0, outLenRef);
                            buffer = outRef[0];
                            int outLen = outLenRef[0];
                            if (!encrypted)
                                throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.EncryptObject.4");
                            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[outLen], false, true);
                            strObj.setBinaryValue(buffer);
                        }
                    }
                }
            } else {
                // Only streams and strings can be encrypted. Any other object type passed in is
                // rejected.
                throw new EElPDFSecurityHandlerError(721184, "Cannot decrypt object %s", obj.getClass().getName());
            }
        } catch (Throwable fromObjIV_input) {
            throw rethrow$(fromObjIV_input);
        } finally {
            // The working buffer, IV and name buffers are released on both success and failure.
            // Buffers already handed to setStream or setBinaryValue are separate references,
            // because each resize produces a new array.
            byte[][] buffer_input = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer_input, 0);
            buffer_input[0] = buffer;
            SBUtils.releaseArray(buffer_input);
            buffer = buffer_input[0];
            byte[][] fromObjIV_input = new byte[1][];
            system.fpc_initialize_array_dynarr(fromObjIV_input, 0);
            fromObjIV_input[0] = fromObjIV;
            SBUtils.releaseArray(fromObjIV_input);
            fromObjIV = fromObjIV_input[0];
            byte[][] toObjIV_input = new byte[1][];
            system.fpc_initialize_array_dynarr(toObjIV_input, 0);
            toObjIV_input[0] = toObjIV;
            SBUtils.releaseArray(toObjIV_input);
            toObjIV = toObjIV_input[0];
        }
    }

	/**
	 * Decrypts PDF objects in place. FFilterV and the per-stream and per-string encryption methods
	 * pick the cipher path; fields default to V=2 with metadata encrypted.
	 */
	/**
	 * Decrypts a stream's data or a string's bytes in place; any other object type raises error
	 * 721184. Skipped objects are left untouched and the method returns normally.
	 */
	protected final void decryptObject(TElPDFObject elObject) {
		try {
			byte[] inDecoded;
			byte[] outDecoded = new byte[0];
			byte[] sizeProbe = new byte[0];

			try {
				// Single-pass loop used only so that "break" can leave the processing early; the
				// trailing break ends it after one iteration.
				do {

					if (elObject instanceof TElPDFStream) {

						TElPDFStream stream = (TElPDFStream)((elObject instanceof TElPDFStream) ? elObject : null);

						// Cross-reference streams are never decrypted, so they are skipped before
						// any filter handling.
						if (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Type", "", false), "XRef") == 0) break;

						TElPDFObject filter = stream.getDict().getItemByName("Filter");
						if (filter != null) {

							String fname = "";

							// An indirect filter is resolved to its target object; if the
							// reference has no loaded object the reference itself stays and no
							// filter name is found.
							if (filter instanceof TElPDFRef) {
								if ((filter instanceof TElPDFRef) && (((TElPDFRef)filter).getObj() != null)) {
									filter = ((TElPDFRef)filter).getObj().getObj();
								}
							}

							if (filter instanceof TElPDFName) {
								fname = ((TElPDFName)filter).getName();
							}
							else if (filter instanceof TElPDFArray) {
								// Only the first filter of an array is examined, because a Crypt
								// filter has to be first in the chain to apply before the others.
								if ((((TElPDFArray)filter).getCount() > 0) && (((TElPDFArray)filter).getItems(0) instanceof TElPDFName)) {
									fname = ((TElPDFName)(((TElPDFArray)filter).getItems(0))).getName();
								}
							}

							if (system.fpc_unicodestr_compare_equal(fname, "Crypt") == 0) {

								// The abbreviated key DP is tried only when DecodeParms is absent.
								TElPDFObject parms = stream.getDict().getItemByName("DecodeParms");
								if (parms == null) {
									parms = stream.getDict().getItemByName("DP");
								}

								if (parms instanceof TElPDFRef) {
									if ((parms instanceof TElPDFRef) && (((TElPDFRef)parms).getObj() != null)) {
										parms = ((TElPDFRef)parms).getObj().getObj();
									}
								}

								TElPDFDictionary dict;

								if (parms instanceof TElPDFDictionary) {
									dict = (TElPDFDictionary)((parms instanceof TElPDFDictionary) ? parms : null);
								}
								else if (parms instanceof TElPDFArray) {
									// With an array of parameters, only the first entry is used,
									// matching the first filter; a non-dictionary first entry
									// counts as no parameters.
									if ((((TElPDFArray)parms).getCount() > 0) && (((TElPDFArray)parms).getItems(0) instanceof TElPDFDictionary)) {
										dict = (TElPDFDictionary)(((TElPDFArray)parms).getItems(0));
									}
									else {
										dict = null;
									}
								}
								else {
									dict = null;
								}

								// no crypt filter parameters of the expected type: drop the Crypt filter and keep the stream as stored
								if ((dict == null) || ((dict != null) && (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "CryptFilterDecodeParms", false), "CryptFilterDecodeParms") != 0))) {
									// A single filter is removed by deleting the whole Filter
									// entry; in a longer array only the first element is dropped
									// so the remaining filters still decode.
									if (filter instanceof TElPDFName || filter instanceof TElPDFArray && ((TElPDFArray)filter).getCount() == 1) {
										stream.getDict().removeItemByName("Filter");
									}
									else if (filter instanceof TElPDFArray) {
										((TElPDFArray)filter).remove(((TElPDFArray)filter).getItems(0));
									}
									// Leaves without decrypting, so the stream keeps its stored
									// bytes.
									break;
								}

								// Identity crypt filter: the stream is not encrypted, only the filter entries are removed
								if (dict != null && system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "CryptFilterDecodeParms", false), "CryptFilterDecodeParms") == 0 && system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Name", "Identity", false), "Identity") == 0) {

									if (filter instanceof TElPDFName || filter instanceof TElPDFArray && ((TElPDFArray)filter).getCount() == 1) {
										stream.getDict().removeItemByName("Filter");
									}
									else if (filter instanceof TElPDFArray) {
										((TElPDFArray)filter).remove(((TElPDFArray)filter).getItems(0));
									}

									// Parameters are removed the same way as the filter: the whole
									// entry when single, otherwise only the matched dictionary
									// from the array.
									if (parms instanceof TElPDFDictionary || parms instanceof TElPDFArray && ((TElPDFArray)parms).getCount() == 1) {
										stream.getDict().removeItemByName("DecodeParms");
									}
									else if (parms instanceof TElPDFArray) {
										((TElPDFArray)parms).remove(dict);
									}
									break;
								}
							}
						}

						// The metadata stream is left as is when metadata is not encrypted;
						// explicitly ignored streams are always skipped.
						if (((FMetadata == stream) && !FEncryptMetadata) || (FIgnoredObjects.indexOf(stream) >= 0)) break;

						inDecoded = stream.getStream();
						// Set before the data is replaced; the shown code gives no further use.
						stream.setCR2(TByteArrayConst.assign(SBConstants.CRLFByteArray));

						// RC4 path: ordinal 1 of the stream method under V4, or any V1/V2 handler.
						// RC4 output has the same length as the input, so the buffer is sized to
						// the input.
						if ((FFilterV == 1) || (FFilterV == 2) || ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 1))) {
							beginDecryptionRC4(stream);

							// A null stream yields size 0 rather than a null dereference.
							int inSize = (inDecoded != null) ? inDecoded.length : 0;
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[inSize], false, true);
							byte[][] outRef = new byte[][] { outDecoded };
							int[] outSize = new int[] { inSize };
							boolean decrypted = decryptBlockRC4(inDecoded, 0, inSize, outRef, 0, outSize);
							outDecoded = outRef[0];
							int outDecodedSize = outSize[0];
							if (!decrypted) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.1");
							}
							// Trims the buffer to the length the cipher actually reported.
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
							stream.setStream(outDecoded);
							// The encrypted bytes are kept as the original stream next to the
							// decrypted data.
							stream.setOrigStream(inDecoded);
						}
						else if ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 2) || (FFilterV == 5) && (FStreamEncryptionMethod.fpcOrdinal() == 3)) {
							try {
								// Data must be a whole number of 16-byte blocks and at least one
								// block long. For example, 48 bytes give a 16-byte IV and 32 bytes
								// of ciphertext; 40 bytes are rejected.
								if (inDecoded != null && inDecoded.length >= 16) {
									if (((inDecoded != null) ? inDecoded.length : 0) % 16 != 0) {
										throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
									}
									else if ((inDecoded != null) && (inDecoded.length > 16)) {
										// the first 16 bytes hold the IV
										beginDecryptionAES(stream, inDecoded, 0, 16);
										// Ciphertext length excludes the IV: 48 - 16 = 32.
										int outDecodedSize = ((inDecoded != null) ? inDecoded.length : 0) - 16;
										outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
										byte[][] outRef = new byte[][] { outDecoded };
										int[] outSize = new int[] { outDecodedSize };
										boolean decrypted = decryptBlockAES(inDecoded, 16, outDecodedSize, outRef, 0, outSize);
										outDecoded = outRef[0];
										outDecodedSize = outSize[0];
										if (!decrypted) {
											throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.7");
										}
										outRef = new byte[][] { outDecoded };
										// The finalize step may write up to one more block after
										// the bulk output; its real length comes back in outSize.
										outSize = new int[] { 16 };
										boolean finalized = finalizeDecryptionAES(outRef, outDecodedSize, outSize);
										outDecoded = outRef[0];
										int finalSize = outSize[0];
										if (!finalized) {
											throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.8");
										}
										// The final length is the bulk bytes plus what finalize
										// returned, so it can be shorter than the ciphertext, as
										// when padding is removed.
										outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
										stream.setStream(outDecoded);
									}
									else {
										// Exactly 16 bytes means only an IV, so the content is
										// empty.
										stream.setStream(SBUtils.emptyArray());
									}

									stream.setOrigStream(inDecoded);
								}
								else {
									throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
								}
							}
							catch (Throwable error) {
								// metadata that cannot be decrypted is kept as stored
								if (!FEncryptMetadata || FMetadata != stream) {
									throw error;
								}
								// A copy is stored so that the stream and the original stream do
								// not share one array.
								outDecoded = SBBufferUtils.cloneArray(inDecoded);
								stream.setStream(outDecoded);
								stream.setOrigStream(inDecoded);
							}
						}
						else if (FFilterV == 4) {
							beginDecryption(stream);

							// a call with an empty buffer reports the size needed
							sizeProbe = SBUtils.emptyArray();
							int inSize = (inDecoded != null) ? inDecoded.length : 0;
							byte[][] outRef = new byte[][] { sizeProbe };
							int[] outSize = new int[] { 0 };
							// The return value is ignored here; only the size written to outSize
							// is used.
							decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
							sizeProbe = outRef[0];
							int outDecodedSize = outSize[0];
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
							outRef = new byte[][] { outDecoded };
							outSize = new int[] { outDecodedSize };
							boolean decrypted = decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
							outDecoded = outRef[0];
							outDecodedSize = outSize[0];
							if (!decrypted) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.2");
							}
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

							sizeProbe = SBUtils.emptyArray();
							outRef = new byte[][] { sizeProbe };
							outSize = new int[] { 0 };
							// The finalize call is also probed with an empty buffer first, then
							// called again on the grown buffer at offset outDecodedSize.
							endDecryption(outRef, 0, outSize);
							sizeProbe = outRef[0];
							int finalSize = outSize[0];
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
							outRef = new byte[][] { outDecoded };
							outSize = new int[] { finalSize };
							boolean finalized = endDecryption(outRef, outDecodedSize, outSize);
							outDecoded = outRef[0];
							finalSize = outSize[0];
							if (!finalized) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.3");
							}
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
							stream.setStream(outDecoded);
							stream.setOrigStream(inDecoded);
						}
						else {
							throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
						}
					}
					else if (elObject instanceof TElPDFString) {

						TElPDFString str = (TElPDFString)((elObject instanceof TElPDFString) ? elObject : null);

						// Strings listed as ignored or as signature contents are skipped, as are
						// strings directly inside a cross-reference stream dictionary.
						if ((FIgnoredObjects.indexOf(str) >= 0) || (FSigContents.indexOf(str) >= 0) || (elObject.getParent() instanceof TElPDFDictionary) && (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)(elObject.getParent() instanceof TElPDFDictionary ? elObject.getParent() : null), "Type", "", false), "XRef") == 0)) break;

						// strings of the trailer's ID array are not encrypted
						TElPDFDictionary dict;
						// A two-element array whose parent is a dictionary is a candidate ID
						// array. It only counts as one when the dictionary's ID entry is this
						// array, Size is greater than 1, and the dictionary has Root or is of type
						// XRef.
						if ((elObject.getParent() instanceof TElPDFArray) && (((TElPDFArray)elObject.getParent()).getCount() == 2) && (elObject.getParent().getParent() instanceof TElPDFDictionary)) {
							dict = (TElPDFDictionary)(elObject.getParent().getParent());
						}
						else {
							dict = null;
						}

						if (!(((dict != null) && (elObject.getParent() == SBPDFCore.getArrayObjectFromDictionary(dict, "ID", false)) && (SBPDFCore.getIntObjectFromDictionary(dict, "Size", 0, false) > 1) && ((dict.getItemByName("Root") != null) || (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "", false), "XRef") == 0))))) {

							// strings of the encryption dictionary itself are not encrypted
							boolean cryptFilters = false;
							// A dictionary holding non-empty Filter, StmF and StrF names is
							// treated as an encryption dictionary, and its strings are left as is.
							if (elObject.getParent() instanceof TElPDFDictionary) {
								TElPDFDictionary parentDict = (TElPDFDictionary)((elObject.getParent() instanceof TElPDFDictionary) ? elObject.getParent() : null);
								String filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "Filter", "", false);
								if (((filterName != null) ? filterName.length() : 0) > 0) {
									filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "StmF", "", false);
									if (((filterName != null) ? filterName.length() : 0) > 0) {
										filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "StrF", "", false);
										if (((filterName != null) ? filterName.length() : 0) > 0) {
											cryptFilters = true;
										}
									}
								}
							}

							if (!cryptFilters) {
								inDecoded = str.getBinaryValue();

								// String decryption mirrors the stream paths but uses the string
								// method. No metadata fallback applies, so any AES failure is
								// always raised.
								if ((FFilterV == 1) || (FFilterV == 2) || ((FFilterV == 4) && (FStringEncryptionMethod.fpcOrdinal() == 1))) {
									beginDecryptionRC4(str);

									int inSize = (inDecoded != null) ? inDecoded.length : 0;
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[inSize], false, true);
									byte[][] outRef = new byte[][] { outDecoded };
									int[] outSize = new int[] { inSize };
									boolean decrypted = decryptBlockRC4(inDecoded, 0, inSize, outRef, 0, outSize);
									outDecoded = outRef[0];
									int outDecodedSize = outSize[0];
									if (!decrypted) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.4");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

									str.setBinaryValue(outDecoded);
								}
								else if ((FFilterV == 4) && (FStringEncryptionMethod.fpcOrdinal() == 2) || (FFilterV == 5) && (FStringEncryptionMethod.fpcOrdinal() == 3)) {
									if (inDecoded != null && inDecoded.length >= 16) {
										if (((inDecoded != null) ? inDecoded.length : 0) % 16 != 0) {
											throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
										}
										else if ((inDecoded != null) && (inDecoded.length > 16)) {
											// the first 16 bytes hold the IV
											beginDecryptionAES(str, inDecoded, 0, 16);
											int outDecodedSize = ((inDecoded != null) ? inDecoded.length : 0) - 16;
											outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
											byte[][] outRef = new byte[][] { outDecoded };
											int[] outSize = new int[] { outDecodedSize };
											boolean decrypted = decryptBlockAES(inDecoded, 16, outDecodedSize, outRef, 0, outSize);
											outDecoded = outRef[0];
											outDecodedSize = outSize[0];
											if (!decrypted) {
												throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.7");
											}
											outRef = new byte[][] { outDecoded };
											outSize = new int[] { 16 };
											boolean finalized = finalizeDecryptionAES(outRef, outDecodedSize, outSize);
											outDecoded = outRef[0];
											int finalSize = outSize[0];
											if (!finalized) {
												throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.8");
											}
											outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
											str.setBinaryValue(outDecoded);
										}
										else {
											// A string of exactly one block holds only an IV and
											// decrypts to empty.
											str.setBinaryValue(SBUtils.emptyArray());
										}
									}
									else {
										throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
									}
								}
								else if (FFilterV == 4) {
									beginDecryption(str);

									// a call with an empty buffer reports the size needed
									sizeProbe = SBUtils.emptyArray();
									int inSize = (inDecoded != null) ? inDecoded.length : 0;
									byte[][] outRef = new byte[][] { sizeProbe };
									int[] outSize = new int[] { 0 };
									decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
									sizeProbe = outRef[0];
									int outDecodedSize = outSize[0];
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
									outRef = new byte[][] { outDecoded };
									outSize = new int[] { outDecodedSize };
									boolean decrypted = decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
									outDecoded = outRef[0];
									outDecodedSize = outSize[0];
									if (!decrypted) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.5");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

									sizeProbe = SBUtils.emptyArray();
									outRef = new byte[][] { sizeProbe };
									outSize = new int[] { 0 };
									endDecryption(outRef, 0, outSize);
									sizeProbe = outRef[0];
									int finalSize = outSize[0];
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
									outRef = new byte[][] { outDecoded };
									outSize = new int[] { finalSize };
									boolean finalized = endDecryption(outRef, outDecodedSize, outSize);
									outDecoded = outRef[0];
									finalSize = outSize[0];
									if (!finalized) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.6");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
									str.setBinaryValue(outDecoded);
								}
								else {
									throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
								}
							}
						}
					}
					else {
						throw new EElPDFSecurityHandlerError(721184, "Cannot decrypt object %s", elObject.getClass().getName());
					}
					break;
				} while (true);
			}
			finally {
				// Working buffers are released on every exit path, including breaks and
				// exceptions.
				byte[][] outRef = new byte[][] { outDecoded };
				SBUtils.releaseArray(outRef);
				byte[][] probeRef = new byte[][] { sizeProbe };
				SBUtils.releaseArray(probeRef);
			}
		}
		catch (Throwable thrown) {
			// Every throwable, checked ones included, passes through rethrow$ so the method needs
			// no throws clause.
			throw rethrow$(thrown);
		}
	}

    // Walks up the parent chain to the enclosing indirect object and returns its object and generation numbers.
    public static final void resolveObjectNumbers(final FrameEmpty4 vars, TElPDFObject obj, final int[] objNum, final int[] genNum) {
        // The outputs stay 0/0 when no enclosing indirect object exists, for example for a
        // detached object.
        objNum[0] = 0;
        genNum[0] = 0;
        while (obj != null) {
            if (obj instanceof TElPDFIndirect) {
                objNum[0] = ((TElPDFIndirect) (obj)).getObjNumber();
                genNum[0] = ((TElPDFIndirect) (obj)).getGenNumber();
                break;
            } else {
                obj = obj.getParent();
            }
        }
    }

    /**
     * Returns the per-object key for a stream or string and throws for any other object type. The
     * algorithm argument only matters on the per-object path, where 28677 adds the salt.
     */
    final byte[] generateStreamEncryptionKey(TElPDFObject obj, int algorithm) {
        FrameEmpty4 nestedVars = new FrameEmpty4();
        byte[] result = new byte[0];
        byte[] pKey = new byte[0];
        TMessageDigest128 digest = new TMessageDigest128();
        int objNum;
        int genNum;
        int len;
        // With filter version 5 every stream and string shares the file-level key unchanged;
        // object numbers only take part in key derivation for the earlier filter versions.
        if (FFilterV == 5) {
            if ((obj instanceof TElPDFStream) || (obj instanceof TElPDFString)) {
                result = generateEncryptionKey();
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        } else {
            if (obj instanceof TElPDFStream) {
                final int[] objNumRef = {0};
                final int[] genNumRef = {0};
                resolveObjectNumbers(nestedVars, ((TElPDFStream) (obj)), objNumRef, genNumRef);
                objNum = objNumRef[0];
                genNum = genNumRef[0];
            } else {
                if (obj instanceof TElPDFString) {
                    final int[] objNumRef = {0};
                    final int[] genNumRef = {0};
                    resolveObjectNumbers(nestedVars, ((TElPDFString) (obj)), objNumRef, genNumRef);
                    objNum = objNumRef[0];
                    genNum = genNumRef[0];
                } else {
                    throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
                }
            }
            pKey = generateEncryptionKey();
            try {
                len = pKey != null ? pKey.length : 0;
                // Key material is extended with the low bytes of the object and generation numbers
                pKey = (byte[]) system.fpc_setlength_dynarr_generic(pKey, new byte[len + 5], false, true);
                // Only the low three bytes of the object number and the low two bytes of the
                // generation number are mixed in, least significant first; higher bits are
                // dropped.
                pKey[len] = (byte) (objNum & 255);
                pKey[len + 1] = (byte) (objNum >>> 8 & 255);
                pKey[len + 2] = (byte) (objNum >>> 16 & 255);
                pKey[len + 3] = (byte) (genNum & 255);
                pKey[len + 4] = (byte) (genNum >>> 8 & 255);
                if (algorithm == 28677) {
                    // AES additionally appends a fixed salt
                    pKey = (byte[]) system.fpc_setlength_dynarr_generic(pKey, new byte[len + 9], false, true);
                    // The four salt bytes go after the five object/generation bytes, so the MD5
                    // input grows from n+5 to n+9 bytes. The derived key length below still uses
                    // n+5.
                    pKey[len + 5] = (byte) 115;
                    pKey[len + 6] = (byte) 65;
                    pKey[len + 7] = (byte) 108;
                    pKey[len + 8] = (byte) 84;
                }
                SBMD.hashMD5(pKey).fpcDeepCopy(digest);
            } finally {
                byte[][] keyRef = new byte[1][];
                keyRef[0] = pKey;
                // The extended key buffer is wiped even when hashing throws, so the base key plus
                // its object suffix does not stay in memory.
                SBUtils.releaseArray(keyRef, true);
            }
            // The key is the first min(16, n+5) bytes of the MD5 digest, where n is the base key
            // length; a 5-byte base key gives a 10-byte key and anything 11 bytes or longer gives
            // the full 16.
            result = new byte[SBUtils.min(16, len + 5)];
            byte[] tmp = SBBufferUtils.digestToByteArray128(digest);
            SBBufferUtils.sbMove(tmp, 0, result, 0, result.length);
        }
        return result;
    }
    /**
     * Decides the filter version, key length and encryption methods from the stream algorithm, and
     * raises the file version to at least the level each method needs. It also records the
     * catalog's Metadata stream if one is reachable through an indirect reference.
     */
    protected void initializeEncryption(TElPDFFile file) {
        TElPDFObject rootobj;
        TElPDFDictionary rootdic;
        TElPDFObject metaobj;
        TElPDFDictionary extensions;
        TElPDFDictionary adbe;
        String version;
        FMetadata = null;
        rootobj = FDocument.FPDFFile.getTrailer().getItemByName("Root");
        if (rootobj != null) {
            if (rootobj instanceof TElPDFRef) {
                if (((TElPDFRef) (rootobj)).getObj().getObj() instanceof TElPDFDictionary) {
                    rootdic = (TElPDFDictionary) (((TElPDFRef) (rootobj)).getObj().getObj());
                    metaobj = rootdic.getItemByName("Metadata");
                    if (metaobj != null) {
                        if (metaobj instanceof TElPDFRef) {
                            if (((TElPDFRef) (metaobj)).getObj().getObj() instanceof TElPDFStream) {
                                FMetadata = (TElPDFStream) (((TElPDFRef) (metaobj)).getObj().getObj());
                            }
                        }
                    }
                }
            }
        }
        // With no Metadata stream, the flag is forced back on, so the 128-bit V4 branch below is
        // only taken when there is a stream to leave unencrypted.
        if (FMetadata == null) {
            FEncryptMetadata = true;
        }
        switch (FStreamEncryptionAlgorithm) {
            case 28677:
                FFilterV = 4;
                FFilterLength = 128;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV2;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV2;
                file.setVersion((int) SBUtils.max(file.getVersion(), 160L));
                break;
            case 28679:
                FFilterV = 5;
                FFilterLength = 256;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV3;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV3;
                file.setVersion((int) SBUtils.max(file.getVersion(), 170L));
                int lvl = getEncryptionAdobeExtensionLevel();
                rootobj = FDocument.FPDFFile.getTrailer().getItemByName("Root");
                if (lvl > 0 && rootobj != null && rootobj instanceof TElPDFRef) {
                    if (((TElPDFRef) (rootobj)).getObj().getObj() instanceof TElPDFDictionary) {
                        rootdic = (TElPDFDictionary) (((TElPDFRef) (rootobj)).getObj().getObj());
                        extensions = SBPDFCore.getDictionaryObjectFromDictionary(rootdic, "Extensions", false);
                        if (extensions == null) {
                            extensions = new TElPDFDictionary(file);
                            extensions.setRender(true);
                            rootdic.add("Extensions", extensions);
                        }
                        adbe = SBPDFCore.getDictionaryObjectFromDictionary(extensions, "ADBE", false);
                        if (adbe == null) {
                            adbe = new TElPDFDictionary(file);
                            adbe.setRender(true);
                            extensions.add("ADBE", adbe);
                        }
                        version = SBPDFCore.getNameObjectFromDictionary(adbe, "BaseVersion", "", false);
                        // An existing ADBE entry is updated only when its BaseVersion is exactly
                        // "1.7", and the extension level never goes down. Any other non-empty
                        // BaseVersion is left as it is.
                        if ((version == null ? 0 : version.length()) != 0) {
                            if (system.fpc_unicodestr_compare_equal(version, "1.7") == 0) {
                                int maxlvl = (int) SBUtils.max((long) lvl, (long) SBPDFCore.getIntObjectFromDictionary(adbe, "ExtensionLevel", 0, false));
                                SBPDFCore.addIntObjectToDictionary(adbe, "ExtensionLevel", maxlvl, true);
                            }
                        } else {
                            SBPDFCore.addNameObjectToDictionary(adbe, "BaseVersion", "1.7", true);
                            SBPDFCore.addIntObjectToDictionary(adbe, "ExtensionLevel", lvl, true);
                        }
                    }
                }
                break;
            case 28673:
                if (!FEncryptMetadata && FMetadata != null) {
                    FFilterV = 4;
                    FFilterLength = 128;
                } else {
                    if (getStreamEncryptionKeyBits() == 40) {
                        FFilterV = 1;
                        FFilterLength = 40;
                    } else {
                        FFilterV = 2;
                        FFilterLength = 128;
                    }
                }
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emV2;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emV2;
                // Cross-reference streams need at least version 1.5, so the required minimum goes
                // up from 1.4 when they are in use.
                if (!file.getXRefStreamsUsed()) {
                    file.setVersion((int) SBUtils.max(file.getVersion(), 140L));
                } else {
                    file.setVersion((int) SBUtils.max(file.getVersion(), 150L));
                }
                break;
            // Unrecognised algorithms leave the methods at emNone and the key length at 0.
            default:
                FFilterV = 4;
                FFilterLength = 0;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emNone;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emNone;
        }
        // Both document ID strings are recorded as ignored objects; the list is filled only when
        // the ID array has exactly two entries.
        TElPDFArray idarr = FDocument.getDocumentID();
        if (idarr != null && idarr.getCount() == 2L) {
            FIgnoredObjects.add_2(idarr.getItems(0L));
            FIgnoredObjects.add_2(idarr.getItems(1L));
        }
    }
    /**
     * Keys the shared RC4 context for one object. Call this before each object's block calls,
     * because the context keeps its keystream position between blocks.
     */
    final void beginDecryptionRC4(TElPDFObject obj) {
        byte[] key = new byte[0];
        int algorithm;
        if (obj instanceof TElPDFStream) {
            algorithm = FStreamEncryptionAlgorithm;
        } else {
            if (obj instanceof TElPDFString) {
                algorithm = FStringEncryptionAlgorithm;
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        }
        key = generateStreamEncryptionKey(obj, algorithm);
        try {
            // The key array is released after initialization even if initialization fails; the
            // context keeps only its own derived state.
            SBRC4.initialize(FRC4Context, key);
        } finally {
            byte[][] keyRef = new byte[1][];
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef, true);
        }
    }
    /**
     * Returns false without touching the output when the space given in outLen is smaller than
     * len. In both cases outLen is set to len afterwards.
     */
    final boolean decryptBlockRC4(byte[] buffer, int offset, int len, byte[][] output, int outOffset, final int[] outLen) {
        byte[] in_buf = new byte[0];
        byte[] out_buf = new byte[0];
        boolean result;
        if (outLen[0] < len) {
            result = false;
        } else {
            // Input and output go through temporary copies that are wiped afterwards, so plaintext
            // does not stay behind in scratch buffers.
            in_buf = (byte[]) system.fpc_setlength_dynarr_generic(in_buf, new byte[len], false, true);
            out_buf = (byte[]) system.fpc_setlength_dynarr_generic(out_buf, new byte[len], false, true);
            try {
                SBBufferUtils.sbMove(buffer, offset, in_buf, 0, len);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                result = SBRC4.decrypt(FRC4Context, in_buf, outRef, len);
                out_buf = outRef[0];
                SBBufferUtils.sbMove(out_buf, 0, output[0], outOffset, len);
            } finally {
                byte[][] inRef = new byte[1][];
                inRef[0] = in_buf;
                SBUtils.releaseArray(inRef);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                SBUtils.releaseArray(outRef);
            }
        }
        outLen[0] = len;
        return result;
    }
    /**
     * Mirrors the decryption setup. RC4 is symmetric, so the same per-object key starts the
     * keystream for writing.
     */
    final void beginEncryptionRC4(TElPDFObject obj) {
        byte[] key = new byte[0];
        int algorithm;
        if (obj instanceof TElPDFStream) {
            algorithm = FStreamEncryptionAlgorithm;
        } else {
            if (obj instanceof TElPDFString) {
                algorithm = FStringEncryptionAlgorithm;
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        }
        key = generateStreamEncryptionKey(obj, algorithm);
        try {
            SBRC4.initialize(FRC4Context, key);
        } finally {
            byte[][] keyRef = new byte[1][];
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef, true);
        }
    }
    /**
     * Uses the same capacity rule and outLen behaviour as decryptBlockRC4. Blocks must be passed
     * in stream order, because each call continues the keystream.
     */
    final boolean encryptBlockRC4(byte[] buffer, int offset, int len, byte[][] output, int outOffset, final int[] outLen) {
        boolean result;
        byte[] in_buf = new byte[0];
        byte[] out_buf = new byte[0];
        if (outLen[0] < len) {
            result = false;
        } else {
            in_buf = (byte[]) system.fpc_setlength_dynarr_generic(in_buf, new byte[len], false, true);
            out_buf = (byte[]) system.fpc_setlength_dynarr_generic(out_buf, new byte[len], false, true);
            try {
                SBBufferUtils.sbMove(buffer, offset, in_buf, 0, len);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                result = SBRC4.encrypt(FRC4Context, in_buf, outRef, len);
                out_buf = outRef[0];
                SBBufferUtils.sbMove(out_buf, 0, output[0], outOffset, len);
            } finally {
                byte[][] inRef = new byte[1][];
                inRef[0] = in_buf;
                SBUtils.releaseArray(inRef);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                SBUtils.releaseArray(outRef);
            }
        }
        outLen[0] = len;
        return result;
    }

	/**
	 * Runs per-object AES-CBC encryption and decryption with manual block padding, and computes object
	 * hashes for signature references.
	 */
	final void beginDecryptionAES(TElPDFObject dataObject, byte[]  key, int keyLen, int ivLen)
	{
		int alg = 0;
		
		byte[]  tempIV = {};
		if (ivLen != 16) {
			throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginDecryptionAES.1");
		}
		if (dataObject instanceof TElPDFStream) {
			alg = FStreamEncryptionAlgorithm;
		} else {
			if (dataObject instanceof TElPDFString) {
				alg = FStringEncryptionAlgorithm;
			} else {
				throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
			}
		}
		// Any crypto state left from a previous object is freed first, so each object starts with
		// a fresh key and IV.
		Object[] keyMaterialHolder = {FKeyMaterial};
		SBUtils.freeAndNil(keyMaterialHolder);
		FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		Object[] cryptoHolder = {FCrypto};
		SBUtils.freeAndNil(cryptoHolder);
		FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
		FKeyMaterial = new TElSymmetricKeyMaterial(null);
		FCrypto = new TElAESSymmetricCrypto(alg, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		// Padding is off in the cipher because the finalize methods add and check it by hand on
		// the last block.
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		// The key depends on the object and the algorithm, so a new key is made for every stream
		// or string.
		FKeyMaterial.setKey(generateStreamEncryptionKey(dataObject, alg));
		// The IV is the ivLen (always 16) bytes of key that start at offset keyLen, so key must
		// hold at least keyLen + 16 bytes.
		tempIV = (byte[]) system.fpc_setlength_dynarr_generic(tempIV, new byte[16], false, true);
		try {
			SBBufferUtils.sbMove(key, keyLen, tempIV, 0, ivLen);
			FKeyMaterial.setIV(tempIV);
		} finally {
			byte[][] tempIVHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(tempIVHolder, 0);
			tempIVHolder[0] = tempIV;
			SBUtils.releaseArray(tempIVHolder);
			tempIV = tempIVHolder[0];
		}
		FCrypto.initializeDecryption();
		FSpool = new byte[0];
	}

	/**
	 * With deLen[0] below the needed size, only the size is stored and false is returned, so
	 * callers can size the buffer and call again.
	 */
	final boolean decryptBlockAES(byte[]  encrypted, int enOffset, int enLen, byte[][] decrypted, int deOffset, int[] deLen)
	{
		boolean  decryptBlockAES = false;
		
		int lastPad;
		int OVar;
		
		// At least the last 16 bytes stay in the spool so the padded block is still there for
		// finalizeDecryptionAES. Example: spool 5 and enLen 40 give 45 bytes, 29 may be output,
		// and rounding down to 16 decrypts 16 and keeps 29.
		lastPad = ((FSpool != null ? FSpool.length : 0)) + enLen;
		
		OVar = lastPad - 16;
		if (OVar < 0) {
			OVar = 0;
		}
		
		if (deLen[0] < OVar) {
			deLen[0] = OVar;
		} else {
			
			/* copy data to spool */
			SBBufferUtils.sbMove(encrypted, enOffset, FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[lastPad], false, true), (FSpool != null ? FSpool.length : 0) - enLen, enLen);
			
			/* decrypt all but last block, if exists */
			lastPad = OVar >>> 4 << 4;
			// The shift already gives a value of at least 0, so this guard never fires.
			if (lastPad < 0) {
				lastPad = 0;
			}
			
			{
				byte[][] decryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(decryptedHolder, 0);
				decryptedHolder[0] = decrypted[0];
				deLen[0] = FCrypto.decryptUpdate(FSpool, 0, lastPad, decryptedHolder, deOffset, lastPad);
				decrypted[0] = decryptedHolder[0];
			}
			
			/* move remaining data */
			SBBufferUtils.sbMove(FSpool, deLen[0], FSpool, 0, (FSpool != null ? FSpool.length : 0) - deLen[0]);
			
			/* truncate the remainder */
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0)) - deLen[0]], false, true);
			decryptBlockAES = true;
		}
		
		return decryptBlockAES;
	}

	/**
	 * Decrypts what is left in the spool, strips and checks the padding, and frees the cipher.
	 * Like the block call, a short deLen[0] only gets the needed size and returns false.
	 */
	final boolean finalizeDecryptionAES(byte[][] decrypted, int deOffset, int[] deLen)
	{
		boolean  finalizeDecryptionAES = false;
		
		int lastPad;
		int lastPadVal;
		int decryptedLen;
		
		finalizeDecryptionAES = false;
		lastPad = (FSpool != null ? FSpool.length : 0);
		if (deLen[0] < lastPad) {
			deLen[0] = lastPad;
		} else {
			
			/* check padding correctness */
			if ((lastPad % 16) != 0) {
				throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
			}
			
			{
				byte[][] decryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(decryptedHolder, 0);
				decryptedHolder[0] = decrypted[0];
				decryptedLen = FCrypto.decryptUpdate(FSpool, 0, lastPad, decryptedHolder, deOffset, lastPad);
				decrypted[0] = decryptedHolder[0];
			}
			lastPadVal = decrypted[0][(decryptedLen + deOffset) - 1] & 0xFF;
			// A pad value can be at most one block, so anything above 16 is rejected.
			if (lastPadVal > 16) {
				throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
			}
			
			{
				// The last byte names the pad length n, and the n-1 bytes before it must also
				// equal n. Example: a last byte of 4 checks three more bytes and trims 4 from the
				// output.
				int padCheckLast = lastPadVal - 1;
				int padCheckFirst = 1;
				if (padCheckLast >= padCheckFirst) {
					lastPad = 0;
					do {
						lastPad++;
						if ((decrypted[0][(decryptedLen + deOffset) - 1 - lastPad] & 0xFF) != lastPadVal) {
							throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
						}
					} while (!!!(padCheckLast <= lastPad));
				}
			}
			
			deLen[0] = decryptedLen - lastPadVal;
			Object[] keyMaterialHolder = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialHolder);
			FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
			Object[] cryptoHolder = {FCrypto};
			SBUtils.freeAndNil(cryptoHolder);
			FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
			finalizeDecryptionAES = true;
		}
		
		return finalizeDecryptionAES;
	}

	/**
	 * Mirrors beginDecryptionAES: a fresh cipher, a per-object key, and the IV from key at offset
	 * keyLen.
	 */
	final void beginEncryptionAES(TElPDFObject dataObject, byte[]  key, int keyLen, int ivLen)
	{
		int alg = 0;
		
		byte[]  tempIV = {};
		if (ivLen != 16) {
			throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginEncryptionAES.1");
		}
		if (dataObject instanceof TElPDFStream) {
			alg = FStreamEncryptionAlgorithm;
		} else {
			if (dataObject instanceof TElPDFString) {
				alg = FStringEncryptionAlgorithm;
			} else {
				throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginEncryptionAES.2");
			}
		}
		
		Object[] keyMaterialHolder = {FKeyMaterial};
		SBUtils.freeAndNil(keyMaterialHolder);
		FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		Object[] cryptoHolder = {FCrypto};
		SBUtils.freeAndNil(cryptoHolder);
		FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
		FKeyMaterial = new TElSymmetricKeyMaterial(null);
		FCrypto = new TElAESSymmetricCrypto(alg, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		FKeyMaterial.setKey(generateStreamEncryptionKey(dataObject, alg));
		tempIV = (byte[]) system.fpc_setlength_dynarr_generic(tempIV, new byte[16], false, true);
		try {
			SBBufferUtils.sbMove(key, keyLen, tempIV, 0, ivLen);
			FKeyMaterial.setIV(tempIV);
		} finally {
			byte[][] tempIVHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(tempIVHolder, 0);
			tempIVHolder[0] = tempIV;
			SBUtils.releaseArray(tempIVHolder);
			tempIV = tempIVHolder[0];
		}
		FCrypto.initializeEncryption();
		FSpool = new byte[0];
	}

	/**
	 * Only whole 16-byte blocks are encrypted, and the rest waits in the spool. Example: spool 5
	 * plus 30 new bytes gives 35, so 32 are encrypted and 3 are kept.
	 */
	final boolean encryptBlockAES(byte[]  dataBlock, int dataOff, int dataSize, byte[][] encrypted, int enOffset, int[] enLen)
	{
		boolean  encryptBlockAES = false;
		
		int lastPad;
		int actualDataSize;
		
		encryptBlockAES = false;
		actualDataSize = (FSpool != null ? FSpool.length : 0);
		lastPad = dataSize + actualDataSize;
		lastPad = lastPad >>> 4 << 4;
		// With too small an output buffer, only the needed size is stored and false is returned.
		if (enLen[0] < lastPad) {
			enLen[0] = lastPad;
		} else {
			
			/* copy data to spool */
			SBBufferUtils.sbMove(dataBlock, dataOff, FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[actualDataSize + dataSize], false, true), actualDataSize, dataSize);
			
			/* encrypt */
			{
				byte[][] encryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(encryptedHolder, 0);
				encryptedHolder[0] = encrypted[0];
				enLen[0] = FCrypto.encryptUpdate(FSpool, 0, lastPad, encryptedHolder, enOffset, lastPad);
				encrypted[0] = encryptedHolder[0];
			}
			
			/* move remaining data */
			SBBufferUtils.sbMove(FSpool, enLen[0], FSpool, 0, (FSpool != null ? FSpool.length : 0) - enLen[0]);
			
			/* truncate the remainder */
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0)) - enLen[0]], false, true);
			encryptBlockAES = true;
		}
		
		return encryptBlockAES;
	}

	/**
	 * Always writes exactly one 16-byte block, even when the spool is empty; then the block is
	 * sixteen bytes of 16.
	 */
	final boolean finalizeEncryptionAES(byte[][] encrypted, int enOffset, int[] enLen)
	{
		boolean  finalizeEncryptionAES = false;
		
		int dataSize;
		int padSize;
		byte[]  lastBlock = {};
		int i;
		
		// The caller must offer at least 16 bytes of output, or only the size is reported.
		if (enLen[0] < 16) {
			enLen[0] = 16;
		} else {
			lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock, new byte[16], false, true);
			try {
				// The spool holds fewer than 16 bytes here, since encryptBlockAES always leaves
				// less than one block.
				dataSize = (FSpool != null ? FSpool.length : 0);
				
				/* prepare padded last block */
				SBBufferUtils.sbMove(FSpool, 0, lastBlock, 0, dataSize);
				// Each pad byte holds the pad length. Example: 3 bytes of data get 13 bytes of
				// value 13.
				padSize = 16 - dataSize;
				i = dataSize;
				if (i < 16) {
					do {
						lastBlock[i] = (byte)(padSize & 0xFF);
					} while (!!!(16 <= ++i));
				}
				
				{
					byte[][] encryptedHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(encryptedHolder, 0);
					encryptedHolder[0] = encrypted[0];
					enLen[0] = FCrypto.encryptUpdate(lastBlock, 0, 16, encryptedHolder, enOffset, 16);
					encrypted[0] = encryptedHolder[0];
				}
				FSpool = new byte[0];
				Object[] keyMaterialHolder = {FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialHolder);
				FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
				Object[] cryptoHolder = {FCrypto};
				SBUtils.freeAndNil(cryptoHolder);
				FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
				finalizeEncryptionAES = true;
			} finally {
				byte[][] lastBlockHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(lastBlockHolder, 0);
				lastBlockHolder[0] = lastBlock;
				SBUtils.releaseArray(lastBlockHolder);
				lastBlock = lastBlockHolder[0];
			}
		}
		
		return finalizeEncryptionAES;
	}

	protected final TElPDFDictionary getDocumentCatalog()
	{
		return FDocument.getDocumentCatalog();
	}

	protected final TElPDFIndirect createIndirectObject(TElPDFObject dataObject, int[] objNum, int[] genNum)
	{
		return FDocument.createIndirectObject(dataObject, objNum, genNum);
	}

	protected final TElPDFRef createReference(int objNum, int genNum)
	{
		return FDocument.createReference(objNum, genNum);
	}

	/**
	 * Returns the digest for one signature reference. A transform other than 3 or 1 gives an empty
	 * array.
	 */
	final byte[]  calculateObjectHash(TElPDFSignature asSignature, TElPDFSigRefEntry refEntry)
	{
		byte[]  calculateObjectHash = {};
		
		int digestAlg;
		int refiter;
		int hashIndex = -1;
		TElPDFObjectHash tmpHash;
		ArrayList objectsToHash = null;
		
		calculateObjectHash = new byte[0];
		// A digest method other than 1 or 2 is not supported and throws before any hashing.
		switch (refEntry.FDigestMethod) {
			case 1 :
				digestAlg = 28930;
				break;
			case 2 :
				digestAlg = 28929;
				break;
			default : 
				throw new EElPDFSecurityHandlerError(721158, "Unsupported digest algorithm");
		}
		objectsToHash = new ArrayList();
		try {
			switch (refEntry.FTransformMethod) {
				case 3 :
					/* hash only signature fields */
					calculateObjectHash = hashSignatureFields(digestAlg, asSignature, refEntry, objectsToHash);
					break;
				case 1 :
					/* hash the document */
					if (refEntry.FP == 3) {
						FHashAnnots = false;
					} else {
						FHashAnnots = true;
					}
					
					calculateObjectHash = hashDocument(digestAlg, objectsToHash);
					break;
			}
		} finally {
			// Cleanup runs even if hashing throws, so per-object hashes held in tags do not
			// outlive this call.
			Object[] objectsToHashHolder = {objectsToHash};
			SBUtils.freeAndNil(objectsToHashHolder);
			objectsToHash = (ArrayList) objectsToHashHolder[0];
			/* release object hashes */
			refiter = FHashedObjects.getCount() - 1;
			if (refiter >= 0) {
				do {
					hashIndex++;
					// The tag is set to null before its hash object is freed, so no object keeps a
					// freed hash.
					if (((TElPDFObject) FHashedObjects.getItem(hashIndex)).getTag() != null) {
						tmpHash = (TElPDFObjectHash) ((TElPDFObject) FHashedObjects.getItem(hashIndex)).getTag();
						((TElPDFObject) FHashedObjects.getItem(hashIndex)).setTag(null);
						Object[] tmpHashHolder = {tmpHash};
						SBUtils.freeAndNil(tmpHashHolder);
						tmpHash = (TElPDFObjectHash) tmpHashHolder[0];
					}
				} while (!!!(refiter <= hashIndex));
			}
		}
		
		return calculateObjectHash;
	}

    /**
     * Feeds a canonical, type-tagged encoding of o into hf: each value is a one-byte type marker,
     * then a 4-byte length or value where there is one, then its bytes, so objects of different
     * types or lengths cannot produce the same byte sequence.
     */
    final void hashObject(obnorix.Base.TElHashFunction hf, TElPDFObject o, 
        ArrayList visitedObjects, boolean isPureContents) {

    	TElPDFObject obj = o;
        byte[] hash = SBUtils.emptyArray();
        try 
        {
            TElHashFunction hf2;
            // A reference is followed to its target only when it resolves; an unresolved reference
            // is treated as the object itself.
            if ((o instanceof TElPDFRef) && (((TElPDFRef)(o)).getObj() != null))
            {
                obj = ((TElPDFRef)(o)).getObj().getObj();
            }

            if (obj.getTag() == null)
            {
                // A dictionary whose Type name is Page is handed to hashPage and is neither tagged
                // nor cached here.
                if ((obj instanceof TElPDFDictionary) &&
                    (SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) obj, "Type", "", false), "Page") == 0))
                    hashPage(hf, (TElPDFDictionary) obj, visitedObjects);
                else if (obj instanceof TElPDFNull) 
                {
                    // handling dict entry of type NULL
                    hf.update(SBPDF.ID_NULL, 0, 1);
                }
                else if (obj instanceof TElPDFReal)
                {
                    if (!((TElPDFReal) obj).getIsInt()) 
                    {
                        hf.update(SBPDF.ID_REAL, 0, 1);
                    }
                    else 
                    {
                        hf.update(SBPDF.ID_INTEGER, 0, 1);
                    }
                    // Both reals and integers are hashed through the integer value only, so two
                    // reals with the same integer part differ only when one is an integer and the
                    // other is not.
                    hash = SBPDFUtils.intToByteArray((int) ((TElPDFReal) obj).getIntValue(), false);
                    hf.update(hash, 0, 4);
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                }
                else if (obj instanceof TElPDFBoolean) 
                {
                    // handling dict entry of type BOOL
                    hf.update(SBPDF.ID_BOOLEAN, 0, 1);
                    if (!((TElPDFBoolean) obj).getBool())
                    {
                        hf.update(SBPDF.ID_FALSE, 0, 1);
                    }
                    else
                    {
                        hf.update(SBPDF.ID_TRUE, 0, 1);
                    }
                }
                else if (obj instanceof TElPDFName) 
                {
                    // handling dict entry of type NAME
                    hf.update(SBPDF.ID_NAME, 0, 1);
                    byte[] bv = SBUtils.bytesOfString(((TElPDFName) obj).getName());
                    // Every length field is a 4-byte int from intToByteArray, and exactly four
                    // bytes of it are fed.
                    hash = SBPDFUtils.intToByteArray(bv != null ? bv.length : 0, false);
                    hf.update(hash, 0, 4);
                    hf.update(bv, 0, bv != null ? bv.length : 0);
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                    { byte[][] ref = { bv }; SBUtils.releaseArray(ref); bv = ref[0]; }
                }
                else if (obj instanceof TElPDFString)
                {
                    // handling dict entry of type STRING
                    byte[] v = ((TElPDFString) obj).getOrigBinaryValue();
                    // The original bytes are preferred, and the decoded value is used only when no
                    // original bytes are present.
                    if (v == null || v.length == 0)
                    {
                        v = ((TElPDFString) obj).getBinaryValue();
                    }
                    // For pure contents, tab, space, CR and LF bytes are dropped, so strings that
                    // differ only in that whitespace hash the same. For example, "a b\n" hashes
                    // like "ab", with length 2.
                    if (isPureContents)
                    {
                        byte[] bv;
                        bv = SBUtils.emptyArray();
                        bv =(byte[]) system.fpc_setlength_dynarr_generic(bv, new byte[v != null ? v.length : 0], false, true);
                        int len = 0;

                        // skipping tab, space, CR and LF characters
                        for (int I = 0; I <= (v != null ? v.length : 0)- 1; I++)
                        {
                            if (!((v[I] & 0xff) == 9 ||
                                (v[I] & 0xff) == 32 ||
                                (v[I] & 0xff) == 13 ||
                                (v[I] & 0xff) == 10) )
                            {
                                bv[len] = v[I];
                                len ++;
                            }
                        }
                        bv =(byte[]) system.fpc_setlength_dynarr_generic(bv, new byte[len], false, true);
                        { byte[][] ref = { v }; SBUtils.releaseArray(ref); }
                        v = bv;
                    }
                    hash = SBPDFUtils.intToByteArray(v != null ? v.length : 0, false);

                    // An empty string, or one that is all whitespace after stripping, adds nothing
                    // at all, not even its type marker.
                    if ((v != null ? v.length : 0) > 0)
                    {
                        hf.update(SBPDF.ID_STRING, 0, 1);
                        hf.update(hash, 0, 4);
                        hf.update(v, 0, v != null ? v.length : 0);
                        { byte[][] ref = { v }; SBUtils.releaseArray(ref); v = ref[0]; }
                    }
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                }
                else if (obj instanceof TElPDFDictionary) 
                {
                    // handling dict entry of type DICTIONARY
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_DICTIONARY, 0, 1);
                        // visitedObjects holds only the objects on the current recursion path, so
                        // a cycle back to an ancestor hashes the ID_VISITED marker instead of
                        // recursing forever.
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            visitedObjects.add_2(obj);
                            // Entries go through hf3 and only its digest reaches hf2, so a
                            // dictionary contributes its marker, its count and one fixed-size
                            // digest to the parent.
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                TElStringList sl = new TElStringList();
                                try 
                                {
                                    for (int I = 0; I <= ((TElPDFDictionary) obj).getCount() - 1; I ++)
                                    {
                                        	sl.addObject(((TElPDFDictionary) obj).getNames(I), ((TElPDFDictionary) obj).getItems(I));
									}

                                    if (sl.getCount() > 0) 
                                    {
                                        // Entries are sorted by binary name comparison so the
                                        // digest does not depend on the order in which keys were
                                        // stored.
                                        sl.sort(new TBinaryStrCompare());
                                    }
                                    // removing duplicate names
                                    int I = 1;
                                    // After sorting, equal names sit next to each other; only the
                                    // first of each run is kept, so a repeated key is hashed once,
                                    // using the first entry that survived the sort.
                                    while (I <= sl.getCount() - 1)
                                    {
                                        if (SBStrUtils.compareStr(sl.getString(I), sl.getString(I - 1)) == 0) 
                                        {
                                            sl.removeAt(I);
                                        }
                                        else
                                            I ++;
                                    }

                                    // The count is taken after duplicates are removed, so it
                                    // matches the number of entries fed to hf3.
                                    hash = SBPDFUtils.intToByteArray(sl.getCount(), false);
                                    hf2.update(hash, 0, 4);
                                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }

                                    for (int k = 0; k <= sl.getCount() - 1; k++)
                                    {

                                        hf3.update(SBPDF.ID_NAME, 0, 1);
                                        byte[] bname = SBUtils.bytesOfString(sl.getString(k));
                                        hash = SBPDFUtils.intToByteArray(bname != null ? bname.length : 0, false);
                                        hf3.update(hash, 0, 4);
                                        hf3.update(bname, 0, bname != null ? bname.length : 0);
                                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                                        { byte[][] ref = { bname }; SBUtils.releaseArray(ref); bname = ref[0]; }

                                        // Nested values never strip whitespace; only a top-level
                                        // call can ask for that.
                                        hashObject(hf3, (TElPDFObject) sl.getObject(k), visitedObjects, false);
                                    }
                                }
                                finally 
                                {
                                    SBUtils.freeAndNil(new Object[] { sl });
                                }

                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            // Removing on the way out lets the same dictionary reached by a
                            // non-cyclic second path be hashed in full.
                            visitedObjects.remove(obj);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);


                        hash = hf2.finish();
                        hf.update(hash, 0, hash != null ? hash.length : 0);
                        // Caching the digest in the tag is what makes later visits take the tag
                        // branch; FHashedObjects tracks every object given such a tag.
                        TElPDFObjectHash tag = new TElPDFObjectHash();
                        tag.setHash(hash);
                        obj.setTag(tag);
                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                        FHashedObjects.add_2(obj);
                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
                else if (obj instanceof TElPDFArray) 
                {
                    // handling dict entry of type ARRAY
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_ARRAY, 0, 1);
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            hash = SBPDFUtils.intToByteArray((int) ((TElPDFArray) obj).getCount(), false);
                            hf2.update(hash, 0, 4);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            visitedObjects.add_2(obj);
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                for (int I = 0; I <= (int)(((TElPDFArray) obj).getCount() - 1); I++)
                                    hashObject(hf3, ((TElPDFArray) obj).getItems(I), visitedObjects, false);

                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            visitedObjects.remove(obj);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);

                        hash = hf2.finish();
                        hf.update(hash, 0, hash != null ? hash.length : 0);
                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
                else if (obj instanceof TElPDFStream) 
                {
                    // handling dict entry of type STREAM
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_STREAM, 0, 1);
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            visitedObjects.add_2(obj);
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                // number of the stream dictionary entries that were hashed
                                int hc = 0;
                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "F", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "FFilter", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "Filter", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "Length", visitedObjects))
                                    hc ++;

                                hash = SBPDFUtils.intToByteArray(hc, false);
                                hf2.update(hash, 0, 4);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            // The length comes from the decoded stream, while the bytes hashed
                            // next are the original bytes when present, so both forms affect the
                            // digest.
                            byte[] stream = ((TElPDFStream) obj).getStream();
                            hash = SBPDFUtils.intToByteArray(stream != null ? stream.length : 0, false);
                            hf2.update(hash, 0, hash != null ? hash.length : 0);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }

                            hash = ((TElPDFStream) obj).getOrigStream();
                            if (hash == null || hash.length == 0)
                            {
                                hash = ((TElPDFStream) obj).getStream();
                            }

                            hf2.update(hash, 0, hash != null ? hash.length : 0);
                            visitedObjects.remove(obj);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            hash = hf2.finish();
                            hf.update(hash, 0, hash != null ? hash.length : 0);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            // Resources is hashed into hf outside the stream digest and only when
                            // the stream is not on the current path.
                            hashDictionaryEntry(hf, ((TElPDFStream) obj).getDict(), "Resources", false, visitedObjects, false, false);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);

                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
            }
            else
            {
                // A tag means this object was already hashed as a dictionary; its stored digest is
                // fed instead, so a dictionary shared by several parents is hashed only once.
                byte[] tagHash = ((TElPDFObjectHash) obj.getTag()).FHash;
                hf.update(tagHash, 0, tagHash != null ? tagHash.length : 0);
            }
        }
        finally
        {
            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
        }
    }

    private static Set<TElPDFDictionary> newVisitedSet() {
        return Collections.newSetFromMap(new IdentityHashMap<TElPDFDictionary, Boolean>());
    }

    final boolean hashDictionaryElement(TElHashFunction hash, TElPDFDictionary dict, String name, ArrayList parents) {
    	boolean Result; 
    	byte[] temp;  
    	TElPDFObject obj;
    	int nameLen;
    	
        Result = false;
        obj = dict.getItemByName(name);
        if (obj != null) {
            Result = true;
            
            /* 1 - /Name */
            temp = SBPDF.ID_NAME;
            hash.update(temp, 0, 1);
            
            /* 2 - /Name length */
            nameLen = (name == null ? 0 : name.length());
            temp = SBPDFUtils.intToByteArray(nameLen, false);
            hash.update(temp, 0, 4);
            SBUtils.releaseArray(new byte[][] {temp});
            
            /* 3 - /Name body */
            temp = SBUtils.bytesOfString(name);
            hash.update(temp, 0, (temp != null ? temp.length : 0));
            SBUtils.releaseArray(new byte[][] {temp});
            
            /* 4 - /Element body */
            if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
            	obj = ((TElPDFRef)obj).getObj().getObj();
            }
            
            /* 5 - /Element body hash */
            hashObject(hash, obj, parents, false);
        }
    
    	return Result;
    }

    final boolean hashDictionaryEntry(TElHashFunction hash, TElPDFDictionary dict, String name, boolean inheritable, ArrayList parents, boolean writeIfAbsent, boolean firstElementOnly) {
    	boolean Result;
    	boolean stop;
    	TElPDFObject obj, oParent;
    	TElPDFDictionary oInheritableDict;
    	
    	Set<TElPDFDictionary> visited = newVisitedSet();
    	oInheritableDict = dict;
    	if (oInheritableDict != null) {
    		visited.add(oInheritableDict);
    	}
        Result = false;
        do {
            stop = true;
            if (oInheritableDict != null) {
                obj = oInheritableDict.getItemByName(name);
                if (obj != null) {
                    Result = true;
                    if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
                    	obj = ((TElPDFRef)obj).getObj().getObj();
                    }
                    hashObject(hash, obj, parents, firstElementOnly);
                    break;
                }
                if (inheritable) {
                    oParent = oInheritableDict.getItemByName("Parent");
                    if ((oParent instanceof TElPDFRef) && (((TElPDFRef)oParent).getObj() != null)) {
                    	oParent = ((TElPDFRef)oParent).getObj().getObj();
                    }
                    if ((oParent instanceof TElPDFDictionary) && visited.add((TElPDFDictionary)oParent)) {
                        stop = false;
                        oInheritableDict = (TElPDFDictionary)oParent;
                    }
                }
            }
        } while (!stop);
        if (!Result && writeIfAbsent) {
        	hash.update(SBPDF.ID_NULL, 0, 1);
        }
        
        return Result;
    }

    public static final TElPDFObject getInheritableProp(FrameEmpty3 v, TElPDFDictionary dict, String name) {
    	TElPDFObject Result; 
    	TElPDFObject parent;
    	
        Set<TElPDFDictionary> visited = newVisitedSet();
        Result = null;
        while (dict != null && visited.add(dict)) {
            Result = dict.getItemByName(name);
            if (Result != null) {
                break;
            }
            parent = dict.getItemByName("Parent");
            if ((parent instanceof TElPDFRef) && (((TElPDFRef)parent).getObj() != null)) {
            	parent = ((TElPDFRef)parent).getObj().getObj();
            }
            if ((parent instanceof TElPDFDictionary)) {
            	dict = (TElPDFDictionary)parent;
            } else {
            	dict = null;
            }
        }
        return Result; 
    }

    final void hashFormField(TElHashFunction hash, TElPDFDictionary dict, ArrayList parents) {
        FrameEmpty3 v = new FrameEmpty3();
        byte[] tempHash = new byte[0];
        
        try
        {
            TElPDFObject fieldObj;
            TElHashFunction fieldHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            try
            {
                /* The partial field name (inheritable). */
                fieldObj = getInheritableProp(v, dict, "T");
                if (fieldObj instanceof TElPDFString) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                /* The type of the field (inheritable). */
                fieldObj = getInheritableProp(v, dict, "FT");
                if (fieldObj instanceof TElPDFName) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                /* The default value (inheritable); hashed as NULL if absent. */
                fieldObj = getInheritableProp(v, dict, "DV");
                if (fieldObj == null) {
                    fieldObj = new TElPDFNull(FDocument.FPDFFile);
                }
                hashObject(fieldHash, fieldObj, parents, false);
                /* The field value is only considered when the field has no own /Lock entry. */
                if (dict.getItemByName("Lock") == null) {
                    /* Trying to get the /V value. */
                    fieldObj = getInheritableProp(v, dict, "V");
                    if ((fieldObj instanceof TElPDFRef)) {
                        fieldObj = (((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj();
                    }
                    /* Trying /AS if /V was not found. */
                    if (fieldObj == null) {
                        fieldObj = getInheritableProp(v, dict, "AS");
                        if ((fieldObj instanceof TElPDFRef)) {
                            fieldObj = (((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj();
                        }
                    }
                    /* If we have neither /V, nor /AS, we have to fake them as NULL objects. */
                    if (fieldObj == null) {
                        fieldObj = new TElPDFNull(FDocument.FPDFFile);
                    }
                    /* Hashing the value only if /V is a dictionary whose /P entry equals 1. */
                    TElPDFDictionary dictObj = SBPDFCore.getDictionaryObjectFromDictionary(dict, "V", false);
                    if ((dictObj != null) && (SBPDFCore.getIntObjectFromDictionary(dictObj, "P", 2, false) == 1)) {
                        hashObject(fieldHash, fieldObj, parents, false);
                    }
                }
                /* The action for this field (inheritable). */
                fieldObj = getInheritableProp(v, dict, "A");
                fieldObj = ((fieldObj instanceof TElPDFRef)) ? ((((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj()) : fieldObj;
                if ((fieldObj instanceof TElPDFDictionary)) {
                    hashAction(fieldHash, (TElPDFDictionary)fieldObj, parents);
                }
                /* Hashing the /Ff inheritable value. */
                fieldObj = getInheritableProp(v, dict, "Ff");
                long maskedFf = (fieldObj instanceof TElPDFReal) ? (((TElPDFReal)fieldObj).getIntValue() & 0xfffffffeL) : 0L;
                fieldObj = new TElPDFReal(FDocument.FPDFFile);
                ((TElPDFReal)fieldObj).setIntValue(maskedFf);
                hashObject(fieldHash, fieldObj, parents, false);
                /* Hashing the /F value. */
                fieldObj = dict.getItemByName("F");
                long maskedF = (fieldObj instanceof TElPDFReal) ? (((TElPDFReal)fieldObj).getIntValue() & 0x7fL) : 0L;
                fieldObj = new TElPDFReal(FDocument.FPDFFile);
                ((TElPDFReal)fieldObj).setIntValue(maskedF);
                hashObject(fieldHash, fieldObj, parents, false);
                /* Hashing the field's entire Lock dictionary, if any. */
                fieldObj = dict.getItemByName("Lock");
                fieldObj = ((fieldObj instanceof TElPDFRef)) ? ((((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj()) : fieldObj;
                if ((fieldObj instanceof TElPDFDictionary)) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                
                /* Finalizing the form field hash. */
                tempHash = fieldHash.finish();
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {fieldHash});
            }
            hash.update(tempHash);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {tempHash});
        }
    } //TElPDFSecurityHandler.hashFormField

    final void hashAnnotation(TElHashFunction hash, TElPDFDictionary dict, ArrayList parents) {
        byte[] tmpbuf = SBUtils.bytesOfString("\u0001\0\0\0\0");
        
        try
        {
	        parents.add_2(dict);
            TElHashFunction annotHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            try
            {
                /* Hashing the annotation widget dictionary. */
                hashDictionaryEntry(annotHash, dict, "T", false, parents, false, false);
                
                if (!hashDictionaryEntry(annotHash, dict, "F", false, parents, false, false)) {
                    annotHash.update(tmpbuf);
                }
                
                /* Hashing primary action */
                TElPDFObject oAction = dict.getItemByName("A");
	            oAction = ((oAction instanceof TElPDFRef)) ? ((((TElPDFRef)oAction).getObj() == null) ? null : ((TElPDFRef)oAction).getObj().getObj()) : oAction;
	            if ((oAction instanceof TElPDFDictionary)) {
	                hashAction(annotHash, (TElPDFDictionary)oAction, parents);
	            }
	            

	            /* Hashing additional actions */
	            oAction = dict.getItemByName("AA");
	            oAction = ((oAction instanceof TElPDFRef)) ? ((((TElPDFRef)oAction).getObj() == null) ? null : ((TElPDFRef)oAction).getObj().getObj()) : oAction;
	            if ((oAction instanceof TElPDFDictionary)) {
	            	hashAction(annotHash, (TElPDFDictionary)oAction, parents);
	            }
	            
	            /* Hashing the destination (pointer to the page where to jump) */
		        hashDictionaryEntry(annotHash, dict, "Dest", false, parents, false, false);

	            /* Hashing the link quad points array */
		        hashDictionaryEntry(annotHash, dict, "QuadPoints", false, parents, false, false);

	            /* Hashing the ink list */
		        hashDictionaryEntry(annotHash, dict, "Inklist", false, parents, false, false);

	            /* Hashing the icon name */
		        hashDictionaryEntry(annotHash, dict, "Name", false, parents, false, false);

	            /* Hashing the file spec */
		        hashDictionaryEntry(annotHash, dict, "FS", false, parents, false, false);

	            /* Hashing the sound */
		        hashDictionaryEntry(annotHash, dict, "Sound", false, parents, false, false);

	            /* Hashing the appearance dictionary */
		        hashDictionaryEntry(annotHash, dict, "AP", false, parents, false, false);
	            
	            byte[] digest = annotHash.finish();
	            hash.update(digest, 0, (digest != null ? digest.length : 0));
	            SBUtils.releaseArray(new byte[][] {digest});
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {annotHash});
            }
            parents.remove(dict);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {tmpbuf});
        }
    } //TElPDFSecurityHandler.hashAnnotation

    final void hashAction(TElHashFunction hash, TElPDFDictionary action, ArrayList parents) {
    	TElHashFunction actionHash; 

    	actionHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        try
        {
            hashDictionaryEntry(actionHash, action, "S", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "D", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "F", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "NewWindow", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "O", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "P", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "B", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Base", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Sound", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Vol", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Annot", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "T", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "H", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "N", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "JS", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "URI", false, parents, false, false);
            byte[] buf = actionHash.finish();
            hash.update(buf, 0, (buf != null ? buf.length : 0));
            SBUtils.releaseArray(new byte[][] {buf});
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {actionHash});
        }
    } //TElPDFSecurityHandler.hashAction

    final boolean isInheritedDictionaryEntry(TElPDFDictionary dict, String name) {
    	boolean Result; 
    	TElPDFDictionary pdict;
    	TElPDFObject obj;

    	Result = false;
        if (dict.getItemByName(name) != null) {
            return Result;
        }
        Set<TElPDFDictionary> visited = newVisitedSet();
        visited.add(dict);
        obj = dict.getItemByName("Parent");
        while (obj != null) {
            if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
            	obj = ((TElPDFRef)obj).getObj().getObj();
            }
            if (!(obj instanceof TElPDFDictionary)) {
                break;
            }
            pdict = (TElPDFDictionary)obj;
            if (!visited.add(pdict)) {
                break;
            }
            if (pdict.getItemByName(name) != null) {
                Result = true;
                break;
            }
            obj = pdict.getItemByName("Parent");
        }

    	return Result;
    } //TElPDFSecurityHandler.isInheritedDictionaryEntry

    final void hashZeroDigest(TElHashFunction hash) {
    	byte[] zeroDigest;

        zeroDigest = new byte[0];
        zeroDigest = (byte[])system.fpc_setlength_dynarr_generic(zeroDigest , new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hash.getAlgorithm(), FCryptoProviderManager, null) >>> 3] , false, true);
        try
        {
          system.fillchar(zeroDigest, (zeroDigest != null ? zeroDigest.length : 0), (byte)0);
          hash.update(zeroDigest, 0, (zeroDigest != null ? zeroDigest.length : 0));
        }
        finally
        {
          SBUtils.releaseArray(new byte[][] {zeroDigest});
        }
    }

	final void hashPageAnnots(TElHashFunction hash, TElPDFDictionary page, ArrayList refChain)
	{
		TElPDFObject annots = page.getItemByName("Annots");

		if (annots instanceof TElPDFRef)
		{
			if (((TElPDFRef)annots).getObj() != null)
				annots = ((TElPDFRef)annots).getObj().getObj();
		}

		// A page with no Annots entry adds nothing to the hash. Its annotation part of the digest
		// is simply empty.
		if (annots == null)
			return;

		if (!(annots instanceof TElPDFArray))
			throw new EElPDFSecurityHandlerError(720978/*crInvalidDocument*/, "Invalid document (%s)", "Invalid annotation");

		// *** load and sort annotations ***

		ArrayList annotationSet = new ArrayList();

		try
		{
			long count = ((TElPDFArray)annots).getCount();

			for (int i = 0; i<=count-1; i++)
			{
				TElPDFObject annot = ((TElPDFArray)annots).getItems(i);

				if ((annot instanceof TElPDFRef) && ((TElPDFRef)annot).getObj() != null)
					annot = ((TElPDFRef)annot).getObj().getObj();

				// An unresolved reference or a non-dictionary entry makes the document invalid
				// rather than being skipped.
				if (!(annot instanceof TElPDFDictionary))
					throw new EElPDFSecurityHandlerError(720978/*crInvalidDocument*/, "Invalid document (%s)", "Invalid annotation");

				annotationSet.add_2(annot);
			}

			// Annotations are sorted before hashing so the digest does not depend on their order
			// in the Annots array.
			TAnnotSortFunc sortFunc = new TAnnotSortFunc();
			if (annotationSet.getCount() > 1)
				Collections.sort(annotationSet, sortFunc);

			// *** hash annotations ***

			int l = annotationSet.getCount();

			for (int i = 0; i<=l-1; i++)
			{
				TElPDFDictionary annot = (TElPDFDictionary)((TElPDFObject)annotationSet.getItem(i));
				String subtype = SBPDFCore.getNameObjectFromDictionary(annot, "Subtype", "", false);
				try
				{

					// Widget annotations are always hashed as form fields. Other annotations are
					// hashed only when FHashAnnots is set.
					if (SBStrUtils.compareStr(subtype, "Widget") == 0)
						hashFormField(hash, annot, refChain);
					else
						if (FHashAnnots)
							hashAnnotation(hash, annot, refChain);
				}
				finally
				{
					SBUtils.releaseString(new String[] {subtype});
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {annotationSet});
		}
	}

	final void buildPageList(TElPDFDictionary node, ArrayList flatList)
	{
		int i = 0;
		int j = 0;
		flatList.add_2(node);
		Set<Object> expandedNodes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		boolean success;

		// Each pass expands the first "Pages" node it finds and starts over. The loop stops only
		// when a full scan finds no node left to expand, so flatList then holds leaf pages in
		// document order.
		do
		{
			success = false;

			for (i = 0; i<=flatList.getCount()-1; i++)
			{

				TElPDFDictionary dict = (TElPDFDictionary)((TElPDFObject)flatList.getItem(i));
				String objType = SBPDFCore.getNameObjectFromDictionary(dict, "Type", "", false);

				if (SBStrUtils.compareStr(objType, "Pages") == 0)
				{
					// The node is marked before its kids are scanned, so a kid pointing back to an
					// ancestor or to itself is dropped. Otherwise the do-loop would never end.
					expandedNodes.add(dict);
					TElPDFObject kids = dict.getItemByName("Kids");

					if (kids instanceof TElPDFRef)
					{
						if (((TElPDFRef)kids).getObj() != null)
							kids = ((TElPDFRef)kids).getObj().getObj();
					}

					if (kids instanceof TElPDFArray)
					{
						// kids take the place of their parent node, in their own order
						int insertPos = i + 1;
						for (j = 0; j<=((TElPDFArray)kids).getCount()-1; j++)
						{
							TElPDFObject kid = ((TElPDFArray)kids).getItems(j);

							if (kid instanceof TElPDFRef)
								kid = ((TElPDFRef)kid).getObj() != null ? ((TElPDFRef)kid).getObj().getObj() : null;

							// a node that has already been expanded is not added again
							if ((kid instanceof TElPDFDictionary) && !expandedNodes.contains(kid))
								flatList.insert(insertPos++, kid);
						}
					}
					// The parent is removed after its kids are inserted behind it. Position i then
					// holds the first kid, so order is kept, e.g. [P] with kids a, b becomes [a,
					// b].
					flatList.removeAt(i);
					success = true;
					break;
				}
			}
		}
		while (success);
	}

	/**
	 * The page gets its own digest, which is fed into hash and also stored in the page's tag. The
	 * page stays on refChain only while its own entries are hashed.
	 */
	final void hashPage(TElHashFunction hash, TElPDFDictionary page, ArrayList refChain)
	{
		refChain.add_2(page);
		TElHashFunction pageHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try
		{
			// hash media box

			hashDictionaryEntry(pageHash, page, "MediaBox", true, refChain, false, false);

			// determine a correct visible rect

			if (!hashDictionaryEntry(pageHash, page, "CropBox", true, refChain, false, false))
				hashDictionaryEntry(pageHash, page, "MediaBox", true, refChain, false, false);

			// hash resources

			if (!isInheritedDictionaryEntry(page, "Resources"))
				hashDictionaryEntry(pageHash, page, "Resources", true, refChain, true, false);
			else
				hashZeroDigest(pageHash);

			// hash contents

			hashDictionaryEntry(pageHash, page, "Contents", false, refChain, true, false);

			// hash rotate

			hashDictionaryEntry(pageHash, page, "Rotate", true, refChain, true, false);

			// hash additional actions

			hashDictionaryEntry(pageHash, page, "AA", false, refChain, false, false);

			// store hash in tag

			byte[] pageDigest = pageHash.finish();
			hash.update(pageDigest, 0, pageDigest != null ? pageDigest.length : 0);

			page.setTag(new TElPDFObjectHash());
			((TElPDFObjectHash)page.getTag()).setHash(pageDigest);

			// keep a register of hashed pages

			FHashedObjects.add_2(page);
			SBUtils.releaseArray(new byte[][] {pageDigest});
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {pageHash});
		}

		// This is outside the finally block, so if hashing throws, the page remains in refChain.
		refChain.remove(page);
	}

	/**
	 * pageList serves as the reference chain. Each page is hashed first and then its annotations,
	 * one page after another in tree order.
	 */
	final void hashPages(TElHashFunction hash, ArrayList pageList)
	{
		ArrayList flatPageList = new ArrayList();
		try
		{
			// build a flat list of page objects

			TElPDFDictionary catalog = FDocument.getDocumentCatalog();
			// Without a catalog nothing is added to the hash at all, unlike embedded files, which
			// always add a digest.
			if (catalog == null) return;
			TElPDFObject pages = catalog.getItemByName("Pages");
			if (pages instanceof TElPDFRef)
				pages = ((TElPDFRef)pages).getObj() != null ? ((TElPDFRef)pages).getObj().getObj() : null;
			if (pages instanceof TElPDFDictionary)
				buildPageList((TElPDFDictionary)pages, flatPageList);

			// hash pages in sequence

			for (int i = 0; i<=flatPageList.getCount()-1; i++)
			{
				hashPage(hash, (TElPDFDictionary)(flatPageList.getItem(i)), pageList);
				hashPageAnnots(hash, (TElPDFDictionary)(flatPageList.getItem(i)), pageList);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {flatPageList});
		}
	}

	final void expandNameTree(TElPDFDictionary root, ArrayList records)
	{
		ArrayList nodeQueue = new ArrayList();
		try
		{

			TElPDFObject kids;

			nodeQueue.add_2(root);
			Set<Object> queuedNodes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
			queuedNodes.add(root);
			records.clear();
			int curNode;
			TElPDFObject nodeCandidate;

			while (nodeQueue.getCount() > 0)
			{
						// obtain Kids of current node

				kids = ((TElPDFDictionary)nodeQueue.getItem(0)).getItemByName("Kids");
				if (kids instanceof TElPDFRef)
				{
					if (((TElPDFRef)kids).getObj() != null)
						kids = ((TElPDFRef)kids).getObj().getObj();
				}

						// scan child elements

				if (kids instanceof TElPDFArray)
					for (curNode = 0; curNode<=((TElPDFArray)kids).getCount()-1; curNode++)
					{

						nodeCandidate = ((TElPDFArray)kids).getItems(curNode);
						if (nodeCandidate instanceof TElPDFRef)
						{
							if (((TElPDFRef)nodeCandidate).getObj() != null)
								nodeCandidate = ((TElPDFRef)nodeCandidate).getObj().getObj();
						}

						// Set.add returns false for a node already queued, so a shared or cyclic
						// Kids reference is visited only once and the loop ends.
						if ((nodeCandidate instanceof TElPDFDictionary) && queuedNodes.add(nodeCandidate))
							nodeQueue.insert(curNode + 1, nodeCandidate);
					}

				// append to list

				records.add_2(nodeQueue.getItem(0));
				nodeQueue.removeAt(0);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {nodeQueue});
		}
	}

	final void hashEmbeddedFiles(TElHashFunction hash, ArrayList refChain)
	{
		try
		{
			TElHashFunction embeddedDigest = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters) null,
					FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try
			{

				// *** expand name tree ***

				ArrayList namesFiles = new ArrayList();
				try
				{
					TElPDFDictionary catalog = FDocument.getDocumentCatalog();

					TElPDFObject namesNode = null;
					if (catalog != null)
					{
						namesNode = catalog.getItemByName("Names");
						if (namesNode instanceof TElPDFRef)
							if (((TElPDFRef)namesNode).getObj() != null)
								namesNode = ((TElPDFRef)namesNode).getObj().getObj();
					}

					TElPDFObject files = null;
					if (namesNode instanceof TElPDFDictionary)
					{
						files = ((TElPDFDictionary)namesNode).getItemByName("EmbeddedFiles");
						if (files instanceof TElPDFRef)
							if (((TElPDFRef)files).getObj() != null)
								files = ((TElPDFRef)files).getObj().getObj();
					}

					// without embedded files the digest of an empty set is still added
					if (files instanceof TElPDFDictionary)
					{
						expandNameTree((TElPDFDictionary)files, namesFiles);

						// *** process embedded files ***

						ArrayList embeddedFileNames = new ArrayList();
						try
						{

							for (int i = 0; i<=namesFiles.getCount()-1; i++)
							{
								TElPDFObject obj = (TElPDFObject)(namesFiles.getItem(i));
								if (obj instanceof TElPDFRef)
								{
									if (((TElPDFRef)obj).getObj() != null)
										obj = ((TElPDFRef)obj).getObj().getObj();
								}
								if (obj instanceof TElPDFDictionary)
								{
									TElPDFObject nmTree = ((TElPDFDictionary)obj).getItemByName("Names");
									if (nmTree instanceof TElPDFRef)
										if (((TElPDFRef)nmTree).getObj() != null)
											nmTree = ((TElPDFRef)nmTree).getObj().getObj();
									if (nmTree instanceof TElPDFArray)
									{
										int k = 0;
										// The Names array holds key/value pairs, so count>>>1
										// pairs are read. With an odd count the trailing key is
										// ignored, and pairs whose key is not a string are
										// skipped.
										for (k = 0; k<=(int)(((TElPDFArray)nmTree).getCount()>>>1)-1; k++)
										{
											if (((TElPDFArray)nmTree).getItems((k << 1)) instanceof TElPDFString)
												embeddedFileNames.add_2(new TElPDFNameValuePair((TElPDFString)((TElPDFArray)nmTree).getItems((k << 1)), ((TElPDFArray)nmTree).getItems((k << 1) + 1)));
										}
									}
								}
							}

							// hash files in name tree order

							Collections.sort(embeddedFileNames, new TEmbeddedFilesSortFunc());
							for (int i = 0; i<=embeddedFileNames.getCount()-1; i++)
							{

								TElPDFObject embeddedFileRef = ((TElPDFNameValuePair)embeddedFileNames.getItem(i)).FValue;
								if (embeddedFileRef instanceof TElPDFRef)
									if (((TElPDFRef)embeddedFileRef).getObj() != null)
										embeddedFileRef = ((TElPDFRef)embeddedFileRef).getObj().getObj();

								if (embeddedFileRef instanceof TElPDFDictionary)
								{
									// Each file is digested on its own, and only that digest feeds
									// embeddedDigest. A file's name and entry are bound together
									// in one digest.
									TElHashFunction sepFile = new TElHashFunction(embeddedDigest.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
									try
									{

										// both the file's name and its entry go into the file's digest
										hashObject(sepFile, ((TElPDFNameValuePair)embeddedFileNames.getItem(i)).FName, refChain, false);
										hashObject(sepFile, embeddedFileRef, refChain, false);
										byte[] sepFileDig = sepFile.finish();
										embeddedDigest.update(sepFileDig, 0, sepFileDig != null ? sepFileDig.length : 0);
										SBUtils.releaseArray(new byte[][] {sepFileDig});
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {sepFile});
									}
								}
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {embeddedFileNames});
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {namesFiles});
				}

				// finish

				byte[] embDig = embeddedDigest.finish();
				hash.update(embDig, 0, embDig != null ? embDig.length : 0);
				SBUtils.releaseArray(new byte[][] {embDig});
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {embeddedDigest});
			}
		}
		catch (Throwable tmpE)
		{
			// Any throwable, checked ones included, is passed on to the caller through rethrow$.
			throw rethrow$(tmpE);
		}
	}

	// Base PDF security handler: document and signature-field hashing, the key size setters, and the
	// default hooks that subclasses override for encryption, signing and hashing.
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
									data = ((TElPDFDictionary) ((TElPDFRef) fieldsArray.getItems(j)).getObj().getObj()).getItemByName("T");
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

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
