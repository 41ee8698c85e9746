/*
 * Keeps role attribute values in two forms at once: as TElACRoleSyntax objects in FRoles and as
 * their encoded bytes in the parent's FValues. addRole and removeRole keep the two lists
 * index-aligned. addRole encodes a role into FValues and then appends it to FRoles, and removeRole
 * deletes the same index from both. loadFromTag rebuilds FRoles by decoding every value the parent
 * loaded, so saveToTag only needs the parent.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACRoleAttribute extends TElACAttribute {
    protected ArrayList FRoles = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACRoleAttribute() {
        super();

        // The attribute type is fixed to the role OID at construction.
        FType = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_AT_ROLE);
    }

    @Override
    public void Destroy() {
        int i;
        {
            i = 0;
            // Inclusive loop over the roles; when the list is empty, stop is -1 and nothing is
            // freed here.
            int stop = FRoles.getCount() - 1;
            if (i <= stop) {
                do {
                    ((TElACRoleSyntax)(FRoles.getItem(i))).Free();
                } while (i++ < stop);
            }
        }
        Object[] os = {FRoles};
        SBUtils.freeAndNil(os);
        FRoles = (ArrayList) os[0];
        super.Destroy();
    }

    public final TElACRoleSyntax getRole(int Index) {
        TElACRoleSyntax result = null;
        // A negative or too-large index yields null instead of an exception.
        if ((Index < 0) || (FRoles.getCount() <= Index)) {
            result = null;
        }
        else {
            result = (TElACRoleSyntax)(FRoles.getItem(Index));
        }
        return result;
    }

    public final int getRoleCount() {
        int result = 0;
        result = FRoles.getCount();
        return result;
    }

    public final int addRole(TElACRoleSyntax role) {
        int result = 0;
        byte[] tmp = new byte[0];
        TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
        try {
            role.saveToTag(t);
            int[] l_ref = new int[1];
            // first pass obtains the required buffer size
            {
                byte[][] b_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(b_ref, 0);
                b_ref[0] = tmp;
                int[ ] l = new int[]{ 0 };
                // Two-pass encoding: the first call with an empty buffer reports the size in l and
                // the buffer is resized to it. The second call then writes the data, and the
                // length it reports trims the array.
                t.saveToBuffer(b_ref, 0, l);
                b_ref[0] = (byte[]) system.fpc_setlength_dynarr_generic(b_ref[0], new byte[l[0]], false, true);
                l_ref[0] = l[0];
                tmp = b_ref[0];
            }
            {
                byte[][] b_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(b_ref, 0);
                b_ref[0] = tmp;
                t.saveToBuffer(b_ref, 0, l_ref);
                b_ref[0] = (byte[]) system.fpc_setlength_dynarr_generic(b_ref[0], new byte[l_ref[0]], false, true);
                tmp = b_ref[0];
            }
            // The encoding is appended before the role joins FRoles, so if encoding the role
            // throws, neither list changes.
            FValues.add(tmp);
        }  finally {
            Object[] os = {t};
            SBUtils.freeAndNil(os);
            t = (TElASN1ConstrainedTag) os[0];
        }
        result = FRoles.add_2(role);
        return result;
    }

    public final void removeRole(int Index) {
        if ((Index >= 0) && (FRoles.getCount() > Index)) {
            // The same index is removed from both lists to keep them aligned, and an out-of-range
            // index is ignored.
            FRoles.removeAt(Index);
            FValues.delete(Index);
        }
    }

    @Override
    public void loadFromTag(TElASN1ConstrainedTag tag) {
        int i = 0;
        TElACRoleSyntax r;
        TElASN1ConstrainedTag t;

        // The parent fills FValues, and each value is then parsed and its first field decoded as
        // one role.
        super.loadFromTag(tag);
        {
            i = 0;
            int stop = FValues.getCount() - 1;
            if (i <= stop) {
                do {
                    t = TElASN1ConstrainedTag.createInstance();
                    try {
                        byte[] value = FValues.getItem(i);
                        // A null value counts as length 0, and a value that fails to parse or has
                        // no fields raises format error 37377.
                        if (!t.loadFromBuffer(value, 0, (value != null) ? value.length : 0) || t.getCount() == 0) {
                            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                        }
                        TElASN1ConstrainedTag field = (TElASN1ConstrainedTag)(t.getField(0));
                        r = new TElACRoleSyntax();
                        // A role is added only after it decodes. A failing role is freed and the
                        // error rethrown, while the outer finally frees the temporary tag in every
                        // case.
                        try {
                            r.loadFromTag(field);
                            FRoles.add(r);
                        }  catch (Throwable e) {
                            Object[] os = {r};
                            SBUtils.freeAndNil(os);
                            r = (TElACRoleSyntax) os[0];
                            throw e;
                        }
                    }  finally {
                        Object[] os = {t};
                        SBUtils.freeAndNil(os);
                        t = (TElASN1ConstrainedTag) os[0];
                    }
                } while (i++ < stop);
            }
        }
    }

    @Override
    public void saveToTag(TElASN1ConstrainedTag tag) {
        // Only the parent is needed here, because addRole and loadFromTag already keep FValues in
        // step with FRoles.
        super.saveToTag(tag);
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
