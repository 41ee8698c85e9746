package obnorix;

import app.signing.TransferRecord;
import app.signing.XmlSecurityException;

/**
 * The <code>FTPListEntry</code> type represents a parsed entry of a file or a folder returned by the <code>List()</code> method call.
 */
public class FTPListEntry implements Cloneable {

  // ~ Fields --------------------------------------------------------------------

  /**
   * The component was unable to automatically detect the directory listing format and parse it.
   */
  public static final int cfefUnknown = 0;

  /**
   * The server uses UNIX-like directory listing format.
   */
  public static final int cfefUnix = 1;

  /**
   * The server uses Windows-like directory listing format.
   */
  public static final int cfefWindows = 2;

  /**
   * The server uses MLSD directory listing format.
   */
  public static final int cfefMLSD = 3;

  /**
   * Unknown entry type.
   */
  public static final int cfetUnknown = 0;

  /**
   * Regular directory.
   */
  public static final int cfetDirectory = 1;

  /**
   * Regular file.
   */
  public static final int cfetFile = 2;

  /**
   * Symbolic link.
   */
  public static final int cfetSymlink = 3;

  /**
   * Special entry type.
   */
  public static final int cfetSpecial = 4;

  /**
   * Current directory ('.').
   */
  public static final int cfetCurrentDirectory = 5;

  /**
   * Parent directory ('..').
   */
  public static final int cfetParentDirectory = 6;

  // ~ Attributes ----------------------------------------------------------------

  private TransferRecord delegate = null;

  // ~ Constructors --------------------------------------------------------------

  /**
   * Creates an object for further configuration.
   */
  public FTPListEntry() {
    // Gives the entry its own new TransferRecord to store its fields.
    delegate = new TransferRecord();
  }

  /**
   * Wraps the given record without copying it; edits made through this object change that record.
   */
  FTPListEntry(TransferRecord delegate) {
    this.delegate = delegate;
  }

  // ~ Methods -------------------------------------------------------------------

  /**
   * The format of the directory listing entry; see the cfefXXX constants.
   */
  public int getEntryFormat() {
    // The entry format is kept in the delegate's flags; the cfefXXX values run from 0 to 3.
    return delegate.getFlags();
  }

  /**
   * @param value The format of the directory listing entry; see the cfefXXX constants.
   */
  public void setEntryFormat(int value) throws ObnoRixException {
    // Setters wrap XmlSecurityException in ObnoRixException; the value itself is not
    // range-checked here.
    try {
      delegate.setFlags(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File or folder modification date.
   */
  public String getFileDate() {
    // The date is kept as text, exactly as stored in the delegate.
    return delegate.getDateText();
  }

  /**
   * @param value File or folder modification date.
   */
  public void setFileDate(String value) throws ObnoRixException {
    try {
      delegate.setDateText(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Type of the file system entry; see the cfetXXX constants.
   */
  public int getFileType() {
    // The entry type is kept as the delegate's kind; the cfetXXX values run from 0 to 6.
    return delegate.getKind();
  }

  /**
   * @param value Type of the file system entry; see the cfetXXX constants.
   */
  public void setFileType(int value) throws ObnoRixException {
    try {
      // Any int reaches the delegate; values outside 0 to 6 are not rejected here.
      delegate.setKind(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File name.
   */
  public String getName() {
    return delegate.getName();
  }

  /**
   * @param value File name.
   */
  public void setName(String value) throws ObnoRixException {
    try {
      delegate.setName(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The path to the directory or file.
   */
  public String getPath() {
    return delegate.getPath();
  }

  /**
   * @param value The path to the directory or file.
   */
  public void setPath(String value) throws ObnoRixException {
    try {
      delegate.setPath(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The raw data of the directory listing line.
   */
  public String getRawData() {
    // The raw listing line is kept in the delegate's tag field.
    return delegate.getTag();
  }

  /**
   * @param value The raw data of the directory listing line.
   */
  public void setRawData(String value) throws ObnoRixException {
    try {
      delegate.setTag(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * File size, in bytes.
   */
  public long getSize() {
    // The size is a long, so files larger than 2 GB fit.
    return delegate.getSize();
  }

  /**
   * @param value File size, in bytes.
   */
  public void setSize(long value) throws ObnoRixException {
    try {
      delegate.setSize(value);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clone a FTPListEntry instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy wraps a clone of the record and shares no state with this entry.
    return new FTPListEntry((TransferRecord) delegate.clone());
  }

  /**
   * Package-private; the list class uses it to unwrap entries.
   */
  TransferRecord getDelegate() {
    return delegate;
  }
}
