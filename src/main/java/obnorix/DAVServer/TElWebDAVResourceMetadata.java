/*
 * Keeps a resource's string attributes in a dictionary keyed by name and persists them as text
 * lines of the form name=value. Each value is wrapped in a TElDAVStringValue. saveToStream and
 * loadFromStream pass through save and load using a temporary string list, which is freed even
 * when an error occurs.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVError;

public class TElWebDAVResourceMetadata extends TObject{
  protected TElDictionary FAttributes;

  public TElWebDAVResourceMetadata() 
  {
    FAttributes = new TElDictionary();
  }

  /**
   * freeAndNil receives the dictionary in a one-element array, and the returned reference is
   * written back into FAttributes before the base cleanup runs.
   */
  public void Destroy() {
    
    Object []arrayDestroy = new Object[] {FAttributes};
    SBUtils.freeAndNil(arrayDestroy);
    FAttributes = (TElDictionary)arrayDestroy[0];
    super.Destroy();
  }

  public final int getCount() {
    return FAttributes.getCount();
  }

  /**
   * containsKey chooses between add and setItem, so writing an existing name replaces its value
   * rather than adding a second entry.
   */
  public final void write(String name, String value) {
    
    if (!FAttributes.containsKey(name))
    {
      FAttributes.add(name, new TElDAVStringValue(value));
    }
    else
    {
      FAttributes.setItem(name, new TElDAVStringValue(value));
    }
  }

  /**
   * If the name is missing, returns false and leaves value untouched.
   */
  public final boolean read(String name, TSBString value) {
    
    boolean result;
    TObject[] result_ptr = new TObject[] {null};
    result = FAttributes.tryGetValue(name, result_ptr);
    if (result)
    {
      TSBString.assign(((TElDAVStringValue)result_ptr[0]).getValue()).fpcDeepCopy(value);
    }
    return result;
  }

  public final void delete(String name) {
    FAttributes.remove(name);
  }

  public final void clear() {
    FAttributes.clear();
  }

  /**
   * Writes one line per entry in dictionary index order; for example, name lang with value en
   * becomes the line lang=en.
   */
  protected final TElStringList save() {

    TElStringList result = new TElStringList();
    int i;
    int stop;
    // stop is -1 for an empty dictionary, so the loop is skipped and an empty list is returned.
    stop = FAttributes.getCount() - 1;
    if (stop >= 0)
      for(i = 0; i <= stop; i++)
      {
        String[] line = new String[] {""};
        system.fpc_unicodestr_concat_multi(line, new String[] {FAttributes.getStringKeys(i), "=", ((TElDAVStringValue)FAttributes.getValues(i)).getValue()});
        result.add(line[0]);
      }
    
    return result;
  }

  /**
   * Replaces all current attributes; any line without an '=' separator aborts the load with an
   * error.
   */
  protected final void load(TElStringList metadata) {
    
    int i;
    int stop;
    // The attributes are cleared first and lines are added one at a time. If line three has no
    // '=', the entries from lines one and two stay loaded when the error is thrown.
    FAttributes.clear();
    stop = metadata.getCount() - 1;
    if (stop >= 0)
      for(i = 0; i <= stop; i++)
      {
        // The line is split at the first '=', so a value containing '=' is kept whole.
        String line = metadata.getString(i);
        int sep = line.indexOf('=');
        if (sep >= 0)
        {
          FAttributes.add(line.substring(0, sep), new TElDAVStringValue(line.substring(sep + 1)));
        }
        else
        {
          throw new EElWebDAVError("Wrong metadata file content");
        }
      }
  }

  /**
   * The caller owns the stream; only the list built by save is freed here.
   */
  public final void saveToStream(TElStream stream) {

    TElStringList lines = save();
    try
    {
      lines.saveToStream(stream);
    }
    finally
    {
        Object []arrayDestroy = new Object[] {lines};
        SBUtils.freeAndNil(arrayDestroy);
        lines = (TElStringList)arrayDestroy[0];
    }
  }

  /**
   * If loading fails partway, the attributes hold the lines read so far, but the temporary list is
   * still freed.
   */
  public final void loadFromStream(TElStream stream) {

    TElStringList lines = new TElStringList();
    try
    {
      lines.loadFromStream(stream);
      load(lines);
    }
    finally
    {
        Object []arrayDestroy = new Object[] {lines};
        SBUtils.freeAndNil(arrayDestroy);
        lines = (TElStringList)arrayDestroy[0];
    }
  }

  public static void fpc_init_typed_consts_helper() {}

  static {
    fpc_init_typed_consts_helper();
  }

  
}
