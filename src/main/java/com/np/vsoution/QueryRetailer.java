/*
 * Reuses QueryAdmin's tab setup with four pages: top-ups, received transfers, the fund request
 * form and requests sent, with no page for requests received.
 */
package com.np.vsoution;

public class QueryRetailer extends QueryAdmin {

    public QueryRetailer() {
    }

    @Override
    protected void addPages(Admin.ViewPagerAdapter adapter) {
        adapter.addFragment(new TopupQuery(), "Top-ups");
        adapter.addFragment(new FundTransactionQueryReceiver(), "Received");
        adapter.addFragment(new RefundRequest(), "Request Fund");
        adapter.addFragment(new RefundRequestSent(), "Requests Sent");
    }
}
