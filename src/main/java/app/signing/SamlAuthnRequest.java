/*
 * Holds the settings of a SAML authentication request as plain fields and moves them to and from
 * the SAML request element. Multi-valued settings, the requester IDs and the authentication
 * context classes, are kept as CRLF-separated text that applyTo splits with
 * SamlBindings.splitLines and readFrom joins back. applyTo writes the optional NameIDPolicy,
 * Scoping, Conditions and RequestedAuthnContext parts only when their fields call for them, and
 * readFrom reads each part only when the element has it. The two service indices and the proxy
 * count use -1 to mean unset.
 */
package app.signing;

import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLConditionsElement;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLScopingElement;

public class SamlAuthnRequest extends Item {
	/**
	 * Index that applyTo converts with SamlBindings.indexToModeCode and readFrom restores with
	 * SamlBindings.stageCodeToIndex.
	 */
	protected int comparison;
	/**
	 * Index for the requested context reference type; 0 makes applyTo skip the
	 * RequestedAuthnContext. It is converted with sideToCode when writing and with modeCodeToIndex
	 * when reading.
	 */
	protected int refType;
	protected String nameIdFormat = "";
	/**
	 * One class reference per line, CRLF-separated.
	 */
	protected String authnContextClasses = "";
	protected String spNameQualifier = "";
	/**
	 * -1 means no proxy count; applyTo writes it only when it is zero or more.
	 */
	protected int proxyCount = -1;
	/**
	 * Passed to the element's setUseIsPassive next to isPassive; useForceAuthn and useAllowCreate
	 * pair with their flags the same way.
	 */
	protected boolean useIsPassive = false;
	protected String protocolBinding = "";
	/**
	 * Written only when the request already has an IDP list in its Scoping.
	 */
	protected String idpListGetComplete = "";
	protected String assertionConsumerServiceUrl = "";
	protected boolean forceAuthn = false;
	protected boolean isPassive = false;
	/**
	 * -1 leaves the element's index as it was when applyTo runs; the same holds for
	 * assertionConsumerServiceIndex.
	 */
	protected int attributeConsumingServiceIndex = -1;
	protected String providerName = "";
	/**
	 * When true, applyTo writes a NameIDPolicy even if format and SP name qualifier are empty.
	 */
	protected boolean useAllowCreate = false;
	/**
	 * Date text, parsed with CoreUtils.parseDate in applyTo and produced with
	 * CoreUtils.dateToString in readFrom; notOnOrAfter works the same way.
	 */
	protected String notBefore = "";
	protected int assertionConsumerServiceIndex = -1;
	protected boolean allowCreate = false;
	protected String notOnOrAfter = "";
	/**
	 * One requester ID per line, CRLF-separated.
	 */
	protected String requesterIds = "";
	protected boolean useForceAuthn = false;

    public String getNameIdFormat() {
        return this.nameIdFormat;
    }
    
    public void setProxyCount(final int v) {
        this.proxyCount = v;
    }
    
    /**
     * Copies every field from another SamlAuthnRequest through its getters, after the type check.
     */
    @Override
    public void copyFrom(final Item item) {
        final boolean instanceOfProperAuthNRequest = item instanceof SamlAuthnRequest;
        if (!instanceOfProperAuthNRequest) {
            CoreUtils.throwInvalidObjectType();
        }
        this.nameIdFormat = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getNameIdFormat();
        this.authnContextClasses = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getAuthnContextClasses();
        this.spNameQualifier = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getSpNameQualifier();
        this.proxyCount = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getProxyCount();
        this.useIsPassive = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getUseIsPassive();
        this.protocolBinding = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getProtocolBinding();
        this.idpListGetComplete = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getIdpListGetComplete();
        this.assertionConsumerServiceUrl = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getAssertionConsumerServiceUrl();
        this.forceAuthn = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getForceAuthn();
        this.isPassive = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getIsPassive();
        this.refType = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getRefType();
        this.attributeConsumingServiceIndex = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getAttributeConsumingServiceIndex();
        this.providerName = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getProviderName();
        this.comparison = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getComparison();
        this.useAllowCreate = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getUseAllowCreate();
        this.notBefore = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getNotBefore();
        this.assertionConsumerServiceIndex = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getAssertionConsumerServiceIndex();
        this.allowCreate = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getAllowCreate();
        this.notOnOrAfter = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getNotOnOrAfter();
        this.requesterIds = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getRequesterIds();
        this.useForceAuthn = (instanceOfProperAuthNRequest ? (SamlAuthnRequest)item : null).getUseForceAuthn();
    }
    
