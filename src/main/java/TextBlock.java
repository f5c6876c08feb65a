/**
 * An abstract class with no members, so it can only be subclassed, never instantiated.
 */
public abstract class TextBlock
{
}
