/*
 * Constants shared by the PKI code: combinable cvo option flags, plus pfi and ps codes numbered
 * from 0.
 */
package obnorix.Base;

public final class SBPKICommon
{
    /**
     * cvo values are distinct powers of two that can be combined with bitwise OR; for example
     * cvoValidateChains | cvoValidateTimes is 6, and a flag is tested with (options & flag) != 0.
     */
    public static final short cvoRecursiveValidation = (short)1;
    public static final short cvoValidateChains = (short)2;
    public static final short cvoValidateTimes = (short)4;
    public static final short cvoCheckRevocationStatus = (short)8;
    public static final short cvoRequireTimestamps = (short)16;

    public static final short cvoIgnoreLocalTimestamps = (short)32;
    public static final short cvoValidateTrusts = (short)64;

    /**
     * pfi values are consecutive integers from 0 to 9, not bit flags, so unlike the cvo values
     * they cannot be OR-ed together.
     */
    public static final short pfiBadAlg = (short)0;
    public static final short pfiBadMessageCheck = (short)1;
    public static final short pfiBadRequest = (short)2;
    public static final short pfiBadTime = (short)3;
    public static final short pfiBadCertId = (short)4;
    public static final short pfiBadDataFormat = (short)5;

    public static final short pfiWrongAuthority = (short)6;
    public static final short pfiIncorrectData = (short)7;
    public static final short pfiMissingTimeStamp = (short)8;
    public static final short pfiBadPOP = (short)9;       

    /**
     * ps values are consecutive from 0 to 6, and each one names a single status rather than a
     * combinable flag.
     */
    public static final short psGranted = (short)0;
    public static final short psGrantedWithMods = (short)1;
    public static final short psRejection = (short)2;
    public static final short psWaiting = (short)3;
    public static final short psRevocationWarning = (short)4;
    public static final short psRevocationNotification = (short)5;
    public static final short psKeyUpdateWarning = (short)6;

}
