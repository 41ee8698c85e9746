package com.bratanex.plugins.scanner.Model;

/**
 * One choice of the selection popup shown when a scan resolves to several items.
 */
public class ItemSelectModel {
    /**
     * All fields start null. Each getter returns null for a field that was never set.
     */
    private String code;
    private String contextNumber;
    private String docNumber;
    private String docDate;
    private String companyName;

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
