package com.bratanex.plugins.scanner.Model;

/**
 * One row of the scanned items list.
 */
public class ItemListModel {
    /**
     * Nothing here assigns serial_num, so getSerial_num returns 0 unless it is set from outside
     * this class.
     */
    private int serial_num;
    private String code;
    private String contextNumber;
    private String docNumber;
    private String docDate;
    /**
     * companyName can be set but has no getter.
     */
    private String companyName;

    public int getSerial_num() {
        return serial_num;
    }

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

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
