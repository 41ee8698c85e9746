package com.bratanex.plugins.scanner.Model;

/**
 * Check state of the item at position pos of the items checker.
 */
public class CheckStarusModel {
    /**
     * Boxed value that may be null. Unboxing getCheck() in a boolean test would then throw.
     */
    private Boolean check;
    private int pos;

    public CheckStarusModel(Boolean check, int pos) {
        this.check = check;
        this.pos = pos;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }

    /**
     * pos can be set but has no getter.
     */
    public void setPos(int pos) {
        this.pos = pos;
    }
}
