/*
 * Holds a SAML authorization decision query as two strings, a resource and an actions text, and
 * converts between them and the SAML query element. readFrom flattens each action of the element
 * into one line "Namespace=...;Value=..." ended by CRLF. applyTo splits that text back into lines
 * and each line into two key=value pairs, adding one action per line. copyFrom copies both strings
 * from another AuthzDecisionQuery.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAMLCommon.TElSAMLActionElement;
import obnorix.SAMLCommon.TElSAMLAuthzDecisionQueryElement;

public class AuthzDecisionQuery extends Item {
	/**
	 * Actions text, one action per line; each line carries a namespace pair and a value pair, as
	 * written by readFrom and parsed by applyTo.
	 */
	protected String actions = "";
	protected String resource = "";

    public String getActions() {
        return this.actions;
    }
    
    @Override
    public void copyFrom(final Item item) {
        final boolean instanceOfProperQuery = item instanceof AuthzDecisionQuery;
        if (!instanceOfProperQuery) {
            CoreUtils.throwInvalidObjectType();
        }
        this.actions = (instanceOfProperQuery ? (AuthzDecisionQuery)item : null).getActions();
        this.resource = (instanceOfProperQuery ? (AuthzDecisionQuery)item : null).getResource();
    }

    
    public void setActions(final String v) {
        this.actions = v;
    }
    
    /**
     * Replaces both fields from the element; earlier actions are discarded because the text is
     * reset before the loop.
     */
    public void readFrom(final TElSAMLAuthzDecisionQueryElement q) {
        if (!(q instanceof TElSAMLAuthzDecisionQueryElement)) {
            CoreUtils.throwInvalidObjectType();
        }
        this.actions = "";
        this.resource = q.getResource();
        // Example: actions (namespace "urn:x", value "Read") and (namespace null, value "Write")
        // give "Namespace=urn:x;Value=Read" CRLF "Namespace=;Value=Write" CRLF, since a null part
        // adds nothing after its key.
        for (int ii = 0, ubound = q.getActionCount() - 1; ii <= ubound; ++ii) {
            final TElSAMLActionElement a = q.getAction(ii);
            // null parts are skipped when joining
            String line = this.actions;
            line = line == null ? "Namespace=" : line.concat("Namespace=");
            final String ns = a.get_Namespace();
            if (ns != null) {
                line = line.concat(ns);
            }
            line = line.concat(";Value=");
            final String value = a.getValue();
            if (value != null) {
                line = line.concat(value);
            }
            this.actions = line.concat("\r\n");
        }
    }    
    
    @Override
    public Item newInstance() {
        return new AuthzDecisionQuery();
    }
    
    public void setResource(final String v) {
        this.resource = v;
    }
    
    /**
     * Sets the resource, then adds one action per line. Each line must split on ';' into exactly
     * two parts, and each part must split on '=' into exactly two pieces whose key is "namespace"
     * or "value" in any letter case. The pairs may come in either order; if both use the same key,
     * the second overwrites the first.
     */
    public void applyTo(final TElSAMLAuthzDecisionQueryElement query) throws Throwable {
        query.setResource(this.resource);
        final String[] actns = SamlBindings.splitLines(this.actions);
        // A null result from splitLines counts as zero lines, so only the resource is written.
        for (int ii = 0, ubound = ((actns != null) ? actns.length : 0) - 1; ii <= ubound; ++ii) {
            // The action is added before parsing so the catch can remove it by index; actions
            // already added for earlier lines stay in the query.
            final int idx = query.addAction();
            try {
                // Example: "Namespace=urn:x;Value=Read" splits into "Namespace=urn:x" and
                // "Value=Read", then each of these into key and value.
                final String[] vs = CoreUtils.splitChar(actns[ii], ';', true);
                if (vs == null || vs.length != 2) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }
                final String[] firstPair = CoreUtils.splitChar(vs[0], '=', true);
                if (firstPair == null || firstPair.length != 2) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }
                // The key is lowercased before comparing, so "NAMESPACE" and "Namespace" both
                // match.
                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(firstPair[0]))) {
                    query.getAction(idx).set_Namespace(firstPair[1]);
                }
                else {
                    if (!SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(firstPair[0]))) {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }
                    query.getAction(idx).setValue(firstPair[1]);
                }
                final String[] secondPair = CoreUtils.splitChar(vs[1], '=', true);
                if (secondPair == null || secondPair.length != 2) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }
                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(secondPair[0]))) {
                    query.getAction(idx).set_Namespace(secondPair[1]);
                }
                else {
                    if (!SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(secondPair[0]))) {
                        throw new XmlSecurityException(1048580, "Invalid value");
                    }
                    query.getAction(idx).setValue(secondPair[1]);
                }
            }
            catch (Throwable exc) {
                // Removes the half-filled action for this line before rethrowing the original
                // error.
                query.removeAction(idx);
                throw exc;
            }
        }
    }
    
    public String getResource() {
        return this.resource;
    }    
}
