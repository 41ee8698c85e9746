/*
 * Shared constants and stateless static helpers for the WebDAV server: header and content-type
 * strings, privilege bit flags, upload-action codes, and small checks on requests, lock tokens and
 * status values. The combined masks wdpRead, wdpWrite and wdpAll hold zero until initialize runs,
 * so it must be called before they are read. The range checks read parsed request parameters, and
 * the conversion methods map between booleans, a zero-or-error file code and HTTP status codes.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBFileType;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

/// <summary>
///	This file contains common declarations for internal use by WebDAVServer.
/// </summary>
public final class SBWebDAVServer 
{

/// <summary>
///	Serialization name and namespace.
/// </summary>
final static String SSerializeName = "WebDAVBlackbox";
final static String SSerializeNS = "http://www.sdk-vendor.example/"; 

final static String SServerName = "WebDAV Server";

/// <summary>
/// 	Lock tokens must be prefixed with this.
/// </summary> 
final static String SLockTokenPrefix = "opaquelocktoken";
 
/// <summary>
///	Content type used for collections.
/// </summary>
final static String SDirContentType = "httpd/unix-directory";

final static String SXMLContentType = "application/xml";

final static String SLangEn = "en";

/**
 * Constants below that start with a comma are continuations for the comma-separated lists in these
 * header lines.
 */
final static String SAllowHeader = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
final static String SDAV12Header = "DAV: 1,2,3";
final static String SDAV1Header= "DAV: 1,3";
final static String SMsHeader = "MS-Author-Via: DAV";
final static String SExtendedMkColHeader = "DAV: extended-mkcol";
final static String SAllowCalDAVHeader = ",MKCALENDAR";
final static String SAllowACLHeader = ",REPORT,ACL";
final static String SCardDAVHeader = ",addressbook";
final static String SCalDAVHeader = ",calendar-access";
final static String SACLHeader = ",access-control";
final static String SUnlockResource = "Unlock resource";
final static String SReadAnyObject = "Read any object";
final static String SBind = "Bind";
final static String SUnbind = "Unbind";
final static String SWriteACL = "Write ACL";
final static String SWriteProperties = "Write properties";
final static String SWriteResourceContent = "Write resource content";
final static String SWriteAnyObject = "Write any object";
final static String SReadACL = "Read ACL";
final static String SReadCurrentUserPrivilegeSetProperty = "Read current user privilege set property";

final static String SWrongConnectionId = "Wrong connection ID";
final static String SAnyOperation = "Any operation";

public static final short SB_WEBDAV_ABORTED_BY_USER = 503;

/// <summary>
///	Resource operation privilege flags. 
/// </summary>
public static short wdpWriteProps = 1;
public static short wdpWriteContent = 2;
public static short wdpWriteACL = 4;
public static short wdpBind = 8;
public static short wdpUnbind = 16;
public static short wdpReadACL = 32;
public static short wdpReadCurrUserPrivilegeSet = 64;
public static short wdpUnlock = 128;
public static final short wdpCalReadFreeBusy = 256;
/**
 * Combined masks, left at zero until initialize assigns them.
 */
public static short wdpRead;
public static short wdpWrite;
public static short wdpAll;

/// <summary>
///	Type of custom upload handler response action. 
/// </summary>
public static final byte wraUnknown = 0;
public static final byte wraAuto = 1;
public static final byte wraCustom = 2;
public static final byte wraAbort = 3;

/**
 * Call before any code reads wdpRead, wdpWrite or wdpAll, since they stay zero otherwise.
 */
public final static void initialize()
{
  internalInitialize();
}

static void internalInitialize()
{
  // With the flags above, wdpRead = 256|32|64 = 352, wdpWrite = 2|1|4|8|16 = 31, and wdpAll =
  // 352|31|128 = 511, so every flag from 1 to 256 is set in wdpAll.
  wdpRead = (short)((short)(0x100 | wdpReadACL) | wdpReadCurrUserPrivilegeSet);
  wdpWrite = (short)((short)((short)((short)(wdpWriteContent | wdpWriteProps) | wdpWriteACL) | wdpBind) | wdpUnbind);
  wdpAll = (short)((short)(wdpRead | wdpWrite) | wdpUnlock);
  
}

/**
 * Linear scan returning the first lock whose token compares equal to token (a compare result of
 * zero), or null when the list is empty or nothing matches.
 */
public static final TElWebDAVLock findLockInList(ArrayList lockList, String token)
{
  TElWebDAVLock result;
  ArrayList tmpResult;
  int i;
  result = null;
  tmpResult = lockList;
  int stop = tmpResult.getCount() - 1;
  // The guard skips the do-while for an empty list, where stop is -1; i starts at -1 so the first
  // pass checks index 0.
  if (stop >= 0)
  {
    i = -1;
    do
    {
      i++;
      if (system.fpc_unicodestr_compare_equal(((TElWebDAVLock)tmpResult.getItem(i)).getToken(), token) == 0)
      {
        result = (TElWebDAVLock)tmpResult.getItem(i);
        break;
      }
    }
    while (!(stop <= i));
  }
  return result;
}

/**
 * Counts '/' characters anywhere in path; null and empty give 0, and "/a/b/" gives 3.
 */
