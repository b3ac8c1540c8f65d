/*
 * Looks up a string resource through StartActivity's context, returning an empty string if that
 * throws.
 */
package app.sybenor.remapp;

public class I18N
{
    public static String tr(final int id)
    {
        try
        {
            return StartActivity.context().getString(id);
        } catch (Exception e)
        {
            return "";
        }
    }
}
