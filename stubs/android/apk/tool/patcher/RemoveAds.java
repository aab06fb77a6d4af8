// Stand-in for apk.tool.patcher.RemoveAds, the remains of an ad-removal patch: does nothing.
package apk.tool.patcher;

public class RemoveAds {

    public static void Zero() {
    }
}
