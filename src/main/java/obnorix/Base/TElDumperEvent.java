/*
 * Holds one diagnostic record (a detail level, four source-location parts, raw content with its
 * content type, thread and object ids, and a UTC time stamped at construction) and renders it as
 * one line of text. saveToString tests bits of FFlags to pick which segments appear, always in the
 * same order: time, thread, object, level, location, content-type marker, content. Two static
 * helpers support it: one replaces blank location parts and the other turns the level into a word.
 * Destroy blanks the content and the source and thread strings before base teardown.
 */
package obnorix.Base;

import java.util.Date;

public class TElDumperEvent extends TSBBaseObject
{
  protected TSBDumperDetailLevel FLevel;
  protected String FSourcePackage;
  protected String FSourceModule;
  protected String FSourceClass;
  protected String FSourceMethod;
  protected byte[] FContent;
  protected TSBDumperContentType FContentType;
  protected String FThreadID;
  protected String FObjectID;
  protected Date FTime;
  /**
   * Bit mask read only by saveToString; each set bit adds one segment, and a value of 0 renders an
   * empty string.
   */
  protected int FFlags;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElDumperEvent(TSBDumperDetailLevel level, String sourcePackage, String sourceModule, String sourceClass, String sourceMethod, byte[] content, TSBDumperContentType contentType, String threadID, String objectID, int flags)
  {
    TElDumperEvent.this.FLevel = level;
    TElDumperEvent.this.FSourcePackage = sourcePackage;
    TElDumperEvent.this.FSourceModule = sourceModule;
    TElDumperEvent.this.FSourceClass = sourceClass;
    TElDumperEvent.this.FSourceMethod = sourceMethod;
    TElDumperEvent.this.FContent = content;
    TElDumperEvent.this.FContentType = contentType;
    TElDumperEvent.this.FThreadID = threadID;
    TElDumperEvent.this.FObjectID = objectID;
    // The time comes from the clock at construction, not from the caller.
    TElDumperEvent.this.FTime = SBDateUtils.utcNow();
    TElDumperEvent.this.FFlags = flags;
  }
  
  @Override
  public void Destroy()
  {
    FContent = SBUtils.emptyArray();
    FSourcePackage = "";
    FSourceModule = "";
    FSourceClass = "";
    FSourceMethod = "";
    FThreadID = "";
    super.Destroy();
  }

  /**
   * Null and empty both become "<null>", so a selected location slot is never blank; the
   * nested-vars argument is not read.
   */
  public static final String $saveToString$339$normalizeCodeElement(SBDumperNestedVars60 _fpc_nestedvars, String elem)
  {
    if ((elem == null ? 0 : elem.length()) == 0)
    {
      return "<null>";
    }
    else
    {
      return elem;
    }
  }

  /**
   * Maps by declaration ordinal, 0 through 6; any other ordinal yields "unknown".
   */
  public static final String $saveToString$339$getLevelStr(SBDumperNestedVars60 _fpc_nestedvars, TSBDumperDetailLevel aValue)
  {
    switch (aValue.fpcOrdinal())
    {
      case  0 : return "none";
      case  1 : return "fatal";
      case  2 : return "error";
      case  3 : return "warning";
      case  4 : return "info";
      case  5 : return "debug";
      case  6 : return "trace";
      default : return "unknown";
    }
  }

  public final String saveToString()
  {
    String result = "";
    SBDumperNestedVars60 _fpc_nestedvars = new SBDumperNestedVars60();
    String tmp = "";

    // Every segment but the content ends with a space; for example, flags 0x1|0x2 with a level of
    // ordinal 3 give "[time] (warning) ".
    if ((FFlags & 0x1) == 0x1)
    {
      tmp = SBDumper.dumperDateTimeToStr(FTime);
      result = (result + "[" + tmp + "] ");
    }
    if ((FFlags & 0x40) == 0x40)
    {
      // a missing thread id is written as an empty string
      result = (result + "(" + (FThreadID == null ? "" : FThreadID) + ") ");
    }
    if ((FFlags & 0x200) == 0x200)
    {
      // A null or empty object id still takes the slot as "(------)".
      if (!SBStrUtils.stringIsEmpty(FObjectID))
      {
        result = (result + "(" + FObjectID + ") ");
      }
      else
      {
        result = (result + "(------) ");
      }
    }
    if ((FFlags & 0x2) == 0x2)
    {
      result = (result + "(" + $saveToString$339$getLevelStr(_fpc_nestedvars, FLevel) + ") ");
    }
    // Selected location parts are joined with colons; package "p" and class "C" with flags
    // 0x4|0x10 build "p:C:".
    if (((FFlags & 0x4) == 0x4) || ((FFlags & 0x8) == 0x8) || ((FFlags & 0x10) == 0x10) || ((FFlags & 0x20) == 0x20))
    {
      tmp = "";
      if ((FFlags & 0x4) == 0x4)
      {
        tmp = (tmp + $saveToString$339$normalizeCodeElement(_fpc_nestedvars, FSourcePackage) + ":");
      }
      if ((FFlags & 0x8) == 0x8)
      {
        tmp = (tmp + $saveToString$339$normalizeCodeElement(_fpc_nestedvars, FSourceModule) + ":");
      }
      if ((FFlags & 0x10) == 0x10)
      {
        tmp = (tmp + $saveToString$339$normalizeCodeElement(_fpc_nestedvars, FSourceClass) + ":");
      }
      if ((FFlags & 0x20) == 0x20)
      {
        tmp = (tmp + $saveToString$339$normalizeCodeElement(_fpc_nestedvars, FSourceMethod));
      }
      // Trims the colon left dangling when the method bit is off, so "p:C:" becomes "p:C".
      if (SBStrUtils.stringEndsWith(tmp, ":"))
      {
        tmp = SBStrUtils.stringSubstring(tmp, 1, (tmp == null ? 0 : tmp.length()) - 1);
      }
      result = (result + tmp + " ");
    }
    if ((FFlags & 0x80) == 0x80)
    {
      // Only ordinal 1 is marked "(b)"; every other content type is marked "(s)".
      if (FContentType.fpcOrdinal() != 1)
      {
        result = (result + "(s) ");
      }
      else
      {
        result = (result + "(b) ");
      }
    }
    if ((FFlags & 0x100) == 0x100)
    {
      // Ordinal 0 content is decoded as UTF-8 text and any other through binaryToString; it is
      // appended last with no trailing space.
      if (FContentType.fpcOrdinal() != 0)
      {
        result = (result + SBBufferUtils.binaryToString(FContent));
      }
      else
      {
        result = (result + SBStrUtils.utf8ToStr(FContent));
      }
    }
    return result;
  }

  /**
   * Leaves every field at its default, including flags of 0.
   */
  public TElDumperEvent()
  {
    super();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Returns the stored array itself, so changes made by the caller show in later renders.
   */
  public byte[] getContent()
  {
    return FContent;
  }

  public TSBDumperDetailLevel getLevel()
  {
    TSBDumperDetailLevel result = TSBDumperDetailLevel.ddlNone;
    return FLevel;
  }

  public String getObjectID()
  {
    return FObjectID;
  }

  public String getSourceClass()
  {
    return FSourceClass;
  }

  public String getSourceMethod()
  {
    return FSourceMethod;
  }

  public String getSourceModule()
  {
    return FSourceModule;
  }

  public String getSourcePackage()
  {
    return FSourcePackage;
  }

  public String getThreadID()
  {
    return FThreadID;
  }

  public Date getTime()
  {
    return FTime;
  }
}
