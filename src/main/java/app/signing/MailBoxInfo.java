/*
 * Describes one IMAP mailbox by its name, hierarchy delimiter and attribute flags. loadFrom fills
 * it from a TElIMAPMailBoxInfo and splits the attribute bitmask into separate booleans. copyFrom
 * duplicates another MailBoxInfo. Given null, each leaves the reset defaults of empty strings and
 * false flags.
 */
package app.signing;

import obnorix.Mail.TElIMAPMailBoxInfo;

public class MailBoxInfo extends Item {

	public MailBoxInfo()	{
		super();
		reset();
	}
	
	/**
	 * The constructor, copyFrom on null and the start of loadFrom all use this, so no value from
	 * an earlier load survives.
	 */
	protected void reset() {
		delimiter = CoreUtils.emptyString();
		hasChildren = false;
		marked = false;
		noInferiors = false;
		name = CoreUtils.emptyString();
		noSelect = false;
		hasNoChildren = false;
		remote = false;
	}



	/**
	 * Copies the superclass part, then every mailbox field. A Source of another Item type goes to
	 * throwInvalidObjectType before anything is copied.
	 */
	@Override
	public void copyFrom(Item Source)	{
		if((Source == null)) {
			reset();
			return;
		}
		boolean res = (Source instanceof MailBoxInfo);
		if(!res) CoreUtils.throwInvalidObjectType();
		super.copyFrom(Source);
		delimiter = (res?(MailBoxInfo)Source:null).delimiter;
		hasChildren = (res?((MailBoxInfo)Source).hasChildren:null);
		marked = (res?((MailBoxInfo)Source).marked:null);
		noInferiors = (res?((MailBoxInfo)Source).noInferiors:null);
		name = (res?(MailBoxInfo)Source:null).name;
		noSelect = (res?((MailBoxInfo)Source).noSelect:null);
		hasNoChildren = (res?((MailBoxInfo)Source).hasNoChildren:null);
		remote = (res?((MailBoxInfo)Source).remote:null);
	}



	/**
	 * getAttributes is read once per flag. For example, attributes 0x11 set hasChildren and
	 * noSelect and leave every other flag false.
	 */
	protected void loadFrom(TElIMAPMailBoxInfo MailBoxInfo)	{
		reset();
		if((MailBoxInfo == null)) return;
		delimiter = MailBoxInfo.getDelimiter();
		name = MailBoxInfo.getName();
		// Each attribute bit maps to one flag, as the core sets them: 0x10 hasChildren, 4 marked,
		// 2 noInferiors, 1 noSelect, 0x20 hasNoChildren, 8 remote (\UnMarked).
		hasChildren = (MailBoxInfo.getAttributes()&0x10) != 0;
		marked = (MailBoxInfo.getAttributes()&4) != 0;
		noInferiors = (MailBoxInfo.getAttributes()&2) != 0;
		noSelect = (MailBoxInfo.getAttributes()&1) != 0;
		hasNoChildren = (MailBoxInfo.getAttributes()&0x20) != 0;
		remote = (MailBoxInfo.getAttributes()&8) != 0;
	}


	protected String delimiter;
	protected boolean hasChildren;
	protected boolean marked;
	protected boolean noInferiors;
	protected String name;
	protected boolean noSelect;
	protected boolean hasNoChildren;
	protected boolean remote;
	

	@Override
	public Item newInstance() {
		return new MailBoxInfo();
	}
	public String getDelimiter()
	{
		return delimiter;
	}
	public boolean hasChildren()
	{
		return hasChildren;
	}
	public boolean isMarked()
	{
		return marked;
	}
	public boolean isNoInferiors()
	{
		return noInferiors;
	}
	public String getName()
	{
		return name;
	}
	public boolean isNoSelect()
	{
		return noSelect;
	}
	public boolean isHasNoChildren()
	{
		return hasNoChildren;
	}
	public boolean isRemote()
	{
		return remote;
	}

}
