/*
 * Holds shared constants for the identity provider: two byte flags, an HTML login form, an HTML
 * stub page, a server name and the error message texts. It also holds one helper, urlExtractPath,
 * which reduces a URL to its path. Input that already starts with '/' is returned as is. Any other
 * input is split by SBStrUtils.parseURL through one-element holder arrays, and the path part
 * becomes the result.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBSAMLIdentityProvider {
public static final byte idcoMicrosoft = 1;
public static final byte idcoGoogleNoLogout = 2;
/**
 * The form posts fields named login and password to whatever replaces the %URL% token in its
 * action attribute.
 */
final static String SAuthFormTemplate="<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
final static String SIDPSSOPageContent="<html><head><title>ObnoRix SAML IdP</title></head><body>IDP SSO stub page</body></html>";
final static String SServerName="ObnoRix SAML IDP";
final static String SNoArtifactStorage="ArtifactStorage property is not assigned";
final static String SNoSessionManager="SessionManager property is not assigned";
final static String SNoAuthSource="AuthSource property is not assigned";
/**
 * setIdentifier in the memory auth source throws this same text as its own literal, so editing it
 * here does not change that message.
 */
final static String SIdentTypeNotSupported="Identifier type if not supported by the storage";
final static String SNoEndpointToSendResponse="Can't find endpoint to send response to";
final static String SWrongBinding="Wrong binding type";
final static String SInternalError="Internal error";
final static String SSPNotFound="Failed to find SP in known list";
final static String SAuthnContextClassRefIsNotPassive="This AuthnContextClassRef value is not for passive authentication";
/**
 * Null and empty input both fail the length test and go to parseURL rather than coming back
 * unchanged. Example: "/idp/sso" passes the '/' test and is returned as "/idp/sso" without
 * parsing.
 */
final static String urlExtractPath(String aURL){
  String Result;
  String Scheme;
  String User;
  String Password;
  String Host;
  short Port;
  String Path;
  String Query;
  String Fragment;
  String[] Buff1;
  String[] Buff2;
  String[] Buff3;
  String[] Buff4;
  short[] Buff5;
  String[] Buff6;
  String[] Buff7;
  String[] Buff8;
  
  Result=aURL;
  Scheme="";Host="";User="";Password="";Port=0;Path="";Query="";Fragment="";
  // a URL that already starts with '/' is a path; anything else is parsed
  if((aURL==null?0:aURL.length())<=0||aURL.charAt(0)!='/'){
    // Each one-element array acts as an out parameter: parseURL writes into slot 0, and every
    // value is copied back right after the call.
    Buff1=new String[1];system.fpc_initialize_array_unicodestring(Buff1,0);
    Buff1[0]=Scheme;
    Buff2=new String[1];system.fpc_initialize_array_unicodestring(Buff2,0);
    Buff2[0]=User;
    Buff3=new String[1];system.fpc_initialize_array_unicodestring(Buff3,0);
    Buff3[0]=Password;
    Buff4=new String[1];system.fpc_initialize_array_unicodestring(Buff4,0);
    Buff4[0]=Host;
    Buff5=new short[1];Buff5[0]=Port;
    Buff6=new String[1];system.fpc_initialize_array_unicodestring(Buff6,0);
    Buff6[0]=Path;
    Buff7=new String[1];system.fpc_initialize_array_unicodestring(Buff7,0);
    Buff7[0]=Query;
    Buff8=new String[1];system.fpc_initialize_array_unicodestring(Buff8,0);
    Buff8[0]=Fragment;
    SBStrUtils.parseURL(aURL,true,Buff1,Buff2,Buff3,Buff4,Buff5,Buff6,Buff7,Buff8);
    Scheme=Buff1[0];
    User=Buff2[0];
    Password=Buff3[0];
    Host=Buff4[0];
    Port=Buff5[0];
    Path=Buff6[0];
    Query=Buff7[0];
    Fragment=Buff8[0];
    // Only the path part is returned; the scheme, user, password, host, port, query and fragment
    // are dropped.
    Result=Path;
  }
  // Every string part except Port goes through SBUtils.releaseString via a holder and is read
  // back. Result already holds its own reference, so this cannot change the returned string.
  Buff1=new String[1];system.fpc_initialize_array_unicodestring(Buff1,0);
  Buff1[0]=Scheme;
  SBUtils.releaseString(Buff1);
  Scheme=Buff1[0];
  Buff2=new String[1];system.fpc_initialize_array_unicodestring(Buff2,0);
  Buff2[0]=User;
  SBUtils.releaseString(Buff2);
  User=Buff2[0];
  Buff3=new String[1];system.fpc_initialize_array_unicodestring(Buff3,0);
  Buff3[0]=Password;
  SBUtils.releaseString(Buff3);
  Password=Buff3[0];
  Buff4=new String[1];system.fpc_initialize_array_unicodestring(Buff4,0);
  Buff4[0]=Host;
  SBUtils.releaseString(Buff4);
  Host=Buff4[0];
  Buff6=new String[1];system.fpc_initialize_array_unicodestring(Buff6,0);
  Buff6[0]=Path;
  SBUtils.releaseString(Buff6);
  Path=Buff6[0];
  Buff7=new String[1];system.fpc_initialize_array_unicodestring(Buff7,0);
  Buff7[0]=Query;
  SBUtils.releaseString(Buff7);
  Query=Buff7[0];
  Buff8=new String[1];system.fpc_initialize_array_unicodestring(Buff8,0);
  Buff8[0]=Fragment;
  SBUtils.releaseString(Buff8);
  Fragment=Buff8[0];
  return Result;

}
}
