/*
 * Parses an LDAP search result reference, a list of URIs, from an encoded buffer. The inherited
 * loadFromBuffer decodes the message, the operation code must be 115, and each body field is read
 * as a string into FURIs, which the object owns and frees in Destroy.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

public class TElLDAPSearchReferenceMessage extends TElLDAPMessage {
    TElStringList FURIs;

    public TElStringList getURIs() {
        return FURIs;
    }

    /**
     * src travels in a one-element holder so loadFromBuffer may replace the array and the caller
     * sees the new reference.
     */
    public TElLDAPSearchReferenceMessage(byte[][] src, int offset, int size) {
        {
            byte[][] buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer,0);
            buffer[0] = src[0];
            loadFromBuffer(buffer, offset, size);
            src[0] = buffer[0];
        }


        // Checked before the try, so this code-82 error reaches the caller without passing through
        // defaultExceptionHandler.
        if ((FCode != 115)) {
            throw new EElLDAPSClientError(82, "Wrong message content");
        }

        try {
            FURIs = new TElStringList();
            TElASN1ConstrainedTag tagBody = ((TElASN1ConstrainedTag) (FOpTag));

            // Fields are read in order, so FURIs keeps the message's order; an empty body gives an
            // empty list.
            for (int t = 0; t <= tagBody.getCount() - 1; t++) {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(t)));
                FURIs.add(SBUtils.stringOfBytes(tagTemp.getContent()));
            }


        } catch (java.lang.Exception e) {
            // Failures while reading become code 81 when the default handler returns false, and
            // are rethrown unchanged otherwise.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            else throw e;
        }


    }

    public TElLDAPSearchReferenceMessage() {

    }

    public TElLDAPSearchReferenceMessage(int id, int code) {
        super(id, code);
    }

    @Override
    public void Destroy() {
        {
            Object[] holder = new Object[1];
            holder[0] = FURIs;
            SBUtils.freeAndNil(holder);
            // Copied back so FURIs ends up as whatever freeAndNil left in the holder.
            FURIs = (TElStringList) holder[0];
        }

        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
