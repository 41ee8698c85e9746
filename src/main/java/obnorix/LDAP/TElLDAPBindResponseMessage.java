/*
 * Parses an LDAP bind response from a byte buffer. The inherited loadFromBuffer decodes the
 * message; the constructor then rejects any code other than 97, wraps the operation tag in a
 * TElLDAPResult, and reads optional server SASL credentials from the field after the result.
 * Result code, matched DN, diagnostic text, referrals and success are all read through that
 * TElLDAPResult, which Destroy frees.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

public class TElLDAPBindResponseMessage extends TElLDAPMessage {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLDAPBindResponseMessage(byte[][] buffer, int offset, int len) {
        super();
        // The buffer goes to loadFromBuffer in its own holder, and the holder's final array is
        // copied back to buffer[0], so a replaced array reaches the caller.
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = buffer[0];
        loadFromBuffer(bufferRef, offset, len);
        buffer[0] = bufferRef[0];

        // This check runs right after loading and before FOpTag is cast. A message of another kind
        // therefore fails with error 82 instead of a cast or field error.
        if (FCode != 97) {
            throw new EElLDAPSClientError(82, "Wrong message content");
        }

        {
            TElASN1ConstrainedTag[] tagRef = new TElASN1ConstrainedTag[1];
            // FOpTag must be a constrained tag here, since both the result and the credentials are
            // read from its fields.
            tagRef[0] = (TElASN1ConstrainedTag) FOpTag;
            FLDAPResult = new TElLDAPResult(tagRef);
        }

        // the SASL credentials follow the referral field when one is present
        int fieldIndex;
        if (FLDAPResult.getHasReferal()) {
            fieldIndex = 4;
        }
        else {
            fieldIndex = 3;
        }

        try {
            TElASN1SimpleTag tag = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) FOpTag).getField(fieldIndex);
            // The credentials are kept only when the field exists and passes the type check;
            // otherwise FServerSaslCreds stays unset.
            if ((tag != null) && (tag.checkType((byte) -121, false))) {
                FServerSaslCreds = SBUtils.stringOfBytes(tag.getContent());
            }
        } catch (Exception e) {
            // Any exception while reading the field lands here, including a failed cast to a
            // simple tag. If defaultExceptionHandler returns false, it is rethrown as error 81
            // carrying the original message. If it returns true, the original exception is
            // rethrown unchanged.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
            }
            else {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    }

    @Override
    public void Destroy() {
        // freeAndNil works on a one-element array, and whatever it leaves there is written back to
        // FLDAPResult before the parent teardown.
        Object[] _obj = new Object[]{FLDAPResult};
        SBUtils.freeAndNil(_obj);
        FLDAPResult = (TElLDAPResult) _obj[0];
        super.Destroy();
    }

    TElLDAPResult FLDAPResult;
    String FServerSaslCreds;

    /**
     * These getters all read FLDAPResult, which the buffer constructor sets and the other
     * constructors here leave unset.
     */
    public final int getResultCode() {
        return FLDAPResult.getResultCode();
    }

    public final String getMatchedDN() {
        return FLDAPResult.getMatchedDN();
    }

    public final String getDiagnosticMessage() {
        return FLDAPResult.getDiagnosticMessage();
    }

    public final TElStringList getReferal() {
        return FLDAPResult.getReferal();
    }

    public final boolean getHasReferal() {
        return FLDAPResult.getHasReferal();
    }

    public final boolean getSuccess() {
        return FLDAPResult.getSuccess();
    }

    public String getServerSaslCreds() {
        return FServerSaslCreds;
    }

    /**
     * Sets neither FLDAPResult nor FServerSaslCreds.
     */
    public TElLDAPBindResponseMessage() {
        super();
    }

    public TElLDAPBindResponseMessage(int _i1, int _i2) {
        super(_i1, _i2);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
