/*
 * Holds the status of one named IMAP mailbox: flag masks, UID values, message counts and read-only
 * state. loadFrom takes a full TElIMAPMailBoxState and converts its flag sets through
 * AttributeCodec. loadCounts refreshes only the UID and count values, leaving flags,
 * permanentFlags and readOnly as they were.
 */
package app.signing;

import obnorix.Mail.TElIMAPMailBoxState;

public class MailBoxState extends Item {


	/**
	 * name is set here because reset never touches it, so a reset mailbox keeps its name.
	 */
	public MailBoxState(){
		super();	
		this.name = CoreUtils.emptyString();
		reset();
	}
	public MailBoxState(String name){
		this();
		this.name = name; 
	}





	/**
	 * Zeroes every counter and flag mask but not name, so a mailbox reset through loadFrom or
	 * copyFrom on null keeps its identity.
	 */
	protected void reset(){
		flags = 0;
		nextUid = 0;
		permanentFlags = 0;
		readOnly = false;
		recentMessages = 0;
		totalMessages = 0;
		uidValidity = 0;
		unseenMessages = 0;
	}



	/**
	 * Copies every field, including name, after the superclass part. A null Source resets, and any
	 * other Item type goes to throwInvalidObjectType.
	 */
	@Override
	public void copyFrom(Item Source){
		if((Source == null))
		{
			reset();
			return;
		}
		boolean res = (Source instanceof MailBoxState);
		if(!res) CoreUtils.throwInvalidObjectType();
		super.copyFrom(Source);
		flags = (res?((MailBoxState)Source).flags:null);
		name = (res?(MailBoxState)Source:null).name;
		nextUid = (res?((MailBoxState)Source).nextUid:null);
		permanentFlags = (res?((MailBoxState)Source).permanentFlags:null);
		readOnly = (res?((MailBoxState)Source).readOnly:null);
		recentMessages = (res?((MailBoxState)Source).recentMessages:null);
		totalMessages = (res?((MailBoxState)Source).totalMessages:null);
		uidValidity = (res?((MailBoxState)Source).uidValidity:null);
		unseenMessages = (res?((MailBoxState)Source).unseenMessages:null);
	}

	@Override
	public Item newInstance() {
		return new MailBoxState();
	}



	/**
	 * Only a null state resets. Otherwise fields are overwritten in place, readOnly is the inverse
	 * of getReadWrite, and unseenMessages keeps its last value because only loadCounts sets it.
	 */
	protected void loadFrom(TElIMAPMailBoxState MailBoxState){
		if((MailBoxState == null))
		{
			reset();
			return;
		}
		flags = AttributeCodec.fromImapFlags(MailBoxState.getFlags());
		nextUid = MailBoxState.getNextUID();
		permanentFlags = AttributeCodec.fromImapFlags(MailBoxState.getPermanentFlags());
		readOnly = !MailBoxState.getReadWrite();
		recentMessages = MailBoxState.getRecentMessages();
		totalMessages = MailBoxState.getTotalMessages();
		uidValidity = MailBoxState.getUIDValidity();
	}

	/**
	 * A null state is ignored and every value stays as it was.
	 */
	protected void loadCounts(TElIMAPMailBoxState MailBoxState) {
		if((MailBoxState == null))
		{
			return;
		}
		nextUid = MailBoxState.getNextUID();
		recentMessages = MailBoxState.getRecentMessages();
		totalMessages = MailBoxState.getTotalMessages();
		uidValidity = MailBoxState.getUIDValidity();
		unseenMessages = MailBoxState.getUnseenMessages();
	}	
	protected int flags;
	protected String name;
	protected int nextUid;
	protected int permanentFlags;
	protected boolean readOnly;
	protected int recentMessages;
	protected int totalMessages;
	protected int uidValidity;
	protected int unseenMessages;

	public int getFlags()
	{
		return flags;
	}
	public String getName()
	{
		return name;
	}
	public int getNextUid()
	{
		return nextUid;
	}
	public int getPermanentFlags()
	{
		return permanentFlags;
	}
	public boolean isReadOnly()
	{
		return readOnly;
	}
	public int getRecentMessages()
	{
		return recentMessages;
	}
	public int getTotalMessages()
	{
		return totalMessages;
	}
	public int getUidValidity()
	{
		return uidValidity;
	}
	public int getUnseenMessages()
	{
		return unseenMessages;
	}
	public void setName(String value)
	{
		name = value;
	}
	public void setNextUid(int value)
	{
		nextUid = value;
	}
	public void setRecentMessages(int value)
	{
		recentMessages = value;
	}
	public void setTotalMessages(int value)
	{
		totalMessages = value;
	}
	public void setUidValidity(int value)
	{
		uidValidity = value;
	}
	public void setUnseenMessages(int value)
	{
		unseenMessages = value;
	}
	
	



}
