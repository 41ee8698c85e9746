/*
 * Represents a notice reference, made of an organization string and a list of integer notice
 * numbers. It is read from and written to a JSON object under the keys "organization" and
 * "noticeNumbers". The constructor and clear reset both parts to empty, isEmpty checks both, and
 * loadFromJSON starts from the cleared state, so any key missing from the input stays empty.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESNoticeReference extends TElJAdESBaseObject
{

	/* TElJAdESNoticeReference - A base class for JSON-based notice references. */

	String FOrganization;
	int[] FNoticeNumbers;

    public TElJAdESNoticeReference()
    {
        super();
        FOrganization = obnorix.Base.SBStrUtils.EmptyString;
        FNoticeNumbers = new int[0];
    }

    @Override
    public void clear()
    {
        FOrganization = obnorix.Base.SBStrUtils.EmptyString;
        FNoticeNumbers = new int[0];
    }

    @Override
    public void Destroy()
    {
        // The array and the string are each released through a one-element holder, and the field
        // is then read back from that holder before the base Destroy runs.
        int[][] tempObj1 = new int[1][];
        system.fpc_initialize_array_dynarr(tempObj1,0);
        tempObj1[0] = FNoticeNumbers;
        SBUtils.releaseArray(tempObj1);
        FNoticeNumbers = tempObj1[0];
        String[] tempObj2 = new String[1];
        system.fpc_initialize_array_unicodestring(tempObj2,0);
        tempObj2[0] = FOrganization;
        SBUtils.releaseString(tempObj2);
        FOrganization = tempObj2[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty()
    {
        // A null notice array is treated as length zero, the same as an empty one.
        return ((SBStrUtils.stringIsEmpty(FOrganization)) && (((FNoticeNumbers!= null) ? FNoticeNumbers.length:0) == 0));
    }

    @Override
    public void loadFromJSON(TElJsonObject jsonObject, short stdNo)
    {
        TElJsonArray tempJsonArray;
        int I;
        int I2;
        clear();

        if (jsonObject == null)
            throw new EElJAdESError(738565, "No JSON object available.");

        // A missing organization key falls back to the empty string.
        FOrganization = SBJWCrypto.getJSONValueIfExists(jsonObject,"organization", obnorix.Base.SBStrUtils.EmptyString);

        tempJsonArray = jsonObject.getArrayIfExists("noticeNumbers");
        if (tempJsonArray != null)
        {
        
            // The array is sized once to the JSON array's length and then filled by index; for
            // example, "noticeNumbers": [3, 7] gives {3, 7}.
            FNoticeNumbers = (int[]) system.fpc_setlength_dynarr_generic(FNoticeNumbers, new int[tempJsonArray.getLength()], false, true);
            for (I = 0; I <= tempJsonArray.getLength() - 1; I++){
                I2 = (int) tempJsonArray.getIntegerValue(I);
                FNoticeNumbers[I] = I2;
            }
        }
    }

    @Override
    public TElJsonObject saveToJSON(short stdNo)
    {
        TElJsonObject result;
        TElJsonArray noticeNumbers;
        int I;

        result = new TElJsonObject();
        SBJWCrypto.saveStringToJSON(result,"organization", FOrganization);

        // The numbers key is written only when there is at least one number, while the
        // organization is handed to saveStringToJSON on every save.
        if (((FNoticeNumbers!= null) ? FNoticeNumbers.length:0) > 0)
        {
            noticeNumbers = new TElJsonArray();
            noticeNumbers.setLength(((FNoticeNumbers!= null) ? FNoticeNumbers.length:0));
            for (I = 0; I <= ((FNoticeNumbers!= null) ? FNoticeNumbers.length:0) - 1; I++)
            {
                noticeNumbers.setIntegerValue(I, FNoticeNumbers[I]);
            }
            result.setValue("noticeNumbers", noticeNumbers);
        }

        return result;
    }

    public final void setNoticeNumbers(int[] value){
        // The setter stores the result of cloneArray, but getNoticeNumbers returns the field
        // itself, so a caller who edits the returned array changes this object.
        FNoticeNumbers = SBBufferUtils.cloneArray(value);
    }
public static void fpc_init_typed_consts_helper()
{
}

//initialization
static{
fpc_init_typed_consts_helper();
}

    public int[] getNoticeNumbers() {
        return FNoticeNumbers;
    }

    public String getOrganization() {
        return FOrganization;
    }

    public void setOrganization(String FOrganization) {
        this.FOrganization = FOrganization;
    }
}
