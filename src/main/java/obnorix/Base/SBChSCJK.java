package obnorix.Base;

public final class SBChSCJK
{
}
