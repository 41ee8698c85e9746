/*
 * Carries one request's bucket name, object key and header list. The three-argument constructor
 * sets them, the getters only read them, and the no-argument constructor leaves all three null.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

class TElAWSS3BaseParams extends TObject
{
    protected java.lang.String FBucketName;
    protected java.lang.String FKey;
    protected TElStringList FHeaders;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElAWSS3BaseParams(String BucketName, String Key, TElStringList Headers)
    {
        FBucketName = BucketName;
        FKey = Key;
        // The caller's list is stored by reference, so later changes to it show through
        // getHeaders.
        FHeaders = Headers;
    }

    public TElAWSS3BaseParams()
    {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public java.lang.String getBucketName() {
        return FBucketName;
    }

    public TElStringList getHeaders() {
        return FHeaders;
    }

    public java.lang.String getKey() {
        return FKey;
    }
}
