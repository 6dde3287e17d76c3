package com.np.vsoution;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the three dashboards (Admin, Distributor, Retailer).
 */
public class MyBaseActivity extends AppCompatActivity {
}
