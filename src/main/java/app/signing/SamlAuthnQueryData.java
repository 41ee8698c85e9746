/*
 * Holds the settings of a SAML authentication query as plain fields and moves them between the
 * record and a library query element. fromAuthnQuery copies the session index and joins the
 * requested classes into CR LF–terminated lines. It also converts the reference type and
 * comparison codes to integer indexes through SamlBindings. toAuthnQuery writes the session index
 * and, when there is something to request, a fresh requested-context element built from those
 * lines and indexes.
 */
package app.signing;

import obnorix.SAMLCommon.TElSAMLAuthnQueryElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;

public class SamlAuthnQueryData extends Item {

    protected int refType;
    protected String requestedClasses;
    protected int comparison;
    protected String sessionIndex;

    /**
     * New records have empty text and zero for both integer settings.
     */
    public SamlAuthnQueryData() {
        this.refType = 0;
        this.requestedClasses = "";
        this.comparison = 0;
        this.sessionIndex = "";
    }

    public int getRefType() {
        return this.refType;
    }

    public void setRefType(int value) {
        this.refType = value;
    }

    @Override
    public void copyFrom(Item source) {
        // A source of another Item type is reported through CoreUtils.throwInvalidObjectType
        // before any field is read; a matching source has all four fields copied.
        if (!(source instanceof SamlAuthnQueryData)) {
            CoreUtils.throwInvalidObjectType();
        }

        this.refType = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getRefType();
        this.requestedClasses = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getRequestedClasses();
        this.comparison = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getComparison();
        this.sessionIndex = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getSessionIndex();
    }

    public void setRequestedClasses(String value) {
        this.requestedClasses = value;
    }

    public void fromAuthnQuery(TElSAMLAuthnQueryElement query) {
        int Len;
        int i = 0;
        this.sessionIndex = query.getSessionIndex();
        this.requestedClasses = CoreUtils.emptyString();
        // The query must already carry a requested authn context; it is read here and below with
        // no null check.
        Len = query.getRequestedAuthnContext().getList().getCount();
        for (i = 0; i <= Len - 1; i++) {
            // null parts are treated as empty text
            String requestedClass = query.getRequestedAuthnContext().getList().getString(i);
            // For example, requested classes A and B give "A\r\nB\r\n"; no classes leave the text
            // empty.
            this.requestedClasses = (this.requestedClasses != null ? this.requestedClasses : "")
                    + (requestedClass != null ? requestedClass : "") + "\r\n";

        }
        this.refType = SamlBindings.modeCodeToIndex(query.getRequestedAuthnContext().getRefType());
        this.comparison = SamlBindings.stageCodeToIndex(query.getRequestedAuthnContext().getComparison());
    }

    @Override
    public Item newInstance() {
        return new SamlAuthnQueryData();
    }

    public void setComparison(int value) {
        this.comparison = value;
    }

    public void setSessionIndex(String value) {
        this.sessionIndex = value;
    }

    public void toAuthnQuery(TElSAMLAuthnQueryElement query) {
        int Len;

        // The session index is always written, even when empty.
        query.setSessionIndex(this.sessionIndex);
        String[] stmts = SamlBindings.splitLines(this.requestedClasses);
        // A new context replaces any existing one only when there is at least one class line or
        // comparison is non-zero. refType alone does not trigger it; otherwise the query's current
        // context is left as it was.
        if ((stmts != null ? stmts.length : 0) > 0 || comparison != 0) {
            query.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());

            Len = stmts != null ? stmts.length : 0;
            int i = 0;
            for (i = 0; i <= Len - 1; i++) {
                query.getRequestedAuthnContext().getList().add(stmts[i]);
            }
            // Both settings are written whenever the context is created, including a zero value.
            query.getRequestedAuthnContext().setRefType(SamlBindings.sideToCode(refType));
            query.getRequestedAuthnContext().setComparison(SamlBindings.indexToModeCode(comparison));
        }
    }

    public String getRequestedClasses() {
        return this.requestedClasses;
    }

    public int getComparison() {
        return this.comparison;
    }

    public String getSessionIndex() {
        return this.sessionIndex;
    }

}
