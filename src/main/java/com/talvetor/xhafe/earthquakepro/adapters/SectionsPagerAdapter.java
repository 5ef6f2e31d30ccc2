/*
 * Supplies list-held fragments as ViewPager pages, indexed by insertion order. instantiateItem and
 * destroyItem record adds, attaches and detaches into one shared transaction, and finishUpdate
 * commits it and clears it. Pages that leave are detached rather than removed, so they can be
 * reattached later.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.annotation.SuppressLint;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends PagerAdapter {

    private final List<Fragment> mFragments;
    private final FragmentManager mFragmentManager;
    /**
     * Open transaction for the current update pass; null between passes.
     */
    private FragmentTransaction mCurTransaction;

    public SectionsPagerAdapter(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
        mFragments = new ArrayList<>();
    }

    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = getItem(position);

        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        // A fragment detached by destroyItem is reattached; a new one is added under the tag
        // "fragment:" plus its position, e.g. "fragment:2".
        if (fragment.isDetached()) {
            this.mCurTransaction.attach(fragment);
        } else if (this.mCurTransaction != null) {
            this.mCurTransaction.add(container.getId(), fragment,
                    "fragment:" + position);
        }

        return fragment;
    }


    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        // Detach keeps the fragment in the manager so instantiateItem can reattach it at the same
        // position.
        this.mCurTransaction.detach(
                this.mFragments.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches a view only when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public Fragment getItem(int position) {
        return this.mFragments.get(position);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Commits the pending transaction that collects this pass's adds, attaches and detaches.
        if (this.mCurTransaction != null) {

            this.mCurTransaction.commitAllowingStateLoss();
            // Clearing the field makes the next pass begin a fresh transaction.
            this.mCurTransaction = null;
            // Runs the commit at once so the fragments' views exist when this returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    public void addFragment(Fragment fragment) {
        this.mFragments.add(fragment);
        // Tells the pager to refresh its pages after the list grows.
        notifyDataSetChanged();
    }

}
