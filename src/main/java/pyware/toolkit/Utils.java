/*
 * General helpers of this program's own toolkit, with the members that PostInstallMain calls.
 */
package pyware.toolkit;

public class Utils
{
    public static boolean isMacintosh()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }
}
