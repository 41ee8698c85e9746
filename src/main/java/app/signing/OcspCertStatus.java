/*
 * Stores one OCSP certificate status entry. It holds a status code, update and revocation times as
 * strings, a revocation reason, and a serial number plus issuer name and key hashes as byte
 * arrays. writeXml appends one child element per field under a given parent, writing integers as
 * text and byte arrays as Base64. readXml requires all eight of those elements and parses them
 * back into the fields. copyFrom takes every field from another instance, and OcspStatusList
 * creates these objects as its items.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class OcspCertStatus extends Item
{
    /**
     * Starts at 1 rather than 0, and this default is what writeXml emits if setStatus is never
     * called.
     */
    protected int status = 1;
    /**
     * The time fields are opaque strings: nothing here parses or validates them, and readXml
     * copies the element text verbatim.
     */
    protected String nextUpdate = "";
    protected String thisUpdate = "";
    protected String revocationDate = "";
    protected int revocationReason = 0;
    /**
     * The byte fields start from CoreUtils.emptyBytes() instead of null, so a fresh instance
     * already has a value to encode.
     */
    protected byte[] serialNumber = CoreUtils.emptyBytes();
    protected byte[] issuerNameHash = CoreUtils.emptyBytes();
    protected byte[] issuerKeyHash = CoreUtils.emptyBytes();

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    @Override
    public void copyFrom(Item o) {
        if (!(o instanceof OcspCertStatus)) {
            CoreUtils.throwInvalidObjectType();
        }

        // Every field is assigned from the source. The byte arrays are shared by reference, not
        // cloned, so a change to one instance's array contents shows in the other.
        status = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).status;
        nextUpdate = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).nextUpdate;
        thisUpdate = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).thisUpdate;
        revocationDate = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).revocationDate;
        revocationReason = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).revocationReason;
        serialNumber = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).serialNumber;
        issuerNameHash = (!(o instanceof OcspCertStatus) ? null : (OcspCertStatus)o).issuerNameHash;
        issuerKeyHash = (o instanceof OcspCertStatus ? (OcspCertStatus)o : null).issuerKeyHash;
    }

    public void setThisUpdate(String value) {
        thisUpdate = value;
    }

    /**
     * Writes each field as the element that readXml looks for, so the XML reads back.
     */
    public void writeXml(TElXMLDOMDocument doc, TElXMLDOMElement parent) {
        // Elements go directly under parent with no wrapping element, in the same order in which
        // readXml reads them.
        TElXMLDOMElement node = null;
        node = doc.createElement("CertStatus");
        // Example: status 1 and reason 0 become the text produced by CoreUtils.intToString, and
        // readXml turns that text back with CoreUtils.parseInt.
        node.setTextContent(CoreUtils.intToString(status));
        parent.appendChild(node);

        node = doc.createElement("NextUpdate");
        node.setTextContent(nextUpdate);
        parent.appendChild(node);

        node = doc.createElement("ThisUpdate");
        node.setTextContent(thisUpdate);
        parent.appendChild(node);

        node = doc.createElement("RevocationDate");
        node.setTextContent(revocationDate);
        parent.appendChild(node);

        node = doc.createElement("RevocationReason");
        node.setTextContent(CoreUtils.intToString(revocationReason));
        parent.appendChild(node);

        node = doc.createElement("SerialNumber");
        node.setTextContent(SBEncoding.base64EncodeArray(serialNumber, false));
        parent.appendChild(node);

        // IssuerName and IssuerKey carry the issuerNameHash and issuerKeyHash fields; the element
        // names drop the word hash.
        node = doc.createElement("IssuerName");
        node.setTextContent(SBEncoding.base64EncodeArray(issuerNameHash, false));
        parent.appendChild(node);

        node = doc.createElement("IssuerKey");
        node.setTextContent(SBEncoding.base64EncodeArray(issuerKeyHash, false));
        parent.appendChild(node);
    }

    /**
     * Looks up each of the eight elements by name under parent. When any of them is absent, it
     * calls CoreUtils.throwIntError, with one code and message used for all of them.
     */
    public void readXml(TElXMLDOMElement parent) {
        TElXMLDOMNode statusNode = parent.findNode("CertStatus");
        if (statusNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        status = CoreUtils.parseInt(((statusNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)statusNode : null)).getTextContent());

        // Fields are assigned as they are read, so if a later element such as NextUpdate is
        // missing, status has already changed and the object is left partly updated.
        TElXMLDOMNode nextUpdateNode = parent.findNode("NextUpdate");
        if (nextUpdateNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        // String fields take the element text as it is, with no parsing.
        nextUpdate = ((nextUpdateNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)nextUpdateNode : null)).getTextContent();

        TElXMLDOMNode thisUpdateNode = parent.findNode("ThisUpdate");
        if (thisUpdateNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        thisUpdate = ((thisUpdateNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)thisUpdateNode : null)).getTextContent();

        TElXMLDOMNode revocationDateNode = parent.findNode("RevocationDate");
        if (revocationDateNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        revocationDate = ((revocationDateNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)revocationDateNode : null)).getTextContent();

        TElXMLDOMNode reasonNode = parent.findNode("RevocationReason");
        if (reasonNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        revocationReason = CoreUtils.parseInt(((reasonNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)reasonNode : null)).getTextContent());

        TElXMLDOMNode serialNumberNode = parent.findNode("SerialNumber");
        if (serialNumberNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        // Example: a SerialNumber text of AQI= decodes to the two bytes 1 and 2, which reverses
        // writeXml's Base64 step.
        serialNumber = SBEncoding.base64DecodeArray(((serialNumberNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)serialNumberNode : null)).getTextContent());

        TElXMLDOMNode issuerNameNode = parent.findNode("IssuerName");
        if (issuerNameNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        issuerNameHash = SBEncoding.base64DecodeArray(((issuerNameNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)issuerNameNode : null)).getTextContent());

        TElXMLDOMNode issuerKeyNode = parent.findNode("IssuerKey");
        if (issuerKeyNode == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        issuerKeyHash = SBEncoding.base64DecodeArray(((issuerKeyNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)issuerKeyNode : null)).getTextContent());

    }

    /**
     * Stores the caller's array itself, so later changes to it show through getSerialNumber and
     * writeXml.
     */
    public void setSerialNumber(byte[] value) {
        serialNumber = value;
    }

    @Override
    public Item newInstance() {
        return new OcspCertStatus();
    }

    public void setRevocationReason(int value) {
        revocationReason = value;
    }

    public void setNextUpdate(String value) {
        nextUpdate = value;
    }

    public void setIssuerNameHash(byte[] value) {
        issuerNameHash = value;
    }

    public String getThisUpdate() {
        return thisUpdate;
    }

    public void setRevocationDate(String value) {
        revocationDate = value;
    }

    public void setIssuerKeyHash(byte[] value) {
        issuerKeyHash = value;
    }

    public String getNextUpdate() {
        return nextUpdate;
    }

    public String getRevocationDate() {
        return revocationDate;
    }

    public int getRevocationReason() {
        return revocationReason;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes this entry.
     */
    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public byte[] getIssuerNameHash() {
        return issuerNameHash;
    }

    public byte[] getIssuerKeyHash() {
        return issuerKeyHash;
    }

}
