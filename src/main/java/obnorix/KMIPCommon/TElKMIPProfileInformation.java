/*
 * Holds one profile entry and converts it to and from a tree of tagged nodes: a profile number
 * limited to 1..120, an optional server URI and an optional server port. saveToNode and
 * loadFromNode both require the profile number to be set, so an entry is only written or accepted
 * when it has one. The URI and port are written only when present. The port has its own flag
 * because any int, zero included, can be stored as a port, and clear resets that flag together
 * with the name and URI.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformation extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Zero means unset; isSet relies on that, and setProfileName never stores zero.
	 */
	protected int FProfileName;
	protected String FServerURI;
	protected int FServerPort;
	protected boolean FIsSetServerPort;
	   
	public final void saveToNode(TElKMIPNode node)
	{
		  if (!isSet())
		  {
			  throw new EElKMIPError("Invalid Profile Information");
		  }
		  
		  node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION));
		  node.setTagType(1);
	 
		  // Written with type code 5; the name is always present here because isSet passed above.
		  node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME), 5, FProfileName, null));
	 
		  // Null and "" both mean no URI, so the "" left by clear produces no child.
		  if (FServerURI != null && FServerURI.length() != 0)
		  {
			  node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI), 7, FServerURI));
		  }
	 
		  if (FIsSetServerPort)
		  {
			  node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT), 2, FServerPort, null));
		  }
	}
	  
	public final void loadFromNode(TElKMIPNode node)
	{
		 if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION))
		 {
			 throw new EElKMIPError("Wrong Tag Name");
		 }

		 // Resets first so values from an earlier load don't carry into this one when a child is
		 // absent.
		 clear();
		 
		 // Children with unrecognised tags are skipped; if a tag appears twice, the later child's
		 // value wins.
		 for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
		 {
			 if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME))
			 {
				 int profileName = node.getChildNode(i).getValueAsInteger();
		 
				 // Flipping the sign bit makes this signed compare act as an unsigned one on
				 // profileName - 1: 0 gives 0xFFFFFFFF, flipped to a large positive and rejected;
				 // 1 gives Integer.MIN_VALUE and passes; 120 gives MIN_VALUE + 119 and passes; 121
				 // gives MIN_VALUE + 120, equal to the bound, and is rejected.
				 if (((profileName - 1) ^ 0x80000000) >= -2147483528 /* profileName < 1 or profileName > 120 */)
				 {
					 throw new EElKMIPError("Unknown Profile Name");
				 }
		 
				 setProfileName(profileName);
			 }
		 
			 if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI))
			 {
				 FServerURI = node.getChildNode(i).getValueAsString();
			 }
		    
			 if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT))
			 {
				 setServerPort(node.getChildNode(i).getValueAsInteger());
			 }
		 }
		 
		 // A node with no profile name child leaves the name at 0 and fails here.
		 if (!isSet())
		 {
			 throw new EElKMIPError("Invalid Profile Information");
		 }
	}
	
	public final void assign(TElKMIPProfileInformation obj)
	{
		// Copies the raw fields, including the port flag, without range checks.
		FProfileName = obj.getProfileName();
		FServerURI = obj.getServerURI();
		FServerPort = obj.getServerPort();
		FIsSetServerPort = obj.getIsSetServerPort();
	}
	  
	/**
	 * FServerPort keeps its old value; only the flag is cleared, so getServerPort can return a
	 * stale number while getIsSetServerPort is false.
	 */
	protected final void clear()
	{
		FProfileName = 0;
		FServerURI = "";
		FIsSetServerPort = false;
	}
	
	public boolean getIsSetServerPort()
	{
		return FIsSetServerPort;
	}
	  
	public int getProfileName()
	{
		return FProfileName;
	}
	  
	public final boolean isSet()
	{
		return FProfileName > 0;
	}
	     
	public final void setProfileName(int value)
	{
		if (((value - 1) ^ 0x80000000) >= -2147483528 /* value < 1 or value > 120 */)
		{
			throw new EElKMIPError("Unknown Profile Name");
		}

		FProfileName = value;
	}
	 
	public int getServerPort()
	{
		return FServerPort;
	}
	  
	public final void setServerPort(int value)
	{
		// Any call, even with 0, marks the port as present so saveToNode writes it.
		FIsSetServerPort = true;
		FServerPort = value;
	}
	
	public String getServerURI()
	{
		return FServerURI;
	}
	  
	public void setServerURI(String value)
	{
		FServerURI  = value;
	}
	   
	public TElKMIPProfileInformation()
	{
		super();
		// Sets the URI to "" rather than leaving it null.
		clear();
	}
	 
	public TElKMIPProfileInformation(int profileName)
	{
		this();
		setProfileName(profileName);
	}
	
    public static void fpc_init_typed_consts_helper()
    {
    }

}
