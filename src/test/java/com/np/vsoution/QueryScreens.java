package com.np.vsoution;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Pages of the dashboards' Query tab, their lists and the date filter. */
public abstract class QueryScreens extends AppScreens {

    /** Selects the dashboard's Query tab, then its nested page; returns that page's view. */
    static View queryPage(Activity dashboard, int tab, int page) {
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(tab);
        idle();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.query_pager);
        pager.setCurrentItem(page);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    static int rows(View page) {
        return list(page).getAdapter().getCount();
    }

    static View row(View page, int i) {
        return list(page).getAdapter().getView(i, null, list(page));
    }

    /** The texts of the given views of row i. */
    static String texts(View page, int i, int... ids) {
        View row = row(page, i);
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    /** Puts the dates into From and To as the pickers would, taps Search; returns the rows kept. */
    static int search(View page, String from, String to) {
        type(page, R.id.from, from);
        type(page, R.id.to, to);
        page.findViewById(R.id.search).performClick();
        idle();
        return rows(page);
    }

    /** Opens the picker of the To field (FundTransfer, RefundRequest), taps username; returns the names offered. */
    static List<String> pick(View page, String username) {
        page.findViewById(R.id.to).performClick();
        idle();
        ListView picker = (ListView) latestDialog().findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            names.add(text(picker.getAdapter().getView(i, null, picker), R.id.username));
        }
        picker.performItemClick(null, names.indexOf(username), 0);
        idle();
        return names;
    }

    /** Transfers funds on the dashboard's Fund Transfer tab and confirms. */
    static void transfer(Activity dashboard, String to, String amount) {
        View page = tab(dashboard, 0, FundTransfer.class);
        pick(page, to);
        type(page, R.id.amount, amount);
        page.findViewById(R.id.transfer).performClick();
        idle();
        Dialog confirm = latestDialog();
        click(confirm, R.id.yes);
    }
}
