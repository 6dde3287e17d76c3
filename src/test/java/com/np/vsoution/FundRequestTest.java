/*
 * Drives the fund-request screens of the Retailer and Distributor dashboards end to end. A
 * retailer sends a request and lists what it sent, and a distributor lists, approves or denies
 * what it received. The static helpers chain in one order: answer taps a row button and confirms,
 * title reads the alert that follows, and close dismisses that alert and starts the Distributor
 * dashboard so its balance header can be read. The two numbers passed to queryPage pick the
 * dashboard tab and then the nested query page.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class FundRequestTest extends QueryScreens {

    /**
     * Reads the title through the Robolectric shadow of the newest AlertDialog; String.valueOf
     * turns a missing title into the text "null" instead of throwing.
     */
    static String title() {
        return String.valueOf(shadowOf(latestAlert()).getTitle());
    }

    /** Taps a row's approve or deny button and confirms. */
    static void answer(View page, int button) {
        // Always acts on row 0, so each test relies on the request under test being first in the
        // received list; idle lets the confirmation dialog show before Yes is clicked.
        row(page, 0).findViewById(button).performClick();
        idle();
        click(latestDialog(), R.id.yes);
    }

    /** Taps the result dialog's button; returns the Distributor dashboard it starts. */
    static Activity close(Activity dashboard) {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // nextStarted reads the intent that the alert's button launched from the old dashboard; it
        // is then started for real so the caller can read the refreshed header.
        Intent next = nextStarted(dashboard);
        assertEquals(Distributor.class.getName(), next.getComponent().getClassName());
        return start(Distributor.class, next);
    }

    @Test
    public void retailerRequestsFundsFromItsCreator() throws Exception {
        Activity retailer = dashboard("retailer1", "Retail123");
        View request = queryPage(retailer, 1, 2);
        // The picker offers only dist1 to retailer1, and choosing it fills the To field.
        assertEquals(Arrays.asList("dist1"), pick(request, "dist1"));
        assertEquals("dist1", text(request, R.id.to));
        type(request, R.id.amount, "1000");
        request.findViewById(R.id.request).performClick();
        idle();
        Dialog confirm = latestDialog();
        // Amount and receiver are echoed into the confirmation exactly as typed, with no decimals.
        assertEquals("You are about to request Rs.1000 to dist1. Please confirm once again to carry this operation.",
                String.valueOf(((TextView) confirm.findViewById(R.id.remarks)).getText()));
        click(confirm, R.id.yes);
        assertEquals("Message!!!", title());
        assertEquals("Fund request sent successfully.", alertMessage());

        // Refresh reloads the sent list, which then holds two rows: the new request, id 2, at
        // index 0 ahead of the existing id 1.
        View sent = queryPage(retailer, 1, 3);
        sent.findViewById(R.id.refresh).performClick();
        idle();
        assertEquals(2, rows(sent));
        assertEquals("2 | retailer1 | 1000.00 | dist1 | Pending",
                texts(sent, 0, R.id.id, R.id.sender, R.id.amount, R.id.receiver, R.id.status));
    }

    @Test
    public void requestChecksTheAmountAndShowsTheServerRefusal() throws Exception {
        View request = queryPage(dashboard("retailer1", "Retail123"), 1, 2);
        request.findViewById(R.id.request).performClick();
        // An empty amount only sets a field error and opens no dialog.
        assertEquals("Required", String.valueOf(((TextView) request.findViewById(R.id.amount)).getError()));

        type(request, R.id.amount, "700");
        request.findViewById(R.id.request).performClick();
        // 700 is not a multiple of 500, so a toast refuses it before any confirmation.
        assertEquals("Amount you entered should be multiple of 500", toast());

        // No target chosen: the picker was never opened.
        type(request, R.id.amount, "500");
        request.findViewById(R.id.request).performClick();
        idle();
        click(latestDialog(), R.id.yes);
        // The server's refusal text is shown as-is under Error!!!, and the amount field is cleared
        // afterwards.
        assertEquals("Error!!!", title());
        assertEquals("Missing parameter: request_receiver", alertMessage());
        assertEquals("", text(request, R.id.amount));
    }

    @Test
    public void requestsSentListTheUsersRequests() throws Exception {
        View sent = queryPage(dashboard("retailer1", "Retail123"), 1, 3);
        assertEquals(1, rows(sent));
        assertEquals("1 | 2024-01-07 16:00:00 | retailer1 | 5000.00 | dist1 | Pending", texts(sent, 0, R.id.id, R.id.datetime, R.id.sender, R.id.amount, R.id.receiver, R.id.status));
    }

    @Test
    public void requestsReceivedListPendingRequestsOrTheServerMessage() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View received = queryPage(dist, 2, 4);
        assertEquals(1, rows(received));
        // Building the same page again through again(dist) still yields one row, so reloading adds
        // no duplicate.
        assertEquals(1, rows(queryPage(again(dist), 2, 4)));
        assertEquals("retailer1 | 1 | 5000.00 | 2024-01-07 16:00:00 | Pending",
                texts(received, 0, R.id.sender, R.id.trans_id, R.id.amount, R.id.date, R.id.status));

        // For admin the received list is page 1 of tab 2 and is empty, so the server's message
        // fills the message view instead.
        View admin = queryPage(dashboard("admin", "Admin123"), 2, 1);
        assertEquals(0, rows(admin));
        assertEquals("No fund requests received.", text(admin, R.id.message));
    }

    @Test
    public void approvingMovesTheAmountAndASecondAnswerIsRefused() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View received = queryPage(dist, 2, 4);
        answer(received, R.id.approve);
        assertEquals("Success!!!", title());
        assertEquals("Rs.5000.00 has been refunded to retailer1 successfully. Rs. 5000.00 has been deducted from your account.",
                alertMessage());
        // dist1 starts at Rs.100000.00, and approving 5000.00 leaves 100000 − 5000 = 95000.00 on
        // the dashboard that close starts.
        assertEquals("Rs.95000.00", header(close(dist), R.id.balance));

        // The old page view still holds the answered row, so a second approve reaches the server,
        // which refuses it.
        answer(received, R.id.approve);
        assertEquals("Error!!!", title());
        assertEquals("Request already answered.", alertMessage());
    }

    @Test
    public void denyingAnswersTheRequestOnce() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View received = queryPage(dist, 2, 4);
        answer(received, R.id.deny);
        assertEquals("Message!!!", title());
        assertEquals("You have denied the refund request", alertMessage());
        // Denying moves no money, so the balance stays at its starting Rs.100000.00.
        assertEquals("Rs.100000.00", header(close(dist), R.id.balance));

        answer(received, R.id.deny);
        assertEquals("Error!!!", title());
        assertEquals("Request already answered.", alertMessage());
    }
}
