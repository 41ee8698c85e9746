package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * One OCSP certificate status, stored as text and bytes so it can round-trip through XML.
 */
public class OcspCertStatus extends Item
{
    /**
     * Defaults to 1 until a status is read or set.
     */
    protected int status = 1;
    protected String nextUpdate = "";
    protected String thisUpdate = "";
    protected String revocationDate = "";
    protected int revocationReason = 0;
    protected byte[] serialNumber = CoreUtils.emptyBytes();
    protected byte[] issuerNameHash = CoreUtils.emptyBytes();
    protected byte[] issuerKeyHash = CoreUtils.emptyBytes();

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    /**
     * Byte arrays are shared with the source, not copied.
     */
    @Override
    public void copyFrom(Item o) {
        if (!(o instanceof OcspCertStatus)) {
            CoreUtils.throwInvalidObjectType();
        }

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
        TElXMLDOMElement node = null;
        node = doc.createElement("CertStatus");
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

        // Byte fields are stored as base64 text.
        node = doc.createElement("SerialNumber");
        node.setTextContent(SBEncoding.base64EncodeArray(serialNumber, false));
        parent.appendChild(node);

        node = doc.createElement("IssuerName");
        node.setTextContent(SBEncoding.base64EncodeArray(issuerNameHash, false));
        parent.appendChild(node);

        node = doc.createElement("IssuerKey");
        node.setTextContent(SBEncoding.base64EncodeArray(issuerKeyHash, false));
        parent.appendChild(node);
    }

    /**
     * Each element is required; a missing one raises error 28311575. Fields read before the
     * failure keep their new values.
     */
    public void readXml(TElXMLDOMElement parent) {
        TElXMLDOMNode tempVar = parent.findNode("CertStatus");
        if (tempVar == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        // If the found node is not an element, the cast gives null and getTextContent throws.
        status = CoreUtils.parseInt(((tempVar instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar : null)).getTextContent());

        TElXMLDOMNode tempVar2 = parent.findNode("NextUpdate");
        if (tempVar2 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        nextUpdate = ((tempVar2 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar2 : null)).getTextContent();

        TElXMLDOMNode tempVar3 = parent.findNode("ThisUpdate");
        if (tempVar3 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        thisUpdate = ((tempVar3 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar3 : null)).getTextContent();

        TElXMLDOMNode tempVar4 = parent.findNode("RevocationDate");
        if (tempVar4 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        revocationDate = ((tempVar4 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar4 : null)).getTextContent();

        TElXMLDOMNode tempVar5 = parent.findNode("RevocationReason");
        if (tempVar5 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }
        revocationReason = CoreUtils.parseInt(((tempVar5 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar5 : null)).getTextContent());

        TElXMLDOMNode tempVar6 = parent.findNode("SerialNumber");
        if (tempVar6 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        serialNumber = SBEncoding.base64DecodeArray(((tempVar6 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar6 : null)).getTextContent());

        TElXMLDOMNode tempVar7 = parent.findNode("IssuerName");
        if (tempVar7 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        issuerNameHash = SBEncoding.base64DecodeArray(((tempVar7 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar7 : null)).getTextContent());

        TElXMLDOMNode tempVar8 = parent.findNode("IssuerKey");
        if (tempVar8 == null) {
            CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");
        }

        issuerKeyHash = SBEncoding.base64DecodeArray(((tempVar8 instanceof TElXMLDOMElement ? (TElXMLDOMElement)tempVar8 : null)).getTextContent());

    }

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
