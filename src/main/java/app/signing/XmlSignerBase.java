/*
 * Holds the XML document, the output and key info options, and two lists, refs and entries, on top
 * of the signing engine. Each list has an owned instance; the exposed field starts as that
 * instance, and the setters either copy into it and point the field at it, or clear it and set the
 * field to null. applySetting and readSetting map eight named settings to fields and pass other
 * names to the base engine. addReferences records a reference list as entries with a position, and
 * pruneEntries removes every entry whose position is 0 or more.
 */
package app.signing;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;

public class XmlSignerBase extends XadesSigningEngine {

    protected TElXMLDOMDocument document = new TElXMLDOMDocument();
    protected int updateDepth = 0;
    protected String keyName = "";
    protected boolean writeBom = true;
    protected boolean normalizeNewLine = true;
    protected boolean stripWhitespace = false;
    protected NameValueList ownRefs;
    /**
     * refs and ownRefs start as the same list; ownRefs keeps that storage, while refs is what
     * getRefs returns and can become null.
     */
    protected NameValueList refs = ownRefs = new NameValueList();
    protected XPathFilterParamList ownEntries;
    protected XPathFilterParamList entries = ownEntries = new XPathFilterParamList();
    protected boolean includeKey = true;
    protected boolean includeKeyValue = true;
    protected short keyInfoDetails = (short) 8;
    protected String keyInfoCustomXml = "";
    protected XmlFormatter formatter = new XmlFormatter();

    public XmlSignerBase(Object o, Object cfg) {
        super(o, cfg);
    }
    public XPathFilterParamList getEntries() {
        return this.entries;
    }
    /**
     * A null list is ignored, and an empty one adds nothing because the loop runs only when the
     * count is at least 1. Each reference becomes a new XmlReference at position location; for
     * example, two references with location 3 add two entries at position 3. If add throws, the
     * new entry is released and the error rethrown.
     */
    protected void addReferences(int location, TElXMLReferenceList belements) {
        if (!(belements != null)) {
            return;
        }
        XmlReference entry;
        int j = belements.getCount();
        int m = 0;
        if(j-1>=0) {do {
            TElXMLReference element = belements.getReference(m);
            entry = new XmlReference();
            try {
                entry.setReference(element);
                entry.setPosition(location);
                this.ownEntries.add(entry);

            } catch (Throwable e) {
                 CoreUtils.ignore(entry);
                 throw e;
            }
        }while(++m!=j);}
    }
    /**
     * Passing the current refs does nothing. Any other value leaves refs equal to ownRefs filled
     * by copyFrom, or null with ownRefs cleared, so refs never points at the caller's list.
     */
    public void setRefs(NameValueList value) {
        NameValueList lref;
        if (!(value == this.refs)) {
            lref = null;
            if (value != null) {
                this.ownRefs.copyFrom(value);
                lref = this.ownRefs;
            } else {
                this.ownRefs.clear();
            }
            this.refs = lref;
        }
    }
    /**
     * Same rules as setRefs, applied to entries and ownEntries.
     */
    public void setEntries(XPathFilterParamList value) {
        XPathFilterParamList lvalue;
        if (!(value == this.entries)) {
            lvalue = null;
            if (value != null) {
                this.ownEntries.copyFrom(value);
                lvalue = this.ownEntries;
            } else {
                this.ownEntries.clear();
            }
            this.entries = lvalue;
        }
    }
    @Override
    protected void applySetting(String name, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IncludeKey")) {
            this.includeKey = Defaults.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IncludeKeyValue")) {
            this.includeKeyValue = Defaults.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoDetails")) {
            this.keyInfoDetails = XadesHelper.parseKeyInfoFlags(Defaults.instance.asText(value), this.keyInfoDetails);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            this.keyInfoCustomXml = Defaults.instance.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
            this.formatter.parseConfig(Defaults.instance.asText(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
            this.writeBom = Defaults.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "NormalizeNewLine")) {
            this.normalizeNewLine = Defaults.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "StripWhitespace")) {
            this.stripWhitespace = Defaults.instance.validateBoolean(value);
        } else {
            super.applySetting(name, value);
        }
    }
    @Override
    protected String readSetting(String name) {
        String lname;
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IncludeKey")) {
            lname = Defaults.instance.formatBoolean(this.includeKey);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IncludeKeyValue")) {
            lname = Defaults.instance.formatBoolean(this.includeKeyValue);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoDetails")) {
            lname = Defaults.instance.asIs(XadesHelper.formatKeyInfoFlags(this.keyInfoDetails));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            lname = Defaults.instance.asIs(this.keyInfoCustomXml);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
            lname = Defaults.instance.asIs(this.formatter.toConfigString());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
            lname = Defaults.instance.formatBoolean(this.writeBom);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "NormalizeNewLine")) {
            lname = Defaults.instance.formatBoolean(this.normalizeNewLine);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "StripWhitespace")) {
            lname = Defaults.instance.formatBoolean(this.stripWhitespace);
        } else {
            lname = super.readSetting(name);
        }
        return lname;}
    public void setKeyName(String value) {
        this.keyName = value;
    }
    /**
     * Walks from the last index down to 0 so that removing an entry does not shift the ones still
     * to visit. For example, positions -1, 0, 3 lose indexes 2 and 1 and keep the -1 entry. An
     * empty list is skipped.
     */
    protected void pruneEntries() {
        int i = this.ownEntries.size() - 1;
        if(i>=0){do {
            if (this.ownEntries.getParam(i).getPosition() >= 0) {
                this.ownEntries.removeAndRelease(i);
            }
            i -= 1;
        }while(i!=-1);}
    }
    /**
     * A single shared instance provides the settings codec that applySetting and readSetting use.
     */
    public static class Defaults extends XadesSigningEngine.SettingsCodec {
        public static final Defaults instance = new Defaults();

        protected Defaults() {}
    }
    public String getKeyName() {
        return this.keyName;
    }
    public NameValueList getRefs() {
        return this.refs;
    }
}