    /**
     * Writes the fields into req. The plain attributes are always set; the optional child elements
     * follow the rules of each block below. NameIDPolicy, Conditions and RequestedAuthnContext are
     * created anew and replace what req held, while an existing Scoping is reused. The factory is
     * consulted only for its count.
     */
    public void applyTo(final SamlConditionDataFactory factory, final TElSAMLAuthnRequestElement req) {
        req.setForceAuthn(this.forceAuthn);
        req.setUseForceAuthn(this.useForceAuthn);
        req.setIsPassive(this.isPassive);
        req.setUseIsPassive(this.useIsPassive);
        req.setProtocolBinding(this.protocolBinding);
        req.setAssertionConsumerServiceURL(this.assertionConsumerServiceUrl);
        req.setProviderName(this.providerName);
        // A negative index means unset, so the element's current value is kept.
        if (this.assertionConsumerServiceIndex >= 0) {
            req.setAssertionConsumerServiceIndex(this.assertionConsumerServiceIndex);
        }
        if (this.attributeConsumingServiceIndex >= 0) {
            req.setAttributeConsumingServiceIndex(this.attributeConsumingServiceIndex);
        }
        // A policy is needed when a format or SP name qualifier is given or useAllowCreate is on;
        // once created, all four values are written even if some are empty.
        if ((!CoreUtils.isNullOrEmpty(this.nameIdFormat)) || (!CoreUtils.isNullOrEmpty(this.spNameQualifier)) || this.useAllowCreate) {
            req.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
            req.getNameIDPolicy().setFormat(this.nameIdFormat);
            req.getNameIDPolicy().setAllowCreate(this.allowCreate);
            req.getNameIDPolicy().setUseAllowCreate(this.useAllowCreate);
            req.getNameIDPolicy().setSPNameQualifier(this.spNameQualifier);
        }
        final String[] requesterIDsArr = SamlBindings.splitLines(this.requesterIds);
        // A Scoping is needed when a proxy count is set or at least one requester ID line exists;
        // a null result from splitLines counts as no lines.
        if (this.proxyCount >= 0 || ((requesterIDsArr != null) ? requesterIDsArr.length : 0) > 0) {
            // A Scoping made for the IDP entries is kept; a negative proxy count writes none.
            if (req.getScoping() == null) req.setScoping(new TElSAMLScopingElement());
            if (this.proxyCount >= 0) req.getScoping().setProxyCount(this.proxyCount);
            // GetComplete only goes into an IDP list that is already there; none is created here.
            if (req.getScoping().getIDPList() != null) req.getScoping().getIDPList().setGetComplete(this.idpListGetComplete);
            // IDs are added to the list the Scoping already holds rather than replacing it.
            for (int ii = 0, ubound = ((requesterIDsArr != null) ? requesterIDsArr.length : 0) - 1; ii <= ubound; ++ii) {
                req.getScoping().getRequesterIDs().add(requesterIDsArr[ii]);
            }
        }
        // A non-zero factory count creates Conditions even when both dates are empty, and both
        // dates go through CoreUtils.parseDate even when only one is set.
        if (factory.count() > 0 || (!CoreUtils.isNullOrEmpty(this.notBefore)) || (!CoreUtils.isNullOrEmpty(this.notOnOrAfter))) {
            req.setConditions(new TElSAMLConditionsElement());
            req.getConditions().setNotBefore(CoreUtils.parseDate(this.notBefore));
            req.getConditions().setNotOnOrAfter(CoreUtils.parseDate(this.notOnOrAfter));
        }
        // Written only when refType is non-zero and at least one class line exists; for example
        // refType 0 with classes set writes nothing, and a comparison value alone never causes it.
        final String[] authnContextL = SamlBindings.splitLines(this.authnContextClasses);
        if (this.refType != 0 && ((authnContextL != null) ? authnContextL.length : 0) > 0) {
            req.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());
            for (int ii = 0, ubound = ((authnContextL != null) ? authnContextL.length : 0) - 1; ii <= ubound; ++ii) {
                req.getRequestedAuthnContext().getList().add(authnContextL[ii]);
            }
            // Indices are turned into the element's codes here; readFrom maps them back.
            req.getRequestedAuthnContext().setRefType(SamlBindings.sideToCode(this.refType));
            req.getRequestedAuthnContext().setComparison(SamlBindings.indexToModeCode(this.comparison));
        }
    }
    
    public void setNameIdFormat(final String v) {
        this.nameIdFormat = v;
    }
    
    /**
     * Overwrites fields from req. The plain attributes are always read. NameIDPolicy, Scoping and
     * Conditions fields are read only when those parts exist, otherwise the current values stay.
     * authnContextClasses is cleared before its check, so it ends empty when there is no
     * RequestedAuthnContext, while refType and comparison keep their earlier values.
     */
    public void readFrom(final TElSAMLAuthnRequestElement req) {
        if (!(req instanceof TElSAMLAuthnRequestElement)) {
            CoreUtils.throwInvalidObjectType();
        }
        this.forceAuthn = req.getForceAuthn();
        this.useForceAuthn = req.getUseForceAuthn();
        this.isPassive = req.getIsPassive();
        this.useIsPassive = req.getUseIsPassive();
        this.protocolBinding = req.getProtocolBinding();
        // Indices are taken as the element reports them; applyTo later treats negative values as
        // unset.
        this.assertionConsumerServiceIndex = req.getAssertionConsumerServiceIndex();
        this.assertionConsumerServiceUrl = req.getAssertionConsumerServiceURL();
        this.attributeConsumingServiceIndex = req.getAttributeConsumingServiceIndex();
        this.providerName = req.getProviderName();
        // NameIDPolicy is optional (applyTo writes it only when a field is set), like Scoping below.
        if (req.getNameIDPolicy() != null) {
        this.nameIdFormat = req.getNameIDPolicy().getFormat();
        this.allowCreate = req.getNameIDPolicy().getAllowCreate();
        this.useAllowCreate = req.getNameIDPolicy().getUseAllowCreate();
        this.spNameQualifier = req.getNameIDPolicy().getSPNameQualifier();
        }
        if (req.getScoping() != null) {
            this.proxyCount = req.getScoping().getProxyCount();
            if (req.getScoping().getIDPList() != null) this.idpListGetComplete = req.getScoping().getIDPList().getGetComplete();
            // Reset only inside this branch, so without a Scoping the earlier text stays.
            this.requesterIds = "";
            // Each ID is appended followed by CRLF, and a null ID still adds an empty line: IDs
            // "a", null, "b" give "a\r\n\r\nb\r\n".
            for (int ii = 0, ubound = req.getScoping().getRequesterIDs().getCount() - 1; ii <= ubound; ++ii) {
                // null parts are skipped when joining
                String ids = this.requesterIds;
                final String id = req.getScoping().getRequesterIDs().getString(ii);
                if (ids == null) {
                    ids = id;
                } else if (id != null) {
                    ids = ids.concat(id);
                }
                this.requesterIds = ids == null ? "\r\n" : ids.concat("\r\n");
            }
        }
        // Dates are turned back into text so that applyTo can parse them again.
        if (req.getConditions() != null) {
            this.notBefore = CoreUtils.dateToString(req.getConditions().getNotBefore());
            this.notOnOrAfter = CoreUtils.dateToString(req.getConditions().getNotOnOrAfter());
        }
        // Cleared before the check so that a request without RequestedAuthnContext leaves no stale
        // classes.
        this.authnContextClasses = "";
        if (req.getRequestedAuthnContext() != null) {
            // Joined like the requester IDs: entries "x" and "y" give "x\r\ny\r\n".
            for (int ii = 0, ubound = req.getRequestedAuthnContext().getList().getCount() - 1; ii <= ubound; ++ii) {
                String classes = this.authnContextClasses;
                final String entry = req.getRequestedAuthnContext().getList().getString(ii);
                if (classes == null) {
                    classes = entry;
                } else if (entry != null) {
                    classes = classes.concat(entry);
                }
                this.authnContextClasses = classes == null ? "\r\n" : classes.concat("\r\n");
            }
            // The element's codes are mapped back to the indices that applyTo converts.
            this.refType = SamlBindings.modeCodeToIndex(req.getRequestedAuthnContext().getRefType());
            this.comparison = SamlBindings.stageCodeToIndex(req.getRequestedAuthnContext().getComparison());
        }
    }
    
    public void setUseIsPassive(final boolean v) {
        this.useIsPassive = v;
    }
    
    @Override
    public Item newInstance() {
        return new SamlAuthnRequest();
    }
    
    public void setComparison(final int v) {
        this.comparison = v;
    }
    
    public void setAuthnContextClasses(final String v) {
        this.authnContextClasses = v;
    }
    
    public void setForceAuthn(final boolean v) {
        this.forceAuthn = v;
    }
    
    public String getAuthnContextClasses() {
        return this.authnContextClasses;
    }
    
    public void setAttributeConsumingServiceIndex(final int v) {
        this.attributeConsumingServiceIndex = v;
    }
    
    public void setSpNameQualifier(final String v) {
        this.spNameQualifier = v;
    }
    
    public void setIsPassive(final boolean v) {
        this.isPassive = v;
    }
    
    public String getSpNameQualifier() {
        return this.spNameQualifier;
    }
    
    public void setAssertionConsumerServiceIndex(final int v) {
        this.assertionConsumerServiceIndex = v;
    }
    
    public void setProtocolBinding(final String v) {
        this.protocolBinding = v;
    }
    
    public void setUseAllowCreate(final boolean v) {
        this.useAllowCreate = v;
    }
    
    public int getProxyCount() {
        return this.proxyCount;
    }
    
    public void setRefType(final int v) {
        this.refType = v;
    }
    
    public void setIdpListGetComplete(final String v) {
        this.idpListGetComplete = v;
    }
    
    public void setAllowCreate(final boolean v) {
        this.allowCreate = v;
    }
    
    public int getComparison() {
        return this.comparison;
    }
    
    public void setAssertionConsumerServiceUrl(final String v) {
        this.assertionConsumerServiceUrl = v;
    }
    
    public void setUseForceAuthn(final boolean v) {
        this.useForceAuthn = v;
    }
    
    public void setProviderName(final String v) {
        this.providerName = v;
    }
    
    public boolean getUseIsPassive() {
        return this.useIsPassive;
    }
    
    public String getProtocolBinding() {
        return this.protocolBinding;
    }
    
    public void setNotBefore(final String v) {
        this.notBefore = v;
    }
    
    public String getIdpListGetComplete() {
        return this.idpListGetComplete;
    }
    
    public void setNotOnOrAfter(final String v) {
        this.notOnOrAfter = v;
    }
    
    public String getAssertionConsumerServiceUrl() {
        return this.assertionConsumerServiceUrl;
    }
    
    public void setRequesterIds(final String v) {
        this.requesterIds = v;
    }
    
    public boolean getForceAuthn() {
        return this.forceAuthn;
    }
    
    public boolean getIsPassive() {
        return this.isPassive;
    }
    
    public int getAttributeConsumingServiceIndex() {
        return this.attributeConsumingServiceIndex;
    }
    
    public String getProviderName() {
        return this.providerName;
    }
    
    public boolean getUseAllowCreate() {
        return this.useAllowCreate;
    }
    
    public String getNotBefore() {
        return this.notBefore;
    }
    
    public int getAssertionConsumerServiceIndex() {
        return this.assertionConsumerServiceIndex;
    }
    
    public boolean getAllowCreate() {
        return this.allowCreate;
    }
    
    public int getRefType() {
        return this.refType;
    }
    
    public String getNotOnOrAfter() {
        return this.notOnOrAfter;
    }
    
    public String getRequesterIds() {
        return this.requesterIds;
    }
    
    public boolean getUseForceAuthn() {
        return this.useForceAuthn;
    }
}
