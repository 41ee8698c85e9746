/*
 * Parses a CalDAV REPORT body into what a calendar query needs: a component filter, an optional
 * time zone calendar, and the comp, expand, limit-recurrence-set and limit-freebusy-set options
 * found under calendar-data. loadFromXML lets the base class parse the request and set the report
 * name. It then reads filter and time zone only for calendar-query, and reads the property
 * selection for every report. Each sub-object parses its own element, and a failure returns false
 * at once. The getters return the parsed objects, which stay null when their element was never
 * parsed.
 */
package obnorix.DAVServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVCalendarRequest extends TElWebDAVExtendedRequest
{
	
		TElCalDAVCompFilter FCompFilter;
        TElVCalendar FTimezone;
        TElWebDAVComp FComp;
        TElWebDAVExpand FExpand;
        TElWebDAVLimitRecurrenceSet FLimitRecurrenceSet;
        TElWebDAVLimitFreeBusySet FLimitFreebusySet;

        /**
         * Frees the comp filter and time zone through by-reference slots, then the base class.
         */
        @Override
        public void Destroy() 
        {
            Object[] FCompFilterTemp = {FCompFilter};
            SBUtils.freeAndNil(FCompFilterTemp);
            FCompFilter = (TElCalDAVCompFilter)FCompFilterTemp[0];
            Object[] FTimezoneTemp = {FTimezone};
            SBUtils.freeAndNil(FTimezoneTemp);
            FTimezone = (TElVCalendar)FTimezoneTemp[0];
            super.Destroy();
        }

        public TElWebDAVCalendarRequest()
        {
        	super();
            FAllProp = false;
        }
		
		@Override
		public boolean loadFromXML(TElXMLDOMElement requestElement)
		{
			TElXMLDOMElement CompFilterElement = null;
	        TElXMLDOMElement PropertyElement = null;
	        TElXMLDOMElement TimezoneElement = null;
	        TElXMLDOMElement ComponentElement = null;
	        TElXMLDOMElement ExpandElement = null;
	        TElXMLDOMElement LimitRecurrenceElement = null;
	        TElXMLDOMElement LimitFreebusyElement = null;
	        TElXMLDOMElement FilterElement = null;
	        TElXMLDOMElement CalendarDataElement = null;
	        boolean result = false;

	        if (super.loadFromXML(requestElement))
	        {
	            // Only calendar-query carries a filter and time zone; other reports go straight to
	            // the property selection.
	            if (SBStrUtils.stringEquals(FReportName, "calendar-query"))
	            {
	                FilterElement = SBXMLUtils.findChildElement(requestElement, "filter", "urn:ietf:params:xml:ns:caldav", "");

	                // Both filter and its comp-filter child are required for this report.
	                if (FilterElement == null)
	                    return false;
	                CompFilterElement = SBXMLUtils.findChildElement(FilterElement, "comp-filter", "urn:ietf:params:xml:ns:caldav", "");

	                if (CompFilterElement == null)
	                    return false;
	                else
	                {
	                    // The comp filter is stored before it loads, so after a failed load the
	                    // field still holds that object and Destroy frees it.
	                    FCompFilter = new TElCalDAVCompFilter(null);

	                    if (!FCompFilter.loadFromXML(CompFilterElement))
	                        return false;
	                }

	                TimezoneElement = SBXMLUtils.findChildElement(requestElement, "timezone", "urn:ietf:params:xml:ns:caldav", "");

	                // timezone is optional. Its text is a calendar body that is converted to UTF-8
	                // bytes, written to a memory stream and rewound to position 0 so
	                // loadFromStream reads from the start.
	                if (TimezoneElement != null)
	                {
	                    FTimezone = new TElVCalendar();

	                    TElMemoryStream mem = new TElMemoryStream();
	                    try
	                    {
	                    	byte[] buf = SBStrUtils.strToUTF8(TimezoneElement.getTextContent());
	                        // A null byte array is written as zero bytes.
	                        mem.write(buf,0,buf != null ? buf.length : 0);
	                        mem.setPosition(0L);

	                        // On a parse exception, the error is logged at debug level when a
	                        // dumper is active, and the partly built time zone is freed and set to
	                        // null. The method then returns false, and the finally block still
	                        // frees the stream.
	                        try
	                        {
	                            FTimezone.loadFromStream(mem);
	                        }
	                        catch (Exception e)
	                        {
	                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVCalendarRequest", "LoadFromXML", e);
	                            Object[] FTimezoneTemp = {FTimezone};
	                            SBUtils.freeAndNil(FTimezoneTemp);
	                            FTimezone = (TElVCalendar)FTimezoneTemp[0];
	                            return false;
	                        }
	                    }
	                    finally
	                    {
	                        Object[] memTemp = {mem};
	                        SBUtils.freeAndNil(memTemp);
	                        mem = (TElMemoryStream)memTemp[0];
	                    }
	                }
	            }

	            // Without DAV:allprop, a DAV:prop element, or failing that a DAV:propname element,
	            // is required; calendar-data inside it is optional.
	            if (SBXMLUtils.findChildElement(requestElement, "allprop", "DAV:", "") == null)
	            {
	                PropertyElement = SBXMLUtils.findChildElement(requestElement, "prop", "DAV:", "");

	                if (PropertyElement == null)
	                {
	                    if ((PropertyElement = SBXMLUtils.findChildElement(requestElement, "propname", "DAV:", "")) == null)
	                        return false;
	                }

	                CalendarDataElement = SBXMLUtils.findChildElement(PropertyElement, "calendar-data", "urn:ietf:params:xml:ns:caldav", "");

	                if (CalendarDataElement != null)
	                {
	                    // comp is optional; when present, it must load or the whole request fails.
	                    ComponentElement = SBXMLUtils.findChildElement(CalendarDataElement, "comp", "urn:ietf:params:xml:ns:caldav", "");

	                    if (ComponentElement != null)
	                    {
	                        FComp = new TElWebDAVComp(null);
	                        if (!FComp.loadFromXML(ComponentElement))
	                            return false;
	                    }

	                    ExpandElement = SBXMLUtils.findChildElement(CalendarDataElement, "expand", "urn:ietf:params:xml:ns:caldav", "");

	                    // expand and limit-recurrence-set are alternatives: when expand is
	                    // present, limit-recurrence-set is never looked at.
	                    if (ExpandElement == null)
	                    {
	                        LimitRecurrenceElement = SBXMLUtils.findChildElement(CalendarDataElement, "limit-recurrence-set", "urn:ietf:params:xml:ns:caldav", "");

	                        if (LimitRecurrenceElement != null)
	                        {
	                            FLimitRecurrenceSet = new TElWebDAVLimitRecurrenceSet();
	                            if (!FLimitRecurrenceSet.loadFromXML(LimitRecurrenceElement))
	                                return false;
	                        }
	                    }
	                    else
	                    {
	                        FExpand = new TElWebDAVExpand();
	                        if (!FExpand.loadFromXML(ExpandElement))
	                            return false;
	                    }

	                    // limit-freebusy-set is read regardless of which of the two above was
	                    // found.
	                    LimitFreebusyElement = SBXMLUtils.findChildElement(CalendarDataElement, "limit-freebusy-set", "urn:ietf:params:xml:ns:caldav", "");

	                    if (LimitFreebusyElement != null)
	                    {
	                        FLimitFreebusySet = new TElWebDAVLimitFreeBusySet();
	                        if (!FLimitFreebusySet.loadFromXML(LimitFreebusyElement))
	                            return false;
	                    }
	                }
	            }

	            // Reached only when every present or required element parsed.
	            result = true;
	        }
	        return result;
		}
		
		/**
		 * Each getter returns the object held by this request, or null when its element was
		 * absent.
		 */
		public TElWebDAVComp getComp() {
			return FComp;
		}

		public TElCalDAVCompFilter getCompFilter() {
			return FCompFilter;
		}

		public TElWebDAVExpand getExpand() {
			return FExpand;
		}

		public TElWebDAVLimitFreeBusySet getLimitFreebusySet() {
			return FLimitFreebusySet;
		}

		public TElWebDAVLimitRecurrenceSet getLimitRecurrenceSet() {
			return FLimitRecurrenceSet;
		}

		public TElVCalendar getTimezone() {
			return FTimezone;
		}
		
		
		
		
		
		static {
			fpc_init_typed_consts_helper();
		}
		public static void fpc_init_typed_consts_helper(){
		}
		
		
		
		
}
