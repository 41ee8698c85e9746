/*
 * Holds a logout request's name ID, reason, time limit and session indexes in plain form and moves
 * them to and from the library's logout request element. The name ID is a nested SamlIdentifier.
 * Session indexes travel as one text with one index per line, and the time limit is a string
 * converted through the CoreUtils date helpers.
 */
package app.signing;

public class SamlLogoutRequest extends Item
{
	/**
	 * Created once in the constructor and never replaced; copyFrom and setNameId change its
	 * contents in place.
	 */
	protected SamlIdentifier nameId;
	protected String sessionIndexes;
	protected String reason;
	protected String notOnOrAfter;
	
	

	public SamlLogoutRequest()
	{
			super();
			this.nameId = new SamlIdentifier();
		this.sessionIndexes = "";
		this.reason = "";
		this.notOnOrAfter = "";
	}

	public java.lang.String getNameIdText()
	{
		return this.nameId.toString();
	}

	@Override
	public void copyFrom(Item source)
	{
		if(!(source instanceof SamlLogoutRequest)) {
			CoreUtils.throwInvalidObjectType();
		}
		this.nameId.copyFrom(((SamlLogoutRequest)(source)).nameId);
		this.setSessionIndexes((((SamlLogoutRequest)(source)).getSessionIndexes()));
		this.setReason((((SamlLogoutRequest)(source)).getReason()));
		this.setNotOnOrAfter((((SamlLogoutRequest)(source)).getNotOnOrAfter()));
	}
	
	public void setNameId(java.lang.String value)
	{
		// Hands the text and the nested identifier to the shared name ID codec's parseInto.
		SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(value, this.nameId);
		return;
	}
	
	public void loadFrom(obnorix.SAMLCommon.TElSAMLLogoutRequestElement src, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		if(!(src instanceof obnorix.SAMLCommon.TElSAMLLogoutRequestElement)) {
			CoreUtils.throwInvalidObjectType();
		}

		this.nameId.loadFrom(src.getNameID(), _secHandler);
		// Indexes are rebuilt starting from an empty string, and each one is followed by CR LF.
		// For example, indexes a and b give a\r\nb\r\n, ending in a line break.
		this.setSessionIndexes("");
		this.setReason(src.getReason());
		this.setNotOnOrAfter(CoreUtils.dateToString(src.getNotOnOrAfter()));
		{
			int cnt = src.getSessionIndexes().getCount();
			if(cnt-1 >= 0) {
				for(int i = 0; i<=cnt-1; i++) {
					this.setSessionIndexes(this.getSessionIndexes() + (src.getSessionIndexes().getString(i)) + "\r\n");
				}

			}

		}
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlLogoutRequest();
	}
	
	public void setSessionIndexes(java.lang.String value)
	{
		this.sessionIndexes = value;
		return;
	}
	
	public void saveTo(obnorix.SAMLCommon.TElSAMLLogoutRequestElement dst, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		// An empty identifier adds no NameID. Otherwise an existing NameID element on dst is
		// reused, and a new one is made only when dst has none.
		if(!(this.nameId.isEmpty())) {
			if(dst.getNameID() == null) dst.setNameID(new obnorix.SAMLCommon.TElSAMLNameIDElement());

			this.nameId.saveTo(dst.getNameID(), _secHandler);
		}

		dst.setReason(this.getReason());
		dst.setNotOnOrAfter(CoreUtils.parseDate(this.getNotOnOrAfter()));
		java.lang.String[] items = SamlBindings.splitLines(this.getSessionIndexes());
		// The indexes already on dst are cleared first, so the lines of this request replace them
		// instead of being appended.
		dst.getSessionIndexes().clear();
		{
			int cnt = (items!=null ? items.length : 0);
			if(cnt-1 >= 0) {
				for(int i = 0; i<=cnt-1; i++) {
					dst.getSessionIndexes().add(items[i]);
				}

			}

		}
		return;
	}
	
	public java.lang.String getSessionIndexes()
	{
		return this.sessionIndexes;
	}
	
	public void setReason(java.lang.String value)
	{
		this.reason = value;
		return;
	}
	
	public java.lang.String getReason()
	{
		return this.reason;
	}
	
	public void setNotOnOrAfter(java.lang.String value)
	{
		this.notOnOrAfter = value;
		return;
	}
	
	public java.lang.String getNotOnOrAfter()
	{
		return this.notOnOrAfter;
	}
	


}

 /* SamlLogoutRequest */
