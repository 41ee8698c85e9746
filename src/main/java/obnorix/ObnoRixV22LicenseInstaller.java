/*
 * Console program that activates a product license. install asks for a name, an email and a
 * product key through responseReader, checks the key locally with LicenseChecker routines, and
 * builds a query string from the answers. It then downloads the license text, writes it to
 * licenseWriter or to a file next to the jar, and confirms it with checkMachineKey.
 * setResponseReader must be called before install, because both the prompts and the final keypress
 * read from that reader.
 */
package obnorix;

import licensing.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ObnoRixV22LicenseInstaller extends LicenseChecker {

  private BufferedReader responseReader = null;
  /**
   * When null, the downloaded lines go to the file named by getLicenseFile.
   */
  private Writer licenseWriter = null;
  
  public void setResponseReader(Reader responseReader) {
    this.responseReader = new BufferedReader(responseReader);
  }

  /**
   * Gets the path from this class's own resource URL. Inside a jar, the part before "!" is kept
   * and the jar name becomes SBJHV.lic. For example,
   * "file:/opt/lib/obnorix.jar!/obnorix/ObnoRixV22LicenseInstaller.class" gives
   * "/opt/lib/SBJHV.lic". From a class directory, the class path suffix is replaced in the same
   * way.
   */
  public String getLicenseFile () {
    String str = ObnoRixV22LicenseInstaller.class.getName().replace('.', '/');
    URL url = ObnoRixV22LicenseInstaller.class.getResource("/" + str + ".class");
    String ret = url.getFile();
    
    int start = 0;
    int end = ret.indexOf("!");
    String license = null;
    
    if (ret.startsWith("file:")) start += 5;
    
    if (end > -1) license = ret.substring(start, end).replaceAll("obnorix.jar", "SBJHV.lic");
    else license = ret.substring(start).replaceAll("/" + str +".class", "/SBJHV.lic");
    
    // Decoding turns escapes such as %20 back into characters, so File gets a usable path.
    return URLDecoder.decode(license);
  }
  
  private String prompt(String prompt) throws IOException {
    System.out.print(prompt + ": ");
    String ret = responseReader.readLine();
    
    return ret;
  }
  
  /**
   * Despite the name, it returns one query parameter "&arg=value" with the value URL-encoded as
   * UTF-8; for example ("name", "A B") gives "&name=A+B".
   */
  private String trimChars(String arg, String str) throws IOException {
    
    return "&" + arg + "=" + URLEncoder.encode(str, "UTF-8");
  }

  public void setLicenseWriter(Writer licenseWriter) {
    this.licenseWriter = licenseWriter;
  }
  
  public void install() {
    
    String licenseFileName = "";
    String licenseLink = "";
    File licenseFile;
    String key = "SBJHV";
    
    try {
      try {
        // If this fails, install returns, but the outer finally still waits for a keypress.
        licenseFileName = getLicenseFile();
        licenseFile = new File(licenseFileName);
      }
      catch (Exception e) {
        System.out.println("Could not find " + "obnorix" + ".jar.");
        return;
      }
      
      try {
        String nodeId = LIC_GETNODEID();
        licenseLink = "http://lic.vendor.example/lic/?prod=" + key 
          + trimChars("nodeid", nodeId)
          + trimChars("bld", "8385");
        
        System.out.println("Please enter your name and email address:");
        
        String name = prompt("Name");
        String email = prompt("Email Address");
        
        System.out.println();
        
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        
        String sn = prompt("Product Key");

        licenseLink += trimChars("name", name)
                     + trimChars("email", email);

        
        // TRIAL in any case skips all local checks and only asks the server for a trial.
        if (sn.equalsIgnoreCase("TRIAL")) {
          licenseLink += trimChars("a", "trial");
        }
        else {
          licenseLink += trimChars("sno", sn);

          // product specific data
          byte [] b0 = "qMwsTXKQotXYNVOR\0".getBytes();
          byte [] b1 = (sn + "\0").getBytes();
          byte [] b2 = "\0".getBytes();
          int  ret = 0;
          scrambleKey(b0, (byte) key.charAt(2), (byte) key.charAt(4));
          encodeKey(b1, 0);

          byte [] sbkey = b1;

          String trimmedSN = new String(sbkey).trim();
          
          // Keys shorter than 7 characters after encoding are rejected, which also keeps the
          // slicing below within bounds.
          if (trimmedSN.length() < 7) {
            throw new Exception("You must enter a valid Product Key in order to continue.");
          }

          boolean success = false;
            
          // b2 is still the one-byte terminator here, so only the first byte 88 ('X') decides. For
          // a 14-byte encoded key, b2 takes the last 6 bytes plus a terminator. sbkey keeps bytes
          // 1 to 7 plus a terminator, and trimmedSN drops just the leading byte.
          if (b2[0] == (byte) 0 && sbkey[0] == (byte) 88) { 
            // "normalize" the subscription key: the last 6 characters are the access code
            b2 = new byte[7];
            System.arraycopy(sbkey, trimmedSN.length()-6, b2, 0, 6);
            b2[6] = (byte)0;
            byte [] normalized = new byte[trimmedSN.length()-6];
            System.arraycopy(sbkey, 1, normalized, 0, trimmedSN.length()-7);
            normalized[trimmedSN.length()-7] = (byte)0;
            sbkey = normalized;
            trimmedSN = trimmedSN.substring(1);
          }  

          if (trimmedSN.indexOf("1SUBR") > -1 || 
              trimmedSN.indexOf("SSUBR") > -1 ||
              trimmedSN.indexOf("CSUBR") > -1 ) { 
            // subscription key- check for access code 
            if (b2[0] == (byte) 0) { 
              // access code not present
              System.out.println("Please enter the Subscription Access Code you received when " +
                "you purchased the product:");
              String accessCode = prompt("Access Code");

              licenseLink += trimChars("key", accessCode);

              // The typed code is encoded the same way as the key, so it matches an access code
              // taken from the key itself.
              b2 = (accessCode + "\0").getBytes();
              encodeKey(b2, 0);
            }
            // verify it is a subscription key
            b1 = "Aredcarpetsub045\0".getBytes();
            scrambleKey(b1, (byte) 'U', (byte) 'R');
            // LIC_VERSIG returning 0 means the key verified.
            if (LIC_VERSIG(sbkey, new byte[0], b2, b1) == 0) {
              success = true;
            }
          }

          // Non-subscription keys, and subscription keys that fail, are checked against b0, then
          // the 'H' version, then build 8385. Each step runs only while ret is 0, so the first
          // nonzero code is reported.
          if (success == false) {
            ret = LIC_VERSIG(sbkey, new byte[0], b2, b0);
            if (ret == 0) {
              ret = LIC_CHECK_DTKEY_VERSION(sbkey, 'H');
            }
            if (ret == 0) {
               ret = LIC_CHECK_DTKEY_BLDDATE(sbkey, 8385);
               if (ret != 0) {
                 // The code is shown as a letter: ret + 65, so 1 appears as 'B'.
                 throw new Exception("Product key is only valid for use with builds "
                 + LIC_DATE_TO_BUILD_NUM(sbkey) + " and earlier, but the current build is "
                 + "8385" + " [code: " + (char)(ret + 65) + 
                         " nodeid: " + nodeId + "].");
               }
            }

            if (ret != 0) {
              throw new Exception("Invalid product key [code: " + (char)(ret + 65) + " nodeid: " +
                nodeId + "].");
            }
          }

          licenseLink += trimChars("a", "xset") + trimChars("rtk", "true");
        } 
      }
      catch (Exception e) {
        // Any input or validation failure ends the run before the network is used.
        System.out.println("Error validating user input: " + e.getMessage());
        System.out.println("Contact support@vendor.example for further help.");
        return;
      }  

      //download the license
      BufferedReader in = null;
      PrintWriter out = null;

      try {
        System.out.println();
        System.out.println("Downloading license data...");
        
        // setup=true is added only to this request, so the manual link printed on failure lacks
        // it.
        URL url = new URL(licenseLink + trimChars("setup", "true"));
        in = new BufferedReader(new InputStreamReader(url.openStream()));
        StringBuffer retval = new StringBuffer();
        String line;
        
        if (licenseWriter != null) out = new PrintWriter(licenseWriter);
        else out = new PrintWriter(new FileWriter(licenseFile));
        
        // Lines are written out as they arrive and also collected, each prefixed by CRLF, for the
        // check below.
        while ((line = in.readLine()) != null) {
          out.println(line);
          retval.append("\r\n").append(line);
        }
        System.out.println("Verifying license data...");
        // a non-empty response without license data holds an alternate link and an error message
        if (retval.length() > 0 && retval.indexOf("REGEDIT4") == -1) {
          int i = 0;
          char c = retval.charAt(0);
          
          while ((c == (char)'\r') || (c == (char)'\n') || (c == (char)'\t') || (c == (char)' '))
            c = retval.charAt(++i);
          int j = i;
          
          while ((c != (char)'\r') && (c != (char)'\n'))
            c = retval.charAt(++j);
          licenseLink = retval.substring(i, j);
          
          while ((c == (char)'\r') || (c == (char)'\n'))
            c = retval.charAt(++j);
          String alt_msg = retval.substring(j);
          throw new Exception(alt_msg);
        }
      }
      catch (Exception e) {
        System.out.println("Error downloading license: " + e.getMessage());
        System.out.println("\r\nPlease try to activate manually by going to: ");
        System.out.println(licenseLink);
        System.out.println("Contact support@vendor.example for further help.");
        return;
      }
      finally {
        if (in !=null) {
          try { in.close(); } 
          catch (IOException ex) {}
        }
        // Flushing and closing here makes the written license complete before checkMachineKey
        // runs.
        if (out != null) {
          out.flush(); 
          out.close();
        }
      }
        
      // One-element out parameter; after a failure, its value plus 65 is printed as the letter
      // code.
      int X[] = new int[1];
      try {
        LicenseChecker.checkMachineKey(-1, null, X, new String[1], false);
        System.out.println("License installation succeeded.");
      }
      catch(Exception e) {
        System.out.println("License verification failed [code: " + (char)(X[0] + 65) + 
          "]. Please try again.");
        System.out.println("Contact support@vendor.example for further help.");
        
        // Only a license written to the file is removed; output sent to licenseWriter stays.
        if (licenseFile.exists()) licenseFile.delete();
      }
    }
    finally {
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        // Reached on every return, so the console waits for one character before exiting.
        responseReader.read();
      }
      catch (IOException ex) {}
    }
  }  

  public static void main(String [] args) {
    ObnoRixV22LicenseInstaller lic = new ObnoRixV22LicenseInstaller();
    lic.setResponseReader(new InputStreamReader(System.in));
    lic.install();
  }
}
