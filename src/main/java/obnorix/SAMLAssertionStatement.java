package obnorix;

import app.signing.SamlStatementData;
import app.signing.XmlSecurityException;

/**
 * Wraps one SamlStatementData. statementType takes a csast constant, and authzDecision takes a
 * csadn constant. Every setter rethrows XmlSecurityException as ObnoRixException.
 */
public class SAMLAssertionStatement implements Cloneable
{
	/**
	 * Deny authorization decision result.
	 */
	public static final int csadnDeny = 1;
	/**
	 * Indeterminate authorization decision result.
	 */
	public static final int csadnIndeterminate = 2  ;
	/**
	 * Permit authorization decision result.
	 */
	public static final int csadnPermit = 0    ;
	/**
	 * Attribute statement type code.
	 */
	public static final int csastAttribute = 1;
	/**
	 * Authn statement type code.
	 */
	public static final int csastAuthn = 0;
	/**
	 * Authz statement type code.
	 */
	public static final int csastAuthzDecision = 2     ;

	private SamlStatementData statement = null;

	/**
	 * Individual statement.
	 */
	public SAMLAssertionStatement(){
		statement = new SamlStatementData();
	}
	
	/**
	 * Shares the given data object, so edits made through a list item affect the stored statement.
	 */
	SAMLAssertionStatement( SamlStatementData statement )
	{
		this.statement = statement;
	}

	/**
	 * Attribute statement content, stored as one string.
	 */
	public String getAttributes(){
		return statement.getAttributes();
	}

	public void setAttributes( String value ) throws ObnoRixException{
		try {
			statement.setAttributes(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * AuthnContext Authenticating Authorities.
	 */
	public String getAuthnContextAuthenticatingAuthorities(){
		return statement.getAuthenticatingAuthorities();
	}

	/**
	 * AuthnContext Authenticating Authorities.
	 */
	public void setAuthnContextAuthenticatingAuthorities( String value ) throws ObnoRixException{
		try {
			statement.setAuthenticatingAuthorities(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * AuthnContext Choice XML.
	 */
	public String getAuthnContextChoice(){
		return statement.getSacVersion();
	}

	/**
	 * AuthnContext Choice XML.
	 */
	public void setAuthnContextChoice( String value ) throws ObnoRixException{
		try {
			statement.setSacVersion(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * AuthnContext Class Reference URI.
	 */
	public String getAuthnContextClassRef(){
		return statement.getAuthnContextClassRef();
	}

	/**
	 * AuthnContext Class Reference URI.
	 */
	public void setAuthnContextClassRef( String value ) throws ObnoRixException{
		try {
			statement.setAuthnContextClassRef(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * AuthnContext Declaration XML.
	 */
	public String getAuthnContextDecl(){
		return statement.getAuthnContextDecl();
	}

	/**
	 * AuthnContext Declaration XML.
	 */
	public void setAuthnContextDecl( String value ) throws ObnoRixException{
		try {
			statement.setAuthnContextDecl(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * AuthnContext Declaration Reference URI.
	 */
	public String getAuthnContextDeclRef(){
		return statement.getAuthnContextDeclRef();
	}

	/**
	 * AuthnContext Declaration Reference URI.
	 */
	public void setAuthnContextDeclRef( String value ) throws ObnoRixException{
		try {
			statement.setAuthnContextDeclRef(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Authentication instant.
	 */
	public String getAuthnInstant(){
		return statement.getAuthnInstant();
	}

	/**
	 * Authentication instant.
	 */
	public void setAuthnInstant( String value ) throws ObnoRixException{
		try {
			statement.setAuthnInstant(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Session index.
	 */
	public String getAuthnSessionIndex(){
		return statement.getSessionIndex();
	}

	/**
	 * Session index.
	 */
	public void setAuthnSessionIndex( String value ) throws ObnoRixException{
		try {
			statement.setSessionIndex(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Expiration of the authentication session.
	 */
	public String getAuthnSessionNotOnOrAfter(){
		return statement.getSessionNotOnOrAfter();
	}

	/**
	 * Expiration of the authentication session.
	 */
	public void setAuthnSessionNotOnOrAfter( String value ) throws ObnoRixException{
		try {
			statement.setSessionNotOnOrAfter(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Authentication locality address.
	 */
	public String getAuthnSubjectLocalityAddress(){
		return statement.getAddress();
	}

	/**
	 * Authentication locality address.
	 */
	public void setAuthnSubjectLocalityAddress( String value ) throws ObnoRixException{
		try {
			statement.setAddress(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Authentication locality DNS.
	 */
	public String getAuthnSubjectLocalityDNSName(){
		return statement.getDnsName();
	}

	/**
	 * Authentication locality DNS.
	 */
	public void setAuthnSubjectLocalityDNSName( String value ) throws ObnoRixException{
		try {
			statement.setDnsName(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Actions for an authorization decision statement.
	 */
	public String getAuthzActions(){
		return statement.getActions();
	}

	public void setAuthzActions( String value ) throws ObnoRixException{
		try {
			statement.setActions(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Type of the authorization decision.
	 */
	public int getAuthzDecision(){
		return statement.getDecision();
	}

	/**
	 * Type of the authorization decision.
	 */
	public void setAuthzDecision( int value ) throws ObnoRixException{
		try {
			statement.setDecision(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Evidence attached to an authorization decision.
	 */
	public String getAuthzDecisionEvidence(){
		return statement.getEvidence();
	}

	public void setAuthzDecisionEvidence( String value ) throws ObnoRixException{
		try {
			statement.setEvidence(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The resource URI for the authorization decision.
	 */
	public String getAuthzDecisionResource(){
		return statement.getResource();
	}

	/**
	 * The resource URI for the authorization decision.
	 */
	public void setAuthzDecisionResource( String value ) throws ObnoRixException{
		try {
			statement.setResource(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * One of the csast constants; it selects which of the other properties apply.
	 */
	public int getStatementType(){
		return statement.getStatementType();
	}

	public void setStatementType( int value ) throws ObnoRixException{
		try {
			statement.setStatementType(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}

   	/**
   	 * Clones the inner data so the copy is independent of this statement.
   	 */
   	@Override
	public Object clone() throws CloneNotSupportedException {
		SamlStatementData item = (SamlStatementData)statement.clone();
		return new SAMLAssertionStatement(item);
	}

	/**
	 * Live inner object, used by the list to unwrap.
	 */
	SamlStatementData getInner() {
		return statement;
	}
}
