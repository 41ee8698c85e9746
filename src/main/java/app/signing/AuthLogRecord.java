/*
 * Holds one authentication log entry as six text fields and an integer result, and converts it to
 * and from XML. toXml writes each field as a child element of a new LogRecord element. loadXml
 * reads the same child names back, so a record written by one can be restored by the other. The
 * setters fill the fields between those calls, and getAuthMethod is the only getter.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class AuthLogRecord extends Item {
    protected String startTime;
    protected String endTime;
    protected String authMethod;
    protected String authMethodPars;
    protected String authMethodData;
    protected String authToken;
    /**
     * Integer outcome: the constructor sets it to -1, and loadXml passes -1 as the default when it
     * parses the AuthResult text.
     */
    protected int authResult;

    public String getAuthMethod() {
        return authMethod;
    }

    /**
     * Builds a LogRecord element from doc with seven children in a fixed order, StartTime first
     * and AuthResult last. The element is returned without being appended to doc, so the caller
     * must place it. Text fields are written as stored, while authResult becomes text through
     * CoreUtils.intToString.
     */
    public TElXMLDOMElement toXml(TElXMLDOMDocument doc) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement e = null;

        result = doc.createElement("LogRecord");

        e = doc.createElement("StartTime");
        e.setTextContent(startTime);
        result.appendChild(e);

        e = doc.createElement("EndTime");
        e.setTextContent(endTime);
        result.appendChild(e);

        e = doc.createElement("AuthMethod");
        e.setTextContent(authMethod);
        result.appendChild(e);

        e = doc.createElement("AuthMethodPars");
        e.setTextContent(authMethodPars);
        result.appendChild(e);

        e = doc.createElement("AuthMethodData");
        e.setTextContent(authMethodData);
        result.appendChild(e);

        e = doc.createElement("AuthToken");
        e.setTextContent(authToken);
        result.appendChild(e);

        e = doc.createElement("AuthResult");
        e.setTextContent(CoreUtils.intToString(authResult));
        result.appendChild(e);

     return result;
    }

    public void setAuthResult(int value) {
        authResult = value;
    }

    public void setStartTime(String value) {
        startTime = value;
    }

    /**
     * Every text field starts as an empty string and authResult as -1, so toXml on a fresh record
     * writes empty elements and -1.
     */
    public AuthLogRecord() {
        
        startTime = "";
        endTime = "";
        authMethod = "";
        authMethodPars = "";
        authMethodData = "";
        authToken = "";
        authResult = -1;
    }

    /**
     * Looks up each child by name with findNode and overwrites a field only when a matching node
     * exists and is an element. An absent or non-element child leaves the current value, so
     * loading a partial record keeps earlier or default values.
     */
    public void loadXml(TElXMLDOMNode e) {
        TElXMLDOMNode n = null;
        TElXMLDOMElement el = null;

        n = e.findNode("StartTime");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            startTime = el.getTextContent();
        }

        n = e.findNode("EndTime");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            endTime = el.getTextContent();
        }

        n = e.findNode("AuthMethod");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            authMethod = el.getTextContent();
        }

        n = e.findNode("AuthMethodPars");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            authMethodPars = el.getTextContent();
        }

        n = e.findNode("AuthMethodData");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            authMethodData = el.getTextContent();
        }

        n = e.findNode("AuthToken");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            authToken = el.getTextContent();
        }

        n = e.findNode("AuthResult");
        el = (n instanceof TElXMLDOMElement ? (TElXMLDOMElement)(n) : null);
        if (el != null) {
            // strToIntDef gets -1 as its default, the same value the constructor sets.
            authResult = SBStrUtils.strToIntDef(el.getTextContent(), -1);
        }

    }

    public void setEndTime(String value) {
        endTime = value;
    }

    public void setAuthMethod(String value) {
        authMethod = value;
    }

    public void setAuthMethodPars(String value) {
        authMethodPars = value;
    }

    public void setAuthMethodData(String value) {
        authMethodData = value;
    }

    public void setAuthToken(String value) {
        authToken = value;
    }

}
