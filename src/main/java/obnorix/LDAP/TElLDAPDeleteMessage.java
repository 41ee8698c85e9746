/*
 * Builds an LDAP delete request: the constructor adds a field to the root tag, sets its tag ID to
 * 74 and stores the target DN in it as UTF-8 content.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPDeleteMessage extends TElLDAPMessage {
    public TElLDAPDeleteMessage(int cls, String aDN) {
        super(cls, 74);
        try {
            FOpTag = FRootTag.getField(FRootTag.addField(false));
            ((TElASN1SimpleTag) FOpTag).setTagId((byte) 74);
            ((TElASN1SimpleTag) FOpTag).setContent(SBStrUtils.strToUTF8(aDN));
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            // Failures the default handler does not rethrow are reported as an LDAP client error
            // with code 81, carrying the original message.
            throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
        }
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public TElLDAPDeleteMessage() {
    }

    public TElLDAPDeleteMessage(int cls, int tagID) {
        super(cls, tagID);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
