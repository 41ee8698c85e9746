/*
 * Keeps an ordered list of name, value and mandatory-flag triples, each held as a TPubKeyAttr, and
 * reads or changes them by position.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * This class represents a set of supplemental attributes to be used with public keys.
 */
public class TElSSHPublicKeyAttributes extends TObject {
    /**
     * Entries in insertion order; add never checks names, so the same name can appear more than
     * once.
     */
    protected ArrayList FAttrs = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        if (true) {
            Object[] os = {FAttrs};
            SBUtils.freeAndNil(os);
            FAttrs = (ArrayList) os[0];
        }
        super.Destroy();
    }

    public final void add(String aName, String aValue, boolean aMandatory) {
        // The entry is added to the list first and its fields filled in afterwards through the
        // same reference.
        TPubKeyAttr pka = new TPubKeyAttr();
        FAttrs.add_2(pka);
        pka.FName = aName;
        pka.FValue = aValue;
        pka.FMandatory = aMandatory;
    }

    public final int getCount() {
        int Result = 0;
        Result = FAttrs.getCount();

        return Result;
    }

    /**
     * Getters and setters index FAttrs directly, with no range check of their own and no locking.
     */
    public final String getAttrName(int i) {
        String Result = null;
        Result = ((TPubKeyAttr) FAttrs.getItem(i)).FName;

        return Result;
    }

    public final String getAttrValue(int i) {
        String Result = null;
        Result = ((TPubKeyAttr) FAttrs.getItem(i)).FValue;

        return Result;
    }

    public final boolean getAttrMandatory(int i) {
        boolean Result = false;
        Result = ((TPubKeyAttr) FAttrs.getItem(i)).FMandatory;

        return Result;
    }

    public final void setAttrName(int i, String value) {
        ((TPubKeyAttr) FAttrs.getItem(i)).FName = value;
    }

    public final void setAttrValue(int i, String value) {
        ((TPubKeyAttr) FAttrs.getItem(i)).FValue = value;
    }

    public final void setAttrMandatory(int i, boolean value) {
        ((TPubKeyAttr) FAttrs.getItem(i)).FMandatory = value;
    }

    public final void remove(int i) {
        FAttrs.removeAt(i);
    }

    public final void clear() {
        FAttrs.clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }


}
