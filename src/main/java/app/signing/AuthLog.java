/*
 * Records one user's authentication: a user ID, an auth time, method names and method data, plus
 * an ordered list of per-attempt records. Callers append a record with addRecord and then finish
 * the newest one with completeLastRecord, which sets its end time, stored token and result.
 * toInnerXml writes the four fields followed by an AuthLog element of records, and parseXml reads
 * that same element layout back after a reset. Each method that builds a DOM document passes it to
 * CoreUtils.ignore before rethrowing any error it caught.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.TElUniversalUser;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class AuthLog extends ManagedBase {
    protected String userId;
    protected String authTime;
    protected String authMethods;
    protected String authMethodData;

    /**
     * Holds AuthLogRecord objects in the order they were added; the casts below rely on that, and
     * completeLastRecord only ever touches the final entry.
     */
    protected ArrayList records = new ArrayList();

    public AuthLog() {
        this.reset();
    }


    /**
     * The date is converted with CoreUtils.dateToString; authMethods and authMethodData keep the
     * empty values set by reset.
     */
    public AuthLog(String userId, Date authTDT) {
        this.reset();
        this.userId = userId;
        this.authTime = CoreUtils.dateToString(authTDT);
    }


    /**
     * Returns only the AuthLog element with its records; the user ID, time and method fields
     * appear only in toInnerXml.
     */
    public String toXml() {
        String result = null;

        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        Throwable e = null;
        try {
            result = buildLogElement(xmlDoc).getOuterXML();
        }
        catch (Throwable t) {e = t;}
        // The error is held until after this call so that the document is passed to ignore on both
        // the success and the failure path.
        CoreUtils.ignore(xmlDoc);
        if (e != null) { throw rethrow(e); }

        return result;
    }


    protected TElXMLDOMElement buildLogElement(TElXMLDOMDocument xmlDoc) {
        TElXMLDOMElement xmlElement = xmlDoc.createElement("AuthLog");

        int numRecords = this.records.getCount();

        // With zero records the loop body never runs, and an empty AuthLog element is returned.
        for (int i = 0; i <= numRecords - 1; i++) {
            AuthLogRecord record = (AuthLogRecord)this.records.get(i);
            xmlElement.appendChild(record.toXml(xmlDoc));

        }
        return xmlElement;
    }


    /**
     * UserID and AuthTime are required, while AuthMethods and AuthMethodData are optional and stay
     * empty when absent.
     */
    public void parseXml(String xmlLog) {
        // Previous state is cleared first, so a failed parse does not keep the old records.
        this.reset();

        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        Throwable e = null;
        try {
            xmlDoc.setInnerXML(xmlLog);

            TElXMLDOMElement xmlNode = toElement(xmlDoc.findNode("UserID"));
            if (xmlNode != null) {
                this.userId = xmlNode.getTextContent();
            }
            else {
                CoreUtils.throwIntError(1048580, "Invalid authentication state value");
			}

            xmlNode = toElement(xmlDoc.findNode("AuthTime"));
            if (xmlNode != null) {
                this.authTime = xmlNode.getTextContent();
            }
            else {
				CoreUtils.throwIntError(1048580, "Invalid authentication state value");
			}

            xmlNode = toElement(xmlDoc.findNode("AuthMethods"));
            if (xmlNode != null) {
                this.authMethods = xmlNode.getTextContent();
            }

            xmlNode = toElement(xmlDoc.findNode("AuthMethodData"));
            if (xmlNode != null) {
                this.authMethodData = xmlNode.getTextContent();
            }

            xmlNode = toElement(xmlDoc.findNode("AuthLog"));
            if (xmlNode != null) {
                int numRecords = xmlNode.getChildNodes().getLength();
                for (int i = 0; i <= numRecords - 1; i++) {
                    String recordName = xmlNode.getChildNodes().getItem(i).getNodeName();
                    // Only children named LogRecord become records; any other child nodes, such as
                    // text between elements, are skipped.
                    if ((recordName != null) && recordName.equals("LogRecord")) {
                        AuthLogRecord record = new AuthLogRecord();
                        record.loadXml(xmlNode.getChildNodes().getItem(i));
                        this.records.add_2(record);
                    }

                }
            }
        }
        catch (Throwable t) {
            // Any failure, including a missing UserID or AuthTime or malformed XML, surfaces as
            // the single error 1048580 with this message, and the original throwable is not passed
            // on.
            try {
                CoreUtils.throwIntError(1048580, "Invalid authentication state value");
            }
            catch (Throwable ex) {e = ex;}
        }
        CoreUtils.ignore(xmlDoc);
        if (e != null) { throw rethrow(e); }
    }


    /**
     * Does nothing when there are no records. A null method or any method other than "password"
     * stores the token Base64-encoded; for "password" it stores whatever
     * TElUniversalUser.getPassword returns after setPassword.
     */
    public void completeLastRecord(String authToken, int authResult) {
        int count = this.records.getCount();
        if (count > 0) {
            AuthLogRecord record = (AuthLogRecord)this.records.get(records.getCount() - 1);

            record.setEndTime(CoreUtils.dateToString(SBDateUtils.dateTimeUtcNow()));

            if ((record.getAuthMethod() == null) || !record.getAuthMethod().equals("password")) {
				record.setAuthToken(SBEncoding.base64EncodeString(authToken, true));
			}
            else {
                // Password tokens are stored in the form produced by TElUniversalUser
                TElUniversalUser user = new TElUniversalUser();
                Throwable e = null;
                try {
                    user.setPassword(authToken);
                    record.setAuthToken(user.getPassword());
                }
                catch (Throwable t) {e = t;}
                CoreUtils.ignore(user);
                if (e != null) { throw rethrow(e); }
            }

            record.setAuthResult(authResult);
        }
    }


    /**
     * The new record goes to the end of the list, so it is the one the next completeLastRecord
     * call completes.
     */
    public void addRecord(String method, String methodPars, String methodData) {
        AuthLogRecord record = new AuthLogRecord();
        record.setStartTime(CoreUtils.dateToString(SBDateUtils.dateTimeUtcNow()));
        record.setAuthMethod(method);
        record.setAuthMethodPars(methodPars);
        record.setAuthMethodData(methodData);
        this.records.add_2(record);
    }


    /**
     * Each record is passed to CoreUtils.ignore before the list is emptied.
     */
    public void reset() {
        this.userId = "";
        this.authTime = "";
        this.authMethods = "";
        this.authMethodData = "";

        for (int i = 0; i <= records.getCount() - 1; i++) {
            AuthLogRecord record = (AuthLogRecord)this.records.get(i);
            CoreUtils.ignore(record);
        }

        this.records.clear();
    }
    

    public void setAuthMethods(String authMethods) {
        this.authMethods = authMethods;
    }


    /**
     * Elements are appended in the order UserID, AuthTime, AuthMethods, AuthMethodData, AuthLog,
     * which are the names parseXml looks for. The result is the document's inner XML, so these are
     * siblings with no single wrapping root.
     */
    public String toInnerXml() {
        String result = null;

        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        Throwable e = null;
        try {
            TElXMLDOMElement xmlNode = xmlDoc.createElement("UserID");
            xmlNode.setTextContent(this.userId);
            xmlDoc.appendChild(xmlNode);

            xmlNode = xmlDoc.createElement("AuthTime");
            xmlNode.setTextContent(this.authTime);
            xmlDoc.appendChild(xmlNode);

            xmlNode = xmlDoc.createElement("AuthMethods");
            xmlNode.setTextContent(this.authMethods);
            xmlDoc.appendChild(xmlNode);

            xmlNode = xmlDoc.createElement("AuthMethodData");
            xmlNode.setTextContent(this.authMethodData);
            xmlDoc.appendChild(xmlNode);

            xmlDoc.appendChild(buildLogElement(xmlDoc));
            result = xmlDoc.getInnerXML();
        }
        catch (Throwable t) {e = t;}
        CoreUtils.ignore(xmlDoc);
        if (e != null) { throw rethrow(e); }

        return result;
    }


    public void setAuthMethodData(String authMethodData) {
        this.authMethodData = authMethodData;
    }


    public String getUserId() {
        return this.userId;
    }


    public String getAuthMethods() {
        return this.authMethods;
    }


    public String getAuthMethodData() {
        return this.authMethodData;
    }


    // Returns the node as an element, or null when it is not one
    private static TElXMLDOMElement toElement(TElXMLDOMNode node) {
        return (node instanceof TElXMLDOMElement) ? (TElXMLDOMElement)node : null;
    }


    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The method never returns normally; the RuntimeException return type only lets callers
        // write "throw rethrow(e)" without declaring checked exceptions.
        throw (T) thrown;
    }
}
