/*
 * Holds the error message text raised when a knock rule cannot be parsed.
 */
package obnorix.Base;

public final class SBPortKnock
{
  static final String SErrorParsingKnockRules = "Error occured when trying to parse the knock rule";
}
