/*
 * Provides thread priority levels on a 1 to 10 scale and a sleep that needs no checked-exception
 * handling.
 */
package obnorix.Base;

public final class SBThreading
{

public static final byte tpIdle = 1;
public static final byte tpLowest = 2;
public static final byte tpLower = 3;
public static final byte tpNormal = 5;
public static final byte tpHigher = 7;
public static final byte tpHighest = 8;
public static final byte tpTimeCritical = 10;


public final static void sleep(int msec)
{
  try {
    java.lang.Thread.sleep(msec);
  } catch (Throwable thrown) {
    // Any throwable, including InterruptedException, propagates unchanged without a throws clause.
    throw rethrow(thrown);
  }
}

// rethrows a checked exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  throw (T) thrown;
}

} // SBThreading
