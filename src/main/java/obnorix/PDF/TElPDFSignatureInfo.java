/*
 * Holds the properties of one PDF signature field: its names and flags, the signing requirements
 * it sets (filter, subfilters, digest algorithms, reasons, timestamp server, lock action and
 * fields, allowed changes), legal attestations, and where and how big its widget is. The
 * constructor gives members an empty or zero default, except the full field name and annotation
 * object, which stay null, and the lock action, which starts at 255. Fields have package access
 * and only getters are public, so only code in this package can change them. Destroy frees the
 * four string lists and releases the strings and the digest array.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFSignatureInfo extends TObject
{
    /**
     * Annotation object for the field; nothing in this class assigns it.
     */
    TElPDFObject FAnnotObject;
    String FFullFieldName;
    String FFieldName;
    String FMappingName;
    String FAlternateName;
    int FFieldFlags;
    int FRequiredConstraints;
    String FRequiredFilter;
    TElStringList FRequiredSubfilters;
    /**
     * Digest algorithm codes; getRequiredDigestAlgorithms hands back this same array, so writes
     * through it change the stored requirement.
     */
    int[] FRequiredDigestAlgorithms;
    TElStringList FRequiredReasons;
    String FTSPURL;
    boolean FTimestampRequired;
    TElStringList FLegalAttestations;
    boolean FAddRevInfo;
    int FHeight;
    int FWidth;
    int FOffsetX;
    int FOffsetY;
    int FPage;
    boolean FInvisible;
    /**
     * 255 is the same code TElPDFSigRefEntry uses for an unrecognized FieldMDP action.
     */
    short FRequiredLockAction;
    TElStringList FRequiredLockFields;
    short FRequiredAllowedChanges;
    public TElPDFSignatureInfo()
    {
        super();
        FFieldName = SBStrUtils.EmptyString;
        FMappingName = SBStrUtils.EmptyString;
        FAlternateName = SBStrUtils.EmptyString;
        FFieldFlags = 0;
        FRequiredConstraints = 0;
        FRequiredFilter = SBStrUtils.EmptyString;
        FRequiredSubfilters = new TElStringList();
        FRequiredDigestAlgorithms = new int[0];
        FRequiredReasons = new TElStringList();
        FTSPURL = SBStrUtils.EmptyString;
        FTimestampRequired = false;
        FLegalAttestations = new TElStringList();
        FAddRevInfo = false;
        FHeight = 0;
        FWidth = 0;
        FOffsetX = 0;
        FOffsetY = 0;
        FPage = 0;
        FInvisible = false;
        FRequiredLockAction = (short) 255;
        FRequiredLockFields = new TElStringList();
        FRequiredAllowedChanges = 0;
    }
    @Override
    public void Destroy()
    {
        Object[] TempObj0 = new Object[1];
        TempObj0[0] = FRequiredSubfilters;
        SBUtils.freeAndNil(TempObj0 );
        FRequiredSubfilters = (TElStringList) ((TempObj0 [0]));
        TempObj0 [0] = FRequiredReasons;
        SBUtils.freeAndNil(TempObj0 );
        FRequiredReasons = (TElStringList) ((TempObj0 [0]));
        TempObj0 [0] = FLegalAttestations;
        SBUtils.freeAndNil(TempObj0 );
        FLegalAttestations = (TElStringList) ((TempObj0 [0]));
        TempObj0 [0] = FRequiredLockFields;
        SBUtils.freeAndNil(TempObj0 );
        FRequiredLockFields = (TElStringList) ((TempObj0 [0]));
        String[] TempObj1 = new String[1];
        system.fpc_initialize_array_unicodestring(TempObj1,0);
        TempObj1[0] = FFieldName;
        SBUtils.releaseString(TempObj1 );
        FFieldName = TempObj1[0];
        TempObj1[0] = FMappingName;
        SBUtils.releaseString(TempObj1 );
        FMappingName = TempObj1[0];
        TempObj1[0] = FAlternateName;
        SBUtils.releaseString(TempObj1 );
        FAlternateName = TempObj1[0];
        TempObj1[0] = FRequiredFilter;
        SBUtils.releaseString(TempObj1 );
        FRequiredFilter = TempObj1[0];
        TempObj1[0] = FTSPURL;
        SBUtils.releaseString(TempObj1 );
        FTSPURL = TempObj1[0];
        int[][] TempObj2 = new int[1][];
        system.fpc_initialize_array_dynarr(TempObj2,0);
        TempObj2[0] = FRequiredDigestAlgorithms ;
        SBUtils.releaseArray(TempObj2 );
        FRequiredDigestAlgorithms  = TempObj2[0];
        super.Destroy();
    }
    static
    {
        TElPDFSignatureInfo.fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    public boolean getAddRevInfo()
    {
        return FAddRevInfo;
    }
    public String getAlternateName()
    {
        return FAlternateName;
    }
    public int getFieldFlags()
    {
        return FFieldFlags;
    }
    public String getFieldName()
    {
        return FFieldName;
    }
    /**
     * Null until assigned, because the constructor leaves it unset.
     */
    public String getFullFieldName()
    {
        return FFullFieldName;
    }
    public int getHeight()
    {
        return FHeight;
    }
    public boolean getInvisible()
    {
        return FInvisible;
    }
    /**
     * Returns the list itself, not a copy, so changes through it last until Destroy frees it.
     */
    public TElStringList getLegalAttestations()
    {
        return FLegalAttestations;
    }
    public String getMappingName()
    {
        return FMappingName;
    }
    public int getOffsetX()
    {
        return FOffsetX;
    }
    public int getOffsetY()
    {
        return FOffsetY;
    }
    public int getPage()
    {
        return FPage;
    }
    public short getRequiredAllowedChanges()
    {
        return FRequiredAllowedChanges;
    }
    public int getRequiredConstraints()
    {
        return FRequiredConstraints;
    }
    public int[] getRequiredDigestAlgorithms()
    {
        return FRequiredDigestAlgorithms;
    }
    public String getRequiredFilter()
    {
        return FRequiredFilter;
    }
    public short getRequiredLockAction()
    {
        return FRequiredLockAction;
    }
    public TElStringList getRequiredLockFields()
    {
        return FRequiredLockFields;
    }
    public TElStringList getRequiredReasons()
    {
        return FRequiredReasons;
    }
    public TElStringList getRequiredSubfilters()
    {
        return FRequiredSubfilters;
    }
    public String getTSPURL()
    {
        return FTSPURL;
    }
    public boolean getTimestampRequired()
    {
        return FTimestampRequired;
    }
    public int getWidth()
    {
        return FWidth;
    }
}
