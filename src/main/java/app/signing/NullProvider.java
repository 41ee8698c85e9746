package app.signing;

// NullProvider always returns null.
public class NullProvider
{
	/**
	 * Always returns null.
	 */
	public static Object get()
	{
		return null;
	};
};
