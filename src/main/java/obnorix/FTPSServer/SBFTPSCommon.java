/*
 * Formats FTP server values as text and classifies bytes. It writes a java.util.Date as a
 * year-month-day-hour-minute-second digit string, and writes Unix permission bits either in
 * ls-style rwx form or as four octal digits. It also tests whether a byte is whitespace. The rwx
 * form calls unixPermissionFor3Bits once for each three-bit group, and no method keeps state.
 */
package obnorix.FTPSServer;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBFTPSCommon
{
 /// <summary>
 /// Converts the Date value to the YYYYMMDDHHMMSS format used by FTP
 /// </summary>

 public static final String dateTimeToFTPTimeVal(Date Value)
{
    String Result = "";
    String Temp = "";

    // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; every field is
    // read in the default time zone, and the year gets no padding.
    Temp = SBStrUtils.intToStr(Value.getYear() + 1900);
    Result += Temp;

    Temp = SBStrUtils.intToStr(Value.getMonth() + 1);
    // Left-pads with zeros to two characters, so a month of 3 becomes 03.
    while ((Temp == null) || Temp.length() < 2)
        Temp = "0" + Temp;
    Result += Temp;

    Temp = SBStrUtils.intToStr(Value.getDate());
    while ((Temp == null) || Temp.length() < 2)
        Temp = "0" + Temp;
    Result += Temp;

    Temp = SBStrUtils.intToStr(Value.getHours());
    while ((Temp == null) || Temp.length() < 2)
        Temp = "0" + Temp;
    Result += Temp;

    Temp = SBStrUtils.intToStr(Value.getMinutes());
    while ((Temp == null) || Temp.length() < 2)
        Temp = "0" + Temp;
    Result += Temp;

    Temp = SBStrUtils.intToStr(Value.getSeconds());
    while ((Temp == null) || Temp.length() < 2)
        Temp = "0" + Temp;
    Result += Temp;

    return Result;
}

 static final String unixPermissionFor3Bits(int access)
{
    // Only the three low bits are tested, so callers may pass a shifted value without masking it;
    // for example 5 gives r-x.
    String result;
    
    if (0 == (access & 4)) {
        result = "-";
    } else {
        result = "r";
    }
    if (0 == (access & 2)) {
        result += "-";
    } else {
        result += "w";
    }
    if (0 == (access & 1)) {
        result += "-";
    } else {
        result += "x";
    }
    return result;
}

 public static final String unixPermissionsToStringRwx(int permissions)
{
    String result;
    
    result = "";
    // The shifts bring the owner, group and other bits down in turn; for 493 (octal 755) this
    // builds rwxr-xr-x, and with bit value 512 clear the result is -rwxr-xr-x.
    result += unixPermissionFor3Bits(permissions >>> 6);
    result += unixPermissionFor3Bits(permissions >>> 3);
    result += unixPermissionFor3Bits(permissions >>> 0);
    if (0 == (permissions & 512)) {
        result = "-" + result;
    } else {
        result = "d" + result;
    }
    return result;
}

 public static final String unixPermissionsToStringOct(int permissions)
{
    byte [] res;
    
    res = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
    // The top digit is bits 9 to 11. Each element holds the ASCII character of a digit from 0
    // to 7.
    res[0] = (byte)('0' + ((permissions >>> 9) & 7));
    res[1] = (byte)('0' + ((permissions >>> 6) & 7));
    res[2] = (byte)('0' + ((permissions >>> 3) & 7));
    res[3] = (byte)('0' + (permissions & 7));
    // For 493 the digits are 0, 7, 5 and 5, giving 0755; bits above bit 11 are masked away.
    return SBUtils.stringOfBytes(res);
}

 public static final boolean isWhitespace(byte c)
{
    boolean result;
    
    // Masking with 255 reads the byte as unsigned, so negative bytes reach the default case; only
    // space, tab, LF and CR return true.
    switch (c & 255) {
      case 32 :
        result = true;
        break;
      case 9 :
        result = true;
        break;
      case 10 :
        result = true;
        break;
      case 13 :
        result = true;
        break;
      default: 
        result = false;
        break;
    }
  return result;
}

  
}
