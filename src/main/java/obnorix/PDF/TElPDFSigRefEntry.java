/*
 * Models one signature reference entry of a PDF signature: it builds a SigRef dictionary from its
 * settings and can parse one back into them. createDict writes Type, TransformMethod with its
 * TransformParams, a DigestLocation placeholder, a DigestValue placeholder sized by the digest
 * method, DigestMethod and a Data reference. loadFromDictionary maps the same keys back to numeric
 * codes and fields. Both directions share one code table: transform 1 DocMDP, 2 UR, 3 FieldMDP, 4
 * Identity, 5 UR3, 255 unrecognized; digest 1 MD5, 2 SHA1. Destroy frees the field list, the
 * lazily created UR properties, the digest bytes and the version string.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFSigRefEntry extends TObject
{
    /**
     * FieldMDP field names; createDict writes them for transform 3, and loadFromDictionary appends
     * to them.
     */
    protected   TElStringList FFields;
    /**
     * DocMDP P value written into TransformParams; it is 2 by default and also when loaded params
     * lack P, because 2 is the fallback passed to the reader.
     */
    protected   int FP;
    protected   short FDocMDPAccessPermissions;
    protected   TElPDFURProperties FProperties;
    protected   short FDigestMethod;
    protected   short FTransformMethod;
    protected   boolean FValid;
    /**
     * Object found through the Data key after loading; when its parent is an indirect object,
     * createDict references that object instead of the catalog.
     */
    protected   TElPDFObject FData;
    protected   byte[] FDigestValue;
    /**
     * DigestOffset and DigestSize hold the two numbers of DigestLocation and are filled only by
     * loadFromDictionary, and only for DocMDP and FieldMDP.
     */
    protected   int FDigestOffset;
    protected   int FDigestSize;
    /**
     * Transform version; createDict writes 1.2 in its place when this is null or empty.
     */
    protected   String FV;
    /**
     * FieldMDP action code: 1 All, 2 Include, 3 Exclude, and 255 for anything else, which is also
     * the starting value.
     */
    protected   short FAction;
    /**
     * Defaults describe a DocMDP reference with MD5 and P 2, no Data object and an unrecognized
     * FieldMDP action.
     */
    public TElPDFSigRefEntry()
    {
        super();
        FFields = new TElStringList();
        FP = 2;
        FDocMDPAccessPermissions = 0;
        FProperties = null;
        FDigestMethod = 1;
        FTransformMethod = 1;
        FValid = false;
        FData = null;
        FDigestValue = new byte[0];
        FDigestOffset = 0;
        FDigestSize = 0;
        FV = SBStrUtils.EmptyString;
        FAction = (short) 255;
    }
    @Override
    public void Destroy()
    {
        Object[] TempObj0 = new Object[1];
        TempObj0[0] = FFields;
        SBUtils.freeAndNil(TempObj0 );
        FFields = (TElStringList) ((TempObj0 [0]));
        TempObj0 [0] = FProperties;
        SBUtils.freeAndNil(TempObj0 );
        FProperties = (TElPDFURProperties) ((TempObj0 [0]));
        byte[][] TempObj1 = new byte[1][];
        system.fpc_initialize_array_dynarr(TempObj1,0);
        TempObj1[0] = FDigestValue ;
        SBUtils.releaseArray(TempObj1 );
        FDigestValue  = TempObj1[0];
        String[] TempObj2 = new String[1];
        system.fpc_initialize_array_unicodestring(TempObj2,0);
        TempObj2[0] = FV;
        SBUtils.releaseString(TempObj2 );
        FV = TempObj2[0];
        super.Destroy();
    }
    /**
     * Builds a fresh rendered SigRef dictionary for ADoc. The Data target is FData's indirect
     * parent if there is one, else the document catalog's indirect parent, else Data is left out;
     * for example, with FData null and an indirect catalog, Data points at the catalog's object
     * and generation numbers.
     */
    protected final TElPDFDictionary createDict(TElPDFDocument ADoc)
    {
        TElPDFDictionary Result;
        TElPDFArray TempArr0;
        TElPDFDictionary TempObj0;
        TElPDFDictionary TempObj1;
        TElPDFString TempObj2;
        String TempStr2;
        int[] TempIndRef0;
        int[] TempIndRef1;
        TElPDFIndirect SigObj = null;
        TElPDFIndirect DataObj;
        DataObj = null;
        
        if ((ADoc.getDocumentCatalog() != null && (ADoc.getDocumentCatalog().getParent() instanceof TElPDFIndirect)))
        {
            DataObj = (obnorix.PDF.TElPDFIndirect)((ADoc.getDocumentCatalog().getParent()));
        }
        // An indirect parent of FData overrides the catalog target chosen above.
        if (FData != null)
        {
            if ((FData.getParent() instanceof TElPDFIndirect))
            {
                SigObj = (obnorix.PDF.TElPDFIndirect)((FData.getParent()));
            }
            if (SigObj != null)
            {
                DataObj = SigObj;
            }
        }
        Result = new TElPDFDictionary(ADoc.getPDFFile());
        SBPDFCore.addNameObjectToDictionary(Result,"Type","SigRef");
        // Transform codes outside 1 to 5, such as 255, add no TransformMethod or TransformParams
        // key at all.
        switch (FTransformMethod)
        {
            // DocMDP parameters are embedded directly as the dictionary value.
            case (byte) 1:
            {
                SBPDFCore.addNameObjectToDictionary(Result,"TransformMethod","DocMDP");
                TempObj0 = new TElPDFDictionary(ADoc.getPDFFile());
                SBPDFCore.addNameObjectToDictionary(TempObj0 ,"Type","TransformParams");
                SBPDFCore.addIntObjectToDictionary(TempObj0 ,"P",FP);
                if (((FV==null)? 0 : FV.length()) > 0)
                {
                    SBPDFCore.addNameObjectToDictionary(TempObj0 ,"V",FV);
                }
                else
                {
                    SBPDFCore.addNameObjectToDictionary(TempObj0 ,"V","1.2");
                }
                TempObj0 .setRender(true);
                Result.add(SBUtils.bytesOfString("TransformParams"),TempObj0 );
                break;
            }
            case (byte) 2:
            {
                SBPDFCore.addNameObjectToDictionary(Result,"TransformMethod","UR");
                break;
            }
            // FieldMDP parameters, unlike DocMDP, become a new indirect object;
            // createIndirectObject fills the object and generation numbers through the one-element
            // arrays, and the entry stores a reference built from them.
            case (byte) 3:
            {
                SBPDFCore.addNameObjectToDictionary(Result,"TransformMethod","FieldMDP");
                TempObj1 = new TElPDFDictionary(ADoc.getPDFFile());
                SBPDFCore.addNameObjectToDictionary(TempObj1 ,"Type","TransformParams");
                if (((FV==null)? 0 : FV.length()) > 0)
                {
                    SBPDFCore.addNameObjectToDictionary(TempObj1 ,"V",FV);
                }
                else
                {
                    SBPDFCore.addNameObjectToDictionary(TempObj1 ,"V","1.2");
                }
                SBPDF.addFieldMDPActionToDictionary(TempObj1,FAction);
                SBPDF.addFieldMDPFieldsToDictionary(ADoc,TempObj1,FFields);
                TempObj1 .setRender(true);
                TempIndRef0 = new int[] {0};
                TempIndRef1 = new int[] {0};
                ADoc.createIndirectObject(TempObj1 , TempIndRef0, TempIndRef1 );
                Result.add(SBUtils.bytesOfString("TransformParams"),ADoc.createReference(TempIndRef0[0],TempIndRef1[0]));
                break;
            }
            case (byte) 5:
            {
                SBPDFCore.addNameObjectToDictionary(Result,"TransformMethod","UR3");
                break;
            }
            case (byte) 4:
            {
                SBPDFCore.addNameObjectToDictionary(Result,"TransformMethod","Identity");
                break;
            }
        }
        // DigestLocation starts as [0 0] with a run of spaces set after the array;
        // loadFromDictionary reads these two numbers back as the offset and the size.
        TempArr0 = new TElPDFArray(ADoc.getPDFFile());
        SBPDFCore.addIntObjectToArray(TempArr0,0);
        SBPDFCore.addIntObjectToArray(TempArr0,0);
        TempArr0.setAfter(SBUtils.bytesOfString("                    "));
        TempArr0.setRender(true);
        Result.add(SBUtils.bytesOfString("DigestLocation"),(TElPDFObject) TempArr0);
        // DigestValue is a hexadecimal string of spaces, so its length follows the digest method
        // chosen below.
        TempObj2 = new TElPDFString(ADoc.getPDFFile());
        TempObj2.setEncoding(TPDFStringEncoding.seHexadecimal);
        // hex placeholder: 16 bytes for MD5, 20 bytes for SHA1
        switch (FDigestMethod)
        {
            case (byte) 1:
            {
                TempObj2.setStr("                                ");
                TempStr2 = "MD5";
                break;
            }
            // Any code other than 1, including 2 and 255, gets the SHA1 placeholder and name.
            default:
            {
                TempObj2.setStr("                                        ");
                TempStr2 = "SHA1";
                break;
            }
        }
        Result.add(SBUtils.bytesOfString("DigestValue"),TempObj2);
        SBPDFCore.addNameObjectToDictionary(Result,"DigestMethod",TempStr2);
        // Data is referenced by the chosen object's own object and generation numbers.
        if (DataObj != null)
        {
            SBPDFCore.addReferenceToDictionary(Result,"Data",ADoc.createReference(DataObj.getObjNumber(),DataObj.getGenNumber()));
        }
        Result.setRender(true);
        return Result;
    }
    /**
     * Creates the UR properties object on first use and keeps it for later calls; Destroy frees
     * it.
     */
    final public TElPDFURProperties getURProperties()
    {
        if (FProperties == null)
        {
            FProperties = new TElPDFURProperties();
        }
        return FProperties;
    }
    /**
     * Reads a SigRef dictionary into this entry in the order TransformMethod, DigestMethod,
     * DigestValue, Data, DigestLocation, TransformParams, because the last two branch on the
     * transform code decoded first. Unknown names become code 255 rather than failing.
     */
    protected final void loadFromDictionary(TElPDFDictionary ADict)
    {
        String TempStr1;
        String TempStr2;
        String TempStr3;
        TElPDFObject TempObj;
        TElPDFArray TempArr;
        int TempInt0;
        TempStr1 = "";
        TempStr2 = "";
        TempStr3 = "";
        try 
        {
            // An absent or unmatched TransformMethod name ends as 255, and then both later
            // switches skip their work.
            TempStr3 = SBPDFCore.getNameObjectFromDictionary(ADict,"TransformMethod","",true);
            if (SBStrUtils.compareStr(TempStr3,"DocMDP") == 0)
            {
                FTransformMethod = (byte) 1;
            }
            else
            {
                if (SBStrUtils.compareStr(TempStr3,"FieldMDP") == 0)
                {
                    FTransformMethod = (byte) 3;
                }
                else
                {
                    if (SBStrUtils.compareStr(TempStr3,"UR") == 0)
                    {
                        FTransformMethod = (byte) 2;
                    }
                    else
                    {
                        if (SBStrUtils.compareStr(TempStr3,"UR3") == 0)
                        {
                            FTransformMethod = (byte) 5;
                        }
                        else
                        {
                            if (SBStrUtils.compareStr(TempStr3,"Identity") == 0)
                            {
                                FTransformMethod = (byte) 4;
                            }
                            else
                            {
                                FTransformMethod = (short) 255;
                            }
                        }
                    }
                }
            }
            // MD5 is passed as the fallback, so a missing DigestMethod maps to code 1; the code is
            // stored through setDigestMethod.
            TempStr2 = SBPDFCore.getNameObjectFromDictionary(ADict,"DigestMethod","MD5",false);
            if (SBStrUtils.compareStr(TempStr2,"MD5") == 0)
            {
                setDigestMethod((short) 1);
            }
            else
            {
                if (SBStrUtils.compareStr(TempStr2,"SHA1") == 0)
                {
                    setDigestMethod((short) 2);
                }
                else
                {
                    setDigestMethod((short) 255);
                }
            }
            FDigestValue = SBPDFCore.getStringObjectFromDictionary(ADict,"DigestValue",false);
            // Data is kept only when it is a reference whose target resolves; a direct object or
            // an unresolved reference leaves FData null.
            TempObj = ADict.getItemByName("Data");
            if ((TempObj instanceof TElPDFRef) && ((TElPDFRef)((TempObj))).getObj() != null)
            {
                FData = ((TElPDFRef)((TempObj))).getObj().getObj();
            }
            else
            {
                FData = null;
            }
            switch (FTransformMethod)
            {
                case (byte) 1:
                case (byte) 3:
                {
                    // DigestLocation may be the array itself or a reference to it; it must have
                    // exactly two items, and an item that is not a TElPDFReal leaves its field at
                    // the previous value.
                    TempObj = ADict.getItemByName("DigestLocation");
                    if ((TempObj instanceof TElPDFRef) && ((TElPDFRef)((TempObj))).getObj() != null)
                    {
                        TempObj = ((TElPDFRef)((TempObj))).getObj().getObj();
                    }
                    if ((TempObj instanceof TElPDFArray) && ((TElPDFArray)((TempObj))).getCount() == (long) 2)
                    {
                        TempArr = (TElPDFArray)((TempObj));
                        TempObj = TempArr.getItems((long) 0);
                        if ((TempObj instanceof TElPDFReal))
                        {
                            FDigestOffset = ((int) ((TElPDFReal)((TempObj))).getIntValue());
                        }
                        TempObj = TempArr.getItems((long) 1);
                        if ((TempObj instanceof TElPDFReal))
                        {
                            FDigestSize = ((int) ((TElPDFReal)((TempObj))).getIntValue());
                        }
                    }
                    break;
                }
            }
            // ADict is reused to hold the TransformParams dictionary, or null when that entry is
            // missing or is not a dictionary.
            TempObj = ADict.getItemByName("TransformParams");
            if ((TempObj instanceof TElPDFRef) && ((TElPDFRef)((TempObj))).getObj() != null)
            {
                TempObj = ((TElPDFRef)((TempObj))).getObj().getObj();
            }
            if ((TempObj instanceof TElPDFDictionary))
            {
                ADict = (TElPDFDictionary)(((TempObj)));
            }
            else
            {
                ADict = null;
            }
            switch (FTransformMethod)
            {
                case (byte) 1:
                {
                    // P falls back to 2 and V to 1.2 when absent.
                    FP = SBPDFCore.getIntObjectFromDictionary(ADict,"P",2,false);
                    FV = SBPDFCore.getNameObjectFromDictionary(ADict,"V","1.2",false);
                    break;
                }
                case (byte) 3:
                {
                    TempStr1 = SBPDFCore.getNameObjectFromDictionary(ADict,"Action","",true);
                    if (SBStrUtils.compareStr(TempStr1,"All") == 0)
                    {
                        FAction = (byte) 1;
                    }
                    else
                    {
                        if (SBStrUtils.compareStr(TempStr1,"Include") == 0)
                        {
                            FAction = (byte) 2;
                        }
                        else
                        {
                            if (SBStrUtils.compareStr(TempStr1,"Exclude") == 0)
                            {
                                FAction = (byte) 3;
                            }
                            else
                            {
                                FAction = (short) 255;
                            }
                        }
                    }
                    TempObj = ADict.getItemByName("Fields");
                    if ((TempObj instanceof TElPDFRef) && ((TElPDFRef)((TempObj))).getObj() != null)
                    {
                        TempObj = ((TElPDFRef)((TempObj))).getObj().getObj();
                    }
                    if ((TempObj instanceof TElPDFArray))
                    {
                        TempArr = (TElPDFArray)((TempObj));
                        // The loop runs the index from 0 to Count-1, since TempInt0 is the last
                        // index, and an empty array is skipped by the check below. Non-string
                        // items are ignored and names are appended after whatever FFields already
                        // holds; for example, [(a) 5 (b)] adds a and b.
                        TempInt0 = (int) TempArr.getCount() - 1;
                        if (TempInt0 >= 0)
                        {
                            int TempInt1 = -1;
                            do {
                                TempInt1++;
                                TempObj = TempArr.getItems(TempInt1);
                                if ((TempObj instanceof TElPDFString))
                                {
                                    FFields.add(((TElPDFString)((TempObj))).getStr());
                                }
                            }while (!(TempInt0 <= TempInt1));
                        }
                    }
                    break;
                }
            }
        }
        finally
        {
            // Temporary names are released whether parsing finishes or throws.
            SBUtils.releaseString(new String[] {TempStr3} );
            SBUtils.releaseString(new String[] {TempStr2} );
            SBUtils.releaseString(new String[] {TempStr1} );
        }
    }
    /**
     * The helper called here has an empty body.
     */
    static
    {
        TElPDFSigRefEntry.fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    public short getDigestMethod()
    {
        return FDigestMethod;
    }
    public short getDocMDPAccessPermissions()
    {
        return FDocMDPAccessPermissions;
    }
    public short getFieldMDPAction()
    {
        return FAction;
    }
    public TElStringList getFieldMDPFields()
    {
        return FFields;
    }
    public short getTransformMethod()
    {
        return FTransformMethod;
    }
    public boolean getValid()
    {
        return FValid;
    }
    /**
     * Stores any code without a check; createDict treats every value other than 1 as SHA1.
     */
    public void setDigestMethod(short AValue)
    {
        FDigestMethod = AValue;
    }
    /**
     * Only stored; createDict does not write this value, since P there comes from FP.
     */
    public void setDocMDPAccessPermissions(short AValue)
    {
        FDocMDPAccessPermissions = AValue;
    }
    public void setFieldMDPAction(short AValue)
    {
        FAction = AValue;
    }
    /**
     * No range check; codes outside 1 to 5 make createDict omit TransformMethod and
     * TransformParams.
     */
    public void setTransformMethod(short AValue)
    {
        FTransformMethod = AValue;
    }
}
