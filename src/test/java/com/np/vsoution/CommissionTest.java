/*
 * Checks the commission screens: the Commissionedit tab on page 4 of a distributor, where each
 * client's nine rates are listed and edited, and the read-only Commission tab on page 2 of a
 * retailer. The rates helper flattens a row into one string, so a whole rate set is compared at
 * once.
 */
package com.np.vsoution;

import static com.np.vsoution.ClientManagementTest.ok;
import static com.np.vsoution.ClientManagementTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class CommissionTest extends AppScreens {

    /**
     * Lists the row ids in display order; in the row the first one is ntcccomm, while the edit
     * dialog uses ntcomm.
     */
    static final int[] RATES = {R.id.ntcccomm, R.id.ncellcomm, R.id.wlinkcomm, R.id.blinkcomm, R.id.simtvcomm,
            R.id.dhomecomm, R.id.utlcomm, R.id.smartcomm, R.id.subisucomm};

    /** A rate row as "username:r1,r2,...,r9". */
    static String rates(View row) {
        StringBuilder s = new StringBuilder(text(row, R.id.usercomm)).append(':');
        for (int id : RATES) {
            // No comma follows subisucomm, the last id, so a row reads like
            // 'retailer2:1.5,1.5,1,1,1,1,1,1.5,1'.
            s.append(text(row, id)).append(id == R.id.subisucomm ? "" : ",");
        }
        return s.toString();
    }

    @Test
    public void managementListsTheClientsRatesAndAnEditStoresNewRates() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        ListView list = list(tab(dist, 4, Commissionedit.class));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("retailer2:1.5,1.5,1,1,1,1,1,1.5,1", rates(row(list, 1)));

        row(list, 1).findViewById(R.id.editcomm).performClick();
        Dialog edit = latestDialog();
        ((TextView) edit.findViewById(R.id.ntcomm)).setText("150");
        click(edit, R.id.editbutton);
        // A rate of 150 is refused with an alert naming the field, and the same dialog is used for
        // the next try.
        assertEquals("Invalid commission rate for ntcomm.", alertMessage());

        ((TextView) edit.findViewById(R.id.ntcomm)).setText("2.5");
        ((TextView) edit.findViewById(R.id.smartcomm)).setText("2");
        click(edit, R.id.editbutton);
        assertEquals("Commission changed successfully.", alertMessage());
        assertFalse(edit.isShowing());
        // 2.5 lands in the first slot and 2 in the eighth (smartcomm), and the row updates in
        // place.
        assertEquals("retailer2:2.5,1.5,1,1,1,1,1,2,1", rates(row(list, 1)));
        ok();
        Intent back = nextStarted(dist);
        assertEquals(Distributor.class.getName(), back.getComponent().getClassName());
        // The Distributor started after ok still lists the same four clients.
        assertEquals(4, list(tab(start(Distributor.class, back), 4, Commissionedit.class)).getAdapter().getCount());
    }

    @Test
    public void managementWithoutClientsShowsTheServerMessage() throws Exception {
        View tab = tab(dashboard("subdist1", "Sub12345"), 4, Commissionedit.class);
        // subdist1 has no clients, so the message view shows the reply text and the list stays
        // empty.
        assertEquals("No clients found.", text(tab, R.id.message));
        assertEquals(0, list(tab).getAdapter().getCount());
    }

    @Test
    public void commissionTabShowsTheUsersOwnRates() throws Exception {
        ListView list = list(tab(dashboard("retailer1", "Retail123"), 2, Commission.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("retailer1:2,2,1,1,1,1,1,2,1", rates(row(list, 0)));
        // A retailer sees one row, its own, with the edit button hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.editcomm).getVisibility());
    }
}
