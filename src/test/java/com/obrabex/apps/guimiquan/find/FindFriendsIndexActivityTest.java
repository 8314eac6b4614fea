/*
 * Opens FindFriendsIndexActivity for a signed-in user and follows its three ways to friends. The
 * contact tests register a ReadOnlyProvider under the contacts authority, so the contact list
 * reads fixed rows. They confirm the permission notice and wait for the list's adapter. The search
 * test checks only the started screen. The city test answers the city picker through receiveResult
 * and waits for the server's people to show in the list.
 */
package com.obrabex.apps.guimiquan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReadOnlyProvider;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.homeinfo.social.CitySocialActivity;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.search.UserSearchActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Finding friends (Me → 找闺蜜, or a find-friend link): the phone's contacts, invited by SMS; the
 * search; the people of a city picked by hand, from the stand-in (the profiles part's city screen,
 * which the program starts, on the tools' path).
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsIndexActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private FindFriendsIndexActivity index;

    @Before
    public void open() throws Exception {
        standIn.signIn();
        // setup runs create, start and resume, so the index's buttons are ready to click.
        index = Robolectric.buildActivity(FindFriendsIndexActivity.class).setup().get();
    }

    @Test
    public void aContactIsInvitedBySms() throws Exception {
        // Registered under ContactsContract.AUTHORITY, the provider answers every contacts query
        // the app makes with the rows below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        index.findViewById(R.id.find_friends_index_by_contacts).performClick();
        Activity list = StandIn.next(index);
        // The list is read only after the confirm button is clicked, and its adapter appears
        // later, hence the wait.
        list.findViewById(R.id.contact_permission_suer_btn).performClick();
        ListView contactList = (ListView) list.findViewById(R.id.contact_list_view);
        StandIn.waitFor(() -> contactList.getAdapter() != null);
        // The provider returns two rows, but only one is listed: the row whose number is empty is
        // left out.
        assertEquals(1, contactList.getAdapter().getCount());
        assertTrue(StandIn.texts(contactList).contains("小林"));

        // Tapping the contact must start ACTION_SENDTO with an smsto: URI built from that
        // contact's number.
        contactList.performItemClick(null, 0, 0);
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());
    }

    /** The phone's contacts: one with a number, one without. */
    public static class Contacts extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
            contacts.addRow(new Object[] {"13900000002", "小林"});
            contacts.addRow(new Object[] {"", "没有号码"});
            return contacts;
        }
    }

    @Test
    public void aContactWithoutANameIsListedToo() throws Exception {
        Robolectric.setupContentProvider(NamelessContacts.class, ContactsContract.AUTHORITY);

        index.findViewById(R.id.find_friends_index_by_contacts).performClick();
        Activity list = StandIn.next(index);
        // the notice shows only until it was confirmed once
        if (list.findViewById(R.id.contact_permission_suer_btn) != null) {
            list.findViewById(R.id.contact_permission_suer_btn).performClick();
        }
        ListView contactList = (ListView) list.findViewById(R.id.contact_list_view);
        StandIn.waitFor(() -> contactList.getAdapter() != null);
        // Both rows are expected here: a missing display name does not drop a contact, whereas in
        // aContactIsInvitedBySms an empty number does.
        assertEquals(2, contactList.getCount());
        assertTrue(StandIn.texts(contactList).contains("小林"));
    }

    /** The phone's contacts: one with a name, one without. */
    public static class NamelessContacts extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
            contacts.addRow(new Object[] {"13900000002", "小林"});
            // MatrixCursor stores the null and returns it from getString for that column.
            contacts.addRow(new Object[] {"13900000003", null});
            return contacts;
        }
    }

    @Test
    public void theSearchOpensTheUserSearch() {
        // Only the started intent is checked; the search screen itself is never built.
        index.findViewById(R.id.find_friends_index_search).performClick();
        assertEquals(UserSearchActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePeopleOfAPickedCity() throws Exception {
        index.findViewById(R.id.find_friends_index_by_nearby).performClick();
        Activity city = StandIn.next(index);
        assertEquals(CitySocialActivity.class, city.getClass());
        // Tapping the title's city starts LocationChangeActivity for a result, which the test
        // answers below without building that screen.
        city.findViewById(R.id.title_city_str).performClick();
        Intent pick = shadowOf(city).getNextStartedActivityForResult().intent;
        assertEquals(LocationChangeActivity.class.getName(), pick.getComponent().getClassName());
        // The result carries the extras code and city; the test then expects that city's name on
        // screen and its people in the list.
        shadowOf(city).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("code", "440300").putExtra("city", "深圳"));

        ScrollListView people = (ScrollListView) city.findViewById(R.id.city_social_listView);
        // The people arrive from the server asynchronously, hence the wait on the list's texts.
        StandIn.waitFor(() -> StandIn.texts(people).contains("孕妈小美"));
        assertTrue(StandIn.texts(people).contains("孕妈小美"));
        assertTrue(StandIn.texts(city.getWindow().getDecorView()).contains("深圳"));
    }
}
