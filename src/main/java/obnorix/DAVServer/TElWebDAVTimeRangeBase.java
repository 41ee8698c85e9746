/*
 * Reads the start and end attributes of an XML element into two dates and exposes them through
 * getters. A missing start becomes the empty date and a missing end becomes the maximum date, so
 * loadFromXML must run first or both getters return null. The namespace string is set in the
 * constructor and released in Destroy.
 */
package obnorix.DAVServer;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTimeRangeBase extends TSBBaseObject {
    protected Date FEnd;

    protected String FNS;
    protected Date FStart;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Creates class instance.
    public  TElWebDAVTimeRangeBase() {
        super();
        FNS = "urn:ietf:params:xml:ns:caldav";
    }

    @Override
    public void Destroy() {
        String[] ns = new String[1];
        system.fpc_initialize_array_unicodestring(ns, 0);
        ns[0] = FNS;
        // releaseString works on a one-element array, so the value is written back to FNS
        // afterwards.
        SBUtils.releaseString(ns);
        FNS = ns[0];
        super.Destroy();
    }

    public final boolean loadFromXML(TElXMLDOMElement el) {
        boolean result;
        String[] msg = new String[1];
        system.fpc_initialize_array_unicodestring(msg,0);
        TElXMLDOMAttr p;
        result = true;
        // Tracing runs only when a dumper exists and its level ordinal is nonzero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (el != null) {
                msg[0] = "";
                system.fpc_unicodestr_concat(msg,"Element: ", el.getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVTimeRangeBase", "LoadFromXML", msg[0]);
            }

        }
        // el must be non-null; the trace guard checks it, but this call does not.
        p = el.getAttributeNode("start");
        if (p == null) {
            FStart = SBDateUtils.emptyDateTime();
        }
        else {
            FStart = SBWebDAVCommon.calDAVTimeToDateTime(p.getValue());
        }

        p = el.getAttributeNode("end");
        if (p == null) {
            // A missing end leaves the range open-ended.
            FEnd = SBWebDAVCommon.maxDateTime();
        }
        else {
            FEnd = SBWebDAVCommon.calDAVTimeToDateTime(p.getValue());
        }

        // A missing end never yields the empty date, so false needs the end attribute present and
        // converting to the empty value, with the start also empty.
        if (SBDateUtils.dateTimeEquals(SBDateUtils.emptyDateTime(), FStart) && SBDateUtils.dateTimeEquals(SBDateUtils.emptyDateTime(), FEnd)) {
            result = false;
        }

        return result;
    }

    public Date getEnd_() {
        return FEnd;
    }

    public Date getStart() {
        return FStart;
    }

}
