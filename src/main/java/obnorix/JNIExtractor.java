/*
 * Loads the native "sbbjni" library once per process, preferring a copy extracted from the
 * classpath and otherwise trying the system library path. loadLib first removes temporary copies
 * left by earlier runs, then picks an OS and architecture folder, copies the matching resource
 * into the temp directory and loads it with System.load. If that yields nothing, loadWithFallbacks
 * tries two library names, each by name and by path. Success is recorded both in the volatile
 * loaded flag and in JNI's initialized state, and isInitialized reads either one.
 */
package obnorix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.JNI;

/**
 * A helper class for loading native libraries on Java.
 */
public class JNIExtractor {
  
  /**
   * Index 0 is the name without the lib prefix, index 1 the name with it; loadWithFallbacks tries
   * them in that order.
   */
  private static final String[] jniLibNames = new String[] { "sbbjni", "libsbbjni" };
  
  private static volatile boolean loaded = false;  
  /**
   * Matches the "SBBJNI" prefix that extractNativeLibrary gives its temp files, so
   * deleteStaleTempFiles removes only copies of that kind.
   */
  private static final FilenameFilter tempFileFilter = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      return name.startsWith("SBBJNI");
    }
  }; 

  /**
   * Returns null when the OS is unknown or no resource is bundled for it; I/O failures and an
   * unknown architecture propagate to tryLoadExtracted. Example: 64-bit Linux resolves to the
   * resource "/jni/Linux/x64/libsbbjni.so".
   */
  private static String extractNativeLibrary()
      throws IOException {
    String osName = detectOsName();
    String arch = detectArchitecture();
    String[] fileNameAndExt = libNamesForOs(osName);
    if (osName == null || arch == null || fileNameAndExt == null)
      return null;
    String resourceName = fileNameAndExt[0];
    String ext = fileNameAndExt[1];
    
    InputStream srcStream = JNIExtractor.class.getResourceAsStream("/jni/" + osName + "/" + arch + "/" + resourceName + ext);
    if (srcStream == null)
      return null;
    
    File tempDir = tempDirectory();
    // The temp file keeps the platform extension: SBBJNI, a generated part, then for example
    // ".so".
    File tempFile = File.createTempFile("SBBJNI", fileNameAndExt[1], tempDir);
  
    OutputStream dstStream;
    dstStream = new FileOutputStream(tempFile);
    try {
      byte[] buffer = new byte[10 * 1024];
      int len;
      // Copies in 10 KiB chunks until read reports end of stream with -1; a zero-length read
      // writes nothing and the loop goes on.
      do {
        len = srcStream.read(buffer);
        if (len > 0)
          dstStream.write(buffer, 0, len);
      } while (len != -1);
    } finally {
      // Closing in finally releases both streams even when a write fails.
      dstStream.close();
      srcStream.close();
    }
  
    return tempFile.getAbsolutePath();
  }

  private static String[] pairOf(String f, String s) {
    return new String[] { f, s };
  }
  
  /**
   * macOS and Android use the same name and ".so" extension as Linux; any other OS yields null,
   * which stops extraction.
   */
  private static String[] libNamesForOs(String osName) {
    if ("Windows".equals(osName))
      return pairOf("sbbjni", ".dll");
    else if ("Linux".equals(osName))
      return pairOf("libsbbjni", ".so");
    else if ("macOS".equals(osName))
      return pairOf("libsbbjni", ".so");
    else if ("Android".equals(osName))
      return pairOf("libsbbjni", ".so");
    else
      return null;
  }
  
  /**
   * Checks run in order, so a name containing both "win" and "mac" counts as Windows. For
   * Unix-like names, a VM name mentioning dalvik or a vendor mentioning android selects Android
   * instead of Linux.
   */
  private static String detectOsName() {
    String javaOsName = System.getProperty("os.name");
    if (javaOsName == null)
      return null;
    String osName = javaOsName.toLowerCase();
    if (osName.indexOf("win") >= 0)
      return "Windows";
    else if (osName.indexOf("mac") >= 0)
      return "macOS";
    else if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0 || osName.indexOf("aix") > 0) {
      String vmName = System.getProperty("java.vm.name").toLowerCase();
      String vmVendor = System.getProperty("java.vm.vendor").toLowerCase();
      if ((vmName != null & vmName.indexOf("dalvik") >= 0) || (vmVendor != null & vmVendor.indexOf("android") >= 0))
        return "Android";
      else
        return "Linux";
    }
    else
      return null;
  }
  
  /**
   * The HotSpot data-model property wins, with the IBM J9 bit-mode property as its default; any
   * value other than "64" maps to x86. Only when both are absent is os.arch parsed, and "32" is
   * tested before "64".
   */
  private static String detectArchitecture() {
    String dataModel = System.getProperty("sun.arch.data.model", // Hotspot 
                         System.getProperty("com.ibm.vm.bitmode")); // IBM J9
    if (dataModel != null)
      return ("64".equals(dataModel)) ? "x64" : "x86";
    String arch = System.getProperty("os.arch");
    if (arch.equals("x86") || arch.equals("i386") || arch.equals("i686") || arch.indexOf("32") >= 0)
      return "x86";
    else if (arch.equals("x86_64") || arch.equals("arch64") || arch.equals("amd64") || arch.indexOf("64") >= 0)
      return "x64";
    else 
      throw new RuntimeException("unsupported JNI architecture");
  }
  
  private static File tempDirectory() {
    return new File(System.getProperty("java.io.tmpdir"));
  }
  
  /**
   * listFiles returns null when the temp directory cannot be listed, which leaves nothing to
   * delete; a failed delete is ignored.
   */
  private static void deleteStaleTempFiles() {
    File[] toBeDeleted = tempDirectory().listFiles(tempFileFilter);
    if (toBeDeleted != null) {
      for (File f : toBeDeleted) {
        if (f.isFile())
          f.delete();
      }
    }
  }
  
  /**
   * Any Throwable, including UnsatisfiedLinkError or the unsupported-architecture exception, is
   * swallowed so the caller can fall back; the result is the shared loaded flag.
   */
  private static boolean tryLoadExtracted() {
    try {
      String fileName = extractNativeLibrary();
      if (fileName != null) {
        System.load(fileName);
        loaded = true;
        JNI.setInitialized(true);
      }
    } catch (Throwable t) {
      // ignore
    }
    return loaded;
  }
  
  /**
   * Stages 0 and 2 search java.library.path by name, stages 1 and 3 pass the bare name to
   * System.load. The first stage that does not throw sets loaded, which ends the loop; the finally
   * still advances stage.
   */
  private static boolean loadWithFallbacks() {
    int stage = 0;
    while (stage < 4 && !loaded) {
      try {
        switch (stage) {
        case 0:
          System.loadLibrary(jniLibNames[0]);
          break;
        case 1:
          System.load(jniLibNames[0]);
          break;
        case 2:
          System.loadLibrary(jniLibNames[1]);
          break;
        case 3:
          System.load(jniLibNames[1]);
          break;
        }
        loaded = true;
          JNI.setInitialized(true);
      } catch (Throwable t) {
        // ignore
      } finally {
         ++stage;
      }
    }
    return loaded;
  }
  
  /**
   * Stale temp files are cleared before the new copy is extracted. If every attempt fails, the
   * method returns without throwing and loaded stays false.
   */
  public static void loadLib() {
    if (!isInitialized()) {
      synchronized (JNIExtractor.class) {
        deleteStaleTempFiles();
        if (!tryLoadExtracted())
          loadWithFallbacks();
      }
    }
  }
  
  public static boolean isInitialized() {
    return loaded || JNI.isInitialized();
  }
  
}
