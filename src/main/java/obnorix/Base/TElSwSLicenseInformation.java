/*
 * Holds the fields of a license record: a key version, magic and serial bytes, a licensee, several
 * dates, six integer arrays and a list kept in FExecutables. The constructor sets every field
 * except FCachedBuiltTime, FT1 and FT2 to an empty or zero value and creates the seven lists.
 * Destroy frees those seven lists before calling the base Destroy.
 */
package obnorix.Base;

import java.util.Date;

public class TElSwSLicenseInformation extends TElSwSBaseLicenseInformation
{
    int FKeyVersion;
    byte[] FMagic;
    Date FCreated;
    String FLicensee;
    byte[] FSerialNumber;
    TElIntegerArray FIncludedVersions;
    TElIntegerArray FExcludedVersions;
    Date FUseFromTime;
    Date FUseToTime;
    Date FBuiltFromTime;
    Date FBuiltToTime;
    TElIntegerArray FIncludedEditions;
    TElIntegerArray FExcludedEditions;
    TElIntegerArray FIncludedPackages;
    TElIntegerArray FExcludedPackages;
    /**
     * Declared as Object but created as a TElByteArrayList; Destroy frees it through freeAndNil
     * like the typed lists.
     */
    Object FExecutables;
    /**
     * Not set by the constructor, so it starts as null.
     */
    Date FCachedBuiltTime;
    long FValidationFailures;
    /**
     * FT1 and FT2 are not set by the constructor and start at 0.
     */
    long FT1;
    long FT2;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Frees all seven lists that the constructor creates and stores back into each field whatever
     * freeAndNil leaves in its holder.
     */
    @Override
    public void Destroy()
    {
        {
            Object[] stmp1 = new Object[]{FIncludedVersions};
            SBUtils.freeAndNil(stmp1);
            FIncludedVersions = (TElIntegerArray)stmp1[0];
        }
        {
            Object[] stmp2 = new Object[]{FExcludedVersions};
            SBUtils.freeAndNil(stmp2);
            FExcludedVersions = (TElIntegerArray)stmp2[0];
        }
        {
            Object[] stmp3 = new Object[]{FIncludedEditions};
            SBUtils.freeAndNil(stmp3);
            FIncludedEditions = (TElIntegerArray)stmp3[0];
        }
        {
            Object[] stmp4 = new Object[]{FExcludedEditions};
            SBUtils.freeAndNil(stmp4);
            FExcludedEditions = (TElIntegerArray)stmp4[0];
        }
        {
            Object[] stmp5 = new Object[]{FIncludedPackages};
            SBUtils.freeAndNil(stmp5);
            FIncludedPackages = (TElIntegerArray)stmp5[0];
        }
        {
            Object[] stmp6 = new Object[]{FExcludedPackages};
            SBUtils.freeAndNil(stmp6);
            FExcludedPackages = (TElIntegerArray)stmp6[0];
        }
        {
            Object[] stmp7 = new Object[]{FExecutables};
            SBUtils.freeAndNil(stmp7);
            FExecutables = stmp7[0];
        }
        super.Destroy();
    }

    public TElSwSLicenseInformation()
    {
        FKeyVersion = 0;
        // Byte and date fields start from SBUtils.emptyArray and SBDateUtils.emptyDateTime rather
        // than null.
        FMagic = SBUtils.emptyArray();
        FCreated = SBDateUtils.emptyDateTime();
        FLicensee = "";
        FSerialNumber = SBUtils.emptyArray();
        FIncludedVersions = new TElIntegerArray();
        FExcludedVersions = new TElIntegerArray();
        FUseFromTime = SBDateUtils.emptyDateTime();
        FUseToTime = SBDateUtils.emptyDateTime();
        FBuiltFromTime = SBDateUtils.emptyDateTime();
        FBuiltToTime = SBDateUtils.emptyDateTime();
        FIncludedEditions = new TElIntegerArray();
        FExcludedEditions = new TElIntegerArray();
        FIncludedPackages = new TElIntegerArray();
        FExcludedPackages = new TElIntegerArray();
        FExecutables = new TElByteArrayList();
        FValidationFailures = 0L;
    }
}
