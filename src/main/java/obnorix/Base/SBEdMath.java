package obnorix.Base;

public final class SBEdMath
{
}
