/*
 * Holds certificate body fields: issuer and subject name lists, serial number, issuer and subject
 * unique IDs, a signature algorithm identifier, subject public key info, a validity period and a
 * version byte. The constructor creates the owned sub-objects, and Destroy frees them. clear
 * empties the content but keeps the name lists and the key info objects.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElTBSCertificate extends TObject {
    static {
        fpc_init_typed_consts_helper();
    }

    TElStringList FIssuer;
    byte[] FIssuerUniqueID;
    byte[] FSerialNumber;
    TElAlgorithmIdentifier FSignatureIdentifier;
    TElStringList FSubject;
    TElSubjectPublicKeyInfo FSubjectPublicKeyInfo;
    byte[] FSubjectUniqueID;
    TValidity FValidity;
    byte FVersion;

    public TElTBSCertificate() {
        super();
        FValidity = new TValidity();
        FIssuer = new TElStringList();
        FSubject = new TElStringList();
        FSubjectPublicKeyInfo = new TElSubjectPublicKeyInfo();
        // The signature identifier starts as null. Destroy and clear therefore test it before
        // freeing.
        FSignatureIdentifier = null;
        // Version starts at 3, and clear restores the same value.
        FVersion = 3;
        Date d;
        // Both validity dates start as SBDateUtils.emptyDateTime.
        d = SBDateUtils.emptyDateTime();
        FValidity.NotBefore = d;
        d = SBDateUtils.emptyDateTime();
        FValidity.NotAfter = d;
    }

    @Override
    public void Destroy() {
        // freeAndNil takes an array slot, and reading os[0] back stores whatever it leaves there
        // into the field.
        Object[] os = {FIssuer};
        SBUtils.freeAndNil(os);
        FIssuer = (TElStringList) os[0];
        Object[] os1 = {FSubject};
        SBUtils.freeAndNil(os1);
        FSubject = (TElStringList) os1[0];
        Object[] os2 = {FSubjectPublicKeyInfo};
        SBUtils.freeAndNil(os2);
        FSubjectPublicKeyInfo = (TElSubjectPublicKeyInfo) os2[0];
        if (FSignatureIdentifier != null) {
            Object[] os3 = {FSignatureIdentifier};
            SBUtils.freeAndNil(os3);
            FSignatureIdentifier = (TElAlgorithmIdentifier) os3[0];
        }
        super.Destroy();
    }

    /**
     * Unlike the constructor, which leaves the byte arrays null, clear sets the serial number and
     * unique IDs to zero-length arrays. The validity period is not touched.
     */
    public final void clear() {
        FIssuer.clear();
        FSubject.clear();
        FVersion = 3;
        FSerialNumber = new byte[0];
        if (FSignatureIdentifier != null) {
            Object[] os = {FSignatureIdentifier};
            SBUtils.freeAndNil(os);
            FSignatureIdentifier = (TElAlgorithmIdentifier) os[0];
        }
        FSubjectPublicKeyInfo.clear();
        FIssuerUniqueID = new byte[0];
        FSubjectUniqueID = new byte[0];
    }

    public final void setSerialNumber(byte[] Value) {
        FSerialNumber = SBBufferUtils.cloneArray(Value);
    }

    public final void setIssuerUniqueID(byte[] Value) {
        FIssuerUniqueID = SBBufferUtils.cloneArray(Value);
    }

    public final void setSubjectUniqueID(byte[] Value) {
        FSubjectUniqueID = SBBufferUtils.cloneArray(Value);
    }

    public TElStringList getIssuer() {
        return FIssuer;
    }

    public byte[] getIssuerUniqueID() {
        return FIssuerUniqueID;
    }

    public byte[] getSerialNumber() {
        return FSerialNumber;
    }

    public TElAlgorithmIdentifier getSignatureIdentifier() {
        return FSignatureIdentifier;
    }

    public TElStringList getSubject() {
        return FSubject;
    }

    public TElSubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return FSubjectPublicKeyInfo;
    }

    public byte[] getSubjectUniqueID() {
        return FSubjectUniqueID;
    }

    /**
     * The caller gets a new TValidity filled through fpcDeepCopy, never the FValidity instance
     * itself. setValidity writes into FValidity the same way.
     */
    public TValidity getValidity() {
        TValidity tempval = new TValidity();
        FValidity.fpcDeepCopy(tempval);
        return tempval;
    }

    public byte getVersion() {
        // Masking a byte with 0xFF and casting back leaves it unchanged, so 3 stays 3.
        return (byte) (FVersion & 0xFF);
    }

    public void setValidity(TValidity Value) {
        Value.fpcDeepCopy(FValidity);
    }

    public void setVersion(byte Value) {
        FVersion = (byte) (Value & 0xFF);
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
