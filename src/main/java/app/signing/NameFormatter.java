/*
 * Reads an option through builder. With a nonempty prefix, the name "Key" and prefix "x" read
 * "Key[x]"; otherwise readOptionAlt receives the bare name.
 */
package app.signing;

final class NameFormatter
{
	public NameFormatter ()
	{
	}

	public String formatName(String name)
	{
		if ((prefix != null ? prefix.length() : 0) > 0)
			return builder.readOption((name != null ? name : "") + "[" + prefix + "]");
		else
			return builder.readOptionAlt(name);
	}

	public String prefix;
	public CertValidatorAdapter builder;
}
