/*
 * Holds photo or video metadata (dimensions, location, time taken and duration) parsed from a JSON
 * object, with the kind of media inferred from the duration. reset sets the type to
 * dmtNotAvailable, the numbers to zero and the date to an empty date-time. loadFromJSON resets
 * before reading, and assign copies another instance or resets when given null.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxMediaInfo extends TSBBaseObject 
{
	protected TSBDropboxMetadataType FMetadataType;
	protected long FHeight;
	protected long FWidth;
	protected double FLatitude;
	protected double FLongitude;
	protected Date FTimeTaken;
	protected long FDuration;
	
	
	public TElDropboxMediaInfo()
	{
		super();
		
		reset();
	}
	
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	
	protected final void assign(TElDropboxMediaInfo value)
	{
		if (value != null)
		{
			FMetadataType = value.FMetadataType;
			FHeight = value.FHeight;
			FWidth = value.FWidth;
			FLatitude = value.FLatitude;
			FLongitude = value.FLongitude;
			// Goes through dateTimeClone instead of assigning the source's Date reference
			// directly.
			FTimeTaken = SBDateUtils.dateTimeClone(value.FTimeTaken);
			FDuration = value.FDuration;
		}
		else
			reset();
	}
	
	
	protected final void reset()
	{
		FMetadataType = TSBDropboxMetadataType.dmtNotAvailable;
		FHeight = 0;
		FWidth = 0;
		FLatitude = 0;
		FLongitude = 0;
		FTimeTaken = SBDateUtils.emptyDateTime();
		FDuration = 0;
	}
	
	
	protected final void loadFromJSON(final TElJsonObject value)
	{
		reset();
		
		TElJsonObject obj;
		String str;
		
		// A "pending" object means the metadata is not ready yet; nothing else is read, and the
		// type stays dmtNotAvailable.
		obj = value.getObjectIfExists("pending");
		if (obj == null)
		{
			obj = value.getObjectIfExists("dimensions");
			if (obj != null)
			{
				FHeight = obj.getIntegerValue("height", 0);
				FWidth = obj.getIntegerValue("width", 0);
			}
			
			obj = value.getObjectIfExists("location");
			if (obj != null)
			{
				FLatitude = obj.getDoubleValue("latitude", 0);
				FLongitude = obj.getDoubleValue("longitude", 0);
			}
			
			// An empty or missing "time_taken" keeps the empty date from reset instead of parsing
			// an empty ISO 8601 string.
			str = value.getStringValue("time_taken", "");
			if ((str != null ? str.length() : 0) > 0)
				FTimeTaken = SBDateUtils.iso8601TimeToDateTime(str);
			
			FDuration = value.getIntegerValue("duration", 0);
			
			// The duration decides the type: 0, a negative value or an absent key gives dmtPhoto,
			// while a duration of 5000 gives dmtVideo. A non-pending entry with no duration
			// therefore counts as a photo.
			if (FDuration <= 0)
				FMetadataType = TSBDropboxMetadataType.dmtPhoto;
			else
				FMetadataType = TSBDropboxMetadataType.dmtVideo;
		}
		else
			FMetadataType = TSBDropboxMetadataType.dmtNotAvailable;
	}


	public long getDuration()
	{
		return FDuration;
	}


	public long getHeight()
	{
		return FHeight;
	}


	public double getLatitude()
	{
		return FLatitude;
	}


	public double getLongitude()
	{
		return FLongitude;
	}


	public TSBDropboxMetadataType getMetadataType()
	{
		return FMetadataType;
	}


	public Date getTimeTaken()
	{
		return FTimeTaken;
	}


	public long getWidth()
	{
		return FWidth;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
