package obnorix.KMIPCommon;
public class TElKMIPCryptographicParameters extends obnorix.Base.TSBBaseObject
{
}
