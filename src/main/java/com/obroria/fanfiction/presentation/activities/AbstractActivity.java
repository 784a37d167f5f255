package com.obroria.fanfiction.presentation.activities;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.presentation.dialogs.UpgradeDialog;
import com.obroria.fanfiction.presentation.fragments.AbstractFragment;

import standin.billing.StoreBilling;

/**
 * Base of the tab activities and the reader: keeps each screen's fragments on one back stack,
 * the tab's root included, and answers the purchase questions of its fragments.
 */
public abstract class AbstractActivity extends FragmentActivity {

    /**
     * Key of this tab in FanFicActivity's titles; set by each tab activity.
     */
    public String name = "";

    /**
     * Shows the fragment in the container under the given tag (the fragment's title) and puts the
     * change on the back stack. showBack tells whether the fragment shows its back arrow.
     */
    public void commitAndAddToBackStack(Fragment fragment, int containerId, String tag, boolean showBack) {
        if (fragment instanceof AbstractFragment) {
            ((AbstractFragment) fragment).setBackButtonVisible(showBack);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Pops the last screen while more than the root is on the back stack. Inside the tab host the
     * root stays: finishing a tab's activity would finish the tab host with it.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else if (getParent() == null) {
            finish();
        }
    }

    /**
     * Asks the store's billing whether the Pro product is owned.
     */
    public boolean isPurchased() {
        return StoreBilling.isPurchased(Constants.PRODUCT_KEY);
    }

    public void purchaseApp() {
        if (StoreBilling.purchase(Constants.PRODUCT_KEY)) {
            AlertUtils.showAlertDialog(this, "Upgrade", "Thank you for upgrading to FanFiction Pro.", null);
        } else {
            AlertUtils.showAlertDialog(this, "Upgrade", "The purchase was not completed.", null);
        }
    }

    /**
     * The Free button's offer: free upgrades come from the store's offers, and the store has none
     * here, so it grants nothing.
     */
    public void showFreePurchaseDialog() {
        AlertUtils.showAlertDialog(this, "Free Upgrade", "No free upgrade offer is available right now.", null);
    }

    public void showProDialog(String title, String message) {
        AlertUtils.showConfirmationDialog(this, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UpgradeDialog(AbstractActivity.this).show(getSupportFragmentManager(), "Upgrade");
            }
        }, null);
    }
}
