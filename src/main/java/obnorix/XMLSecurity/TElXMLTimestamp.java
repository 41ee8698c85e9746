/*
 * Represents an AdES timestamp element that covers a list of hash-data entries and carries an
 * encapsulated binary timestamp, an XML timestamp, or both. timestamp hashes the data of the
 * entries in list order with the client's algorithm, sends the digest through the TSP client and
 * stores the reply bytes in the encapsulated child. checkTimestamp repeats that hash with the
 * algorithm read from the timestamp's message imprint and compares the two digests. loadFromXML
 * fills the list from HashDataInfo and Include children and reads the two optional children;
 * saveToXML writes them back and skips empty children. The two timestamp children are created
 * lazily and freed by clear and Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLTimestamp extends TElXMLCustomTimestamp
{
    /**
     * Created by every constructor that takes a version. Methods here use it without a null check,
     * and clear only empties it.
     */
    protected TElXMLHashDataInfoList FHashDataInfos;
    protected TElXMLEncapsulatedPKIData FEncapsulatedTimestamp;
    protected TElXMLAnyType FXMLTimestamp;
    
    @Override
    public boolean checkTimestamp(TElClientTSPInfo TSPInfo, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
    {
        boolean result = false;
        byte[] HashData = new byte[0];
        
        byte[] TimestampHash = new byte[0];
        
        byte[] AppHash = new byte[0];
        TElHashFunction FHash = null;
        int FHashAlgorithm = 0;
        // A null info gives false without any hashing.
        if (TSPInfo == null)
        {
            return result;
        }
        
        {
            // parseTimestampMessageImprint returns the algorithm id and writes the imprint digest
            // into the one-slot array, which is then copied into TimestampHash.
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar,0);
            tempVar[0] = TimestampHash;
            FHashAlgorithm = SBXMLAdES.parseTimestampMessageImprint(TSPInfo, tempVar);
            TimestampHash = tempVar[0];
        }
        
        // Zero means no algorithm could be taken from the imprint, and the check fails.
        if (FHashAlgorithm == 0)
        {
            return result;
        }
        
        // Uses the algorithm named in the timestamp, not a client's, so the recomputed digest is
        // comparable with the imprint.
        FHash = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, CryptoProviderManager, CryptoProvider);
        try
        {
            {
                // The entries are fed as one continuous stream in list order, and entries with
                // empty data add nothing. Reordering the list changes the digest, and the check
                // then fails.
                int Index = 0;
                int LastIndex = FHashDataInfos.getCount() - 1;
                if (Index <= LastIndex)
                {
                    do
                    {
                        HashData = FHashDataInfos.getHashDataInfo(Index).getHashData();
                        if (((HashData==null)?0:HashData.length) > 0)
                        {
                            FHash.update(HashData, 0, ((HashData==null)?0:HashData.length));
                        }
                    }
                    while (!(Index++ == LastIndex));
                }
            }
            
            AppHash = FHash.finish();
            // Lengths are compared first, then content; a 32-byte imprint against a 20-byte
            // computed digest fails on length alone.
            if ((((TimestampHash==null)?0:TimestampHash.length) == ((AppHash==null)?0:AppHash.length)) && SBBufferUtils.compareContent(TimestampHash, AppHash) )
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        finally
        {
            {
                // The hash object is freed and all three buffers released on every path, including
                // when update or finish throws.
                Object[] TempObj = { FHash };
                SBUtils.freeAndNil(TempObj);
                FHash = (TElHashFunction) TempObj[0];
            }
            {
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = HashData;
                SBUtils.releaseArray(tempVar);
                HashData = tempVar[0];
            }
            {
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = TimestampHash;
                SBUtils.releaseArray(tempVar);
                TimestampHash = tempVar[0];
            }
            {
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = AppHash;
                SBUtils.releaseArray(tempVar);
                AppHash = tempVar[0];
            }
        }
        return result;
    }
    
    @Override
    public void assign(TElXMLAdESElement Source)
    {
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear()
    {
        super.clear();
        
        {
            // The list object is kept and only emptied. The two children are freed and nulled, so
            // their getters create new ones later.
            FHashDataInfos.clear();
        }
        
        {
            Object[] TempObj = { FEncapsulatedTimestamp };
            SBUtils.freeAndNil(TempObj);
            FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) TempObj[0];
        }
        
        {
            Object[] TempObj = { FXMLTimestamp };
            SBUtils.freeAndNil(TempObj);
            FXMLTimestamp = (TElXMLAnyType) TempObj[0];
        }
        
    }
    
    public TElXMLTimestamp(short Version)
    {
        // Uses the local name "TimeStamp" and is not must-include by default, unlike the
        // validation data element.
        super(Version, "TimeStamp", false);
        
        FHashDataInfos = new TElXMLHashDataInfoList();
        FEncapsulatedTimestamp = null;
        FXMLTimestamp = null;
    }
    
    public TElXMLTimestamp(short Version, String LocalName)
    {
        super(Version, LocalName, false);
        
        FHashDataInfos = new TElXMLHashDataInfoList();
        FEncapsulatedTimestamp = null;
        FXMLTimestamp = null;
    }
    
    public TElXMLTimestamp(short Version, String LocalName, boolean MustInclude)
    {
        super(Version, LocalName, MustInclude);
        
        FHashDataInfos = new TElXMLHashDataInfoList();
        FEncapsulatedTimestamp = null;
        FXMLTimestamp = null;
    }
    
    @Override
    protected TElXMLAdESElement createInstance(short Version)
    {
        // The new instance gets the default local name and must-include false.
        return new TElXMLTimestamp(Version);
    }
    
    @Override
    public void Destroy()
    {
        {
            Object[] TempObj = { FEncapsulatedTimestamp };
            SBUtils.freeAndNil(TempObj);
            FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) TempObj[0];
        }
        
        {
            Object[] TempObj = { FXMLTimestamp };
            SBUtils.freeAndNil(TempObj);
            FXMLTimestamp = (TElXMLAnyType) TempObj[0];
        }
        
        {
            // The list is freed after the two children and before the base is destroyed.
            Object[] TempObj = { FHashDataInfos };
            SBUtils.freeAndNil(TempObj);
            FHashDataInfos = (TElXMLHashDataInfoList) TempObj[0];
        }
        
        super.Destroy();
    }
    
    @Override
    public TElClientTSPInfo getTimestampInfo()
    {
        TElClientTSPInfo Result = null;
        // Only the encapsulated child is parsed here; an XML timestamp alone yields null.
        if (FEncapsulatedTimestamp == null)
        {
            Result = null;
            return Result;
        }
        
        // The stored bytes are parsed again on every call; no result is cached.
        Result = SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamp.getData());
        
        return Result;
    }
    
    public final TElXMLEncapsulatedPKIData getEncapsulatedTimestamp()
    {
        if (FEncapsulatedTimestamp == null)
        {
            // Created with the local name "EncapsulatedTimeStamp", the same name loadFromXML
            // searches for.
            FEncapsulatedTimestamp = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
        }
        
        return FEncapsulatedTimestamp;
    }
    
    public final TElXMLAnyType getXMLTimestamp()
    {
        if (FXMLTimestamp == null)
        {
            FXMLTimestamp = new TElXMLAnyType(FVersion, "XMLTimeStamp");
        }
        
        return FXMLTimestamp;
    }
    
    @Override
    public boolean isEmpty()
    {
        boolean Result = false;
        // Empty only when the list has no entries and both children are absent or empty; a single
        // Include entry makes the element non-empty even with no timestamp.
        Result =
                 (FHashDataInfos.getCount() == 0) &&
                 ((FXMLTimestamp == null) || (FXMLTimestamp.isEmpty())) &&
                 ((FEncapsulatedTimestamp == null) || (FEncapsulatedTimestamp.isEmpty()));
        return Result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement ParentNode)
    {
        super.loadFromXML(ParentNode);
        
        TElXMLDOMElement Node = null;
        // Both children are searched in this element's own namespace, unlike the validation data
        // element, which uses a fixed one.
        Node = SBXMLSec.findChildElementXAdES(ParentNode, "EncapsulatedTimeStamp" , FNamespaceURI);
        if (Node != null)
        {
            getEncapsulatedTimestamp().loadFromXML(Node);
        }
        
        Node = SBXMLSec.findChildElementXAdES(ParentNode, "XMLTimeStamp" , FNamespaceURI);
        if (Node != null)
        {
            getXMLTimestamp().loadFromXML(Node);
        }
        
        // node type 1 is an element node
        TElXMLDOMNode ChildNode = ParentNode.getFirstChild();
        // Walks only direct children in document order, so list order, and therefore hash order,
        // follows the document. Entries are appended to whatever the list already holds.
        while (ChildNode != null)
        {
            // Local names are lower-cased before comparison, so "HashDataInfo" and "hashdatainfo"
            // both match, whatever the prefix.
            if ((ChildNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(ChildNode.getLocalName()) , "hashdatainfo") == 0))
            {
                TElXMLHashDataInfo HashDataInfo = new TElXMLHashDataInfo(FVersion);
                // If loading an entry throws, that entry is freed before the rethrow, so only
                // fully loaded entries reach the list; entries added earlier stay in it.
                try
                {
                    HashDataInfo.loadFromXML((TElXMLDOMElement) ChildNode);
                    FHashDataInfos.add(HashDataInfo);
                }
                catch (Throwable e)
                {
                    {
                        Object[] TempObj = { HashDataInfo };
                        SBUtils.freeAndNil(TempObj);
                        HashDataInfo = (TElXMLHashDataInfo) TempObj[0];
                    }
                    throw e;
                }
            }
            else if ((ChildNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(ChildNode.getLocalName()) , "include") == 0))
            {
                // An Include child yields an entry with only its URI set; nothing else is read
                // from that node here.
                TElXMLHashDataInfo HashDataInfo = new TElXMLHashDataInfo(FVersion);
                HashDataInfo.setURI(((TElXMLDOMElement)ChildNode).getAttribStrings("URI"));
                FHashDataInfos.add(HashDataInfo);
            }
            
            ChildNode = ChildNode.getNextSibling();
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)
    {
        // Every list entry is written first, in list order, including entries built from Include
        // children; the two non-empty children follow.
        TElXMLDOMElement result = super.saveToXML(ParentDocument, Formatter);
        
        {
            int Index = 0;
            int LastIndex = FHashDataInfos.getCount() - 1;
            if (Index <= LastIndex)
            {
                do
                {
                    TElXMLCustomFormatter.<TElXMLHashDataInfo>appendElement(TElXMLCustomFormatter.class, Formatter, result, FHashDataInfos.getHashDataInfo(Index), ParentDocument);
                }
                while (!(Index++ == LastIndex));
            }
        }
        
        // Absent or empty children are left out, so no empty element is written.
        if ((FEncapsulatedTimestamp != null) && (!FEncapsulatedTimestamp.isEmpty()))
        {
            TElXMLCustomFormatter.<TElXMLEncapsulatedPKIData>appendElement(TElXMLCustomFormatter.class, Formatter, result, FEncapsulatedTimestamp, ParentDocument);
        }
        
        if ((FXMLTimestamp != null) && (!FXMLTimestamp.isEmpty()))
        {
            TElXMLCustomFormatter.<TElXMLAnyType>appendElement(TElXMLCustomFormatter.class, Formatter, result, FXMLTimestamp, ParentDocument);
        }
        
        return result;
    }
    
    @Override
    public int timestamp(TElCustomTSPClient Client, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
    {
        int Result = 0;
        
        TElTSPReply FReply = new TElTSPReply();
        // The encapsulated child is created if needed and its data wiped before Client is checked,
        // so a null Client still clears any earlier timestamp and returns 0 with no request sent.
        if (FEncapsulatedTimestamp == null)
        {
            FEncapsulatedTimestamp = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
        }
        
        FEncapsulatedTimestamp.FData = new byte[0];
        
        byte[] HashData = new byte[0];
        
        TElHashFunction FHash = null;
        
        if (Client == null)
        {
            return Result;
        }
        
        try
        {
            // The client's hash algorithm is used here; checkTimestamp later reads that algorithm
            // back from the reply's message imprint.
            FHash = new TElHashFunction(Client.getHashAlgorithm(), (TElCPParameters) null, CryptoProviderManager, CryptoProvider);
            try
            {
                {
                    int Index = 0;
                    int LastIndex = FHashDataInfos.getCount() - 1;
                    if (Index <= LastIndex)
                    {
                        do
                        {
                            HashData = FHashDataInfos.getHashDataInfo(Index).getHashData();
                            if (((HashData==null)?0:HashData.length) > 0)
                            {
                                FHash.update(HashData, 0, ((HashData==null)?0:HashData.length));
                            }
                        }
                        while (!(Index++ == LastIndex));
                    }
                }
                
                // HashData now holds the final digest; this is what is sent and what the outer
                // finally releases.
                HashData = FHash.finish();
            }
            finally
            {
                {
                    Object[] TempObj = { FHash };
                    SBUtils.freeAndNil(TempObj);
                    FHash = (TElHashFunction) TempObj[0];
                }
            }
            // The client returns a status. Only 0 stores the reply CMS; any other value leaves the
            // encapsulated data empty and is handed back to the caller.
            Result = Client.timestamp(HashData, FReply);
            if (Result == 0)
            {
                FEncapsulatedTimestamp.FData = FReply.ReplyCMS;
            }
        }
        finally
        {
            {
                // The digest buffer is released after the request, whether it succeeded, failed or
                // threw.
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar,0);
                tempVar[0] = HashData;
                SBUtils.releaseArray(tempVar);
                HashData = tempVar[0];
            }
        }
        return Result;
    }
    
    public static TElXMLTimestamp create(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean MustInclude)
    {
        // Dispatches to the create__fpcvirtualclassmethod__ of the given class
        VirtualCreate Method = new VirtualCreate();
        // Same reflective lookup as the validation data type: the method is found by name and
        // parameter types on cls, copied into Method and invoked.
        FpcBaseProcVarType Lookup = new VirtualCreate(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class });
        Lookup.fpcDeepCopy(Method);
        return Method.invoke(Version, LocalName, MustInclude);
    }
    
    public static TElXMLTimestamp create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean MustInclude)
    {
        // cls is not used; this always builds this class with the given settings.
        return new TElXMLTimestamp(Version, LocalName, MustInclude);
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElXMLHashDataInfoList getHashDataInfos()
    {
        return FHashDataInfos;
    }
    
    /**
     * The previous child is not freed here; the stored object becomes the one clear and Destroy
     * later free.
     */
    public void setEncapsulatedTimestamp(TElXMLEncapsulatedPKIData newFEncapsulatedTimestamp)
    {
        FEncapsulatedTimestamp = newFEncapsulatedTimestamp;
    }
    
    public void setXMLTimestamp(TElXMLAnyType newFXMLTimestamp)
    {
        FXMLTimestamp = newFXMLTimestamp;
    }
    
    /**
     * Typed wrapper so the reflectively found construction method returns this type.
     */
    private static final class VirtualCreate extends FpcBaseProcVarType {
        public VirtualCreate()
        { }
        
        public VirtualCreate(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public VirtualCreate(TMethod Method)
        {
            super(Method);
        }
        
        public final TElXMLTimestamp invoke(short Version,  String LocalName,  boolean MustInclude )
        {
            return (TElXMLTimestamp) invokeObjectFunc(new Object[] { Version, LocalName, MustInclude });
        }
    }
    
    /**
     * Creates no hash-data list, so the list-using methods (load, save, hashing, isEmpty, clear)
     * need an instance built with a version-taking constructor.
     */
    public TElXMLTimestamp ()
    { }
};
