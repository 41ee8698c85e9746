/*
 * Keeps one process-wide default logger. The getter creates a standard logger the first time it is
 * read, and the setter can replace it. Both paths take the global lock, and an owned logger is
 * registered as a global object. When an owned logger is replaced, it is unregistered and freed
 * first. Log entries go to whichever logger is current.
 */
package obnorix.Base;

public final class SBLogger 
{
	static TElCustomGlobalLogger G_DefaultGlobalLogger = null;
	static boolean G_DefaultGlobalLoggerOwned = false;

	public static final void setDefaultGlobalLogger(TElCustomGlobalLogger Value, boolean Owned)
	{
		if (Value != G_DefaultGlobalLogger)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				TElCustomGlobalLogger OldLogger = G_DefaultGlobalLogger;
				G_DefaultGlobalLogger = Value;
				// This reads the ownership flag of the outgoing logger, so the flag must not be
				// overwritten with Owned until after this check.
				if ((OldLogger != null) && G_DefaultGlobalLoggerOwned)
				{
					SBUtils.unregisterGlobalObject(OldLogger);
					Object[] _ref_OldLogger = new Object[] { OldLogger };
					SBUtils.freeAndNil(_ref_OldLogger);
					OldLogger = (TElCustomGlobalLogger) _ref_OldLogger[0];
				}
				G_DefaultGlobalLoggerOwned = Owned;
				if (Owned && (Value != null))
				{
					SBUtils.registerGlobalObject(Value);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
	}

	public static final TElCustomGlobalLogger getDefaultGlobalLogger()
	{
		if (G_DefaultGlobalLogger == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				// The check is repeated under the lock so that threads racing past the first check
				// create only one logger.
				if (G_DefaultGlobalLogger == null)
				{
					TElCustomGlobalLogger Logger = new TElStandardGlobalLogger();
					SBUtils.registerGlobalObject(Logger);
					G_DefaultGlobalLogger = Logger;
					G_DefaultGlobalLoggerOwned = true;
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DefaultGlobalLogger;
	}

	public static final void recordEntryInGlobalLog(TSBGlobalLoggerLevel level, String message, String extendedInfo)
	{
		getDefaultGlobalLogger().logEntry(level, message, extendedInfo);
	}

}
