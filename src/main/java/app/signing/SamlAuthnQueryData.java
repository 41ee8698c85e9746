package app.signing;

import obnorix.SAMLCommon.TElSAMLAuthnQueryElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;

/**
 * Record for a SAML authn query; requested classes are held one per line, ref type and comparison
 * as indexes.
 */
public class SamlAuthnQueryData extends Item {

    protected int refType2;
    protected String requestedClasses;
    protected int comparison2;
    protected String sessionIndex;

    public SamlAuthnQueryData() {
        this.refType2 = 0;
        this.requestedClasses = "";
        this.comparison2 = 0;
        this.sessionIndex = "";
    }

    public int getRefType() {
        return this.refType2;
    }

    public void setRefType(int value) {
        this.refType2 = value;
    }

    @Override
    public void copyFrom(Item source) {
        if (!(source instanceof SamlAuthnQueryData)) {
            CoreUtils.throwInvalidObjectType();
        }

        this.refType2 = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getRefType();
        this.requestedClasses = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getRequestedClasses();
        this.comparison2 = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getComparison();
        this.sessionIndex = (source instanceof SamlAuthnQueryData ? (SamlAuthnQueryData)source : null).getSessionIndex();
    }

    public void setRequestedClasses(String value) {
        this.requestedClasses = value;
    }

    /**
     * Reads the requested context without a null check, so the query must carry one.
     */
    public void fromAuthnQuery(TElSAMLAuthnQueryElement query) {
        int Len;
        int i = 0;
        this.sessionIndex = query.getSessionIndex();
        this.requestedClasses = CoreUtils.emptyString();
        Len = query.getRequestedAuthnContext().getList().getCount();
        for (i = 0; i <= Len - 1; i++) {
            // null parts are treated as empty text
            String requestedClass = query.getRequestedAuthnContext().getList().getString(i);
            // Each class is written followed by CRLF, e.g. two classes give "a\r\nb\r\n".
            this.requestedClasses = (this.requestedClasses != null ? this.requestedClasses : "")
                    + (requestedClass != null ? requestedClass : "") + "\r\n";

        }
        this.refType2 = SamlBindings.modeCodeToIndex(query.getRequestedAuthnContext().getRefType());
        this.comparison2 = SamlBindings.stageCodeToIndex(query.getRequestedAuthnContext().getComparison());
    }

    @Override
    public Item newInstance() {
        return new SamlAuthnQueryData();
    }

    public void setComparison(int value) {
        this.comparison2 = value;
    }

    public void setSessionIndex(String value) {
        this.sessionIndex = value;
    }

    /**
     * Sets the session index and adds a requested context only when there are classes or a
     * non-zero comparison.
     */
    public void toAuthnQuery(TElSAMLAuthnQueryElement query) {
        int Len;

        query.setSessionIndex(this.sessionIndex);
        String[] stmts = SamlBindings.splitLines(this.requestedClasses);
        if ((stmts != null ? stmts.length : 0) > 0 || comparison2 != 0) {
            // A fresh element replaces any context already on the query.
            query.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());

            Len = stmts != null ? stmts.length : 0;
            int i = 0;
            for (i = 0; i <= Len - 1; i++) {
                query.getRequestedAuthnContext().getList().add(stmts[i]);
            }
            // Mapping back uses different helpers from those used when reading, so a round trip
            // relies on them being matching inverses.
            query.getRequestedAuthnContext().setRefType(SamlBindings.sideToCode(refType2));
            query.getRequestedAuthnContext().setComparison(SamlBindings.indexToModeCode(comparison2));
        }
    }

    public String getRequestedClasses() {
        return this.requestedClasses;
    }

    public int getComparison() {
        return this.comparison2;
    }

    public String getSessionIndex() {
        return this.sessionIndex;
    }

}
