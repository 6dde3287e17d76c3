/*
 * Checks the fund-transfer log pages: each test signs in through the dashboard, sometimes makes a
 * transfer first, opens a log page and compares its rows, joined with " | ", against the seeded
 * transfer dated 2024-01-05 and any transfer made today. In these tests the third argument of
 * queryPage picks the sent log (0) or the received log (1), as the expected sender and receiver
 * columns show.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.time.LocalDate;

import org.junit.Test;

public class TransferLogTest extends QueryScreens {

    /**
     * Columns in the order texts joins them; every row check except the one for a transfer made
     * today uses it.
     */
    static final int[] ROW = {R.id.id, R.id.datetime, R.id.trasnfer_from, R.id.transfer_to, R.id.transfer_amount,
            R.id.old_balance, R.id.new_balance, R.id.status};

    @Test
    public void adminSeesItsTransfers() throws Exception {
        Activity admin = dashboard("admin", "Admin123");
        View log = queryPage(admin, 2, 0);
        assertEquals(1, rows(log));
        assertEquals("1 | 2024-01-05 12:00:00 | admin | dist1 | 10000.00 | 1010000.00 | 1000000.00 | Success",
                texts(log, 0, ROW));
        // Loading the page a second time must still show exactly one row.
        assertEquals(1, rows(queryPage(again(admin), 2, 0)));
    }

    @Test
    public void distributorSeesTheTransferItSent() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        transfer(dist, "retailer1", "500");
        View sent = queryPage(dist, 2, 0);
        assertEquals(1, rows(sent));
        assertEquals("2 | dist1 | retailer1 | 500.00 | 100000.00 | 99500.00 | Success",
                texts(sent, 0, R.id.id, R.id.trasnfer_from, R.id.transfer_to, R.id.transfer_amount,
                        R.id.old_balance, R.id.new_balance, R.id.status));
        // A transfer made during the test is stamped with the current time, so only the first ten
        // characters, the date, are compared.
        assertEquals(LocalDate.now().toString(), text(row(sent, 0), R.id.datetime).substring(0, 10));
        assertEquals(1, rows(queryPage(again(dist), 2, 0)));
    }

    @Test
    public void distributorSeesTheTransferItReceivedWithItsOwnBalances() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View received = queryPage(dist, 2, 1);
        assertEquals(1, rows(received));
        // This is the same transfer as id 1 in the admin's log, but the received view shows the
        // receiver's balances, 90000.00 to 100000.00, instead of the sender's.
        assertEquals("1 | 2024-01-05 12:00:00 | admin | dist1 | 10000.00 | 90000.00 | 100000.00 | Success",
                texts(received, 0, ROW));
        assertEquals(1, rows(queryPage(again(dist), 2, 1)));
    }

    @Test
    public void logsWithoutTransfersShowTheServerMessage() throws Exception {
        View sent = queryPage(dashboard("subdist1", "Sub12345"), 2, 0);
        assertEquals(0, rows(sent));
        // An empty log still renders the backend's refusal text in the message view.
        assertEquals("No transactions found.", text(sent, R.id.message));

        View received = queryPage(dashboard("retailer1", "Retail123"), 1, 1);
        assertEquals(0, rows(received));
        assertEquals("No transactions found.", text(received, R.id.message));
    }

    @Test
    public void searchKeepsRowsOnOrBetweenTheDates() throws Exception {
        Activity admin = dashboard("admin", "Admin123");
        transfer(admin, "subdist1", "1000");
        View log = queryPage(admin, 2, 0);
        String today = LocalDate.now().toString();
        assertEquals(2, rows(log));

        // The range is inclusive: 2024-01-01 to 2024-01-31 keeps only the 2024-01-05 row,
        // 2024-01-06 to today keeps only today's transfer, 2024-01-05 to today keeps both, and two
        // empty dates keep both.
        assertEquals(1, search(log, "2024-01-01", "2024-01-31"));
        assertEquals("1", text(row(log, 0), R.id.id));
        assertEquals(1, search(log, "2024-01-06", today));
        assertEquals("2", text(row(log, 0), R.id.id));
        assertEquals(2, search(log, "2024-01-05", today));
        assertEquals(2, search(log, "", ""));
    }

    @Test
    public void oneDateKeepsOnlyTheRowsOnThatDate() throws Exception {
        View admin = queryPage(dashboard("admin", "Admin123"), 2, 0);
        // With one date given, only rows on exactly that date remain, whichever field holds it.
        assertEquals(0, search(admin, "2024-01-01", ""));
        assertEquals(1, search(admin, "", "2024-01-05"));

        Activity dist = dashboard("dist1", "Dist1234");
        transfer(dist, "retailer1", "500");
        View sent = queryPage(dist, 2, 0);
        View received = queryPage(dist, 2, 1);
        assertEquals(0, search(sent, "2024-01-01", ""));
        assertEquals(1, search(sent, LocalDate.now().toString(), ""));
        assertEquals(0, search(received, "", "2024-01-31"));
        assertEquals(1, search(received, "2024-01-05", ""));
    }
}
