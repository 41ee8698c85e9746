/*
 * Plain holder of SAML request settings (version, issuer, subject, audience, session and routing
 * values, a signed flag, integer options and a body) with no logic beyond defaults and copying.
 * The constructor starts from reset, and copyFrom replaces the whole state from another instance.
 */
package app.signing;

public class SamlRequestData extends Item {
	protected String version;
	protected String issuer;
	protected boolean signed;
	protected String subject;
	protected int index;
	protected int ttl;
	protected String recipient;
	protected String destination;
	protected String audience;
	protected String nameQualifier;
	protected String sessionIndex;
	protected int depth;
	protected int priority;
	protected int scope;
	protected String body;
	
	public SamlRequestData() {
		reset();
	}

	public void reset() {
		// Version defaults to 2.0 and every string field to empty rather than null, so the getters
		// return non-null strings until a setter stores null.
		version = "2.0";
		signed = false;
		subject = "";
		recipient = "";
		audience = "";
		nameQualifier = "";
		sessionIndex = "";
		issuer = "";
		destination = "";
		// ttl is reset to zero like the other numbers.
		ttl = 0;
		index = 0;
		// depth is the one integer whose default is not zero; it starts at 3.
		depth = 3;
		priority = 0;
		scope = 0;
		body = "";
	}
		
	public void setIndex(int value) {
		index = value;
	}

	@Override
	public void copyFrom(Item source) {
		// A source that is not a SamlRequestData stops the copy before any field is written.
		if (!(source instanceof SamlRequestData))
			CoreUtils.throwInvalidObjectType();
		// Every field, ttl included, is copied.
		version = ((SamlRequestData) source).getVersion();
		ttl = ((SamlRequestData) source).getTtl();
		signed = ((SamlRequestData) source).isSigned();
		subject = ((SamlRequestData) source).getSubject();
		recipient = ((SamlRequestData) source).getRecipient();
		audience = ((SamlRequestData) source).getAudience();
		nameQualifier = ((SamlRequestData) source).getNameQualifier();
		sessionIndex = ((SamlRequestData) source).getSessionIndex();
		issuer = ((SamlRequestData) source).getIssuer();
		destination = ((SamlRequestData) source).getDestination();
		index = ((SamlRequestData) source).getIndex();
		depth = ((SamlRequestData) source).getDepth();
		priority = ((SamlRequestData) source).getPriority();
		scope = ((SamlRequestData) source).getScope();
		body = ((SamlRequestData) source).getBody();
	}

	public void setVersion(String value) {
		version = value;
	}

	/**
	 * signed is only a stored flag; nothing in this class signs anything.
	 */
	public void setSigned(boolean value) {
		signed = value;
	}

	@Override
	public Item newInstance() {
		// newInstance gives a fresh item with reset defaults, not a copy of this one; pair it with
		// copyFrom to clone.
		return new SamlRequestData();
	}

	/**
	 * ttl, index, depth, priority and scope are stored as given with no range checks, so negative
	 * values pass through.
	 */
	public void setTtl(int value) {
		ttl = value;
	}

	public void setIssuer(String value) {
		issuer = value;
	}

	public String getVersion() {
		return version;
	}

	public void setDepth(int value) {
		depth = value;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setScope(int value) {
		scope = value;
	}

	public void setRecipient(String value) {
		recipient = value;
	}

	public void setPriority(int value) {
		priority = value;
	}

	public void setDestination(String value) {
		destination = value;
	}

	public boolean isSigned() {
		return signed;
	}

	public String getSubject() {
		return subject;
	}

	public void setAudience(String value) {
		audience = value;
	}

	public int getIndex() {
		return index;
	}

	public void setNameQualifier(String value) {
		nameQualifier = value;
	}

	public int getTtl() {
		return ttl;
	}

	public void setSessionIndex(String value) {
		sessionIndex = value;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setBody(String value) {
		body = value;
	}

	public String getDestination() {
		return destination;
	}

	public String getAudience() {
		return audience;
	}

	public String getNameQualifier() {
		return nameQualifier;
	}

	public String getSessionIndex() {
		return sessionIndex;
	}

	public int getDepth() {
		return depth;
	}

	public int getScope() {
		return scope;
	}

	public int getPriority() {
		return priority;
	}

	public String getBody() {
		return body;
	}
}
