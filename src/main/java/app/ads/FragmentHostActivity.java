package app.ads;

import androidx.fragment.app.Fragment;

import com.blogspot.fentaro.targetnumber.R;

public abstract class FragmentHostActivity extends androidx.fragment.app.f_2 {
    public Fragment currentFragment;

    public abstract void prepareContainer();

    /**
     * Reports 0 once finishing instead of querying the manager.
     */
    public int getBackStackCount() {
        if (isFinishing()) {
            return 0;
        }
        return fragmentManager().k0();
    }

    public androidx.fragment.app.o_2 fragmentManager() {
        return z();
    }

    /**
     * Ignored when finishing or given null; prepareContainer runs before the transaction, which
     * receives the fragment's simple class name.
     */
    public void showFragment(Fragment fragment) {
        if (!isFinishing() && fragment != null) {
            prepareContainer();
            String name = fragment.getClass().getSimpleName();
            fragmentManager().l().o(R.id.container, fragment, name).f(name).g();
            this.currentFragment = fragment;
        }
    }
}
