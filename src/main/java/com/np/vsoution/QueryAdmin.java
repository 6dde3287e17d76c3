/*
 * Builds a tabbed page for a dashboard. onCreateView inflates the query layout, fills a ViewPager
 * through addPages and binds the TabLayout to it. Subclasses override only addPages to choose
 * which pages appear and in what order. This base set is the transfers query and the requests
 * received.
 */
package com.np.vsoution;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class QueryAdmin extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public QueryAdmin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_query, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.query_pager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) v.findViewById(R.id.query_tabs);
        // The adapter is already set by now, so the tabs take their labels from its page titles.
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Nested pages live in the child fragment manager of this tab.
        Admin.ViewPagerAdapter adapter = new Admin.ViewPagerAdapter(getChildFragmentManager());
        addPages(adapter);

        viewPager.setAdapter(adapter);
    }

    /**
     * Pages appear in call order, and each title string becomes that tab's label.
     */
    protected void addPages(Admin.ViewPagerAdapter adapter) {
        adapter.addFragment(new FundTransactionQueryAdmin(), "Transfers");
        adapter.addFragment(new RefundApproval(), "Requests Received");
    }
}
