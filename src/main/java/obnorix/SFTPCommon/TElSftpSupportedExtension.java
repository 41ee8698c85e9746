/*
 * Stores a server capability record: attribute and open-mode masks, an access mask, a maximum read
 * size, two 16-bit block-mode vectors and two lists of extension names. It converts that record to
 * and from the FExtType/FExtData pair inherited from TSBSftpExtendedAttribute. loadFromBuffer
 * chooses one of two byte layouts from FExtType, clears the fields, parses, and records the layout
 * in FVersion as 1 or 2. saveToBuffer goes the other way, choosing the layout from FVersion.
 * Block-mode helpers map a 4-bit mode value to one bit of a 16-bit vector. Because clear and
 * fillDefault reset FVersion to 0, setVersion must be called before saveToBuffer produces any
 * data.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSupportedExtension extends TSBSftpExtendedAttribute 
{

    /**
     * Layout selector: loadFromBuffer sets 1 or 2 and clear sets 0; saveToBuffer writes empty type
     * and data for any value other than 1 or 2.
     */
    int FVersion;
    int FSupportedAttribBits;
    int FSupportedAccessMask;
    int FMaxReadSize;
    /**
     * One bit per 4-bit block-mode value, so 16 bits cover every combination; only the second
     * layout carries it, so a first-layout parse leaves it 0.
     */
    short FSupportedBlockVector;
    short FSupportedOpenBlockVector;
    int FSupportedAccessModes;
    int FSupportedAttributes;
    int FSupportedOpenModes;
    /**
     * Owned by this object and released in Destroy; the getter hands out this same list, so edits
     * through it change what saveToBuffer writes.
     */
    TElStringList FSupportedAttrExtensions = new TElStringList();
    TElStringList FSupportedExtensions = new TElStringList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSftpSupportedExtension()
    {
        // Field initializers have already created both lists, so clear can empty them here; a new
        // object starts at version 0.
        clear();
    }

    public void assign(TSBSftpExtendedAttribute attribute) 
    {
        TElSftpSupportedExtension extension;
        // The parent's assign runs before the type check, so a wrong argument type throws only
        // after the parent's assign has already run.
        super.assign(attribute);
        if (attribute instanceof TElSftpSupportedExtension) 
        {
        	extension = (TElSftpSupportedExtension) attribute; 
        }
        else
        	throw new EElSFTPError("Invalid parameter");
        // Clearing first empties both lists, so the loops below replace the names rather than
        // append to existing ones.
        clear();
        FSupportedAttributes = extension.FSupportedAttributes;
        FSupportedAttribBits = extension.FSupportedAttribBits;
        FSupportedAccessModes = extension.FSupportedAccessModes;
        FSupportedOpenModes = extension.FSupportedOpenModes;
        FSupportedAccessMask = extension.FSupportedAccessMask;
        FMaxReadSize = extension.FMaxReadSize;
        FSupportedOpenBlockVector = (short)(extension.FSupportedOpenBlockVector & 65535);
        FSupportedBlockVector = (short)(extension.FSupportedBlockVector & 65535);
        FVersion = extension.FVersion;
        int i, j;
        // Names are added one at a time into this object's own list, so the two objects keep
        // separate list instances afterwards.
        for (i = 0, j = extension.FSupportedAttrExtensions.getCount() - 1; i <= j; i++) 
        {
            FSupportedAttrExtensions.add(extension.FSupportedAttrExtensions.getString(i));
        }
        for (i = 0,j = extension.FSupportedExtensions.getCount() - 1; i <= j; i++) 
        {
            FSupportedExtensions.add(extension.FSupportedExtensions.getString(i));
        }
    }
 
    /**
     * Sets FSupportedAttributes to -1 (all bits), fixed masks and both block vectors full, and
     * lists fourteen extension names; FMaxReadSize and FVersion stay 0 from clear.
     */
    public final void fillDefault() 
    {
	    clear();
	    FSupportedAttributes = -1;
	    FSupportedAccessModes = 15;
	    FSupportedOpenModes = 2047;
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VERSION_SELECT));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_TEXTSEEK));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VENDOR_ID));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER));
	    FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS));
	    FSupportedAttribBits = 0x00000FFF;
	    FSupportedAccessMask = 0x001F01FF;
	    // -1 as a short is 0xFFFF, so every one of the 16 block-mode values tests as supported.
	    FSupportedOpenBlockVector = -1;
	    FSupportedBlockVector = -1;
    }

    public final void clear() 
    {
	    FVersion = 0;
	    FSupportedAttribBits = 0;
	    FSupportedAccessMask = 0;
	    FMaxReadSize = 0;
	    FSupportedBlockVector = 0;
	    FSupportedOpenBlockVector = 0;
	    FSupportedAccessModes = 0;
	    FSupportedAttributes = 0;
	    FSupportedOpenModes = 0;
	    FSupportedAttrExtensions.clear();
	    FSupportedExtensions.clear();
    }

    /**
     * Each list goes in a one-element array so freeAndNil can write the field's new value back, as
     * with a by-reference argument; both lists are handled before the parent's Destroy runs.
     */
    public void Destroy() 
    {
	    Object[] x1 = new Object[]{FSupportedAttrExtensions};
	    SBUtils.freeAndNil(x1);
	    FSupportedAttrExtensions = (TElStringList)x1[0];
	    Object[] x2 = new Object[]{FSupportedExtensions};
	    SBUtils.freeAndNil(x2);
	    FSupportedExtensions = (TElStringList)x2[0];
	    super.Destroy();
    }

    /**
     * Returns true only when FExtType matches one of the two known layouts and parsing finishes;
     * every other path leaves the fields cleared and returns false. A null FExtData counts as
     * length 0 and fails the size checks.
     */
    public boolean loadFromBuffer() 
    {
        boolean result;
        int length;
        boolean eq;
        short b;
        int a, i, j, l;
        result = false;
        clear();
        if (this.FExtData != null)
        	length = this.FExtData.length;
        else
        	length = 0;
        eq = SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_SUPPORTED);
        if (eq) 
        {
            // The first form needs at least the five 32-bit words (20 bytes); shorter data
            // yields false with every field cleared.
            if (length < 20) 
            {
                return result;
            }
            try 
            {
                // Offsets 0, 4, 8, 12 and 16 hold the five fixed 32-bit words; the word at 8 is
                // decoded twice, for open modes and access modes, because saveToBuffer ORs both
                // into one word.
                this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(this.FExtData, 0, length));
                this.FSupportedAttribBits = SBSSHUtils.readLength(this.FExtData, 4, length);
                i = SBSSHUtils.readLength(this.FExtData, 8, length);
                this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(i);
                this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(i);
                this.FSupportedAccessMask = SBSSHUtils.readLength(this.FExtData, 12, length);
                this.FMaxReadSize = SBSSHUtils.readLength(this.FExtData, 16, length);
                j = 20;
                // The remaining bytes are a run of names, each a 4-byte length plus that many
                // bytes, read until j reaches the end; 31 bytes of data hold one 7-byte name (20 +
                // 4 + 7), and the loop stops with j = 31.
                while (length > j) 
                {
                    this.FSupportedExtensions.add(SBSSHUtils.readString(this.FExtData, j, length));
                    j += 4 + SBSSHUtils.readLength(this.FExtData, j, length);
                }
                this.FVersion = 1;
                result = true;
            } 
            catch ( Exception err ) 
            { 
                // defaultExceptionHandler decides whether the error propagates; if it does not,
                // the partly filled fields are cleared, so the method returns false with nothing
                // left over.
                if (SBBaseClasses.defaultExceptionHandler(err, "")) 
                throw err;
                clear();
            }
        } 
        else 
        {
            eq = SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_SUPPORTED2);
            if (eq) 
            {
                // 32 bytes is the smallest second-layout record: five words (20), two 16-bit
                // vectors (4) and two list counts (8), with both lists empty.
                if (length < 32) 
                {
                    return result;
                }
                try 
                {
                    this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(this.FExtData, 0, length));
                    this.FSupportedAttribBits = SBSSHUtils.readLength(this.FExtData, 4, length);
                    i = SBSSHUtils.readLength(this.FExtData, 8, length);
                    this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(i);
                    this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(i);
                    this.FSupportedAccessMask = SBSSHUtils.readLength(this.FExtData, 12, length);
                    this.FMaxReadSize = SBSSHUtils.readLength(this.FExtData, 16, length);
                    // The two 16-bit vectors sit at offsets 20 and 22, and the attribute-extension
                    // count at 24, so the first name starts at 28.
                    b = (short)(SBSSHUtils.readUINT16(this.FExtData, 20, length) & 65535);
                    this.FSupportedOpenBlockVector = b;
                    b = (short)(SBSSHUtils.readUINT16(this.FExtData, 22, length) & 65535);
                    this.FSupportedBlockVector = b;
                    l = SBSSHUtils.readLength(this.FExtData, 24, length);
                    j = 28;
                    // flip the sign bit so the count compares as unsigned
                    l = l ^ 0x80000000;
                    // 0x80000001 is Integer.MIN_VALUE + 1, so this holds for any count of 1 or
                    // more read as unsigned, and the do-while runs exactly count times; for count
                    // 2, l is 0x80000002, the loop goes on after a = 1 and stops after a = 2.
                    if (0x80000001 <= l)
                    { 
                        a = 0;
                        do 
                        {
                            a += 1;
							this.FSupportedAttrExtensions.add(SBSSHUtils.readString(this.FExtData, j, length));
                            j += 4 + SBSSHUtils.readLength(this.FExtData, j, length);
                        }
                        while ( l > (a ^ 0x80000000) ); 
                    }
                    // The second count follows wherever the last attribute-extension name ended,
                    // and its names begin 4 bytes later; the same unsigned loop reads them.
                    i = SBSSHUtils.readLength(this.FExtData, j, length);
                    j += 4;
                    i = i ^ 0x80000000;
                    if (0x80000001 <= i)
                    { 
                        a = 0;
                        do 
                        {
                            a += 1;
                            this.FSupportedExtensions.add(SBSSHUtils.readString(this.FExtData, j, length));
                            j += 4 + SBSSHUtils.readLength(this.FExtData, j, length);
                        }
                        while ( i > (a ^ 0x80000000) ); 
                    }
                    this.FVersion = 2;
                    result = true;
                } 
                catch ( Exception err ) 
                { 
                    if (SBBaseClasses.defaultExceptionHandler(err, "")) 
                    throw err;
                    clear();
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds FExtType and FExtData from the fields according to FVersion, overwriting what they
     * held; the output has the layout loadFromBuffer reads back for the same version.
     */
    public void saveToBuffer() 
    {
        int mode;
        byte[][] temp = new byte[8][];
        system.fpc_initialize_array_dynarr(temp, 0);
        switch (this.FVersion) 
        {
            case 1: 
                // Access modes and open modes are ORed into one 32-bit word, which loadFromBuffer
                // splits again with two decoders.
                mode = SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) | SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
                this.FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED);
                // Each field becomes a 4-byte big-endian word, and the five together form the
                // 20-byte fixed part.
                temp[0] = SBBufferUtils.getByteArrayFromDWordBE(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
                temp[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttribBits);
                temp[2] = SBBufferUtils.getByteArrayFromDWordBE(mode);
                temp[3] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAccessMask);
                temp[4] = SBBufferUtils.getByteArrayFromDWordBE(this.FMaxReadSize);
                this.FExtData = SBBufferUtils.sbConcatArrays(temp[0], temp[1], temp[2], temp[3], temp[4]);
                // Releases the five word buffers (indexes 0 to 4) once they have been concatenated
                // into FExtData.
                int __temp = -1;
                do {
                    __temp++;
	                byte[][] x1 = new byte[1][];
	                system.fpc_initialize_array_dynarr(x1, 0);
	                x1[0] = temp[__temp];
	                SBUtils.releaseArray(x1);
	                temp[__temp] = x1[0];
	            }while (__temp < 4);
                int i = -1;
                int __temp1 = this.FSupportedExtensions.getCount() - 1;
                // With an empty list the loop is skipped and the data stays at 20 bytes.
                if (__temp1 >= 0) 
                {
                	do 
                	{
	                    i++;
                        // Each pass appends one encoded name: the old FExtData is kept in temp[0]
                        // and joined with the encoded name into a new array, then the old array
                        // and both scratch arrays are released.
                        temp[0] = this.FExtData;
	                    temp[1] = SBUtils.bytesOfString(this.FSupportedExtensions.getString(i));
	                    temp[2] = SBSSHUtils.writeString(temp[1], false);
	                    this.FExtData = SBBufferUtils.sbConcatArrays(temp[0], temp[2]);
	                    byte[][] x2 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x2, 0);
	                    x2[0] = temp[0];
	                    SBUtils.releaseArray(x2);
	                    temp[0] = x2[0];
	                    byte[][] x3 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x3, 0);
	                    x3[0] = temp[1];
	                    SBUtils.releaseArray(x3);
	                    temp[1] = x3[0];
	                    byte[][] x4 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x4, 0);
	                    x4[0] = temp[2];
	                    SBUtils.releaseArray(x4);
	                    temp[2] = x4[0];
                	}
                	while ( __temp1 > i );
                }
                break;
            case 2: 
                mode = SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) | SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
                this.FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED2);
                temp[0] = SBBufferUtils.getByteArrayFromDWordBE(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
                temp[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttribBits);
                temp[2] = SBBufferUtils.getByteArrayFromDWordBE(mode);
                temp[3] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAccessMask);
                temp[4] = SBBufferUtils.getByteArrayFromDWordBE(this.FMaxReadSize);
                // The vectors are written as 16-bit big-endian values and the attribute-extension
                // count as a 32-bit word, giving a 28-byte fixed part.
                temp[5] = SBBufferUtils.getByteArrayFromWordBE((short)(this.FSupportedOpenBlockVector & 65535));
                temp[6] = SBBufferUtils.getByteArrayFromWordBE((short)(this.FSupportedBlockVector & 65535));
                temp[7] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedAttrExtensions.getCount());
                byte[][] arr1 = new byte[8][];
                system.fpc_initialize_array_dynarr(arr1, 0);
                arr1[0] = temp[0];
                arr1[1] = temp[1];
                arr1[2] = temp[2];
                arr1[3] = temp[3];
                arr1[4] = temp[4];
                arr1[5] = temp[5];
                arr1[6] = temp[6];
                arr1[7] = temp[7];
                this.FExtData = SBBufferUtils.sbConcatMultipleArrays(arr1);
                // idx walks all eight header pieces (0 to 7) to release them; j indexes the
                // attribute-extension list.
                int j = -1; int idx = -1;
                do 
                {
                    idx++;
                    byte[][] x1 = new byte[1][];
                    system.fpc_initialize_array_dynarr(x1, 0);
                    x1[0] = temp[idx];
                    SBUtils.releaseArray(x1);
                    temp[idx] = x1[0];
                }
                while ( idx < 7 );
                
                if (this.FSupportedAttrExtensions.getCount() - 1 >= 0)
                {
                	do
                	{
                		j++;
                		temp[0] = this.FExtData;
	                    temp[1] = SBUtils.bytesOfString(this.FSupportedAttrExtensions.getString(j));
	                    temp[2] = SBSSHUtils.writeString(temp[1], false);
	                    this.FExtData = SBBufferUtils.sbConcatArrays(temp[0], temp[2]);
	                    byte[][] x2 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x2, 0);
	                    x2[0] = temp[0];
	                    SBUtils.releaseArray(x2);
	                    temp[0] = x2[0];
	                    byte[][] x3 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x3, 0);
	                    x3[0] = temp[1];
	                    SBUtils.releaseArray(x3);
	                    temp[1] = x3[0];
	                    byte[][] x4 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x4, 0);
	                    x4[0] = temp[2];
	                    SBUtils.releaseArray(x4);
	                    temp[2] = x4[0];
                	}
                	while (this.FSupportedAttrExtensions.getCount() - 1 > j);
                }
                // The extension count is written after the attribute-extension names, where
                // loadFromBuffer looks for it; with both lists empty the data comes to 32 bytes.
                temp[0] = this.FExtData;
                temp[1] = SBBufferUtils.getByteArrayFromDWordBE(this.FSupportedExtensions.getCount());
                this.FExtData = SBBufferUtils.sbConcatArrays(temp[0], temp[1]);
                byte[][] x5 = new byte[1][];
                system.fpc_initialize_array_dynarr(x5, 0);
                x5[0] = temp[0];
                SBUtils.releaseArray(x5);
                temp[0] = x5[0];
                byte[][] x6 = new byte[1][];
                system.fpc_initialize_array_dynarr(x6, 0);
                x6[0] = temp[1];
                SBUtils.releaseArray(x6);
                temp[1] = x6[0];
                
                if (this.FSupportedExtensions.getCount() - 1 >= 0)
                {
                	// j is reset because it still holds the last attribute-extension index.
                	j = -1;
                	do
                	{
                		j++;
		                temp[0] = this.FExtData;
	                    temp[1] = SBUtils.bytesOfString(this.FSupportedExtensions.getString(j));
	                    temp[2] = SBSSHUtils.writeString(temp[1], false);
	                    this.FExtData = SBBufferUtils.sbConcatArrays(temp[0], temp[2]);
	                    byte[][] x7 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x7, 0);
	                    x7[0] = temp[0];
	                    SBUtils.releaseArray(x7);
	                    temp[0] = x7[0];
	                    byte[][] x8 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x8, 0);
	                    x8[0] = temp[1];
	                    SBUtils.releaseArray(x8);
	                    temp[1] = x8[0];
	                    byte[][] x9 = new byte[1][];
	                    system.fpc_initialize_array_dynarr(x9, 0);
	                    x9[0] = temp[2];
	                    SBUtils.releaseArray(x9);
	                    temp[2] = x9[0];
                	}
                	while (this.FSupportedExtensions.getCount() - 1 > j);
                }
                break;
            default: 
                // Any other version, including 0 after clear or fillDefault, yields empty type and
                // data.
                this.FExtType = new byte[0];
                this.FExtData = new byte[0];
                break;
        }
    }

    public final boolean isSupportedExtension(String name) 
    {
	    return FSupportedExtensions.indexOf(name) != -1;
    }

    /**
     * Adds the name only when it is absent and removes only the first match; a name listed twice,
     * as loadFromBuffer can produce, still reports as supported after one removal.
     */
    public final void setSupportedExtension(String name, boolean value) 
    {
        int i;
        i = FSupportedExtensions.indexOf(name);
        if (!value) 
        {
            if (i > -1) 
            {
            	FSupportedExtensions.removeAt(i);
            }
        }
        if (value) 
        {
            if (i == -1) 
            {
            	FSupportedExtensions.add(name);
            }
        }
    }

    public final boolean isSupportedAttrExtension(String name) 
    {
	    return FSupportedAttrExtensions.indexOf(name) != -1;
    }

    /**
     * Same add-or-remove rule as setSupportedExtension, applied to the attribute-extension list.
     */
    public final void setSupportedAttrExtension(String name, boolean value) 
    {
        int i;
        i = FSupportedAttrExtensions.indexOf(name);
        if (!value) 
        {
            if (i > -1) 
            {
            	FSupportedAttrExtensions.removeAt(i);
            }
        }
        if (value) 
        {
            if (i == -1) 
            {
            	FSupportedAttrExtensions.add(name);
            }
        }
    }

	/**
	 * Only the low four bits of mode count: they are copied one by one into mode1 (0 to 15), which
	 * selects one bit of the vector; mode 5 gives mode1 = 5 and tests bit 1 << 5 = 32, and higher
	 * bits of mode are ignored.
	 */
	public final boolean isSupportedBlockMode(int mode) 
	{
        int mode1, res;
        
        if ( (mode & 1) == 0 )
        	mode1 = 0;
        else
        	mode1 = 1;

        if ( (mode & 2) != 0 )
        {
            mode1 = (mode1 | 2) & 65535;
        }


        if ( (mode & 4) != 0 )
        	mode1 = (mode1 | 4) & 65535;

        if ( (mode & 8) != 0 )
        	mode1 = (mode1 | 8) & 65535;

        // Masking with 65535 reads the short as its unsigned 16-bit value, so a stored -1 acts as
        // 0xFFFF.
        res = ( (1 << mode1) & (FSupportedBlockVector & 65535) );
	    return res != 0;
	}

    /**
     * Same mapping as isSupportedBlockMode, tested against the open-block vector.
     */
    public final boolean isSupportedOpenBlockMode(int mode) 
    {
	    int mode1, res;
        
        if ( (mode & 1) == 0 )
        	mode1 = 0;
        else
        	mode1 = 1;

        if ( (mode & 2) != 0 )
        {
            mode1 = (mode1 | 2) & 65535;
        }


        if ( (mode & 4) != 0 )
        	mode1 = (mode1 | 4) & 65535;

        if ( (mode & 8) != 0 )
        	mode1 = (mode1 | 8) & 65535;

        res = ( (1 << mode1) & (FSupportedOpenBlockVector & 65535) );
	    return res != 0;
	}
    
    /**
     * Maps mode to a bit as isSupportedBlockMode does, then clears or sets just that bit; mode 3
     * with value false keeps every bit except 1 << 3 = 8.
     */
    public final void setSupportedBlockMode(int mode, boolean value) 
    {
        int mode1;
        if ((mode & 1) == 0) 
        {
            mode1 = 0;
        } 
        else 
        {
            mode1 = 1;
        }
        if ((mode & 2) != 0) 
        {
            mode1 = (mode1 | 2) & 65535;
        }
        if ((mode & 4) != 0) 
        {
            mode1 = (mode1 | 4) & 65535;
        }
        if ((mode & 8) != 0) 
        {
            mode1 = (mode1 | 8) & 65535;
        }
        if (!value) 
        {
        	FSupportedBlockVector = (short)((~ ( 1 << mode1 ) & (FSupportedBlockVector & 65535)) & 65535);
        }
        else
        {
        	FSupportedBlockVector = (short)(((1 << mode1) | (FSupportedBlockVector & 65535)) & 65535);
        }
    } 

    /**
     * Same as setSupportedBlockMode, applied to the open-block vector.
     */
    public final void setSupportedOpenBlockMode(int mode, boolean value) 
    {
        int mode1;
        if ((mode & 1) == 0) 
        {
            mode1 = 0;
        } 
        else 
        {
            mode1 = 1;
        }
        if ((mode & 2) != 0) 
        {
            mode1 = (mode1 | 2) & 65535;
        }
        if ((mode & 4) != 0) 
        {
            mode1 = (mode1 | 4) & 65535;
        }
        if ((mode & 8) != 0) 
        {
            mode1 = (mode1 | 8) & 65535;
        }
        if (!value) 
        {
        	FSupportedOpenBlockVector = (short)((~ ( 1 << mode1 ) & (FSupportedOpenBlockVector & 65535)) & 65535);
        }
        else
        {
        	FSupportedOpenBlockVector = (short)(((1 << mode1) | (FSupportedOpenBlockVector & 65535)) & 65535);
        }
    }

	public int getMaxReadSize()
	{
		return FMaxReadSize;
	}
	
	public int getSupportedAccessMask()
	{
		return FSupportedAccessMask;
	}
	
	public int getSupportedAccessModes()
	{
		return FSupportedAccessModes;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it show up in saveToBuffer
	 * and isSupportedAttrExtension.
	 */
	public TElStringList getSupportedAttrExtensions()
	{
		return FSupportedAttrExtensions;
	}
	
	public int getSupportedAttribBits()
	{
		return FSupportedAttribBits;
	}
	
	public int getSupportedAttributes()
	{
		return FSupportedAttributes;
	}
	
	/**
	 * Returns the live list, so changes made through it show up in saveToBuffer and
	 * isSupportedExtension.
	 */
	public TElStringList getSupportedExtensions()
	{
		return FSupportedExtensions;
	}
	
	public int getSupportedOpenModes()
	{
		return FSupportedOpenModes;
	}
	
	public int getVersion()
	{
		return FVersion;
	}
	
	public void setMaxReadSize(int value)
	{
		FMaxReadSize = value;		
	}
	
	public void setSupportedAccessMask(int value)
	{
		FSupportedAccessMask = value;
	}
	
	public void setSupportedAccessModes(int value)
	{
		FSupportedAccessModes = value;
	}
	
	public void setSupportedAttribBits(int value)
	{
		FSupportedAttribBits = value;
	}
	
	public void setSupportedAttributes(int value)
	{
		FSupportedAttributes = value;
	}

	public void setSupportedOpenModes(int value)
	{
		FSupportedOpenModes = value;
	}
	
	/**
	 * Any value other than 1 or 2 makes saveToBuffer write empty type and data; loadFromBuffer
	 * overwrites this with the layout it parses.
	 */
	public void setVersion(int value)
	{
		FVersion = value;
	}

    public static void fpc_init_typed_consts_helper()
    {

    }

    
}
