/*
 * Hosts one fragment at a time in R.id.container. showFragment swaps in a fragment, records it on
 * the back stack and remembers it in currentFragment, and subclasses supply lockDrawer. Once the
 * activity is finishing, showFragment does nothing and getBackStackCount reports 0.
 */
package app.ads;

import androidx.fragment.app.Fragment;

import com.blogspot.fentaro.targetnumber.R;

public abstract class FragmentHostActivity extends androidx.fragment.app.FragmentActivity {
    public Fragment currentFragment;

    public abstract void lockDrawer();

    public int getBackStackCount() {
        if (isFinishing()) {
            return 0;
        }
        return fragmentManager().getBackStackEntryCount();
    }

    public androidx.fragment.app.FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Ignored when finishing or given null; lockDrawer runs before the transaction, which
     * receives the fragment's simple class name.
     */
    public void showFragment(Fragment fragment) {
        if (!isFinishing() && fragment != null) {
            lockDrawer();
            String name = fragment.getClass().getSimpleName();
            // The simple class name serves as both the tag and the back-stack entry name. commit()
            // schedules the transaction rather than running it at once.
            fragmentManager().beginTransaction().replace(R.id.container, fragment, name).addToBackStack(name).commit();
            this.currentFragment = fragment;
        }
    }
}
