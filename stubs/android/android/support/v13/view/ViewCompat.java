// Stand-in for android.support.v13.view.ViewCompat (support-v13 is not served): v4's ViewCompat under
// the v13 name, so ProgrammsDetailsActivity's ViewCompat.setTransitionName resolves to v4's.
package android.support.v13.view;

public class ViewCompat extends android.support.v4.view.ViewCompat {

    protected ViewCompat() {
    }
}
