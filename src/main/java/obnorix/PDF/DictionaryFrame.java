/*
 * Holds an owner document, a TElPDFDictionary and an ArrayList named Processed with a
 * hidden-prefixed twin. Every field is null after construction.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

final class DictionaryFrame extends FpcBaseRecordType
{
	public ArrayList /* obnorix.Base.ArrayList */ hiddenProcessed;
	public TElPDFDocument /* obnorix.PDF.TElPDFDocument */ owner;
	public TElPDFDictionary /* obnorix.PDF.TElPDFDictionary */ Dictionary;
	public ArrayList /* obnorix.Base.ArrayList */ Processed;

	public DictionaryFrame ()
	{
	}

}
