/*
 * Checks the retailer's top-up history on page 0 of the Query tab: the row fields, the From and To
 * date filter, and the server message when there are no top-ups.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class TopupQueryTest extends QueryScreens {

    @Test
    public void retailerSeesItsTopUpsWithTheirStatusText() throws Exception {
        Retailer retailer = dashboard("retailer1", "Retail123");
        View history = queryPage(retailer, 1, 0);
        assertEquals(1, rows(history));
        // The page is built again through again(retailer) and still has one row.
        assertEquals(1, rows(queryPage(again(retailer), 1, 0)));
        assertEquals("1 | 2024-01-06 14:20:00 | NTC | 9841000001 | 100.00 | 2 | 2.00 | 100098.00 | 100000.00 | Success",
                texts(history, 0, R.id.id, R.id.datetime, R.id.topup_type, R.id.to, R.id.transfer_amount,
                        R.id.commission_per, R.id.commission_amount, R.id.old_balance, R.id.new_balance, R.id.status));
    }

    @Test
    public void dateSearchOnTheHistoryKeepsRowsOnTheDatesGiven() throws Exception {
        View history = queryPage(dashboard("retailer1", "Retail123"), 1, 0);
        // The single row is dated 2024-01-06. A range that covers it keeps it, and a From after it
        // drops it. A To equal to its day keeps it, so To includes that day. An empty To with a
        // From given keeps nothing, while both fields empty keep the row.
        assertEquals(1, search(history, "2024-01-01", "2024-01-31"));
        assertEquals(0, search(history, "2024-01-07", "2024-01-31"));
        assertEquals(0, search(history, "2024-01-01", ""));
        assertEquals(1, search(history, "", "2024-01-06"));
        assertEquals(1, search(history, "", ""));
    }

    @Test
    public void historyWithoutTopUpsShowsTheServerMessage() throws Exception {
        View history = queryPage(dashboard("retailer2", "Retail456"), 1, 0);
        assertEquals(0, rows(history));
        assertEquals("No top-up transactions found.", text(history, R.id.message));
    }
}
