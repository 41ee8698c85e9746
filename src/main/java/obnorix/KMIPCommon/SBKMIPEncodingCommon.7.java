package obnorix.KMIPCommon;
import org.freepascal.rtl.system;
import obnorix.Base.SBStrUtils;

// Maps KMIP tag type names to their numeric codes and converts text to camel case,
// using the character tables below.
public final class SBKMIPEncodingCommon 
{
  static char[] lowerAlphabet;
  static char[] upperAlphabet;
  static char[] digits;
  static char[] underscore;

  /**
   * Returns the numeric code 1 to 10 for a tag type name. Names are compared as given, and any
   * unlisted name throws EElKMIPError.
   */
  public static final int tagTypeValue(String tagTypeName) 
  {
    int Result;
	
	// an empty name counts as a structure
	if (((tagTypeName == null) ? 0 : tagTypeName.length()) == 0)
		return 1;
	
    if (SBStrUtils.stringEquals(tagTypeName, "Structure"))
	{
		Result = 1;
		return Result;
	}
	
    if (SBStrUtils.stringEquals(tagTypeName, "Integer"))
	{
		Result = 2;
		return Result;
	}
    
	if (SBStrUtils.stringEquals(tagTypeName, "LongInteger"))
	{
		Result = 3;
		return Result;
	}
	
    if (SBStrUtils.stringEquals(tagTypeName, "BigInteger"))
    {
        Result = 4;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Enumeration"))
    {
        Result = 5;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Boolean"))
    {
        Result = 6;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "TextString"))
    {
        Result = 7;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "ByteString"))
    {
        Result = 8;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "DateTime"))
    {
        Result = 9;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Interval"))
    {
        Result = 10;
		return Result;
	}
    
    // Reached only when no listed name matched and the name is not empty.
    throw new EElKMIPError("Unknown Tag Type");
  }

  /**
   * Returns false for a null or empty array. The scan stops at the first match. The v argument is
   * not read here.
   */
  public static final boolean charPresentInArray(CamelCaseVars v, char item, char[] arr) 
  {
    boolean Result;
    int i;
    boolean fin;
    
    Result = false;
    fin = false;
    int stop = (arr == null ? 0 : arr.length) - 1;
    
    if (stop >= 0)
    {
	
	  i = -1;
      
	  do
      {
		  i++;
        
		  if (arr[i] == item)
        {
          Result = true;
          fin = true;
        }
      }
	  while (!((fin) || (stop <= i)));    
    }
    return Result;
  }

  /**
   * Builds a camel-case identifier. Separators become spaces, the words are capitalised, and the
   * spaces are then removed. A null or empty input returns an empty string.
   */
  public static final String camelCase(String s) 
  {
    String Result;
    CamelCaseVars v = new CamelCaseVars();
    
    String s1 = "";
    int len = (s == null) ? 0 : s.length();
    Result = s1;
    
    if (len == 0)
	  return Result;
    
    // Parentheses are replaced one for one, so s1 keeps the length len of s.
    s1 = SBStrUtils.stringReplace(s, "(", " ");
    s1 = SBStrUtils.stringReplace(s1, ")", " ");
    
    // Characters outside letters, digits and underscore become a space when a word follows,
    // otherwise an underscore. fpc_unicodestr_setchar takes 1-based positions.
    for (int p = 0; p < len; p++ )
    {
      if (charPresentInArray(v, s1.charAt(p), lowerAlphabet) || charPresentInArray(v, s1.charAt(p), upperAlphabet) || charPresentInArray(v, s1.charAt(p), digits) || charPresentInArray(v, s1.charAt(p), underscore))
      {
		  continue;
      }
      // The check p + 3 <= len keeps p + 1 and p + 2 in range. For example, the '-' in "a-Bc" is
      // followed by a letter and then a lowercase letter, so it becomes a space.
      if (p + 3 <= len && (charPresentInArray(v, s1.charAt(p + 1), lowerAlphabet) || charPresentInArray(v, s1.charAt(p + 1), upperAlphabet)) && charPresentInArray(v, s1.charAt(p + 2), lowerAlphabet))
      {
    	s1 = system.fpc_unicodestr_setchar(s1, p + 1, (char)32);
        continue;
      }
      // A space is already a word break, so it is left as is and not turned into an underscore.
      if (s1.charAt(p) != 32)
      {
    	s1 = system.fpc_unicodestr_setchar(s1, p + 1, (char)95);
      }
    }
    
    // The first and last characters get the same treatment as the loop, so a stray separator at
    // either end becomes an underscore.
    if (s1.charAt(0) != 32 && !(charPresentInArray(v, s1.charAt(0), lowerAlphabet)) && !(charPresentInArray(v, s1.charAt(0), upperAlphabet)) && !(charPresentInArray(v, s1.charAt(0), digits)) && !(charPresentInArray(v, s1.charAt(0), underscore)))
    {
      s1 = system.fpc_unicodestr_setchar(s1, 1, (char)95);
    }
    
    if (!(s1.charAt(len - 1) == 32) && !(charPresentInArray(v, s1.charAt(len - 1), lowerAlphabet)) && !(charPresentInArray(v, s1.charAt(len - 1), upperAlphabet)) && !(charPresentInArray(v, s1.charAt(len - 1), digits)) && !(charPresentInArray(v, s1.charAt(len - 1), underscore)))
    {
    	s1 = system.fpc_unicodestr_setchar(s1, len, (char)95);
    }
    
    s1 = SBStrUtils.stringTrim(s1);
    
    // A leading digit prefix is moved behind the first word.
    if (charPresentInArray(v, s1.charAt(0), digits) && len >= 2)
    {
      
	  // The characters before the first letter are the prefix. It goes before the first space of
	  // the rest, or at the end if that space is at position 1 or absent.
	  for (int p = 1; p < len; p++ )
      {
        if (charPresentInArray(v, s1.charAt(p), lowerAlphabet) || charPresentInArray(v, s1.charAt(p), upperAlphabet))
        {
          String ts1 = SBStrUtils.stringSubstring(s1, 1, p);
          String ts2 = SBStrUtils.stringRemove(s1, 1, p);
          
          if (SBStrUtils.stringIndexOf(ts2, (char)32) <= 1)
          {
            String[] joined = new String[] { ts2 };
            system.fpc_unicodestr_concat(joined, ts2, ts1);
            s1 = joined[0];
          }
          else
          {
            s1 = SBStrUtils.stringInsert(ts2, SBStrUtils.stringIndexOf(ts2, (char)32), ts1);
          }
          break;
        }
      }
    }
    
    s1 = SBStrUtils.stringTrim(s1);
    
    s1 = system.fpc_unicodestr_setchar(s1, 1, system.upCase(s1.charAt(0)));
    
    // A lowercase letter that follows a space starts a word, so it is uppercased. Once the spaces
    // are removed below, the words join in camel case.
    if (len >= 2)
    {
      for (int p = 1; p < len; p++ )
      {
        if (!(s1.charAt(p - 1) == 32))
        continue;
        
        if (charPresentInArray(v, s1.charAt(p), lowerAlphabet))
        {
          s1 = system.fpc_unicodestr_setchar(s1, p + 1, system.upCase(s1.charAt(p)));
        }
      }
    }
    
    s1 = SBStrUtils.stringReplace(s1, " ", "");
    
    Result = s1;
    return Result;
  }

  /**
   * When convert is false, s is returned unchanged, including null.
   */
  public static final String camelCaseIfNeed(String s, boolean convert) 
  {
    String Result;
    
    if (convert)
    {
      Result = camelCase(s);
      return Result;
    }
    Result = s;
    return Result;
  }
}
