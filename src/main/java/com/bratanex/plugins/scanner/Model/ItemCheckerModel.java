package com.bratanex.plugins.scanner.Model;

/**
 * One expected item of the items checker: its code (alternatives split by "|") and the document
 * it belongs to.
 */
public class ItemCheckerModel {
    /**
     * Holds all alternatives unsplit, "|" included. Splitting is left to the reader.
     */
    private String code;
    /**
     * This and the remaining fields stay null until their setters are called.
     */
    private String contextNumber;
    private String docNumber;
    private String docDate;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContextNumber() {
        return contextNumber;
    }

    public void setContextNumber(String contextNumber) {
        this.contextNumber = contextNumber;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }
}
