/*
 * Holds a signed time interval as a long tick count. The constructors sum days, hours, minutes,
 * seconds and milliseconds scaled by SBConstants factors, and the getters split the count back
 * into components. add, subtract and negate return new instances and leave this one unchanged.
 * addTo and substractFrom shift a Date by the span's whole milliseconds. By the divisors used, one
 * millisecond is 10,000 ticks.
 */
package obnorix.Base;

import java.util.Calendar;

import org.freepascal.rtl.TObject;

/*
	An equivalent of TimeSpan in C#. Stores and allows manipulation with time intervals
*/

public class TimeSpan extends TObject
{	
	long FTicks;

	public TimeSpan()
	{
		super();
		FTicks = 0;
	}
	
	/**
	 * cls is not used; each call returns a new zero span.
	 */
	public static TimeSpan zero(Class<? extends TimeSpan> cls)
	{
		TimeSpan result = new TimeSpan(0L);
		return result;
	}	
	
	public TimeSpan(long aTicks)
	{
		super();
		FTicks = aTicks;		
	}
	
	public TimeSpan(int hours, int minutes, int seconds)
	{
		super();
		// Components are not range-checked, so 25 hours or negative minutes are simply summed in.
		FTicks = ((hours * SBConstants.TicksPerHour) + (minutes * SBConstants.TicksPerMinute) + (seconds * SBConstants.TicksPerSec));
	}
	
	public TimeSpan(int days, int hours, int minutes, int seconds)
	{
		super();
		FTicks = ((days * SBConstants.TicksPerDay) + (hours * SBConstants.TicksPerHour) + (minutes * SBConstants.TicksPerMinute) + (seconds * SBConstants.TicksPerSec));		
	}	
	public TimeSpan(int days, int hours, int minutes, int seconds, int milliseconds)
	{
		super();
		FTicks = ((days * SBConstants.TicksPerDay) + (hours * SBConstants.TicksPerHour) + (minutes * SBConstants.TicksPerMinute) + (seconds * SBConstants.TicksPerSec) + (milliseconds * SBConstants.TicksPerMS));		
	}	
	
	public final int getDays()
	{
		int result;
		// Truncates toward zero; for example, 900,000,000,000 ticks give 1 day, and getHours gives
		// 25 % 24 = 1.
		result = (int) (FTicks / 864000000000L);
		return result;	
	}
	
	public final int getHours()
	{
		int result;
		// Java's % keeps the dividend's sign, so -36,000,000,000 ticks give -1 hour and 0 days.
		result = (int) ((FTicks / 36000000000L) % 24);
		return result;		
	}
	
	public final int getMinutes()
	{
		int result;
		result = (int) ((FTicks / 600000000L) % 60);
		return result;			
	}	

	public final int getSeconds()
	{
		int result;
		result = (int) ((FTicks / 10000000L) % 60);
		return result;			
	}
	
	public final int getMilliseconds()
	{
		int result;
		result = (int) ((FTicks / 10000L) % 1000);
		return result;			
	}
	
	public final double getTotalMilliseconds()
	{
		double result, tempResult;
		
		tempResult = FTicks / SBConstants.TicksPerMS;
		if (9.223372036854776E18 >= tempResult)
			result = tempResult;
		else
			result = 9.223372036854776E18;
		
		if (-9.223372036854776E18 <= result)
			return result;
		else
			return -9.223372036854776E18;
	}	

	public long getTicks()
	{
		return FTicks;
	}
	
	public final TimeSpan add(TimeSpan ts)
	{
		TimeSpan result;
		
		// Neither operand changes; the long sum wraps on overflow as in plain Java arithmetic.
		result = new TimeSpan(FTicks + ts.getTicks());		

		return result;		
	}
	
	public final TimeSpan subtract(TimeSpan ts)
	{
		TimeSpan result;
		
		result = new TimeSpan(FTicks - ts.getTicks());		

		return result;				
	}
	
	public final java.util.Date addTo(java.util.Date dt)
	{
		java.util.Date result;
	    java.util.Calendar calendar = java.util.Calendar.getInstance();
	    calendar.setTime(dt);
	    
	    // The offset is applied as a long count of milliseconds, so spans of any length
	    // fit in one step.
	    calendar.setTimeInMillis(calendar.getTimeInMillis() + new Double(getTotalMilliseconds()).longValue());
	    
	    result = calendar.getTime();
		
		return result;
	}

	public final java.util.Date substractFrom(java.util.Date dt)
	{
		java.util.Date result;
	    java.util.Calendar calendar = java.util.Calendar.getInstance();
	    calendar.setTime(dt);
	    
	    // Mirrors addTo with the offset subtracted; Double.longValue drops any fractional
	    // millisecond, truncating toward zero.
	    calendar.setTimeInMillis(calendar.getTimeInMillis() - new Double(getTotalMilliseconds()).longValue());
	    
	    result = calendar.getTime();
		
		return result;
	}		
	
	public final TimeSpan negate()
	{
		return new TimeSpan(-FTicks);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
