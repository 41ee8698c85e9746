package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/*
 * This class represents a single access policy as defined in the REST API.
 */
public class TElAzureFileServiceSingleAccessPolicy extends TSBBaseObject
{
	protected java.util.Date FStartTime;
	protected java.util.Date FExpiryTime;
	protected String FPermissions;
	protected String FID;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The OLE date value 0 stands for an unset time, matching the NullDate default documented on
	 * the getters.
	 */
	public final void reset()
	{
		FID = "";
        FStartTime = SBDateUtils.dateTimeFromOADate(0);
        FExpiryTime = SBDateUtils.dateTimeFromOADate(0);
        FPermissions = "";
	}
    
	/*
	 * Generates a random hex ID of 16 bytes if no ID is set yet.
	 */
	public final void prepareID()
	{
		byte[] buf;
		int i;
		int l;

		// A null ID counts the same as an empty one; any ID that is already set is kept.
		if ((FID==null? 0 : FID.length()) == 0)
		{
            buf = new byte[16];
           
            // Fills the buffer from SBRandom; the null checks below cannot fail because the buffer
            // was just created.
            SBRandom.sbRndGenerate(buf, 0, buf != null ? buf.length : 0);

            FID = "";
            for (i = 0, l = (buf != null ? buf.length : 0); i < l; i++)
            {
            	// Each byte is masked to 0..255 and written as two hex digits, e.g. byte -1
            	// becomes "FF", giving a 32-character ID.
            	FID += SBUtils.intToHex(
                	(int)((short)(buf[i] & (int)(short)(255))), 2);
            }
		}
	}	
	
    protected final void loadFromXml(TElXMLDOMElement element)
	{
		TElXMLDOMNode pnode;

		// Only a SignedIdentifier element is accepted; any other element throws error 129035
		// before any field is changed.
		if (SBStrUtils.compareStr(element.getLocalName(), "SignedIdentifier") != 0)
			throw new EElAzureFileServiceDataStorageError(129035, 
				"Unexpected message");

		// Reset first so a missing AccessPolicy node or missing Id leaves the defaults rather than
		// values from an earlier load.
		reset();
		
		FID = SBAzureFileServiceDataStorage.getNodeText(element.findNode("Id"));
		pnode = element.findNode("AccessPolicy");
		if ((Object)pnode != null)
		{
			// The Start and Expiry texts are URL-decoded before they are parsed as ISO 8601 times.
			FStartTime = SBDateUtils.iso8601TimeToDateTime(
				SBEncoding.urlDecode(
					SBAzureFileServiceDataStorage.getNodeText(pnode.findNode("Start")),
					false));
			FExpiryTime = SBDateUtils.iso8601TimeToDateTime(
				SBEncoding.urlDecode(
					SBAzureFileServiceDataStorage.getNodeText(pnode.findNode("Expiry")),
					false));
			FPermissions = SBAzureFileServiceDataStorage.getNodeText(pnode.findNode("Permission"));
		}
	}
	public TElAzureFileServiceSingleAccessPolicy()
	{
		super();
		reset();
	}

	@Override
	public void Destroy()
	{
        super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The time after which the policy becomes invalid.
     * The default value is NullDate.
     */
     public Date getExpiryTime()
     {
    	return FExpiryTime;
     }
     
     public void setExpiryTime(Date value)
     {
         FExpiryTime = value;
     }
     
     /**
      * The ID of the policy.
      */
     public String getID()
     {
    	 return FID;
     }
     public void setID(String value)
     {
    	 FID = value;
     }

     /**
      * The permissions declared in the policy.
      * The default value is an empty string.
      */
     public String   getPermissions()
     {
    	 return FPermissions;
     }
     
     
     public void setPermissions(String value)
     {
         FPermissions = value;
     }

     /**
      * The starting time of the policy.
      * The default value is NullDate.
      */
     public java.util.Date getStartTime()
     {
    	 return FStartTime;
     }
     
     
     public void setStartTime(Date value)
     {
    	 FStartTime = value;
     }

}
