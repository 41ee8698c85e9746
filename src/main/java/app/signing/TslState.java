/*
 * Holds a trust-service status list selection and exposes its properties as strings. A
 * comma-separated text is kept as a string list through getText and setText. Every property getter
 * passes an identifier and the four current TSL references to TslPropertyReader.getTslProperty.
 * reset clears the mode and those references but keeps the text lines and the loaded flag.
 */
package app.signing;

import obnorix.Base.TElStringList;
import obnorix.XMLSecurity.TElTSLServiceHistoryInstance;
import obnorix.XMLSecurity.TElTSLTSPService;
import obnorix.XMLSecurity.TElTSLTSPType;
import obnorix.XMLSecurity.TElTrustServiceStatusList;

public class TslState extends Item {

    protected boolean loaded = false;
    protected TElStringList lines = new TElStringList();
    protected int mode = 0;
    protected TElTrustServiceStatusList statusList = null;
    protected TElTSLTSPType providerType = null;
    protected TElTSLTSPService provider = null;
    protected TElTSLServiceHistoryInstance historyInstance = null;

    public String getText() {
        // Joins the stored lines with commas; setText splits a string the same way into the same
        // list.
        return TslPropertyReader.joinWithCommas(lines);
    }

    public void setMode(int value) {
        mode = value;
    }

    public void setText(String value) {
        TslPropertyReader.splitCommaList(value, lines);
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    public void setInfo(String value) {
    }

    public String getTspAddress() {
        return getProperty("TSLTSPAddress");
    }

    /**
     * Each named getter below routes through here with a fixed identifier, such as TSLTSPName for
     * getTspName.
     */
    public String getProperty(String propId) {
        return TslPropertyReader.getTslProperty(propId, statusList, providerType, provider, historyInstance);
    }

    public String getTspName() {
        return getProperty("TSLTSPName");
    }

    public String getTspServiceNameRaw() {
        return null;
    }

    /**
     * Modes 0 and 1 are ordinary; any other value, negative ones included, counts as special.
     */
    public boolean isSpecialMode() {
        switch (mode) {
            case 0:
            case 1:
                return false;
            default:
                return true;
        }
    }

    public String getServiceName() {
        return getProperty("TSLTSPServiceName");
    }

    public String getServiceType() {
        return getProperty("TSLTSPServiceTypeIdentifier");
    }

    public String getTradeName() {
        return getProperty("TSLTSPTradeName");
    }

    public String getInformationUri() {
        return getProperty("TSLTSPInformationURI");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getXml() {
        return getProperty("TSLXML");
    }

    public String getValidationLog() {
        return getProperty("TSLsValidationLog");
    }

    public String getRetrieveLog() {
        return getProperty("TSLsRetrieveLog");
    }

    public String getEmpty() {
        return "";
    }

    public String getNextUpdate() {
        return getProperty("TSLNextUpdate");
    }

    public int getFlags() {
        return 0;
    }

    public int getMode() {
        return mode;
    }

    public void reset() {
        mode = 0;
        statusList = null;
        providerType = null;
        provider = null;
        historyInstance = null;
    }

    /**
     * Usable if loaded is set, or otherwise if the text list holds at least one line. For example,
     * loaded false with two stored lines gives true, and loaded false with no lines gives false.
     */
    public boolean isUsable() {
        if (loaded) {
            return true;
        }
        if (lines == null) {
            return false;
        }
        if ((lines != null ? lines.getCount() : 0) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same line test as isUsable but ignores loaded.
     */
    public boolean hasEntries() {
        if (lines == null) {
            return false;
        }
        if ((lines != null ? lines.getCount() : 0) <= 0) {
            return false;
        }
        return true;
    }

}
