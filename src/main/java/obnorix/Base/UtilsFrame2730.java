/*
 * Holds two raw EnumSet fields, OpenPackages and TrialPackages, both null until assigned.
 */
package obnorix.Base;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseRecordType;

final class UtilsFrame2730 extends FpcBaseRecordType
{
	public EnumSet OpenPackages;
	public EnumSet TrialPackages;
}
