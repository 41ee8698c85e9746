/*
 * Builds the encoded LDAP simple bind request. The constructor adds an operation tag with id 96
 * under the inherited root tag and gives it three fields in order: protocol version 3, the bind DN
 * as UTF-8 in a tag with id 4, and the password as UTF-8 in a tag with id -128. Exceptions go
 * through the shared default handler and become code 81 when it returns false.
 */
package obnorix.LDAP;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSimpleBindMessage extends TElLDAPMessage {
    public TElLDAPSimpleBindMessage(int id, java.lang.String dn, java.lang.String password) {
        super(id, 96);
        try {
            FOpTag = FRootTag.getField(FRootTag.addField(true));
            TElASN1ConstrainedTag tagBody = ((TElASN1ConstrainedTag) (FOpTag));
            tagBody.setTagId((byte) 96);
            {
                // protocol version
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                // Tag id 2 is the ASN.1 integer tag; the version written is always 3.
                tagTemp.setTagId((byte) 2);
                SBASN1Tree.asn1WriteInteger(tagTemp, 3);
            }

            {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) 4);
                tagTemp.setContent(SBStrUtils.strToUTF8(dn));
            }

            {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) -128);
                // The password is stored as its UTF-8 bytes, with no further encoding.
                tagTemp.setContent(SBStrUtils.strToUTF8(password));
            }


        } catch (java.lang.Exception e) {
            // When the default handler returns false the exception becomes code 81 carrying its
            // message; otherwise it is rethrown as is.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            else throw e;
        }

    }

    /**
     * Leaves the message without an operation body; none of the bind fields are added.
     */
    public TElLDAPSimpleBindMessage() {

    }

    public TElLDAPSimpleBindMessage(int id, int code) {
        super(id, code);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
