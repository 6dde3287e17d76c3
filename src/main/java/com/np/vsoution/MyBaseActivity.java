package com.np.vsoution;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the three dashboards (Admin, Distributor, Retailer).
 */
public class MyBaseActivity extends AppCompatActivity {

    /** The dashboard of a usertype, routed as RefundApproval does after a balance refresh. */
    static Class<? extends MyBaseActivity> dashboardOf(String userType) {
        if (userType.equals("admin")) {
            return Admin.class;
        } else if (userType.equals("distributor") || userType.equals("subdistributor")) {
            return Distributor.class;
        }
        return Retailer.class;
    }
}
