/*
 * Holds one SAML statement as plain text and integer fields covering three statement kinds, and
 * converts it to and from library statement elements. fromStatement resets the text fields,
 * detects the element's kind, records it in statementType and fills only the fields that kind
 * uses. toStatement reads statementType to decide which element to build and fills it from the
 * same fields. Multi-valued parts (authenticating authorities and authorization actions) are kept
 * as CR LF–terminated lines in one string. Attribute statements carry no data either way: the
 * attributes field is emptied on read and never consulted on write.
 */
package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.SAMLCommon.TElSAMLActionElement;
import obnorix.SAMLCommon.TElSAMLAttributeStatementElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLAuthzDecisionStatementElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLEvidenceElement;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;
import obnorix.SAMLCommon.TElSAMLStatementAbstractType;
import obnorix.SAMLCommon.TElSAMLSubjectLocalityElement;
import obnorix.SAMLCommon.TSBSAMLAuthnContextChoice;

public class SamlStatementData extends Item {

    protected String sessionNotOnOrAfter;
    protected String authenticatingAuthorities;
    protected String authnInstant;
    protected String authnContextClassRef;
    protected String attributes;
    protected String sessionIndex;
    protected String dnsName;
    protected String resource;
    protected String evidence;
    protected String authnContextDecl;
    protected int decision;
    protected String address;
    protected String actions;
    // 0 = authentication, 1 = attribute, 2 = authorization decision statement
    protected int statementType;
    protected String sacVersion;
    protected String authnContextDeclRef;

    public SamlStatementData() {
        // decision and statementType are untouched by reset and take Java's default of 0, so a new
        // record describes an authentication statement.
        reset();
    }

    /**
     * Builds a new statement from the record; the kind depends on statementType, and any value
     * other than 0, 1 or 2 returns null.
     */
    public TElSAMLStatementAbstractType toStatement(TElSAMLSecurityHandler handler) throws Throwable {
        TElSAMLStatementAbstractType statement = null;

        if ((statementType == 0)) {
            int i;
            statement = new TElSAMLAuthnStatementElement();
            TElSAMLAuthnStatementElement aStmt = (TElSAMLAuthnStatementElement)(statement);
            // An empty instant falls back to the current UTC time; any other text goes through
            // CoreUtils.parseDate.
            aStmt.setAuthnInstant(CoreUtils.isNullOrEmpty(this.authnInstant) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(this.authnInstant));
            // An empty end time defaults to one hour after now; for example, building at 10:00 UTC
            // gives 11:00 UTC.
            aStmt.setSessionNotOnOrAfter(CoreUtils.isNullOrEmpty(this.sessionNotOnOrAfter) ? SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeUtcNow(), 1) : CoreUtils.parseDate(this.sessionNotOnOrAfter));
            aStmt.setSessionIndex(this.sessionIndex);
            // A subject locality is created only if either part is present; both parts are then
            // set, so one may stay empty.
            if ((!CoreUtils.isNullOrEmpty(this.address)) || (!CoreUtils.isNullOrEmpty(this.dnsName))) {
                aStmt.setSubjectLocality(new TElSAMLSubjectLocalityElement());
                aStmt.getSubjectLocality().setAddress(this.address);
                aStmt.getSubjectLocality().setDNSName(this.dnsName);
            }

            // Any sacVersion not matching "v2", including the empty default from reset, selects
            // the v1 context; fromStatement only ever writes "v1" or "v2".
            if (SBStrUtils.stringEquals(this.sacVersion, "v2", true)) {
                aStmt.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV2);
            } else {
                aStmt.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
            }

            // Class and declaration references are set even when empty, unlike the declaration
            // element below.
            aStmt.getAuthnContext().setAuthnContextClassRef(this.authnContextClassRef);
            aStmt.getAuthnContext().setAuthnContextDeclRef(this.authnContextDeclRef);
            // The declaration element is added only for non-empty text, and it carries that text
            // as its text value.
            if (!CoreUtils.isNullOrEmpty(this.authnContextDecl)) {
                aStmt.getAuthnContext().setAuthnContextDecl(new TElSAMLElement());
                aStmt.getAuthnContext().getAuthnContextDecl().setTextValue(this.authnContextDecl);
            }

