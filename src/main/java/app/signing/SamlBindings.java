/*
 * Converts between SAML enum values, binding bit masks, small integer codes and text. Binding
 * masks use one bit per binding, as the inline comments name them; bindingsToString and
 * parseBindings turn a whole mask into signed names and back, while indexToBinding and
 * bindingToIndex map a single binding to its position. Unknown inputs go to
 * CoreUtils.throwIntError with an error code, and each method has a fallback return after that
 * call for the case where it returns.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAMLCommon.TSBSAMLDecision;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;

public class SamlBindings {
	  /**
	   * Gives '+' when value and flag share a set bit among the positive bits used here, else '-';
	   * since AND is symmetric, the argument order does not matter.
	   */
	  static char signChar(short value, short flag)
	  {
		  if( (value & flag) > 0 )
			  return '+';
		  else
			  return '-';
	  }

	  /**
	   * Maps None, Request and Response to 0, 1 and 2; any other value, null included, reaches the
	   * error call.
	   */
	  public static int dataTypeCode(obnorix.SAMLCommon.TSBSAMLDataType dataType) {
		  int code;
		  if( dataType == obnorix.SAMLCommon.TSBSAMLDataType.sdtNone )
			  code = 0;
		  else if( dataType == obnorix.SAMLCommon.TSBSAMLDataType.sdtRequest )
			  code = 1;
		  else if( dataType == obnorix.SAMLCommon.TSBSAMLDataType.sdtResponse )
			  code = 2;
		  else {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  code = 0;
		  }
		  return code;
	  }

	  /**
	   * Permit, Deny and Indeterminate map to 0, 1 and 2, the reverse of toDecision; anything else
	   * reaches the error call with fallback -1.
	   */
	  public static int decisionCode(obnorix.SAMLCommon.TSBSAMLDecision decision) {
		  int code;
		  if( decision == obnorix.SAMLCommon.TSBSAMLDecision.sadnPermit ) code = 0;
		  else if( decision == obnorix.SAMLCommon.TSBSAMLDecision.sadnDeny ) code = 1;
		  else if( decision == obnorix.SAMLCommon.TSBSAMLDecision.sadnIndeterminate ) code = 2;
		  else {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  code = -1; // invalid 
		  }
		  return code;
	  }

	  /**
	   * Null and unlisted stages both give an empty string rather than an error.
	   */
	  public static String stageName(obnorix.SAMLSP.TSBSAMLSPStage stage) {
		  if( stage == null )
			  return "";
		  if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsStart )
			  return "Start";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsAuthnRequestSent )
			  return "AuthnRequestSent";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsResponseReceived )
			  return "ResponseReceived";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsResourceSupplied )
			  return "ResourceSupplied";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsLogoutRequestSent )
			  return "LogoutRequestSent";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsLogoutResponseReceived )
			  return "LogoutResponseReceived";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsLogoutRequestRecv )
			  return "LogoutRequestRecv";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsLogoutResponseSent )
			  return "LogoutResponseSent";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsArtifactResolveRecv )
			  return "ArtifactResolveRecv";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsArtifactResponseSent )
			  return "ArtifactResponseSent";
		  else if( stage == obnorix.SAMLSP.TSBSAMLSPStage.spsFinish )
			  return "Finish";
		  else
			  return "";

	  }

	  /**
	   * Writes every binding with its sign, in a fixed order, whether it is set or not. Example:
	   * bindings 18 (2|16) gives "+SOAP,-PAOS,-Redirect,+POST,-Artifact". The None bit 1 is never
	   * written.
	   */
	  public static String bindingsToString(short bindings) {
		  String result = CoreUtils.emptyString();

		  result = concat(result, Character.toString(signChar(
				  (short)2, bindings // TSBSAMLMessageBindings.sbSOAP 
				  )));
		  result = concat(result, "SOAP,");
		  result = concat(result, Character.toString(signChar(
				  (short)4, bindings // TSBSAMLMessageBindings.sbPAOS 
				  )));
		  result = concat(result, "PAOS,");
		  result = concat(result, Character.toString(signChar(
				  (short)8, bindings // TSBSAMLMessageBindings.sbRedirect 
				  )));
		  result = concat(result, "Redirect,");
		  result = concat(result, Character.toString(signChar(
				  (short)16, bindings // TSBSAMLMessageBindings.sbPOST 
				  )));
		  result = concat(result, "POST,");
		  result = concat(result, Character.toString(signChar(
				  (short)32, bindings // TSBSAMLMessageBindings.sbArtifact 
				  )));
		  result = concat(result, "Artifact,");

		  // dropping the trailing comma
		  if( (result != null ? result.length() : 0) > 0 )
			  result = CoreUtils.substring(result, CoreUtils.baseIndex(), 
					  (result != null ? result.length() : 0) - 1);

		  return result;
	  }

	  /**
	   * Index n from 0 to 5 gives 1 shifted left n times, so 3 gives 8; bindingToIndex reverses
	   * it.
	   */
	  public static short indexToBinding(int index)
	  {
		  switch( index )
		  {
		  case 0:
			  return (short)1; // TSBSAMLMessageBindings.sbNone 
		  case 1:
			  return (short)2; // TSBSAMLMessageBindings.sbSOAP 
		  case 2:
			  return (short)4; // TSBSAMLMessageBindings.sbPAOS 
		  case 3:
			  return (short)8; // TSBSAMLMessageBindings.sbRedirect 
		  case 4:
			  return (short)16; // TSBSAMLMessageBindings.sbPOST 
		  case 5:
			  return (short)32; // TSBSAMLMessageBindings.sbArtifact 
		  default:
		  {
			  String s = CoreUtils.intToString( index );
			  CoreUtils.throwIntError(30408706, concat("Invalid SAML binding type: ", s));
			  return (short)1;
		  }
		  }

	  }

	  /**
	   * Accepts names split by commas or semicolons, in any case, each with an optional sign.
	   * Tokens apply left to right starting from 0, so later ones override earlier ones:
	   * "post;-post" gives 0, and the output of bindingsToString for 18 parses back to 18.
	   */
	  public static short parseBindings(String s) {

		  short bindings = 0;
		  String[] vals = SBStrUtils.stringSplit(SBStrUtils.stringToUpper(SBStrUtils.stringReplace(s, ",", ";")), ';', true );
		  int valcount = vals != null ? vals.length : 0;
		  if( valcount - 1 >= 0 )
			  for( int i = 0; i <= valcount - 1; i++ )
			  {
				  // a leading '-' clears the binding, '+' or no sign sets it
				  boolean active = vals[i].charAt(CoreUtils.baseIndex()) != '-';
				  // The sign is stripped before the name is compared, so "+SOAP" and "SOAP" match
				  // the same way.
				  if( vals[i].charAt(CoreUtils.baseIndex()) == '-' || vals[i].charAt(CoreUtils.baseIndex()) == '+' )
					  vals[i] = SBStrUtils.stringRemove(vals[i], CoreUtils.baseIndex(), 1);

				  if( vals[i] != null && vals[i].equals("SOAP") )
					  bindings = (short)( active ? (bindings | 2) : (bindings & ~2) );
				  else if( vals[i] != null && vals[i].equals("PAOS") )
					  bindings = (short)( active ? (bindings | 4) : (bindings & ~4) );
				  else if( vals[i] != null && vals[i].equals("REDIRECT") )
					  bindings = (short)( active ? (bindings | 8) : (bindings & ~8) );
				  else if( vals[i] != null && vals[i].equals("POST") )
					  bindings = (short)( active ? (bindings | 16) : (bindings & ~16) );
				  else if( vals[i] != null && vals[i].equals("ARTIFACT") )
					  bindings = (short)( active ? (bindings | 32) : (bindings & ~32) );
				  else
				  {
					  String message; 
					  if( vals[i] != null )
						  message = "Invalid binding name: " + vals[i];
					  else
						  message = "Invalid binding name: ";
					  // An unknown token goes to the error call with that token in the message.
					  CoreUtils.throwIntError(30408705, message );
				  }
			  }

		  return bindings;
	  }

	  /**
	   * Only exact single-bit masks match; a combined mask such as 18 falls to the error call.
	   */
	  public static int bindingToIndex(short binding) {
		  int value;
		  if( binding ==
				  1 /* TSBSAMLMessageBindings.sbNone */
				  ) value = 0;
		  else if( binding ==
				  2 /* TSBSAMLMessageBindings.sbSOAP */
				  ) value = 1;
		  else if( binding == 
				  4 /* TSBSAMLMessageBindings.sbPAOS */
				  ) value = 2;
		  else if( binding == 
				  8 /* TSBSAMLMessageBindings.sbRedirect */
				  ) value = 3;
		  else if( binding ==
				  16 /* TSBSAMLMessageBindings.sbPOST */
				  ) value = 4;
		  else if( binding == 
				  32 /* TSBSAMLMessageBindings.sbArtifact */
				  ) value = 5;
		  else {
			  CoreUtils.throwIntError(30408706, "Invalid SAML binding type: ");
			  value = 0;
		  }
		  return value;
	  }

	  /**
	   * Passes 0, 1 and 2 through unchanged as a short; any other direction reaches the error call
	   * and the fallback 0.
	   */
	  public static  short sideToCode(int direction) 
	  {
		  int result = 0;
		  if( direction == 0 )
			  result = 0;
		  else if( direction == 1 )
			  result = 1;
		  else if( direction == 2 )
			  result = 2;
		  else {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
		  }
		  return (short)result;
	  }

	  /**
	   * Parses one binding name without sign or separators, in any case; "post" gives 16, and an
	   * unknown name reaches the error call with fallback 1.
	   */
	  public static short parseBinding(String s) {
		  short result;
		  s = SBStrUtils.stringToUpper(s);
		  if( s != null && s.equals("SOAP") )
			  result = (short)2; // TSBSAMLMessageBindings.sbSOAP 

		  else if( s != null && s.equals("PAOS") )
			  result = (short)4; // TSBSAMLMessageBindings.sbPAOS 

		  else if( s != null && s.equals("REDIRECT") )
			  result = (short)8; // TSBSAMLMessageBindings.sbRedirect 

		  else if( s != null && s.equals("POST") )
			  result = (short)16; // TSBSAMLMessageBindings.sbPOST 

		  else if( s != null && s.equals("ARTIFACT") )
			  result = (short)32; // TSBSAMLMessageBindings.sbArtifact 

		  else {
			  CoreUtils.throwIntError(30408705, s != null ? "Invalid SAML binding type: " + s : "Invalid SAML binding type: " );
			  result = (short)1; // TSBSAMLMessageBindings.sbNone 
		  }
		  return result;
	  }

	  /**
	   * Accepts codes 0 to 2 unchanged, while indexToModeCode accepts 0 to 4; out-of-range values
	   * reach the error call.
	   */
	  public static  int modeCodeToIndex(short mode) 
	  {
		  int value;
		  if( mode == 0 )
			  value = 0;
		  else if( mode == 1 )
			  value = 1;
		  else if( mode == 2 )
			  value = 2;
		  else {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  value = 0;
		  }
		  return value;
	  }

	  /**
	   * Indices 0 to 4 pass through as short codes.
	   */
	  public static  short indexToModeCode(int index) {
		  int code; 
		  switch( index )
		  {
		  case 0 :
				  code = 0;
				  break;
		  case 1: 
				  code = 1;
				  break;
		  case 2: 
				  code = 2;
				  break;
		  case 3: 
				  code = 3;
				  break;
		  case 4: 
				  code = 4;
				  break;
		  default:
		  {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  code = 0;
		  }
		  }
		  return (short)code;
	  }

	  /**
	   * 0 selects client mode and 1 server mode; other values reach the error call with client as
	   * the fallback.
	   */
	  public static TSBSAMLPOSTBindingMode toPostMode(int mode)
	  {
		  if( mode == 0 )
			  return TSBSAMLPOSTBindingMode.spmClient;
		  else if( mode == 1 )
			  return TSBSAMLPOSTBindingMode.spmServer;
		  else
		  {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  return TSBSAMLPOSTBindingMode.spmClient;
		  }
	  }

	  /**
	   * Codes 0 to 4 map to themselves; others reach the error call with fallback -1.
	   */
	  public static int stageCodeToIndex(short stageCode) {
		  int value;
		  if( stageCode == (short)
				  0
				  ) value = 0;
		  else if( stageCode == (short)
				  1
				  ) value = 1;
		  else if( stageCode == (short)
				  2
				  ) value = 2;
		  else if( stageCode == (short)
				  3
				  ) value = 3;
		  else if( stageCode == (short)
				  4
				  ) value = 4;
		  else {
			  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
			  value = -1;
		  }
		  return value;
	  }

	  /**
	   * 0, 1 and 2 give Permit, Deny and Indeterminate; others reach the error call with Permit as
	   * the fallback.
	   */
	  public static TSBSAMLDecision toDecision(int index)
	  {
		  if( index == 0 ) return TSBSAMLDecision.sadnPermit;
		  else if( index == 1 ) return TSBSAMLDecision.sadnDeny;
		  else if( index == 2 ) return TSBSAMLDecision.sadnIndeterminate;

		  CoreUtils.throwIntError(30408708, "Invalid SAML binding type: ");
		  return TSBSAMLDecision.sadnPermit;
	  }

	  /**
	   * Loads the text into a TElStringList via setText and copies its strings into an array sized
	   * to the list's count.
	   */
	  public static String[] splitLines(String s) {
		  try {
		  String [] result = null;
		  obnorix.Base.TElStringList sl = new obnorix.Base.TElStringList();
		  Throwable e = null;
		  try {
			  sl.setText(s);
			  result = CoreUtils.resizeStrings(result, sl.getCount());
			  int cnt = sl.getCount();
			  if( cnt - 1 >= 0 )
				  for( int i = 0; i <= cnt - 1; i++ )
					  result[i] = sl.getString(i);
		  } catch(Throwable t) {
			  // The failure is held so the list is still handed to CoreUtils.ignore before it is
			  // rethrown.
			  e = t;
		  }
		  CoreUtils.ignore(sl);
		  if( e != null )
			  throw e;
		  return result;
		  } catch (Throwable thrown) {
			  throw rethrowUnchecked(thrown);
		  }
	  }

	  // null-tolerant concatenation: a null side yields the other side
	  private static String concat(String left, String right) {
		  // Two nulls give null.
		  if( left == null )
			  return right;
		  if( right == null )
			  return left;
		  return left.concat(right);
	  }

	  /**
	   * Same pass-through as in CacheStore: the unchecked cast lets checked exceptions leave
	   * without a throws clause.
	   */
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		  throw (T) thrown;
	  }
}
