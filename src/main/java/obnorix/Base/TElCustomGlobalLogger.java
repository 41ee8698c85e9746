/*
 * Logging hook with an on/off switch and a stored level. logEntry forwards to internalLogEntry
 * only while the logger is enabled, and the base internalLogEntry does nothing, so entries produce
 * no output unless it is overridden. A new logger starts disabled with level glmNone, and logEntry
 * never consults the level.
 */
package obnorix.Base;

/**
 * Base class for global logging providers.
 *
 */
public class TElCustomGlobalLogger extends TSBBaseObject
{
    protected boolean FEnabled;
    protected TSBGlobalLoggerLevel FLogLevel;

    //The initialization section
    static
    {
        fpc_init_typed_consts_helper();
    }
    public TElCustomGlobalLogger()
    {
        FEnabled = false;
        FLogLevel = TSBGlobalLoggerLevel.glmNone;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    protected void internalLogEntry(TSBGlobalLoggerLevel level, String message, String tag)
    {
    }

    public final void logEntry(TSBGlobalLoggerLevel level, String message, String tag)
    {
        if (FEnabled)
            internalLogEntry(level, message, tag);
    }

    public boolean getEnabled()
    {
        return FEnabled;
    }

    public void setEnabled(boolean Value)
    {
        FEnabled = Value;
    }

    public TSBGlobalLoggerLevel getLogLevel()
    {
        return FLogLevel;
    }

    public void setLogLevel(TSBGlobalLoggerLevel Value)
    {
        FLogLevel = Value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
