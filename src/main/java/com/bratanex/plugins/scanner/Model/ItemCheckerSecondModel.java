package com.bratanex.plugins.scanner.Model;

/**
 * A code that was checked off in the items checker.
 */
public class ItemCheckerSecondModel {
    /**
     * Stays null until setCode is called.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
