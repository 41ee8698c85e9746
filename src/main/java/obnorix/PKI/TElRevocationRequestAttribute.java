/*
 * Holds the parts of a revocation request control attribute in plain fields and converts them to
 * and from an ASN.1 SEQUENCE built as a tag tree. saveToBuffer fills the tree in a fixed order:
 * issuer, serial, reason, then the optional invalidity date, shared secret and comment. It lets
 * the tree write itself and handle the in-out Size. loadFromBuffer parses a tree and checks its
 * shape child by child, throwing EElCertificateRequestError at the first mismatch. It accepts the
 * optional children only in the positions that this save order produces. Each method owns a
 * temporary tree and frees it in a finally block.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBInteger;

/**
 * Revocation request control attribute.
 */
public class TElRevocationRequestAttribute extends TElControlAttribute {
    /**
     * Null until set or loaded. saveToBuffer calls saveToTag on it without a check, so it must be
     * assigned before saving. Destroy frees whatever instance it holds.
     */
    TElRelativeDistinguishedName FIssuerName = null;
    /**
     * Kept as a Java int, so only serial numbers that fit in 32 bits round-trip through
     * asn1WriteInteger and asn1ReadInteger.
     */
    int FSerialNumber = 0;
    int FReason = 1;
    /**
     * The date made from OA date 0.0 acts as the marker for no invalidity date. saveToBuffer
     * leaves the date out while the field equals it.
     */
    Date FInvalidityDate = SBDateUtils.dateTimeFromOADate(0.0);
    byte[] FSharedSecret = SBUtils.emptyArray();
    String FComment = "";

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Request issuer distinguished name.
     */
    public final TElRelativeDistinguishedName getIssuerName() {
        return FIssuerName;
    }
    public final void setIssuerName(TElRelativeDistinguishedName value) {
        // Keeps the reference rather than a copy. Destroy will later free the object passed in
        // here.
        FIssuerName = value;
    }

    /**
     * Certificate serial number.
     */
    public final int getSerialNumber() {
        return FSerialNumber;
    }
    public final void setSerialNumber(int value) {
        FSerialNumber = value;
    }

    /**
     * Revocation reason.
     */
    public final int getReason() {
        return FReason;
    }
    public final void setReason(int value) {
        FReason = value;
    }

    /**
     * Invalidity date.
     */
    public final Date getInvalidityDate() {
        return FInvalidityDate;
    }
    public final void setInvalidityDate(Date value) {
        FInvalidityDate = value;
    }

    /**
     * Revocation shared secret (optional).
     */
    public final byte[] getSharedSecret() {
        return FSharedSecret;
    }
    public final void setSharedSecret(byte[] value) {
        FSharedSecret = SBBufferUtils.cloneArray(value);
    }

    /**
     * Informative comment.
     */
    public final String getComment() {
        return FComment;
    }
    public final void setComment(String value) {
        FComment = value;
    }

