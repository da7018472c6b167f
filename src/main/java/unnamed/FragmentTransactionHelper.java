package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Thin wrapper over a support FragmentTransaction.
 */
public final class FragmentTransactionHelper {
    public final FragmentTransaction transaction;

    public FragmentTransactionHelper(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransactionHelper replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /**
     * Schedules the transaction; it runs on the main thread's next pass.
     */
    public int commit() {
        return transaction.commit();
    }
}
