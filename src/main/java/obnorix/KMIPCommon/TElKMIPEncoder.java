/*
 * Abstract codec contract. encode writes a KMIP node tree to a stream or a byte-array holder,
 * decode works from a stream or a byte array into a node, and getContentType returns a content
 * type string.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPEncoder extends TSBBaseObject
{
    public abstract void encode(TElKMIPNode node, TElStream s);
    public abstract void encode(TElKMIPNode node, byte[][] buf);
    public abstract void decode(TElStream s, TElKMIPNode node);
    public abstract void decode(byte[] node, TElKMIPNode b);
    public abstract String getContentType();
    
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
