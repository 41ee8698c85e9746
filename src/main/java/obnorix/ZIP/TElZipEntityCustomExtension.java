/*
 * Carries an extra-field record of any caller-chosen type whose body is kept as raw, unparsed
 * bytes; loadFromBuffer copies a body in and saveToBuffer copies it out.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntityCustomExtension extends TElZipEntityExtension
{

    /**
     * Body bytes; the constructor starts it empty, setExtensionData stores the given array itself
     * and assign stores a clone.
     */
    protected byte[] FExtensionData;

    @Override
    public int getBodySize()
    {
        int result;
        result = FExtensionData!= null?FExtensionData.length:0;
        return result;
    }

    /**
     * The type is whatever the caller sets; the constructor starts it at 0.
     */
    @Override
    public void setExtensionType(int value)
    {
        FExtensionType = value;
    }

    public TElZipEntityCustomExtension()
    {
        super();
        FExtensionType = 0;
        FExtensionData = new byte[0];
    }

    @Override
    public void Destroy()
    {
        byte[][] extensionData = new byte[1][];
        system.fpc_initialize_array_dynarr(extensionData,0);
        extensionData[0] = FExtensionData;
        SBUtils.releaseArray(extensionData);
        FExtensionData = extensionData[0];
        super.Destroy();
    }

    @Override
    public void assign(TElZipEntityExtension _extension)
    {
        super.assign(_extension);
        if (!(_extension instanceof TElZipEntityCustomExtension))
          throw new EElZipError("Invalid type cast");
        TElZipEntityCustomExtension typedExtension;
        typedExtension = (TElZipEntityCustomExtension)_extension;
        FExtensionType = typedExtension.getExtensionType();
        FExtensionData = SBBufferUtils.cloneArray(typedExtension.getExtensionData());
    }

    /**
     * Takes exactly bufferSize bytes from bufferOffset with no validation; a size of 0 leaves an
     * empty body.
     */
    @Override
    public void loadFromBuffer(byte[] buffer, int bufferOffset, int bufferSize)
    {
        FExtensionData = (byte[])system.fpc_setlength_dynarr_generic(FExtensionData, new byte[bufferSize],false,true);
        SBBufferUtils.sbMove(buffer,bufferOffset,FExtensionData,0,bufferSize);
    }

    /**
     * bufferSize is in/out: when it is at least the body length, the body is copied to
     * bufferOffset and true is returned. Either way it ends as the body length, so a false result
     * reports the size needed.
     */
    @Override
    public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
    {
        boolean result = false;
        int savedSize = 0;
        savedSize = FExtensionData!= null?FExtensionData.length:0;
        if (bufferSize[0] >= savedSize)
        {
          bufferSize[0] = savedSize;
          SBBufferUtils.sbMove(FExtensionData,0,buffer[0],bufferOffset,savedSize);
          result = true;
        }
        else
        	bufferSize[0] = savedSize;
        return result;
    }

    public byte[] getExtensionData()
    {
        byte[] result;
        result = FExtensionData;
        return result;
    }

    public void setExtensionData(byte[] value)
    {
        FExtensionData = value;
    }

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
