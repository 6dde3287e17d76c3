/*
 * Reuses QueryAdmin's tab setup but adds five pages: sent and received transfers, the fund request
 * form, and the requests sent and received.
 */
package com.np.vsoution;

public class QueryOther extends QueryAdmin {

    public QueryOther() {
    }

    @Override
    protected void addPages(Admin.ViewPagerAdapter adapter) {
        adapter.addFragment(new FundTransactionQuerySent(), "Sent");
        adapter.addFragment(new FundTransactionQueryReceiver(), "Received");
        adapter.addFragment(new RefundRequest(), "Request Fund");
        adapter.addFragment(new RefundRequestSent(), "Requests Sent");
        adapter.addFragment(new RefundApproval(), "Requests Received");
    }
}
