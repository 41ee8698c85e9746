/*
 * Describes one virtual file system entry: name, full name, owner name, size, three times,
 * attributes, access mode and file type, each with a plain getter and setter. assign copies every
 * field from another entry, and Destroy releases the three strings before the base cleanup.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElVFSEntryInformation extends TObject
{
  protected int FAccessMode;

  
  protected int FAttributes;

  
  protected Date FDateAccessed;
  
  protected Date FDateCreated;

  
  protected Date FDateModified;

  
  protected TSBFileType FFileType;

  
  protected String FFullName;

  
  protected String FName;

  
  protected String FOwnerName;

  
  protected long FSize;

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public void Destroy()
  {
    String[] refFName = { FName };
    SBUtils.releaseString(refFName);
    FName = refFName[0];
    String[] refFFullName = { FFullName };
    SBUtils.releaseString(refFFullName);
    FFullName = refFFullName[0];
    String[] refFOwnerName = { FOwnerName };
    SBUtils.releaseString(refFOwnerName);
    FOwnerName = refFOwnerName[0];
    super.Destroy();
  }
  
  /**
   * Dates are copied as references, so both entries share the same Date objects afterwards; the
   * owner name goes through setOwnerName while other fields are set directly.
   */
  public final void assign(TElVFSEntryInformation source)
  {
    FAccessMode = source.getAccessMode();
    FAttributes = source.getAttributes();
    FDateAccessed = source.getDateAccessed();
    FDateCreated = source.getDateCreated();
    FDateModified = source.getDateModified();
    FFileType = source.getFileType();
    FName = source.getName();
    FFullName = source.getFullName();
    setOwnerName(source.getOwnerName());
    FSize = source.getSize();
  }

  
  public int getAccessMode()
  {
    return FAccessMode;
  }

  
  public int getAttributes()
  {
    return FAttributes;
  }

  
  public Date getDateAccessed()
  {
    return FDateAccessed;
  }

  
  public Date getDateCreated()
  {
    return FDateCreated;
  }

  
  public Date getDateModified()
  {
    return FDateModified;
  }

  
  /**
   * Returns null until a file type is set, since the field has no initial value.
   */
  public TSBFileType getFileType()
  {
    TSBFileType tempVar = TSBFileType.sftUnknown;
    return FFileType;
  }

  
  public String getFullName()
  {
    return FFullName;
  }

  
  public String getName()
  {
    return FName;
  }

  
  public String getOwnerName()
  {
    return FOwnerName;
  }

  
  public long getSize()
  {
    return FSize;
  }

  
  public void setAccessMode(int value)
  {
    FAccessMode = value;
  }

  
  public void setAttributes(int value)
  {
    FAttributes = value;
  }

  
  public void setDateAccessed(Date value)
  {
    FDateAccessed = value;
  }

  
  public void setDateCreated(Date value)
  {
    FDateCreated = value;
  }

  
  public void setDateModified(Date value)
  {
    FDateModified = value;
  }

  
  public void setFileType(TSBFileType value)
  {
    FFileType = value;
  }

  
  public void setFullName(String value)
  {
    FFullName = value;
  }

  
  public void setName(String value)
  {
    FName = value;
  }

  
  public void setOwnerName(String value)
  {
    FOwnerName = value;
  }

  
  public void setSize(long value)
  {
    FSize = value;
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
