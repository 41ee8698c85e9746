/*
 * Keeps one process-wide exception handler and routes exceptions to it. getDefaultExceptionHandler
 * creates a standard handler under the global lock on first use, setDefaultExceptionHandler swaps
 * in another and frees the previous one, and defaultExceptionHandler delegates to whichever is
 * current, logging before and after when a dumper is active.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBBaseClasses
{
	static TElCustomExceptionHandler G_DefaultExceptionHandler;

	public static final boolean defaultExceptionHandler(Exception e, String pDumpText)
	{
		boolean result;
		// Logging runs only when a dumper exists and its level ordinal is nonzero.
		if((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, pDumpText, "Base", "SBUtils", "", "DefaultExceptionHandler", e);

		// A first call here creates the standard handler if none was set.
		result = getDefaultExceptionHandler().handleException(e);

		if((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, pDumpText, "Base", "SBUtils", "", "DefaultExceptionHandler", message[0]);
		}
		return result;
	}

	public static final void setDefaultExceptionHandler(TElCustomExceptionHandler value)
	{
		TElCustomExceptionHandler oldHandler;
		oldHandler = G_DefaultExceptionHandler;
		G_DefaultExceptionHandler = value;
		// Setting null clears the field, so the next lookup builds a fresh standard handler.
		if(oldHandler != null)
			{
				Object[] handlerRef = new Object[] { oldHandler };
				SBUtils.freeAndNil(handlerRef);
				oldHandler = (TElCustomExceptionHandler) handlerRef[0];
			}
	}

	public static final TElCustomExceptionHandler getDefaultExceptionHandler()
	{
		TElCustomExceptionHandler result;
		if(G_DefaultExceptionHandler == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				// Rechecked under the lock so two threads that both saw null create only one
				// handler.
				if(G_DefaultExceptionHandler == null)
				{
					TElStandardExceptionHandler handler;
					handler = new TElStandardExceptionHandler();
					SBUtils.registerGlobalObject(handler);
					G_DefaultExceptionHandler = handler;
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_DefaultExceptionHandler;
		return result;
	}
}
