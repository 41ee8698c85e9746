package obnorix.DAVCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/*
 * This class serves as a storage for XML namespaces. It allows adding namespaces 
 * and automatically assigning them one- or two-letter prefixes.
 */
public class TElWebDAVNamespacePrefixMap extends TSBBaseObject
{
  /**
   * Prefixes are letters taken from this string by a namespace's position in the sorted list.
   */
  static String PREFIX_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  protected TElStringList FList;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /*
   * Clears the namespace list.
   */
  public final void clear()
  {
    FList.clear();
  }

  /*
   * Adds a new namespace to the list.
   */
  public final void addNS(String ns)
  {
    int[] u = new int[1];

    // Duplicates are ignored, so each namespace appears once and has exactly one position.
    if (!FList.find(ns, u))
    {
      FList.add(ns);
    }
  }

  /*
   * Removes a namespace from namespace list.
   */
  public final void removeNS(String ns)
  {
    int[] u = new int[1];

    if (FList.find(ns, u))
    {
      // Removing a namespace moves every later entry up one place, which changes the prefixes
      // those entries get.
      FList.removeAt(u[0]);
    }
  }

  /*
   * Returns a prefix corresponding to the specified namespace.
   */
  public final String getPrefix(String ns)
  {
    try
    {
      String result = "";
      int[] index = new int[1];
      int i;
      int j;

      boolean found = FList.find(ns, index);
      i = index[0];
      // A namespace that is not in the list gets an empty prefix. Because the list is sorted,
      // adding or removing a namespace can change the prefixes of others.
      if (found)
      {
        // unsigned comparison: indices below 26 get a single letter
        if (((0x80000000 ^ i) < -2147483622))
        {
          String[] prefixConcat = new String[1];
          system.fpc_initialize_array_unicodestring(prefixConcat, 0);
          prefixConcat[0] = "";
          system.fpc_unicodestr_concat(prefixConcat, "", system.fpc_uchar_to_unicodestr(PREFIX_CHARS.charAt(i)));
          result = prefixConcat[0];
        }
        else
        {
          if ((i >= 26) && (i <= 676))
          {
            // Subtracting the 26 single-letter indices makes the first two-letter index read as "AA":
            // for i = 26, j = 0, giving letters at 0/26 = 0 and 0%26 = 0.
            j = i - 26;
            String[] prefixConcat = new String[1];
            system.fpc_initialize_array_unicodestring(prefixConcat, 0);
            prefixConcat[0] = "";
            system.fpc_unicodestr_concat_multi(prefixConcat, new String[] {"", system.fpc_uchar_to_unicodestr(PREFIX_CHARS.charAt(j / 26)), system.fpc_uchar_to_unicodestr(PREFIX_CHARS.charAt(j % 26))});
            result = prefixConcat[0];
          }
          else
          {
            throw new Exception("TElWebDAVNamespacePrefixMap supports only 2-character prefixes");
          }
        }
      }

      return result;
    }
    catch (Throwable thrown)
    {
      // Rethrows the error without wrapping it, so callers see the original exception type.
      throw rethrowUnchecked(thrown);
    }
  }

  public /*constructor*/TElWebDAVNamespacePrefixMap(boolean predefined)
  {
    FList = new TElStringList();
    // The list must be sorted before anything is added, because find and the prefix positions
    // depend on sorted order.
    FList.setSorted(true);

    if (predefined)
    {
      // WebDAV built-in namespace
      addNS("DAV:");

      // CardDAV
      addNS("urn:ietf:params:xml:ns:carddav");
    }
  }

  @Override
  public void Destroy()
  {
    Object[] listHolder = new Object[] {FList};
    SBUtils.freeAndNil(listHolder);
    FList = (TElStringList) listHolder[0];
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElWebDAVNamespacePrefixMap()
  {
    // Implicit empty constructor body
  }

  /*
   * Rethrows any throwable, checked or not, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to T is not checked at run time, so the original throwable passes through the
    // method's declaration unchanged.
    throw (T) thrown;
  }
}
