/*
 * Reads and writes a role syntax: a SEQUENCE holding an optional role authority (general names)
 * and a required role name (one general name), each under a context-specific tag. loadFromTag
 * accepts either field in its implicit or explicit form, in any order, and requires that a role
 * name was found. saveToTag writes the implicit forms, with the authority first when it is
 * present.
 */
package obnorix.Base;

public class TElACRoleSyntax extends TSBBaseObject {
    protected TElGeneralName FRoleName = new TElGeneralName();

    /**
     * Optional: null unless loaded or set, and saveToTag omits it when it is null.
     */
    protected TElGeneralNames FRoleAuthority;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACRoleSyntax() {
        super();

    }

    @Override
    public void Destroy() {
        Object[] os = {FRoleName};
        SBUtils.freeAndNil(os);
        FRoleName = (TElGeneralName) os[0];
        Object[] os1 = {FRoleAuthority};
        SBUtils.freeAndNil(os1);
        FRoleAuthority = (TElGeneralNames) os1[0];
        super.Destroy();
    }

    final public void loadFromTag(TElASN1ConstrainedTag tag) {
        int i = 0;
        TElASN1ConstrainedTag t;
        boolean r = false;
        boolean ok = false;

        if (!tag.checkType((byte) 48, true)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        // Only one or two fields are allowed: the role name alone, or the name together with the
        // authority.
        if ((tag.getCount() != 1) && (tag.getCount() != 2)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        // r records whether a role name loaded. The authority cases leave r unchanged, so a
        // sequence holding only an authority fails the check after the loop.
        r = false;
        {
            i = 0;
            int stop = tag.getCount() - 1;
            if (i <= stop) {
                do {
                    t = (TElASN1ConstrainedTag)(tag.getField(i));
                    // 0x80/0xA0: role authority, 0x81/0xA1: role name (implicit / explicit)
                    switch (t.getTagId() & 0xff) {
                        // 129 is 0x81: the field itself carries the name under the implicit tag.
                        case 129 : 
                            r = FRoleName.loadFromTag(t);
                            if (!r) {
                                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                            }
                            break;
                        case 161 : 
                            // Explicit form: the wrapper must hold exactly one element, and the
                            // name is loaded from that element.
                            if (t.getCount() != 1) {
                                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                            }
                            t = (TElASN1ConstrainedTag)(t.getField(0));
                            r = FRoleName.loadFromTag(t);
                            if (!r) {
                                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                            }
                            break;
                        case 128 : 
                            // A new names object replaces FRoleAuthority. If it fails to load, the
                            // finally frees it and sets the field to null before the exception
                            // leaves.
                            FRoleAuthority = new TElGeneralNames();
                            ok = FRoleAuthority.loadFromTag(t, false);
                            try {
                                if (!ok) {
                                    throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                                }
                            }  finally {
                                if (!ok) {
                                    Object[] os = {FRoleAuthority};
                                    SBUtils.freeAndNil(os);
                                    FRoleAuthority = (TElGeneralNames) os[0];
                                }
                            }
                            break;
                        case 160 : 
                            // Explicit form: the wrapper must hold exactly one element, and the
                            // authority names are loaded from that element.
                            if (t.getCount() != 1) {
                                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                            }
                            t = (TElASN1ConstrainedTag)(t.getField(0));
                            FRoleAuthority = new TElGeneralNames();
                            ok = FRoleAuthority.loadFromTag(t, false);
                            try {
                                if (!ok) {
                                    throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                                }
                            }  finally {
                                if (!ok) {
                                    Object[] os = {FRoleAuthority};
                                    SBUtils.freeAndNil(os);
                                    FRoleAuthority = (TElGeneralNames) os[0];
                                }
                            }
                            break;
                        // Any other tag id, such as a universal SEQUENCE, raises format error
                        // 37377.
                        default : 
                            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                    }
                } while (i++ < stop);
            }
        }
        // Fails when no role name was loaded, for example a single field tagged 0x80.
        if (!r) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
    }

    final public void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte) 48);
        // The authority is added first so that it comes before the role name in the SEQUENCE.
        if (FRoleAuthority != null) {
            TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
            FRoleAuthority.saveToTag(ctag);
            // The tag id is set after saveToTag, so the implicit context tag 0x80 ((byte) -128)
            // replaces whatever tag the names object wrote.
            ctag.setTagId((byte) -128);
        }
        TElASN1SimpleTag atag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        FRoleName.saveToTag(atag);
        // Likewise, the name is retagged 0x81 ((byte) -127) after it is written, which is the form
        // that case 129 reads back.
        atag.setTagId((byte) -127);
    }

    public TElGeneralNames getRoleAuthority() {
        return FRoleAuthority;
    }

    public TElGeneralName getRoleName() {
        return FRoleName;
    }

    public void setRoleAuthority(TElGeneralNames value) {
        FRoleAuthority = value;
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
