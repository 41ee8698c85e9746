/*
 * Base for font-related objects stored as indirect dictionaries. addToDocument builds the subclass
 * dictionary from createDict, registers it, and keeps the returned object and generation numbers
 * for later references.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

public abstract class TElPDFCustomFontObject extends TObject
{
    protected int FObjNum;
    protected int FGenNum;

    protected final TElPDFIndirect addToDocument(TElPDFDocument document)
    {
        TElPDFIndirect result;
        TElPDFDictionary dict;

        dict = createDict(document);

        int[] obj_num = {FObjNum};
        int[] gen_num = {FGenNum};

        result = document.createIndirectObject(dict, obj_num, gen_num);
        
        FObjNum = obj_num[0];
        FGenNum = gen_num[0];

        return result;
    }

    /**
     * Implementations return the dictionary only; registering it is left to addToDocument.
     */
    protected abstract TElPDFDictionary createDict(TElPDFDocument document );

	public static void fpc_init_typed_consts_helper()
	{

	}

	// TElPDFCustomFontObject class
    static { fpc_init_typed_consts_helper(); }


}// class TElPDFCustomFontObject