final static int slashCount(String path)
{
  int result;
  int i;
  int stop;
  if (path == null)
    stop = 0;
  else
    stop = path.length();
  result = 0;
  i = 0;
  if (i < stop)
  do
  {
    i++;
    if (path.charAt(i - 1) == '/')
      result++;
  }
  while (!(stop <= i));
  
  return result;
}

static final boolean rangePresent(TElHTTPServerRequestParams reqParams)
{
  return reqParams.getAcceptRanges().getRangeCount() > 0;
}

static final boolean contentRangePresent(TElHTTPServerRequestParams reqParams)
{
  // A start of -1 or lower means no Content-Range was supplied.
  return reqParams.getContentRangeStart() > -1;
}

/**
 * Validates only the first requested range against size; a request with no ranges passes.
 */
static final boolean checkRange(TElHTTPServerRequestParams reqParams, long size)
{
  boolean result;
  long rangeStart, rangeEnd;
  if (reqParams.getAcceptRanges().getRangeCount() > 0)
  {
    rangeStart = reqParams.getAcceptRanges().getRangeStart(0);
    rangeEnd = reqParams.getAcceptRanges().getRangeEnd(0);
    // Rejects both bounds equal to -2, a start or end at or past size (compared only when above
    // zero), and a start after its end; for size 100, 0-99 passes, 50-100 fails on the end, 60-40
    // fails on order.
    if ((rangeStart == -2) && (rangeEnd == -2))
      result = false;
    else if ((rangeEnd > 0) && (rangeEnd >= size))
      result = false;
    else
    if ((rangeStart > 0) && (rangeStart >= size))
      result = false;
    else
    if ((rangeStart >= 0) && (rangeEnd >= 0) && (rangeStart > rangeEnd))
      result = false;
    else
      result = true;
  }
  else
    result = true;//no ranges specified
  return result;
}

static final boolean checkContentRange(TElHTTPServerRequestParams reqParams)
{
  // Passes when no content range is present; otherwise start must not exceed end, and end must be
  // below the full size unless that size is negative: 0-499 of 500 passes, 0-500 of 500 fails,
  // 0-499 of -1 passes.
  return !(reqParams.getContentRangeStart() > -1) ||
      (reqParams.getContentRangeStart() <= reqParams.getContentRangeEnd()) &&
      ((reqParams.getContentRangeEnd() < reqParams.getContentRangeFullSize()) ||
      (reqParams.getContentRangeFullSize() < 0));
}

/// <summary>
///	Checks if the lock token is empty, that is parentheses or empty string. 
/// </summary>
static final boolean emptyLockToken(String token)
{
  return ((token==null ? 0 : token.length()) == 0) || (system.fpc_unicodestr_compare_equal(token, "(<>)") == 0);
}

/// <summary>
///	Converts string that is true from xs:boolean semantics point of view to boolean. 
/// </summary>
static final boolean webDAVStrToBool(String value)
{
  // Comparisons ignore case, so "TRUE" and "1" give true, while anything else, such as "yes" or
  // "0", gives false.
  return SBStrUtils.stringEqualsIgnoreCase(value, "true") || SBStrUtils.stringEqualsIgnoreCase(value, "1");
}

/// <summary>
///	Maps WebDAV filetypes to SB file types. 
/// </summary>
static final TSBFileType webDAVStringToFileType(String typeName)
{
  TSBFileType result;
  result = TSBFileType.sftUnknown;
  // Names compare ignoring case; "Folder" is accepted like "Directory", and unmatched names stay
  // sftUnknown.
  if (SBStrUtils.stringEqualsIgnoreCase(typeName, "File"))
    result = TSBFileType.sftFile;
  else if (SBStrUtils.stringEqualsIgnoreCase(typeName, "Directory") || SBStrUtils.stringEqualsIgnoreCase(typeName, "Folder"))
    result = TSBFileType.sftDirectory;
  else if (SBStrUtils.stringEqualsIgnoreCase(typeName, "SymLink"))
    result = TSBFileType.sftSymLink;
  return result;
}

/// <summary>
///	Converts boolean flag to generalized file error code (0 on success, 104448 on error). 
/// </summary>
final static int webDAVBoolToFileError(boolean isOk)
{
  return isOk?0:104448;
}

final static boolean webDAVFileErrorToBool(int errorCode)
{
  return errorCode == 0;
}

final static int webDAVBoolToStatusCode(boolean isOk)
{
  return isOk?200:400;
}

final static int webDAVFileErrorToStatusCode(int errorCode)
{
  // Any nonzero code becomes 400, so the specific error value is not carried over.
  return (errorCode == 0)?200:400;
}

final static boolean webDAVStatusCodeToBool(int statusCode)
{
  // Only 2xx counts as success: 204 gives true, 301 and 404 give false.
  return (statusCode >= 200) && (statusCode < 300);
}

final static int webDAVStatusCodeToFileError(int statusCode)
{
  // Same 2xx test as webDAVStatusCodeToBool, followed by the same mapping as
  // webDAVBoolToFileError.
  return (statusCode >= 200) && (statusCode < 300)?0:104448;
}

}
