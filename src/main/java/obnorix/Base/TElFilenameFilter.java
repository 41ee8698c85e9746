/*
 * Filters file names by accepting a name when it fully matches either of two patterns compiled
 * once in the constructor: one is translated from a wildcard mask by globToRegex, and the other is
 * used as a regular expression as given. The directory argument of accept plays no part in the
 * decision.
 */
package obnorix.Base;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElFilenameFilter extends TObject implements FilenameFilter {
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	protected Pattern FMaskPattern;

	protected Pattern FRegexPattern;

	public TElFilenameFilter(String AMask, String ARegex) {
		super();
		// Both patterns are compiled here so accept does no parsing; an invalid ARegex makes
		// Pattern.compile throw PatternSyntaxException.
		FMaskPattern = Pattern.compile(globToRegex(AMask));
		FRegexPattern = Pattern.compile(ARegex);
	}

	// Converts a wildcard mask (with *, ?, {a,b} and backslash escapes) into a regular expression.
	protected final String globToRegex(String AMask) {
		char c = 0;
		int i = 0;
		int l = 0;
		char[] xcs = null;
		boolean bsl = false;
		int nbr = 0;

		AMask = SBStrUtils.stringTrim(AMask);
		// "*.*" is returned early as ".*" so it also matches names without a dot, which a literal
		// translation would not.
		if (system.fpc_unicodestr_compare_equal(AMask, "*.*") == 0) {
			return ".*";
		}

		StringBuilder buf = new StringBuilder(AMask == null ? 0 : AMask.length());
		xcs = AMask.toCharArray();
		l = (xcs != null ? xcs.length : 0) - 1;
		i = -1;
		bsl = false;
		nbr = 0;

		// Walks the mask left to right; bsl marks a preceding unescaped backslash, and nbr counts
		// open braces so commas and closing braces become alternation only inside a group.
		// Example: "*.{txt,log}" becomes ".*\.(txt|log)".
		while (l >= (i + 1)) {
			i++;
			c = xcs[i];
			{
				// Subtracting '$' maps the handled characters to small case numbers; regex
				// metacharacters with no wildcard meaning get a backslash prefix so they match
				// literally.
				switch ((char) (c - '$')) {
				case 0:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 1:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 4:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 5:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 6:
					if (!bsl) {
						buf.append(".*");
					} else {
						buf.append("\\*");
					}
					break;

				case 7:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 8:
					if (nbr > 0 && !bsl) {
						buf.append("|");
					} else if (!bsl) {
						buf.append(",");
					} else {
						buf.append("\\,");
					}
					// the escape flag is left as it is for the next character
					continue;

				case 10:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 27:
					if (!bsl) {
						buf.append(".");
					} else {
						buf.append("\\?");
					}
					break;

				case 28:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 56:
					if (!bsl) {
						bsl = true;
						// Continuing skips the reset at the end of the loop, so the flag carries
						// over to the next character.
						continue;
					} else {
						buf.append("\\\\");
					}
					break;

				case 58:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 87:
					if (!bsl) {
						buf.append("(");
						nbr++;
					} else {
						buf.append("\\{");
					}
					break;

				case 88:
					buf.append("\\");
					buf.append(xcs[i]);
					break;

				case 89:
					if (nbr > 0 && !bsl) {
						buf.append(")");
						nbr--;
					} else if (!bsl) {
						buf.append("}");
					} else {
						buf.append("\\}");
					}
					break;

				default:
					{
						buf.append(c);
					}
				}
			}

			// Every character except an unescaped backslash or a comma clears the escape flag.
			bsl = false;
		}

		return buf.toString();
	}

	@Override
	public final boolean accept(File Dir, String Name) {
		// matches() requires the whole name to match, not just a substring.
		return (FMaskPattern.matcher(Name).matches() || FRegexPattern.matcher(Name).matches());
	}

	public TElFilenameFilter() {
	}
    public static void fpc_init_typed_consts_helper()
    {
    }
    static {
        // Runs the helper once when the class is loaded; its body is empty.
        fpc_init_typed_consts_helper();
    }

}
