/*
 * Exercises the Distributor dashboard's Fund Transfer tab: picking a recipient, the amount checks
 * before confirmation, server refusals and reloading the recipient list. The picker helper opens
 * the recipient dialog from the To field and leaves it showing, so a caller either clicks a row in
 * it or dismisses it before opening another. The transfer helper skips the picker and types To
 * directly. row, next, ok and addClient are borrowed from ClientManagementTest.
 */
package com.np.vsoution;

import static com.np.vsoution.ClientManagementTest.addClient;
import static com.np.vsoution.ClientManagementTest.next;
import static com.np.vsoution.ClientManagementTest.ok;
import static com.np.vsoution.ClientManagementTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FundTransferTest extends AppScreens {

    /** Usernames in the recipient picker that tapping To opens. */
    static List<String> picker(View transfer) {
        // The picker dialog opened here is left showing; latestDialog finds it because it is the
        // newest.
        transfer.findViewById(R.id.to).performClick();
        ListView picker = list(latestDialog().getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            names.add(text(row(picker, i), R.id.username));
        }
        return names;
    }

    /** Types To and amount, taps Transfer and confirms with Yes. */
    static void transfer(View transfer, String to, String amount) {
        type(transfer, R.id.to, to);
        type(transfer, R.id.amount, amount);
        transfer.findViewById(R.id.transfer).performClick();
        click(latestDialog(), R.id.yes);
    }

    @Test
    public void transferToAPickedClientMovesTheBalanceAndReturnsToTheDashboard() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View transfer = tab(dist, 0, FundTransfer.class);
        assertEquals(List.of("retailer1", "retailer2", "newuser", "blocked"), picker(transfer));
        ListView picker = list(latestDialog().getWindow().getDecorView());
        // Clicks position 1, so with the order asserted above the chosen name is retailer2.
        picker.performItemClick(row(picker, 1), 1, 1);
        assertEquals("retailer2", text(transfer, R.id.to));

        type(transfer, R.id.amount, "1500");
        transfer.findViewById(R.id.transfer).performClick();
        Dialog confirm = latestDialog();
        assertEquals("You are about to transfer Rs.1500 to retailer2. Please confirm once again to carry this operation.",
                ((TextView) confirm.findViewById(R.id.remarks)).getText().toString());
        click(confirm, R.id.yes);
        assertEquals("Rs.1500 has been transferred to retailer2 successfully. Rs. 1500 has been deducted from your account.",
                alertMessage());

        ok();
        Activity back = next(dist);
        assertEquals(Distributor.class, back.getClass());
        // dist1 starts at Rs.100000.00, and 100000 − 1500 = 98500.00 shows on the dashboard that
        // OK starts.
        assertEquals("Rs.98500.00", header(back, R.id.balance));
    }

    @Test
    public void amountChecksAndARefusalAfterASuccessShowOnlyTheirAnswer() throws Exception {
        View transfer = tab(dashboard("dist1", "Dist1234"), 0, FundTransfer.class);
        type(transfer, R.id.to, "retailer1");
        transfer.findViewById(R.id.transfer).performClick();
        assertEquals("Required", String.valueOf(((TextView) transfer.findViewById(R.id.amount)).getError()));
        type(transfer, R.id.amount, "700");
        transfer.findViewById(R.id.transfer).performClick();
        assertEquals("Amount you entered should be multiple of 500", toast());

        transfer(transfer, "retailer1", "500");
        assertEquals("Success!!!", String.valueOf(shadowOf(latestAlert()).getTitle()));
        // Dismissing the success alert makes sure the next latestAlert is the refusal rather than
        // this one.
        latestAlert().dismiss();

        // After the 500 transfer dist1 holds 99500, so 200000 is refused and the amount field is
        // cleared.
        transfer(transfer, "retailer1", "200000");
        assertEquals("Error!!!", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertEquals("Insufficient balance.", alertMessage());
        assertEquals("", text(transfer, R.id.amount));
    }

    @Test
    public void refreshReloadsTheRecipientList() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        View transfer = tab(dist, 0, FundTransfer.class);
        addClient(tab(dist, 1, ClientManagement.class), "Hari Traders", "retailer3", "Hari1234", "Hari1234",
                "Chitwan", "9811000001", "056000001", "Hari Prasad");
        // The picker still lists the four names loaded when the tab opened, without the client
        // just added on tab 1.
        assertEquals(List.of("retailer1", "retailer2", "newuser", "blocked"), picker(transfer));
        latestDialog().dismiss();

        transfer.findViewById(R.id.refresh).performClick();
        idle();
        // After Refresh the new client is appended at the end of the list.
        assertEquals(List.of("retailer1", "retailer2", "newuser", "blocked", "retailer3"), picker(transfer));
    }
}
