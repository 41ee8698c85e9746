/*
 * Strips an optional format prefix, which ends at the first '|', from an identifier and keeps the
 * parsed format in the public format field.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

final class FormatPrefix
{
	
	public int format;
	
	
	public FormatPrefix()
	{
		super();
		
	}
	
	public String stripFormatPrefix(String id)
	{
		String result = id;
		
		// Each call resets format to 8 first. If parsing the prefix throws, format stays 8 and the
		// whole identifier comes back unchanged.
		format = 8;
		
		int delim = SBStrUtils.stringIndexOf(id, '|');
		if (delim >= 1)
		{
			String fstr = SBStrUtils.stringSubstring(id, 1, delim - 1);
			String rem = SBStrUtils.stringSubstring(id, delim + 1);
			
			try
			{
				format = app.signing.SamlBindings.parseBinding(fstr);
				result = rem;
			}
			catch (Throwable e)
			{
				// unparsable prefix: the identifier is returned unchanged
			}
			
		}
		
		return result;
	}
	
}
