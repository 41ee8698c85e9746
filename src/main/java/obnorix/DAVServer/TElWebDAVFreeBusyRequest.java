/*
 * Loads a CalDAV free-busy-query element and keeps its time-range child as an owned
 * TElWebDAVTimeRange. loadFromXML returns true only when that child exists and its own loadFromXML
 * succeeds. On every other path the field is left unset or freed, so getTimeRange is non-null only
 * after a successful load. Destroy frees the range.
 */
package obnorix.DAVServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVFreeBusyRequest extends TSBBaseObject
{
	protected TElWebDAVTimeRange FTimeRange;

	public TElWebDAVFreeBusyRequest() 
	{
		super();
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FTimeRange};
		SBUtils.freeAndNil(os);
		FTimeRange = (TElWebDAVTimeRange)os[0];
		super.Destroy();
	}
	
	public boolean loadFromXML(TElXMLDOMElement elem)
	{
		boolean result = false;
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
				&& elem != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, 
				this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", 
					"LoadFromXML", "Element: "+elem.getInnerXML());
		// Both the local name and the CalDAV namespace must match; any mismatch returns false
		// before a time range is created.
		if (!SBStrUtils.stringEquals(elem.getLocalName(), "free-busy-query") 
				|| !SBStrUtils.stringEquals(elem.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
			return result;
		TElXMLDOMElement curElem = SBXMLUtils.findChildElement(elem, 
			"time-range", "urn:ietf:params:xml:ns:caldav", "");
		if (curElem != null)
		{
			FTimeRange = new TElWebDAVTimeRange();
			try
			{
				// A false result frees the new range, so callers never see a half-loaded one.
				result = FTimeRange.loadFromXML(curElem);
				if (!result)
				{
					Object[] os = {FTimeRange};
					SBUtils.freeAndNil(os);
					FTimeRange = (TElWebDAVTimeRange)os[0];
				}
			}
			catch (Exception BaseVerifier)
			{
				if (SBDumper.Dumper != null && 
					(SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", 
							"LoadFromXML", BaseVerifier);
				Object[] os = {FTimeRange};
				SBUtils.freeAndNil(os);
				FTimeRange = (TElWebDAVTimeRange)os[0];
				return result;
			}
		}
		return result;
	}
	
	public TElWebDAVTimeRange getTimeRange() 
	{
		return FTimeRange;
	}
}
