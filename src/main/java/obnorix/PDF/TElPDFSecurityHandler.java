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

public class TElPDFSecurityHandler extends TSBBaseObject {
    protected TObject FTag;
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
    public static final void unwindStringsAndStreams(EncryptionPropsNestedVars parentVars,ArrayList ObjectList,ArrayList StringsAndStreams) {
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
        EncryptionPropsNestedVars parentVars = new EncryptionPropsNestedVars();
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
            if (((Cert != null) ? (int) Cert.length : 0) == 0) {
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
    public static final TSBPDFSecurityHandlerEncryptionMethod extractEncryptionMethod(CipherInfoNestedVars parentVars, TElPDFDictionary Dict) {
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
}
