package unnamed;

import androidx.fragment.app.FragmentManager;

/**
 * Thin wrapper over a support FragmentManager.
 */
public final class FragmentHelper {
    public final FragmentManager fragmentManager;

    public FragmentHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTransactionHelper beginTransaction() {
        return new FragmentTransactionHelper(fragmentManager.beginTransaction());
    }
}
