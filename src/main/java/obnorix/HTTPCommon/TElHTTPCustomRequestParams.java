/*
 * Holds request-side HTTP header values and credentials as properties on top of the base
 * parameters. The constructor gives every string an empty value, both dates zero milliseconds
 * since the epoch, and a new ranges object. assign copies the base fields first and then this
 * class's fields; clone_2 builds a new instance and fills it through assign; Destroy releases the
 * ranges object and clears the strings. Getters and setters read and store the fields directly
 * with no checks, so a null is stored as given.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElHTTPCustomRequestParams extends TElHTTPParams
{
	protected String FAccept;
	
	protected String FAcceptCharset;
	
	protected String FAcceptLanguage;
	
	protected String FAuthorization;
	
	protected String FConnection;
	
	/**
	 * Owned by this instance: created in the constructor, released in Destroy, and filled in place
	 * by assign instead of being replaced.
	 */
	protected TElHTTPRanges FAcceptRanges;
	
	protected String FHost;
	
	protected String FIfMatch;
	
	/**
	 * Starts at zero milliseconds since the epoch, not null.
	 */
	protected Date FIfModifiedSince;
	
	protected String FIfNoneMatch;
	
	protected Date FIfUnmodifiedSince;
	
	protected String FFrom;
	
	protected String FUsername;
	
	protected String FPassword;
	
	protected String FReferer;
	
	protected String FUserAgent;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElHTTPCustomRequestParams()
	{
		super();
		FAccept = "";
		FAcceptCharset = "";
		FAcceptLanguage = "";
		FAuthorization = "";
		FConnection = "";
		FFrom = "";
		FHost = "";
		FPassword = "";
		FReferer = "";
		FUserAgent = "";
		FUsername = "";
		FAcceptRanges = new TElHTTPRanges();
		// Each date starts as its own object, though assign and the setters can later make two
		// instances share one.
		FIfModifiedSince = new Date(0);
		FIfUnmodifiedSince = new Date(0);
		FIfMatch = SBStrUtils.EmptyString;
		FIfNoneMatch = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Destroy()
	{
		// The ranges object is released through SBUtils via a one-slot array, and the field takes
		// back whatever the helper leaves; assign and getAcceptRanges depend on this field, so
		// neither belongs after Destroy.
		Object[] tempObject = new Object[1];
		tempObject[0] = FAcceptRanges;
		SBUtils.freeAndNil(tempObject);
		FAcceptRanges = (TElHTTPRanges)tempObject[0];
		FAccept = "";
		FAcceptCharset = "";
		FAcceptLanguage = "";
		FAuthorization = "";
		FConnection = "";
		FFrom = "";
		FHost = "";
		FPassword = "";
		FReferer = "";
		FUserAgent = "";
		FUsername = "";
		String[] tempRefString = new String[1];
		tempRefString[0] = FIfMatch;
		SBUtils.releaseString(tempRefString);
		FIfMatch = tempRefString[0];
		tempRefString[0] = FIfNoneMatch;
		SBUtils.releaseString(tempRefString);
		FIfNoneMatch = tempRefString[0];
		// Base cleanup runs last, after this class's own fields.
		super.Destroy();
	}
	
	@Override
	public TObject clone_2()
	{
		TObject result;
		
		// The copy gets its own ranges object from the constructor, which assign then fills; dates
		// and strings come across by reference.
		result = new TElHTTPCustomRequestParams();
		((TElHTTPCustomRequestParams)result).assign(this);
		return result;
	}
	
	@Override
	public void assign(TObject source)
	{
		// Base fields are copied first; a source of another type copies only those.
		super.assign(source);
		if (source instanceof TElHTTPCustomRequestParams)
		{
			{
				FAccept = ((TElHTTPCustomRequestParams)source).FAccept;
				FAcceptCharset = ((TElHTTPCustomRequestParams)source).FAcceptCharset;
				FAcceptLanguage = ((TElHTTPCustomRequestParams)source).FAcceptLanguage;
				FAuthorization = ((TElHTTPCustomRequestParams)source).FAuthorization;
				FConnection = ((TElHTTPCustomRequestParams)source).FConnection;
				// The ranges are copied into this instance's own ranges object.
				FAcceptRanges.assign(((TElHTTPCustomRequestParams)source).FAcceptRanges);
				FHost = ((TElHTTPCustomRequestParams)source).FHost;
				FFrom = ((TElHTTPCustomRequestParams)source).FFrom;
				FIfMatch = ((TElHTTPCustomRequestParams)source).FIfMatch;
				// Date objects are shared by reference.
				FIfModifiedSince = ((TElHTTPCustomRequestParams)source).FIfModifiedSince;
				FIfNoneMatch = ((TElHTTPCustomRequestParams)source).FIfNoneMatch;
				FIfUnmodifiedSince = ((TElHTTPCustomRequestParams)source).FIfUnmodifiedSince;
				FUsername = ((TElHTTPCustomRequestParams)source).FUsername;
				FPassword = ((TElHTTPCustomRequestParams)source).FPassword;
				FReferer = ((TElHTTPCustomRequestParams)source).FReferer;
				FUserAgent = ((TElHTTPCustomRequestParams)source).FUserAgent;
			}
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getAccept()
	{
		return FAccept;
	}
	
	public String getAcceptCharset()
	{
		return FAcceptCharset;
	}
	
	public String getAcceptLanguage()
	{
		return FAcceptLanguage;
	}
	
	/**
	 * Returns the live ranges object, so changes made through it alter this instance.
	 */
	public TElHTTPRanges getAcceptRanges()
	{
		return FAcceptRanges;
	}
	
	public String getAuthorization()
	{
		return FAuthorization;
	}
	
	public String getConnection()
	{
		return FConnection;
	}
	
	public String getFrom()
	{
		return FFrom;
	}
	
	public String getHost()
	{
		return FHost;
	}
	
	public String getIfMatch()
	{
		return FIfMatch;
	}
	
	/**
	 * Returns the stored Date itself; changing it also changes any instance that shares it after
	 * assign.
	 */
	public Date getIfModifiedSince()
	{
		return FIfModifiedSince;
	}
	
	public String getIfNoneMatch()
	{
		return FIfNoneMatch;
	}
	
	public Date getIfUnmodifiedSince()
	{
		return FIfUnmodifiedSince;
	}
	
	public String getPassword()
	{
		return FPassword;
	}
	
	public String getReferer()
	{
		return FReferer;
	}
	
	public String getUserAgent()
	{
		return FUserAgent;
	}
	
	public String getUsername()
	{
		return FUsername;
	}
	
	public void setAccept(String Value)
	{
		FAccept = Value;
	}
	
	public void setAcceptCharset(String Value)
	{
		FAcceptCharset = Value;
	}
	
	public void setAcceptLanguage(String Value)
	{
		FAcceptLanguage = Value;
	}
	
	public void setAuthorization(String Value)
	{
		FAuthorization = Value;
	}
	
	public void setConnection(String Value)
	{
		FConnection = Value;
	}
	
	public void setFrom(String Value)
	{
		FFrom = Value;
	}
	
	public void setHost(String Value)
	{
		FHost = Value;
	}
	
	public void setIfMatch(String Value)
	{
		FIfMatch = Value;
	}
	
	/**
	 * Stores the caller's Date object itself, so later changes to it show here.
	 */
	public void setIfModifiedSince(Date Value)
	{
		FIfModifiedSince = Value;
	}
	
	public void setIfNoneMatch(String Value)
	{
		FIfNoneMatch = Value;
	}
	
	public void setIfUnmodifiedSince(Date Value)
	{
		FIfUnmodifiedSince = Value;
	}
	
	public void setPassword(String Value)
	{
		FPassword = Value;
	}
	
	public void setReferer(String Value)
	{
		FReferer = Value;
	}
	
	public void setUserAgent(String Value)
	{
		FUserAgent = Value;
	}
	
	public void setUsername(String Value)
	{
		FUsername = Value;
	}
	
}
