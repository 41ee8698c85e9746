/*
 * Holds shared constants for the service provider: byte codes named sra and fixed message strings.
 * It also has a helper that reduces a URL to its path. urlExtractPath returns a value that starts
 * with a slash unchanged and sends anything else through SBStrUtils.parseURL.
 */
package obnorix.SAMLSP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBSAMLServiceProvider {

  public static final byte sraUnknown = 0x0;

  public static final byte sraAuto = 0x1;

  public static final byte sraCustom = 0x2;

  public static final byte sraAbort = 0x3;

  static final String SServerName = "ObnoRix SAML SP";

  static final String SInternalError = "Internal error";

  static final String SNoSessionManager = "SessionManager property is not assigned";

  static final String SNoArtifactStorage = "ArtifactStorage property is not assigned";

  static final String SWrongBinding = "Wrong binding type";

  static String urlExtractPath(String url) {
    String result = url;
    String scheme = "";
    String userinfo = "";
    String host = "";
    String port = "";
    String path = "";
    String query = "";
    String fragment = "";
    // anything that is not already a plain path is parsed as a full URL
    if ((url != null ? url.length() : 0) <= 0 || url.charAt(0) != (char)47) {
      // The one-element arrays act as out parameters: parseURL fills slot 0 of each, and the short
      // array portInt is filled the same way.
      short[] portInt = new short[1];
      String[] scheme1 = new String[] { "" };
      String[] userinfo1 = new String[] { "" };
      String[] host1 = new String[] { "" };
      String[] port1 = new String[] { "" };
      String[] path1 = new String[] { "" };
      String[] query1 = new String[] { "" };
      String[] fragment1 = new String[] { "" };
      SBStrUtils.parseURL(url, true, scheme1, userinfo1, host1, port1, portInt, path1, query1, fragment1);
      scheme = scheme1[0];
      userinfo = userinfo1[0];
      host = host1[0];
      port = port1[0];
      path = path1[0];
      query = query1[0];
      fragment = fragment1[0];
      result = path;
    }
    // Each parsed part is handed to releaseString inside a fresh array before the return. result
    // is a separate reference, so the returned path is not affected.
    String scheme2 = scheme;
    SBUtils.releaseString(new String[] { scheme2 });
    String userinfo2 = userinfo;
    SBUtils.releaseString(new String[] { userinfo2 });
    String host2 = host;
    SBUtils.releaseString(new String[] { host2 });
    String port2 = port;
    SBUtils.releaseString(new String[] { port2 });
    String path2 = path;
    SBUtils.releaseString(new String[] { path2 });
    String query2 = query;
    SBUtils.releaseString(new String[] { query2 });
    String fragment2 = fragment;
    SBUtils.releaseString(new String[] { fragment2 });
    return result;
  }
}
