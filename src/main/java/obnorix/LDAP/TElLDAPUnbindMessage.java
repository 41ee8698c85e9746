/*
 * Builds an LDAP message with operation type 66 whose body is one simple ASN.1 field, added under
 * the root tag and given tag id 66. If construction fails, the original error is rethrown when the
 * default handler asks for that, and otherwise it is wrapped as error code 81.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPUnbindMessage extends TElLDAPMessage {

    public TElLDAPUnbindMessage(int MsgID) {
        super(MsgID, 66);

        try {
            FOpTag = FRootTag.getField(FRootTag.addField(false));
            ((TElASN1SimpleTag) FOpTag).setTagId((byte) 66);
        } catch (Exception E) {
            if (SBBaseClasses.defaultExceptionHandler(E, "")) {
                throw E;
            } else {
                throw new EElLDAPSClientError(81, "Internal error: %s", E.getMessage());
            }
        }
    }

    public TElLDAPUnbindMessage() {
    }

    public TElLDAPUnbindMessage(int MsgID, int OpType) {
        super(MsgID, OpType);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

}
