/*
 * Reads and writes an issuer-and-serial structure: a SEQUENCE of the issuer's general names, an
 * INTEGER serial and an optional BIT STRING issuer UID. The serial is kept as the raw INTEGER
 * content bytes and the UID as the decoded bit string payload. saveToTag writes both back in those
 * same forms.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TElACIssuerSerial extends TSBBaseObject {
    protected TElGeneralNames FIssuer = new TElGeneralNames();

    protected byte[] FSerial = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short)0));

    protected byte[] FIssuerUID = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACIssuerSerial() {
        super();

    }

    @Override
    public void Destroy() {
        Object[] os = {FIssuer};
        SBUtils.freeAndNil(os);
        FIssuer = (TElGeneralNames) os[0];
        {
            // Both byte arrays are handed to releaseArrays through one-element holders, and
            // whatever the holders contain afterwards is copied back into the fields.
            byte[][] b_ref = new byte[1][];
            system.fpc_initialize_array_dynarr(b_ref, 0);
            b_ref[0] = FIssuerUID;
            byte[][] s_ref = new byte[1][];
            system.fpc_initialize_array_dynarr(s_ref, 0);
            s_ref[0] = FSerial;
            SBUtils.releaseArrays(b_ref, s_ref);
            FIssuerUID = b_ref[0];
            FSerial = s_ref[0];
        }
        super.Destroy();
    }

    final public void loadFromTag(TElASN1ConstrainedTag tag) {
        // Fewer than two fields means the issuer or the serial is missing, which raises format
        // error 37377.
        if (tag.getCount() < 2) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(0));
        FIssuer.loadFromTag(ctag, false);
        TElASN1SimpleTag atag = (TElASN1SimpleTag)(tag.getField(1));
        // Field 1 must be a primitive INTEGER (tag 2), and its content is stored as is, without
        // decoding.
        if (!atag.checkType((byte) 2, false)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }

        // load serial.
        FSerial = atag.getContent();
        // The UID is read only when there are exactly three fields, and that third field must be a
        // primitive BIT STRING (tag 3).
        if (tag.getCount() == 3) {
            atag = (TElASN1SimpleTag)(tag.getField(2));
            if (!atag.checkType((byte) 3, false)) {
                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
            }

            // load uid.
            FIssuerUID = SBAttrCert.acReadBitString(atag.getContent());
        }
    }

    final public void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte) 48);
        TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        FIssuer.saveToTag(ctag);
        TElASN1SimpleTag atag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        atag.setTagId((byte) 2);
        atag.setContent(FSerial);
        // A null UID counts as empty, and an empty UID writes no third field. As a result, loading
        // two fields and then saving produces two fields again.
        if ((FIssuerUID != null ? FIssuerUID.length : 0) > 0) {
            atag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
            atag.setTagId((byte) 3);
            atag.setContent(SBAttrCert.acWriteBitString(FIssuerUID));
        }
    }

    public TElGeneralNames getIssuer() {
        return FIssuer;
    }

    public byte[] getIssuerUID() {
        return FIssuerUID;
    }

    public byte[] getSerial() {
        return FSerial;
    }

    public void setIssuerUID(byte[] value) {
        FIssuerUID = value;
    }

    public void setSerial(byte[] value) {
        FSerial = value;
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