            // The list is cleared first, so it ends up holding exactly the lines from
            // authenticatingAuthorities, in order.
            aStmt.getAuthnContext().getAuthenticatingAuthorities().clear();
            String[] stmts = SamlBindings.splitLines(this.authenticatingAuthorities);
            int Len = stmts != null ? stmts.length : 0;
            for (i = 0; i <= Len - 1; i++) {
                aStmt.getAuthnContext().getAuthenticatingAuthorities().add(stmts[i]);
            }

        } else if ((statementType == 1)) {
            // Built empty; the attributes field is not used to fill it.
            statement = new TElSAMLAttributeStatementElement();

        } else if ((statementType == 2)) {
            statement = new TElSAMLAuthzDecisionStatementElement();
            var aStmt = (TElSAMLAuthzDecisionStatementElement)(statement);

            aStmt.setResource(this.resource);
            // The integer decision is turned into the library's decision value by
            // SamlBindings.toDecision; fromStatement maps back with SamlBindings.decisionCode.
            aStmt.setDecision(SamlBindings.toDecision(this.decision));
            // An evidence element is created only for non-empty text, so an empty or null evidence
            // leaves the statement without one.
            if ((this.evidence != null ? this.evidence.length() : 0) > 0) {
                aStmt.setEvidence(new TElSAMLEvidenceElement());
                aStmt.getEvidence().setTextValue(this.evidence);
            }

            int i, actionIndex;
            // Each line must look like Namespace=...;Value=..., the form fromStatement writes.
            // Keys are matched after lowercasing, in either order, and any other shape throws
            // XmlSecurityException with code 1048580. For example, "Namespace=ns;Value=read" adds
            // one action with namespace ns and value read.
            String[] stmts = SamlBindings.splitLines(this.actions);
            int Len = stmts != null ? stmts.length : 0;
            for (i = 0; i <= Len - 1; i++) {
                // The action is added before parsing, so it must be taken back out if the line
                // turns out to be malformed.
                actionIndex = aStmt.addAction();
                try {
                    String[] pairs = CoreUtils.splitChar(stmts[i], ';', true);
                    if ((pairs == null) || (pairs.length != 2)) {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }

                    String[] parts = CoreUtils.splitChar(pairs[0], '=', true);
                    if ((parts == null) || (parts.length != 2)) {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }

                    if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(parts[0]))) {
                        aStmt.getAction(actionIndex).set_Namespace(parts[1]);
                    } else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parts[0]))) {
                        aStmt.getAction(actionIndex).setValue(parts[1]);
                    } else {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }

                    parts = CoreUtils.splitChar(pairs[1], '=', true);
                    if ((parts == null) || (parts.length != 2)) {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }

                    // If both pieces use the same key, the second overwrites the first and the
                    // other property is never set.
                    if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(parts[0]))) {
                        aStmt.getAction(actionIndex).set_Namespace(parts[1]);
                    } else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parts[0]))) {
                        aStmt.getAction(actionIndex).setValue(parts[1]);
                    } else {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }

                } catch (Throwable ex) {
                    // Only the action for the failing line is removed before rethrowing; actions
                    // from earlier lines and the resource, decision and evidence set above stay on
                    // the element.
                    aStmt.removeAction(actionIndex);
                    throw ex;
                }
            }
        } else {
            statement = null;
        }

        return statement;
    }

    /**
     * Sets every text field to empty; decision and statementType keep their values.
     */
    public void reset() {
        this.sessionNotOnOrAfter = "";
        this.authenticatingAuthorities = "";
        this.authnInstant = "";
        this.authnContextClassRef = "";
        this.attributes = "";
        this.sessionIndex = "";
        this.dnsName = "";
        this.resource = "";
        this.evidence = "";
        this.authnContextDecl = "";
        this.address = "";
        this.actions = "";
        this.sacVersion = "";
        this.authnContextDeclRef = "";
    }

    public void setDecision(int value) {
        this.decision = value;
    }

    @Override
    public void copyFrom(Item source) {
        // A source of another Item type is reported through CoreUtils.throwInvalidObjectType
        // before any field is read; a matching source has every field copied, decision and
        // statementType included.
        if (!(source instanceof SamlStatementData)) {
            CoreUtils.throwInvalidObjectType();
        }

        this.sessionNotOnOrAfter = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getSessionNotOnOrAfter();
        this.authenticatingAuthorities = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAuthenticatingAuthorities();
        this.authnInstant = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAuthnInstant();
        this.authnContextClassRef = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAuthnContextClassRef();
        this.attributes = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAttributes();
        this.sessionIndex = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getSessionIndex();
        this.dnsName = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getDnsName();
        this.resource = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getResource();
        this.evidence = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getEvidence();
        this.authnContextDecl = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAuthnContextDecl();
        this.decision = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getDecision();
        this.address = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAddress();
        this.actions = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getActions();
        this.statementType = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getStatementType();
        this.sacVersion = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getSacVersion();
        this.authnContextDeclRef = (source instanceof SamlStatementData ? (SamlStatementData)source : null).getAuthnContextDeclRef();
    }

    public void setSessionNotOnOrAfter(String value) {
        this.sessionNotOnOrAfter = value;
    }

    @Override
    public Item newInstance() {
        return new SamlStatementData();
    }

    public void setStatementType(int value) {
        this.statementType = value;
    }

    public void setAuthenticatingAuthorities(String value) {
        this.authenticatingAuthorities = value;
    }

    public String getSessionNotOnOrAfter() {
        return this.sessionNotOnOrAfter;
    }

    public void setAuthnInstant(String value) {
        this.authnInstant = value;
    }

    public String getAuthenticatingAuthorities() {
        return this.authenticatingAuthorities;
    }

    public void setAuthnContextClassRef(String value) {
        this.authnContextClassRef = value;
    }

    public String getAuthnInstant() {
        return this.authnInstant;
    }

    public void setAttributes(String value) {
        this.attributes = value;
    }

    public String getAuthnContextClassRef() {
        return this.authnContextClassRef;
    }

    public void setSessionIndex(String value) {
        this.sessionIndex = value;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setDnsName(String value) {
        this.dnsName = value;
    }

    public String getSessionIndex() {
        return this.sessionIndex;
    }

    public void setResource(String value) {
        this.resource = value;
    }

    public String getDnsName() {
        return this.dnsName;
    }

    public void setEvidence(String value) {
        this.evidence = value;
    }

    public String getResource() {
        return this.resource;
    }

    public void setAuthnContextDecl(String value) {
        this.authnContextDecl = value;
    }

    public String getEvidence() {
        return this.evidence;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public String getAuthnContextDecl() {
        return this.authnContextDecl;
    }

    public void setActions(String value) {
        this.actions = value;
    }

    public int getDecision() {
        return this.decision;
    }

    public void setSacVersion(String value) {
        this.sacVersion = value;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAuthnContextDeclRef(String value) {
        this.authnContextDeclRef = value;
    }

    public String getActions() {
        return this.actions;
    }

    public int getStatementType() {
        return this.statementType;
    }

    public String getSacVersion() {
        return this.sacVersion;
    }

    public String getAuthnContextDeclRef() {
        return this.authnContextDeclRef;
    }

    public void fromStatement(TElSAMLStatementAbstractType statement, TElSAMLSecurityHandler handler) {
        int i;
        if (!(statement instanceof TElSAMLStatementAbstractType)) {
            CoreUtils.throwInvalidObjectType();
        }

        // Clearing first leaves the fields of the other kinds empty. decision and statementType
        // are not reset, so an element of none of the three kinds leaves both at their previous
        // values, and an authentication statement keeps the old decision.
        reset();

        if (statement instanceof TElSAMLAuthnStatementElement) {
            statementType = 0;
            TElSAMLAuthnStatementElement authStmt = (statement instanceof TElSAMLAuthnStatementElement) ? (TElSAMLAuthnStatementElement)(statement) : null;
            // Dates are stored as text via CoreUtils.dateToString; toStatement turns them back
            // with CoreUtils.parseDate.
            this.authnInstant = CoreUtils.dateToString(authStmt.getAuthnInstant());
            this.sessionIndex = authStmt.getSessionIndex();
            this.sessionNotOnOrAfter = CoreUtils.dateToString(authStmt.getSessionNotOnOrAfter());
            // The locality is optional; without one, address and dnsName stay empty from the
            // reset.
            if (authStmt.getSubjectLocality() != null) {
                this.address = authStmt.getSubjectLocality().getAddress();
                this.dnsName = authStmt.getSubjectLocality().getDNSName();
            }
            // Every choice other than sacV1 is recorded as "v2".
            this.sacVersion = (authStmt.getAuthnContext().getChoice() == TSBSAMLAuthnContextChoice.sacV1) ? "v1" : "v2";
            this.authnContextClassRef = authStmt.getAuthnContext().getAuthnContextClassRef();
            this.authnContextDeclRef = authStmt.getAuthnContext().getAuthnContextDeclRef();
            this.authenticatingAuthorities = "";
            // The declaration is optional; without one, authnContextDecl stays empty.
            if (authStmt.getAuthnContext().getAuthnContextDecl() != null) {
                this.authnContextDecl = authStmt.getAuthnContext().getAuthnContextDecl().getTextValue();
            }

            int Len = authStmt.getAuthnContext().getAuthenticatingAuthorities().getCount();
            for (i = 0; i <= Len - 1; i++) {
                // null parts are treated as empty text
                String authority = authStmt.getAuthnContext().getAuthenticatingAuthorities().getString(i);
                // Each authority adds one line; for example, authorities A and B give
                // "A\r\nB\r\n".
                this.authenticatingAuthorities = (this.authenticatingAuthorities != null ? this.authenticatingAuthorities : "")
                        + (authority != null ? authority : "") + "\r\n";

            }

        } else if (statement instanceof TElSAMLAttributeStatementElement) {
            // Only the kind is recorded; no attribute content is read from the element.
            statementType = 1;
            this.attributes = "";
        } else if (statement instanceof TElSAMLAuthzDecisionStatementElement) {
            statementType = 2;

            TElSAMLAuthzDecisionStatementElement authzStmt = (statement instanceof TElSAMLAuthzDecisionStatementElement) ? (TElSAMLAuthzDecisionStatementElement)(statement) : null;
            this.resource = authzStmt.getResource();
            // The library decision value is mapped to an integer by SamlBindings.decisionCode, the
            // integer that toStatement passes to SamlBindings.toDecision.
            this.decision = SamlBindings.decisionCode(authzStmt.getDecision());
            // Evidence is optional (toStatement only creates it for non-empty text).
            this.evidence = authzStmt.getEvidence() == null ? "" : authzStmt.getEvidence().getTextValue();
            this.actions = "";

            int Len = authzStmt.getActionCount();
            for (i = 0; i <= Len - 1; i++) {
                TElSAMLActionElement action = authzStmt.getAction(i);
                // null parts are treated as empty text
                String namespace = action.get_Namespace();
                String value = action.getValue();
                // Each action adds one line; for example, an action with namespace ns and value
                // read gives "Namespace=ns;Value=read\r\n".
                this.actions = (this.actions != null ? this.actions : "") + "Namespace=" + (namespace != null ? namespace : "")
                        + ";Value=" + (value != null ? value : "") + "\r\n";

            }
        }
    }

}
