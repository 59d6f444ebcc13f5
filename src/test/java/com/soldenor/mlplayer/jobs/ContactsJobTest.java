/*
 * Searches the address book by name and opens the single match's card. It then checks that the
 * mobile row's call and text buttons start dial and SMS intents with that number. Robolectric
 * records started activities instead of launching them, so each intent is read back with
 * getNextStartedActivity right after its click.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.hudong.CMPersonInfoFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the address book finds a colleague; their card calls or texts them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @Test
    public void aColleagueFoundByNameIsCalledAndTexted() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment contacts = Screens.app(main, "contacts");
        assertTrue(contacts instanceof CMContactsFragment);
        ((EditText) contacts.getView().findViewById(R.id.edit)).setText("晓雯");
        RecyclerView list = Screens.list(contacts.getView().findViewById(R.id.listSearch));
        // Exactly one match is awaited, so the first row is the colleague being sought.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        Screens.show(contacts.getActivity());
        View row = Screens.row(list, 0);
        assertTrue(Screens.texts(row).contains("13800138009"));
        row.performClick();

        Fragment card = Screens.pushed(contacts.getActivity());
        assertTrue(card instanceof CMPersonInfoFragment);
        RecyclerView info = card.getView().findViewById(R.id.list);
        // The mobile number is in the third row of the card's list.
        View mobile = Screens.row(info, 2);
        Screens.show(card.getActivity());
        assertTrue(Screens.texts(mobile).contains("13800138009"));
        mobile.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(card.getActivity()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800138009", call.getData().toString());
        mobile.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(card.getActivity()).getNextStartedActivity();
        // ACTION_SENDTO with an sms: address opens a text message to that number.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:13800138009", sms.getData().toString());
    }
}
