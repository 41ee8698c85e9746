package obnorix.KMIPCommon;
public class TElKMIPCryptographicParametersAttribute extends TElKMIPAttribute
{
}
