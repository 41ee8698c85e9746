/*
 * Keeps an NSEC3 hash of an owner name together with its inputs (salt, iteration count, zone) and
 * three values derived from them: the hash bytes, their text form and a domain name. recalc
 * rebuilds all three derived values. The full constructor, setName and validate call it only when
 * an input actually changes. The iteration count is kept in a short and always read back masked
 * with 0xFFFF, so it covers 0 to 65535.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElNSEC3Hash extends TObject
{
    String FText;
    byte[] FValue;
    String FDomain;
    String FName;
    short FIterations;
    byte[] FSalt;
    String FZone;
    /**
     * FValue must be computed first, because the text form and the domain are both derived from
     * it.
     */
    final void recalc()
    {
        FValue = SBDNSSEC.hashNSEC3ToBuffer(FName, FSalt, FIterations & 0xFFFF);
        FText = SBDNSSEC.nsec3HashToString(FValue, true);
        FDomain = SBDNSSEC.nsec3HashToDomainName(FValue, FZone, true);
    }
    /**
     * Leaves every field unset and does not run recalc.
     */
    public TElNSEC3Hash() {
        super();
    }


    public TElNSEC3Hash(String name, String zone, byte[] salt, short iterations)  {
        super();
        FIterations = (short) (iterations & 0xFFFF);
        FName = name;
        FSalt = SBBufferUtils.cloneArray(salt);
        FZone = zone;
        recalc();
    }

    public final void setName(String name) {
        // A name that sameText judges equal keeps the stored name and skips rehashing.
        if (!(SBStrUtils.sameText( FName, name))) {
            FName = name;
            recalc();
        }
    }

    /**
     * Rehashes only when the iteration count or the salt bytes differ from the stored ones.
     */
    public final void validate(byte[] salt, short iterations) {
        int p = 0;
        p = iterations & 0xFFFF;
        if ( ((FIterations & 0xFFFF) != p) || !SBBufferUtils.compareMem(FSalt, salt)) {
            FIterations = (short)p;
            FSalt = SBBufferUtils.cloneArray(salt);
            recalc();
        } 
    }

    
    public String getDomain() {
        return FDomain;
    }

    public short getIterations() {
        return (short) (FIterations & 0xFFFF);
    }

    public String getName() {
        return FName;
    }

    public byte[] getSalt() {
        // Returns the stored array itself, so writing to it alters this object without a recalc.
        return FSalt;
    }

    public String getText() {
        return FText;
    }

    public byte[] getValue() {
        return FValue;
    }

    public String getZone() {
        return FZone;
    }
    
    public static void fpc_init_typed_consts_helper(){}
    static{
        fpc_init_typed_consts_helper();
    }
}
