/*
 * Holds CalDAV settings for the server: an on/off switch, three integer limits, a date window and
 * five event handler objects. The plain values are read and written straight through their getters
 * and setters. This class assigns each event field only once, in the constructor. Event getters
 * return a new object that is passed to the stored event's fpcDeepCopy. Event setters call
 * fpcDeepCopy on the argument with the stored event, so the stored event objects keep their
 * identity.
 */
package obnorix.DAVServer;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TSBBaseObject;

public class TElCalDAVOptions extends TSBBaseObject
{
    protected TSBWebDAVCheckIfCalendarEvent FOnCheckIfCalendar;
    protected TSBWebDAVSetAsCalendarEvent FOnSetAsCalendar;
    protected TSBCheckUIDUniquenessEvent FOnCheckUIDUniqueness;
    protected TSBWebDAVExpandCalendarEvent FOnExpandCalendar;
    protected TSBWebDAVCalculateFreeBusyEvent FOnCalculateFreeBusy;
    protected boolean FUseCalDAV;
    protected int FMaxResourceSize;
    protected int FMaxRecurrenceInstances;
    protected int FMaxAttendeesPerInstance;
    /**
     * The two bounds of the date window; the getters return these same Date objects, not copies,
     * so changing a returned Date moves the bound.
     */
    protected java.util.Date FMinDateTime;
    protected java.util.Date FMaxDateTime;

    public TElCalDAVOptions()
    {
        super();
        
        FOnCheckIfCalendar = new TSBWebDAVCheckIfCalendarEvent();
        FOnSetAsCalendar = new TSBWebDAVSetAsCalendarEvent();
        FOnCheckUIDUniqueness = new TSBCheckUIDUniquenessEvent();
        FOnExpandCalendar = new TSBWebDAVExpandCalendarEvent();
        FOnCalculateFreeBusy = new TSBWebDAVCalculateFreeBusyEvent();
        FUseCalDAV = false;
        FMaxResourceSize = 0;
        FMaxRecurrenceInstances = 100;
        FMaxAttendeesPerInstance = 50;
        // The default window runs from 1950-01-01 00:00:00.000 to 2050-01-01 00:00:00.000, given
        // as year, month, day, hour, minute, second and millisecond parts.
        FMinDateTime = SBDateUtils.sbEncodeDateTime((short)1950, (short)1, (short)1, (short)0, (short)0, (short)0, (short)0);
        FMaxDateTime = SBDateUtils.sbEncodeDateTime((short)2050, (short)1, (short)1, (short)0, (short)0, (short)0, (short)0);
    }

    public void Destroy()
    {
        super.Destroy();
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getMaxAttendeesPerInstance()
    {
        return FMaxAttendeesPerInstance;
    }

    public java.util.Date getMaxDateTime()
    {
        return FMaxDateTime;
    }

    public int getMaxRecurrenceInstances()
    {
        return FMaxRecurrenceInstances;
    }

    public int getMaxResourceSize()
    {
        return FMaxResourceSize;
    }

    public java.util.Date getMinDateTime()
    {
        return FMinDateTime;
    }

    public TSBWebDAVCalculateFreeBusyEvent getOnCalculateFreeBusy()
    {
        // A fresh event object is built on every call and handed to the stored event's
        // fpcDeepCopy, so callers never receive the field itself.
        TSBWebDAVCalculateFreeBusyEvent result = new TSBWebDAVCalculateFreeBusyEvent();
        FOnCalculateFreeBusy.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVCheckIfCalendarEvent getOnCheckIfCalendar()
    {
        TSBWebDAVCheckIfCalendarEvent result = new TSBWebDAVCheckIfCalendarEvent();
        FOnCheckIfCalendar.fpcDeepCopy(result);
        return result;
    }

    public TSBCheckUIDUniquenessEvent getOnCheckUIDUniqueness()
    {
        TSBCheckUIDUniquenessEvent result = new TSBCheckUIDUniquenessEvent();
        FOnCheckUIDUniqueness.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVExpandCalendarEvent getOnExpandCalendar()
    {
        TSBWebDAVExpandCalendarEvent result = new TSBWebDAVExpandCalendarEvent();
        FOnExpandCalendar.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVSetAsCalendarEvent getOnSetAsCalendar()
    {
        TSBWebDAVSetAsCalendarEvent result = new TSBWebDAVSetAsCalendarEvent();
        FOnSetAsCalendar.fpcDeepCopy(result);
        return result;
    }

    public boolean getUseCalDAV()
    {
        return FUseCalDAV;
    }

    public void setMaxAttendeesPerInstance(int Value)
    {
        FMaxAttendeesPerInstance = Value;
    }

    /**
     * Stored as given, with no comparison against FMinDateTime; a null Value is kept as well.
     */
    public void setMaxDateTime(java.util.Date Value)
    {
        FMaxDateTime = Value;
    }

    public void setMaxRecurrenceInstances(int Value)
    {
        FMaxRecurrenceInstances = Value;
    }

    /**
     * No range check; 0 is the value the constructor starts with.
     */
    public void setMaxResourceSize(int newValue)
    {
        FMaxResourceSize = newValue;
    }

    public void setMinDateTime(java.util.Date Value)
    {
        FMinDateTime = Value;
    }

    /**
     * The field keeps its own object and is only passed to newValue.fpcDeepCopy; a null newValue
     * throws NullPointerException.
     */
    public void setOnCalculateFreeBusy(TSBWebDAVCalculateFreeBusyEvent newValue)
    {
        newValue.fpcDeepCopy(FOnCalculateFreeBusy);
    }

    public void setOnCheckIfCalendar(TSBWebDAVCheckIfCalendarEvent newValue)
    {
        newValue.fpcDeepCopy(FOnCheckIfCalendar);
    }

    public void setOnCheckUIDUniqueness(TSBCheckUIDUniquenessEvent newValue)
    {
        newValue.fpcDeepCopy(FOnCheckUIDUniqueness);
    }

    public void setOnExpandCalendar(TSBWebDAVExpandCalendarEvent newValue)
    {
        newValue.fpcDeepCopy(FOnExpandCalendar);
    }

    public void setOnSetAsCalendar(TSBWebDAVSetAsCalendarEvent newValue)
    {
        newValue.fpcDeepCopy(FOnSetAsCalendar);
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public void setUseCalDAV(boolean newValue)
    {
        FUseCalDAV = newValue;
    }

}
