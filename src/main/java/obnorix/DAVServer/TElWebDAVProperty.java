/*
 * Represents one WebDAV property, identified by a namespace and name and described by a set of
 * flags, and hands each read, write and removal of its value to pluggable event handlers. When a
 * server is given, the constructor binds the read, write and remove handlers to that server's
 * doReadProperty, doWriteProperty and doRemoveProperty. read calls the plain read handler, or the
 * extended one if the plain one is unset, and then the after-read hook for live properties. write
 * runs the before-write hook for live properties and calls the write handler only if that hook
 * reports success. Each handler gets a TSBBoolean preset to true, and the value it leaves there
 * becomes the method's result.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVProperty extends TObject{

  protected String FNamespace;
  protected String FName;
  /**
   * When true, write calls FOnBeforeWriteValue first and read calls FOnAfterReadValue afterwards;
   * non-live properties skip both hooks.
   */
  protected boolean FLive;
  protected boolean FProtect;
  protected boolean FPrincipal;
  protected boolean FPrincipalMatch;
  protected boolean FAddressBook;
  protected boolean FCalendar;
  protected boolean FAsXML;
  /**
   * This is the only flag the main constructor does not set: it starts false and changes only
   * through setSearch.
   */
  protected boolean FSearch;
  protected boolean FCopy;
  /**
   * The main constructor sets this to SBStrUtils.EmptyString and FDescLang to "en"; the
   * no-argument constructor leaves both null.
   */
  protected String FDescription;
  protected String FDescLang;

  /**
   * read, write and remove count a handler as set only when its method.code is non-null. Setters
   * copy into these objects rather than replacing the field references.
   */
  protected TSBWebDAVPropertyReadValueEvent FOnReadValue = new TSBWebDAVPropertyReadValueEvent();
  protected TSBWebDAVPropertyReadExValueEvent FOnReadExValue = new TSBWebDAVPropertyReadExValueEvent();
  protected TSBWebDAVPropertyAfterReadValueEvent FOnAfterReadValue = new TSBWebDAVPropertyAfterReadValueEvent();
  protected TSBWebDAVPropertyBeforeWriteValueEvent FOnBeforeWriteValue = new TSBWebDAVPropertyBeforeWriteValueEvent();
  protected TSBWebDAVPropertyWriteValueEvent FOnWriteValue = new TSBWebDAVPropertyWriteValueEvent();
  protected TSBWebDAVPropertyRemoveEvent FOnRemove = new TSBWebDAVPropertyRemoveEvent();
  
  /**
   * Watch the argument order: asXML comes before principalMatch and principal, which differs from
   * the field order. With a null server no handler is bound here, so the caller must assign the
   * read, write and remove handlers before those methods run.
   */
  public TElWebDAVProperty(TElWebDAVServer server, String ns, String name, boolean live, boolean protect, boolean asXML, boolean principalMatch, boolean principal, boolean addressBook, boolean calendar, boolean copy) {
    
    super();

    FNamespace = ns;
    FName = name;
    FLive = live;
    FProtect = protect;
    FPrincipalMatch = principalMatch;
    FPrincipal = principal;
    FAddressBook = addressBook;
    FCalendar = calendar;
    FAsXML = asXML;
    FCopy = copy;
    FDescription = SBStrUtils.EmptyString;
    FDescLang = "en";
    // by default the read, write and remove handlers are routed to the server
    if (server != null) {
      // Each Class array lists the parameter types of the server method being bound. It must match
      // the arguments that read, write and remove pass to invoke, including the int level and the
      // TSBBoolean handled flag.
      setOnReadValue(new TSBWebDAVPropertyReadValueEvent(server, "doReadProperty", new Class[] {TObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
      setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(server, "doWriteProperty", new Class[] {TObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
      setOnRemove(new TSBWebDAVPropertyRemoveEvent(server, "doRemoveProperty", new Class[] {TObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
    }
  }

  /**
   * SBUtils.releaseString takes a one-element array so it can replace the reference; each result
   * is stored back into its field before the base Destroy runs.
   */
  public void Destroy() {
    
    String[] arrayRelease = new String[] {FNamespace};
    SBUtils.releaseString(arrayRelease);
    FNamespace = arrayRelease[0];
    arrayRelease = new String[] {FName};
    SBUtils.releaseString(arrayRelease);
    FName = arrayRelease[0];
    arrayRelease = new String[] {FDescription};
    SBUtils.releaseString(arrayRelease);
    FDescription = arrayRelease[0];
    arrayRelease = new String[] {FDescLang};
    SBUtils.releaseString(arrayRelease);
    FDescLang = arrayRelease[0];
    super.Destroy();
  }


  /**
   * Returns false if the before-write hook or the write handler leaves handled false. Throws
   * EElWebDAVServerError only if the write step is reached with no write handler set.
   */
  public final boolean write(String url, int level, String value) {
    
    boolean result = false;
    TSBString lValue = new TSBString();
    TSBBoolean handled = new TSBBoolean();

    // Debug lines are written only when a dumper exists and its level ordinal is non-zero; the
    // same check guards every log block in this class.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", "URL: " + url);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", "Value: " + value);
    }

    // The value is copied into lValue so the before-write hook can rewrite it. The write handler
    // gets the possibly rewritten text, not the original argument.
    TSBString.assign(value).fpcDeepCopy(lValue);
    if (FLive)
    {
      if (FOnBeforeWriteValue.method.code != null)
      {
        // handled is preset to true, so a hook that never touches it counts as approving the
        // write.
        TSBBoolean.assign(true).fpcDeepCopy(handled);
        FOnBeforeWriteValue.invoke(this, url, FNamespace, FName, lValue, handled);
        result = TSBBoolean.assign(handled);
      }
      else
      {
        result = true;
      }
    }
    else
    {
      result = true;
    }
    // A false result here means the before-write hook vetoed the write. Example: a live property
    // whose hook sets handled to false returns false without calling the write handler or
    // throwing.
    if (result)
    {
      if (FOnWriteValue.method.code != null)
      {
        TSBBoolean.assign(true).fpcDeepCopy(handled);
        FOnWriteValue.invoke(this, url, FNamespace, FName, level, TSBString.assign(lValue), handled);
        result = TSBBoolean.assign(handled);
      }
      else 
      {
        // Reached only after the before-write step succeeded, so a vetoed write never reports
        // missing handlers.
        throw new EElWebDAVServerError("Not all WebDAV property handlers set");
      }
     
    }

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Write", "Result: "+SBUtils.sbBoolToStr(result));
    }

    return result;
  }


  /**
   * Passes index on as the level and gives the handlers null for both the XML element and the
   * context.
   */
  public final boolean read(String url, int index, TSBString value) {

    boolean result;
    
    result = read(url, index, value, null, null);
    
    return result;
  }

  /**
   * If both read handlers are set, the plain one wins, and only the extended one receives context.
   * If neither is set, the error message names the property as namespace:name.
   */
  public final boolean read(String url, int level, TSBString value,  TElXMLDOMElement element, TObject context) {

    boolean result;
    TSBBoolean handled = new TSBBoolean();

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", "URL: "+url);
    }

    if (FOnReadValue.method.code != null)
    {
      TSBBoolean.assign(true).fpcDeepCopy(handled);
      FOnReadValue.invoke(this, url, FNamespace, FName, level, value, element, handled);
      result = TSBBoolean.assign(handled);
    }
    else if (FOnReadExValue.method.code != null)
    {
      TSBBoolean.assign(true).fpcDeepCopy(handled);
      FOnReadExValue.invoke(this, url, FNamespace, FName, level, value, element, context, handled);
      result = TSBBoolean.assign(handled);
    }
    else
    {
      throw new EElWebDAVServerError("Not all WebDAV property handlers set " + 
        "[" + FNamespace + ":" + FName + "]");
    }
    // For live properties the after-read hook runs whatever the read handler returned. It can
    // change value or element, but it does not affect result.
    if (FLive)
    {
      if (FOnAfterReadValue.method.code != null)
      {
        FOnAfterReadValue.invoke(this, url, FNamespace, FName, value, element);
      }
    }

     if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", "Result: " + SBUtils.sbBoolToStr(result));
      {
        // The value is logged after the after-read hook, so the log shows what the caller actually
        // receives.
        TSBString temp = new TSBString();
        TSBString.plus("Value: ", value).fpcDeepCopy(temp);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", TSBString.assign(temp));
      }

      if (element != null)
      {
        // The element's inner XML is logged only at trace level, and only when an element was
        // passed.
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Read", "Element: " + element.getInnerXML());
      }
    }
     return result;
  }


  /**
   * result is whatever the remove handler leaves in handled. Unlike read and write, no live-only
   * hook takes part here.
   */
  public final boolean remove(String url, int level) {
    
    boolean result = false;
    TSBBoolean handled = new TSBBoolean();

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DAVServer", "SBWebDAVServer", "TElWebDAVProperty", "Remove", "URL: " + url);
    }

    if (FOnRemove.method.code != null)
    {
      TSBBoolean.assign(true).fpcDeepCopy(handled);
      FOnRemove.invoke(this, url, FNamespace, FName, level, handled);
      result = TSBBoolean.assign(handled);
    }
    else 
    {
      throw new EElWebDAVServerError("Not all WebDAV property handlers set");
    }

    return result;
  }

  /**
   * Leaves every flag false and every string null; only the event fields get objects, from their
   * initializers.
   */
  public TElWebDAVProperty() {}

  public static void fpc_init_typed_consts_helper() {}

  public boolean getAddressBook() {
    return FAddressBook;
  }

  public boolean getAsXML() {
    return FAsXML;
  }

  public boolean getCalendar() {
    return FCalendar;
  }

  public boolean getCopy() {
    return FCopy;
  }

  public String getDescLang() {
    return FDescLang;
  }

  public String getDescription() {
    return FDescription;
  }

  public boolean getLive() {
    return FLive;
  }

  public String getName() {
    return FName;
  }

  public String getNS() {
    return FNamespace;
  }

  /**
   * Returns a separate object filled by fpcDeepCopy, not the field itself; every event getter
   * below works the same way, so rebinding a handler needs the setter.
   */
  public TSBWebDAVPropertyReadExValueEvent getOnReadExValue() {
    TSBWebDAVPropertyReadExValueEvent src = FOnReadExValue;
    TSBWebDAVPropertyReadExValueEvent dest = new TSBWebDAVPropertyReadExValueEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public TSBWebDAVPropertyReadValueEvent getOnReadValue() {

    TSBWebDAVPropertyReadValueEvent src = FOnReadValue;
    TSBWebDAVPropertyReadValueEvent dest = new TSBWebDAVPropertyReadValueEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public TSBWebDAVPropertyAfterReadValueEvent getOnAfterReadValue() {

    TSBWebDAVPropertyAfterReadValueEvent src = FOnAfterReadValue;
    TSBWebDAVPropertyAfterReadValueEvent dest = new TSBWebDAVPropertyAfterReadValueEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public TSBWebDAVPropertyBeforeWriteValueEvent getOnBeforeWriteValue() {

    TSBWebDAVPropertyBeforeWriteValueEvent src = FOnBeforeWriteValue;
    TSBWebDAVPropertyBeforeWriteValueEvent dest = new TSBWebDAVPropertyBeforeWriteValueEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public TSBWebDAVPropertyWriteValueEvent getOnWriteValue() {

    TSBWebDAVPropertyWriteValueEvent src = FOnWriteValue;
    TSBWebDAVPropertyWriteValueEvent dest = new TSBWebDAVPropertyWriteValueEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public TSBWebDAVPropertyRemoveEvent getOnRemove() {

    TSBWebDAVPropertyRemoveEvent src = FOnRemove;
    TSBWebDAVPropertyRemoveEvent dest = new TSBWebDAVPropertyRemoveEvent();
    src.fpcDeepCopy(dest);
    return dest;
  }

  public boolean getPrincipal() {
    return FPrincipal;
  }

  public boolean getPrincipalMatch() {
    return FPrincipalMatch;
  }

  public boolean getProtect() {
    return FProtect;
  }

  public boolean getSearch() {
    return FSearch;
  }

  public void setDescLang(String value) {
    FDescLang = value;
  }

  public void setDescription(String value) {
    FDescription = value;
  }

  /**
   * Copies value into the existing field object through fpcDeepCopy; a null value fails on that
   * call. Every event setter below follows this pattern.
   */
  public void setOnWriteValue(TSBWebDAVPropertyWriteValueEvent value) {

    TSBWebDAVPropertyWriteValueEvent src = value;
    TSBWebDAVPropertyWriteValueEvent dest = FOnWriteValue;
    src.fpcDeepCopy(dest);
  }

  public void setOnBeforeWriteValue(TSBWebDAVPropertyBeforeWriteValueEvent value) {

    TSBWebDAVPropertyBeforeWriteValueEvent src = value;
    TSBWebDAVPropertyBeforeWriteValueEvent dest = FOnBeforeWriteValue;
    src.fpcDeepCopy(dest);
  }

  public void setOnAfterReadValue(TSBWebDAVPropertyAfterReadValueEvent value) {

    TSBWebDAVPropertyAfterReadValueEvent src = value;
    TSBWebDAVPropertyAfterReadValueEvent dest = FOnAfterReadValue;
    src.fpcDeepCopy(dest);
  }

  public void setOnReadValue(TSBWebDAVPropertyReadValueEvent value) {

    TSBWebDAVPropertyReadValueEvent src = value;
    TSBWebDAVPropertyReadValueEvent dest = FOnReadValue;
    src.fpcDeepCopy(dest);
  }

  public void setOnReadExValue(TSBWebDAVPropertyReadExValueEvent value) {

    TSBWebDAVPropertyReadExValueEvent src = value;
    TSBWebDAVPropertyReadExValueEvent dest = FOnReadExValue;
    src.fpcDeepCopy(dest);
  }

  public void setOnRemove(TSBWebDAVPropertyRemoveEvent value) {

    TSBWebDAVPropertyRemoveEvent src = value;
    TSBWebDAVPropertyRemoveEvent dest = FOnRemove;
    src.fpcDeepCopy(dest);
  }

  public void setSearch(boolean value) {
    FSearch = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  
}
