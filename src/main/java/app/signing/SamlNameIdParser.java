/*
 * Reads SAML name identifiers written as semicolon-separated key=value pairs, such as
 * "Format=f;Value=alice". The static parseInto fills a SamlIdentifier, and other classes reach it
 * through the NameIdCodec singleton. getProperty pulls one key straight from the string without
 * building an identifier. isEquivalent parses two strings and compares the resulting identifiers.
 * Keys match case-insensitively against six names, and parseInto throws XmlSecurityException on
 * any other key.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public class SamlNameIdParser extends app.signing.BaseSigner
{
	
	protected String text;
	
	public SamlNameIdParser(Object value, Object defaultValue)
	{
		super(value, defaultValue);
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String value)
	{
		text = value;
	}
	
	public static void parseInto(SamlNameIdParser.NameIdCodec f, String data, app.signing.SamlIdentifier idn)
	{
		
		String[] args = CoreUtils.splitChar(data, ';', true);
		// Empty input returns before reset, so idn keeps its current values.
		if ((args != null ? args.length : 0) == 0)
		return;
		
		idn.reset();
		
		String[] pair = CoreUtils.resizeStrings(null, 2);
		for (int i = 0, count = (args != null ? args.length : 0); i < count; i++)
		{
			String rac = args[i];
			
			int sep = CoreUtils.indexOf(rac, "=");
			
			// A segment with no '=' is taken as the bare value, so "alice" sets Value to alice.
			// Otherwise the key is the text before the first '=' and the rest is the value, so
			// "Format=a=b" gives key Format and value "a=b".
			if (sep >= CoreUtils.baseIndex())
			{
				pair[0] = CoreUtils.substring(rac, CoreUtils.baseIndex(), sep - CoreUtils.baseIndex());
				pair[1] = CoreUtils.substringFrom(rac, sep + 1);
			}
			else
			{
				pair[0] = "Value";
				pair[1] = rac;
			}
			
			// Pairs apply in order, so when a key repeats, the last occurrence wins.
			if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "Format"))
			{
				idn.setFormat(pair[1]);
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "NameQualifier"))
			{
				idn.setNameQualifier(pair[1]);
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "IDType"))
			{
				idn.setIdType(pair[1]);
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "SPNameQualifier"))
			{
				idn.setSpNameQualifier(pair[1]);
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "SPProvidedID"))
			{
				idn.setSpProvidedId(pair[1]);
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(pair[0], "Value"))
			{
				idn.setValue(pair[1]);
			}
			else
			{
				// Pairs before the unknown key have already been written to idn when this throws.
				throw rethrow(new XmlSecurityException(1048580, "Invalid SAML ID format"));
			}
		}
		
	}
	
	public String getProperty(String idn, String pn)
	{
		
		String result = CoreUtils.emptyString();
		
		// The property name is checked before the string is read, so a bad name throws even when
		// idn is empty.
		if (!SBStrUtils.stringEqualsIgnoreCase(pn, "Format") && !SBStrUtils.stringEqualsIgnoreCase(pn, "NameQualifier") && !SBStrUtils.stringEqualsIgnoreCase(pn, "IDType") && !SBStrUtils.stringEqualsIgnoreCase(pn, "SPNameQualifier") && !SBStrUtils.stringEqualsIgnoreCase(pn, "SPProvidedID") && !SBStrUtils.stringEqualsIgnoreCase(pn, "Value"))
		throw rethrow(new XmlSecurityException(1048580, "Invalid property name"));
		
		String[] args = CoreUtils.splitChar(idn, ';', true);
		if ((args != null ? args.length : 0) == 0)
		return result;
		
		for (int i = 0, count = (args != null ? args.length : 0); i < count; i++)
		{
			String rac = args[i];
			String[] pair = CoreUtils.splitChar(rac, '=', true);
			
			// Here a segment must split into exactly two parts. A bare value such as "alice",
			// which parseInto accepts, ends the search and returns the empty result.
			if (pair == null || pair.length != 2)
			return result;
			
			// The first matching key is returned, whereas parseInto keeps the last.
			if (SBStrUtils.stringEqualsIgnoreCase(pn, pair[0]))
			return pair[1];
		}
		
		return result;
		
	}
	
	public boolean isEquivalent(String s1, String s2)
	{
		
		boolean result = false;
		app.signing.SamlIdentifier i1 = new app.signing.SamlIdentifier();
		app.signing.SamlIdentifier i2 = new app.signing.SamlIdentifier();
		
		{
			// Stands in for try/finally. Both identifiers go to CoreUtils.ignore whether or not
			// parsing fails, and then any captured exception is rethrown. An unknown key in either
			// string therefore propagates instead of giving false.
			Throwable tryFinallyException = null;
			try
			{
				app.signing.SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(s1, i1);
				app.signing.SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(s2, i2);
				result = i1.equals(i2);
			}
			catch (Throwable ex)
			{
				tryFinallyException = ex;
			}
			
			CoreUtils.ignore(i1);
			CoreUtils.ignore(i2);
			if (tryFinallyException != null)
			throw rethrow(tryFinallyException);
		}
		
		return result;
		
	}
	
	// Throws any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	public static class NameIdCodec extends app.signing.BaseSigner.ValueConverter
	{
		/**
		 * Shared codec used by the data classes. Its protected constructor leaves subclasses as
		 * the only other way to create one.
		 */
		public static final app.signing.SamlNameIdParser.NameIdCodec INSTANCE = new app.signing.SamlNameIdParser.NameIdCodec();
		
		protected NameIdCodec()
		{
		}
		
		public void parseInto(String data, app.signing.SamlIdentifier idn)
		{
			app.signing.SamlNameIdParser.parseInto(this, data, idn);
		}
		
	}
	
}