    public void Destroy()
    {
        if (FIssuerName != null)
        {
            Object[] ref = new Object[] { FIssuerName };
            SBUtils.freeAndNil(ref);
            FIssuerName = (TElRelativeDistinguishedName) ref[0];
        }
        super.Destroy();
    }

    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_REVOKE_REQUEST);
    }

    public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            int idx;
            TElASN1ConstrainedTag issuer;
            TElASN1SimpleTag snr_tag;
            TElASN1SimpleTag reason_tag;

            // SEQUENCE
            tag.setTagId((byte) 48);

            // addField(true) appends a constructed child and returns its index. The issuer name
            // writes its own structure into that child.
            idx = tag.addField(true);
            issuer = (TElASN1ConstrainedTag) tag.getField(idx);
            FIssuerName.saveToTag(issuer);

            snr_tag = (TElASN1SimpleTag) tag.getField((tag.addField(false)));
            SBASN1Tree.asn1WriteInteger(snr_tag, FSerialNumber);

            // The reason goes through the INTEGER writer, and its tag is then changed to 10,
            // ENUMERATED. The loader demands tag 10 at index 2, so the retag must follow the
            // write.
            reason_tag = (TElASN1SimpleTag) tag.getField((tag.addField(false)));
            SBASN1Tree.asn1WriteInteger(reason_tag, FReason);
            // ENUMERATED
            reason_tag.setTagId((byte) 10);

            TElASN1SimpleTag tmp;
            // Each optional part is pre-encoded with its own tag and length. setWriteHeader(false)
            // stops the child from wrapping that content in a second header. An invalidity date
            // equal to the OA date 0.0 marker is treated as absent.
            if (!FInvalidityDate.equals(SBDateUtils.dateTimeFromOADate(0.0))) {
                tmp = (TElASN1SimpleTag) tag.getField((tag.addField(false)));
                tmp.setWriteHeader(false);
                tmp.setContent(SBASN1.writeGeneralizedTime(FInvalidityDate));
            }

            // An empty secret or an empty comment is skipped, so the SEQUENCE has from 3 to 6
            // children.
            if ((FSharedSecret == null ? 0 : FSharedSecret.length) > 0) {
                tmp = (TElASN1SimpleTag) tag.getField((tag.addField(false)));
                tmp.setWriteHeader(false);
                tmp.setContent(SBASN1.writeOctetString(FSharedSecret));
            }

            if ((FComment == null ? 0 : FComment.length()) > 0) {
                tmp = (TElASN1SimpleTag) tag.getField((tag.addField(false)));
                tmp.setWriteHeader(false);
                tmp.setContent(SBASN1.writeUTF8String(FComment));
            }

            // The tree's own saveToBuffer does the size check and the in-out Size handling, and
            // its result is returned unchanged.
            return tag.saveToBuffer(Buffer, Offset, Size);
        }
        finally
        {
            // Frees the tree on every exit, including an exception from a null issuer.
            Object[] ref = new Object[] { tag };
            SBUtils.freeAndNil(ref);
            tag = (TElASN1ConstrainedTag) ref[0];
        }

    }

    public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            TElASN1ConstrainedTag assn, sasn;
            TElASN1SimpleTag csnr, creason;
            TElASN1CustomTag itgr;

            if (!tag.loadFromBuffer(Buffer, Offset, Size))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            // The top level must be exactly one constructed element. Its tag is not compared with
            // SEQUENCE, only its constructed flag.
            if (!(tag.getCount() == 1 && tag.getField(0).getIsConstrained()))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            assn = (TElASN1ConstrainedTag) tag.getField(0);
                // Three required children plus up to three optional ones. Fields whose optional
                // child is missing keep their previous values, since nothing here resets them.
                if (!(assn.getCount() >= 3 && assn.getCount() <= 6))
                {
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                }

            if (!assn.getField(0).getIsConstrained())
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            sasn = (TElASN1ConstrainedTag) assn.getField(0);
            // The field is replaced before parsing, so if loadFromTag fails the attribute already
            // holds the new name object when the exception is thrown.
            FIssuerName = new TElRelativeDistinguishedName();
            if (!FIssuerName.loadFromTag(sasn, false))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            // INTEGER
            itgr = assn.getField(1);
            // Checking tag 2 first guarantees the cast and the integer read below only see an
            // INTEGER.
            if (!itgr.checkType((byte) 2, false))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            csnr = (TElASN1SimpleTag) itgr;
            FSerialNumber = SBASN1Tree.asn1ReadInteger(csnr);

            // ENUMERATED
            itgr = assn.getField(2);
            if (!itgr.checkType((byte) 10, false))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            creason = (TElASN1SimpleTag) itgr;
            FReason = SBASN1Tree.asn1ReadInteger(creason);

            // Optional children are matched by index and tag. A GeneralizedTime is taken only at
            // index 3, an OCTET STRING at index 3 or 4, and anything else must be a UTF8String.
            // Example: children issuer, serial, reason, OCTET STRING, UTF8String set the secret
            // from index 3 and the comment from index 4. A GeneralizedTime at index 4 fails the
            // UTF8String test and throws.
            for (int i = 3; i < assn.getCount(); ++i)
            {
                itgr = assn.getField(i);
                // GeneralizedTime
                if (i == 3 && itgr.checkType((byte) 24, false))
                {
                    // The content bytes are turned into a string first, because
                    // generalizedTimeToDateTime parses the time from text.
                    FInvalidityDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(
                            ((TElASN1SimpleTag)itgr).getContent())
                        );
                }
                // OCTET STRING
                else if ((i == 3 || i == 4) && itgr.checkType((byte) 4, false))
                {
                    FSharedSecret = ((TElASN1SimpleTag) itgr).getContent();
                }
                else
                {
                    // UTF8String
                    if (!itgr.checkType((byte) 12, false))
                    {
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    // With more than one UTF8String child, each overwrites the comment, so the
                    // last one is kept.
                    FComment = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) itgr).getContent());
                }
            }
        }
        finally
        {
            Object[] ref = new Object[] { tag };
            SBUtils.freeAndNil(ref);
            tag = (TElASN1ConstrainedTag) ref[0];
        }

    }

    public static TElRevocationRequestAttribute create(Class<? extends TElControlAttribute> cls) {
        ClassCreator func = new ClassCreator();
        // Binds a wrapper to create__fpcvirtualclassmethod__, looked up by name on cls, copies it
        // into func and invokes it with the result cast to this class.
        ClassCreator holder = new ClassCreator(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        holder.fpcDeepCopy(func);
        return func.invoke();
    }

    public static TElRevocationRequestAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls) {
        // Ignores cls and returns a fresh instance with reason 1, no issuer and the other field
        // defaults.
        return new TElRevocationRequestAttribute();
    }

    private static final class ClassCreator extends FpcBaseProcVarType {
        public ClassCreator() {
        }

        public ClassCreator(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public ClassCreator(TMethod method) {
            super(method);
        }

        public final TElRevocationRequestAttribute invoke() {
            return (TElRevocationRequestAttribute) invokeObjectFunc(new Object[0]);
        }
    }

  public static void fpc_init_typed_consts_helper() {
  }

}
