/*
 * Exercises friends_menu against the backend server: the friends list and its empty state,
 * searching by name or email, adding a found user, and inviting an address-book contact by mail.
 * It also covers viewing a friend's profile under their privacy settings and removing a friend.
 * open stores a local profile once and builds the screen. friend writes a friend straight into the
 * local database, and serverUser adds an active user to the server's records. search, confirm and
 * rowAction replay taps on the dialogs. Server replies arrive asynchronously and are awaited with
 * waitUntil, while local checks are read at once.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.backend.Mail;
import com.dortatec.backend.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {
    /** The phone's address book: e-mail rows of ContactsContract. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so a test can set the addresses before Robolectric creates the provider. Every
         * query returns all of them in the ADDRESS column, whatever the uri, selection or order.
         */
        static String[] emails = {};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS});
            for (String email : emails) cursor.addRow(new Object[]{email});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Opened on the application context, the same store the screens read.
     */
    private final databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());

    private friends_menu open(String myEmail) {
        // Adds the profile only when none exists, so a second open in one test reopens the screen
        // on the same profile. "friends" is recorded as the current screen.
        if (bbdd.get().size() == 0) {
            bbdd.add("a1", "yo", myEmail, "01/02/1990", "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
            bbdd.update_curse("friends");
        }
        return Robolectric.buildActivity(friends_menu.class).setup().get();
    }

    /**
     * An active user with birth date, province code 28 and a photo value, the fields the search
     * results and profile dialog show.
     */
    private static void serverUser(String email, String name) {
        server.records.users.add(Records.row("user_email", email, "user_name", name, "female", "1", "in_active", "1",
                "fx_birthdate", "01/02/1990", "no_provincia", "Madrid", "cod_provincia", "28", "photo_profile", "iVBORw0K"));
    }

    /**
     * Clears the temporary list, stages one row with the given email-visibility flag, then
     * addFriends makes that email a friend. Clearing first keeps each call to the single row it
     * stages.
     */
    private void friend(String name, String email, String visEmail) {
        bbdd.delFriendsTMP();
        bbdd.addFriendsTMP(name, email, "28", "1", new byte[0], visEmail, "0");
        bbdd.addFriends(email);
    }

    /**
     * Builds the row view straight from the adapter, so a row's text can be read without a layout
     * pass.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the search dialog, types name and e-mail and presses "Buscar"; returns the result list. */
    private static ListView search(friends_menu screen, String name, String email) {
        // The result list is returned right after pressing search. Server results fill it later,
        // so callers wait on its count.
        screen.findViewById(R.id.button_friends_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_name_friend)).setText(name);
        ((EditText) dialog.findViewById(R.id.editText_email_friend)).setText(email);
        dialog.findViewById(R.id.button_dialog).performClick();
        return (ListView) dialog.findViewById(R.id.listView_search);
    }

    /**
     * Presses yes on the latest alert and idles the main looper so the confirmed action has run.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the friend row and picks an entry of the hidden spinner's menu. */
    private static void rowAction(friends_menu screen, int position, int entry) {
        ((ListView) screen.findViewById(R.id.listView3)).performItemClick(null, position, 0);
        // The row tap opens a menu as an alert dialog. The tests use entry 1 to view the profile
        // and entry 2 to remove the friend.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myFriendsListAndEmptyState() {
        friends_menu empty = open("yo@j32.test");
        // With no friends, the list is hidden and the empty-state layout is shown.
        assertEquals(View.GONE, empty.findViewById(R.id.listView3).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.relativeLayout_not_friends).getVisibility());
        friend("Zoe", "zoe@j32.test", "1");
        friend("Ana", "ana@j32.test", "0");
        // Rows come sorted by name, Ana before Zoe. A friend whose flag is "1" shows "Email
        // Oculto" in place of the address.
        ListView list = (ListView) open("yo@j32.test").findViewById(R.id.listView3);
        assertEquals(2, list.getCount());
        assertEquals("Ana", rowText(list, 0, R.id.list_row_title_friends));
        assertEquals("ana@j32.test", rowText(list, 0, R.id.list_row_email));
        assertEquals("Email Oculto", rowText(list, 1, R.id.list_row_email));
    }

    @Test
    public void searchPeopleByNameOrEmail() throws Exception {
        serverUser("berta.ruiz@j33.test", "Berta Ruiz");
        serverUser("bruno@j33.test", "Bruno");
        friends_menu screen = open("yo@j33.test");
        // A lowercase, partial name ("berta r") should match "Berta Ruiz", and a user who is not
        // yet a friend is offered "Añadir como amigo".
        final ListView byName = search(screen, "berta r", "");
        waitUntil(() -> byName.getCount() == 1);
        assertEquals("Berta Ruiz", rowText(byName, 0, R.id.list_row_title_friends_dialog));
        assertEquals("Añadir como amigo", rowText(byName, 0, R.id.list_row_email_dialog));
        // An uppercase email with a cut-off domain still finds Bruno.
        final ListView byEmail = search(screen, "", "BRUNO@J33");
        waitUntil(() -> byEmail.getCount() == 1 && "Bruno".equals(byEmail.getItemAtPosition(0)));
    }

    @Test
    public void searchNeedsTwoLettersAndSaysWhenNobodyIsFound() throws Exception {
        friends_menu screen = open("yo@j33b.test");
        // Empty fields and a single letter are refused with toasts, and the list stays hidden. A
        // name nobody has goes to the server, which answers with the not-found toast.
        ListView list = search(screen, "", "");
        assertEquals("Añade nombre o email a buscar", ShadowToast.getTextOfLatestToast());
        search(screen, "b", "");
        assertEquals("Añade como mínimo dos letras", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        search(screen, "nadie-j33b", "");
        waitUntil(() -> "No se ha encontrado ningún usuario".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFriend() throws Exception {
        serverUser("carla@j34.test", "Carla");
        friends_menu screen = open("yo@j34.test");
        final ListView found = search(screen, "", "carla@j34.test");
        waitUntil(() -> found.getCount() == 1);
        // Tapping the result asks for confirmation. Yes adds the friend, then finishes the screen
        // and starts friends_menu again, whose list shows Carla.
        found.performItemClick(null, 0, 0);
        confirm();
        assertTrue(screen.isFinishing());
        assertEquals(friends_menu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ListView list = (ListView) open("yo@j34.test").findViewById(R.id.listView3);
        assertEquals("Carla", rowText(list, 0, R.id.list_row_title_friends));
    }

    @Test
    public void addFriendTwiceIsRefused() throws Exception {
        serverUser("dani@j34b.test", "Dani");
        friends_menu screen = open("yo@j34b.test");
        // Dani is already a local friend, so adding him again is refused by email and the friend
        // count stays at 1.
        friend("Dani", "dani@j34b.test", "0");
        final ListView found = search(screen, "Dani", "");
        waitUntil(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        confirm();
        assertEquals("dani@j34b.test ya es amigo tuyo", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) bbdd.getCountFriends());
    }

    @Test
    public void inviteAPhoneContact() throws Exception {
        // A name the server does not know makes the search list the address-book contacts instead,
        // offering "Enviar Invitación".
        Contacts.emails = new String[]{"eva@j35.test"};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        friends_menu screen = open("yo@j35.test");
        final ListView list = search(screen, "nadie-j35", "");
        assertEquals("Enviar Invitación", rowText(list, 0, R.id.list_row_email_dialog));
        list.performItemClick(null, 0, 0);
        confirm();
        waitUntil(() -> "Invitación enviada a eva@j35.test".equals(ShadowToast.getTextOfLatestToast()));
        // The invitation mail to the contact is expected to include the inviter's own email.
        Mail mail = server.outbox.stream().filter(m -> m.to.equals("eva@j35.test")).findFirst().get();
        assertTrue(mail.body.contains("yo@j35.test"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewFriendProfileWithTheirPrivacy() throws Exception {
        serverUser("fede@j36.test", "Fede");
        server.records.interests.add(Records.row("user_email", "fede@j36.test", "family", "Hijos"));
        // Privacy rows hide photo, email and age and show interests. The profile dialog should
        // then show "Oculto", the default female picture and the family interest icon. The
        // friend's local email and photo flags become "1", the hidden value.
        for (String[] p : new String[][]{{"Foto de perfil", "Oculto"}, {"Email", "Oculto"}, {"Edad", "Oculto"}, {"Intereses", "Visible"}}) {
            server.records.privacy.add(Records.row("user_email", "fede@j36.test", "no_private", p[0], "data_private", p[1]));
        }
        friend("Fede", "fede@j36.test", "0");
        rowAction(open("yo@j36.test"), 0, 1);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView_view_friend_username) != null);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Fede", ((TextView) profile.findViewById(R.id.textView_view_friend_username)).getText().toString());
        assertEquals("Oculto", ((TextView) profile.findViewById(R.id.textView_view_friend_email)).getText().toString());
        assertEquals("Oculto", ((TextView) profile.findViewById(R.id.textView_view_friend_age)).getText().toString());
        assertEquals(R.mipmap.female_friends, shadowOf(((ImageView) profile.findViewById(R.id.imageView_photo_friend)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.hijos_interest, shadowOf(((ImageView) profile.findViewById(R.id.imageView_view_friend_family)).getDrawable()).getCreatedFromResId());
        assertArrayEquals(new String[]{"1"}, bbdd.getfriendsvisemail());
        assertArrayEquals(new String[]{"1"}, bbdd.getfriendsvisphoto());
    }

    @Test
    public void viewProfileOfUnknownUserShowsServerMessage() throws Exception {
        friend("Gone", "gone@j36b.test", "0");
        rowAction(open("yo@j36b.test"), 0, 1);
        waitUntil(() -> "Usuario no encontrado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removeFriend() {
        friend("Hugo", "hugo@j37.test", "0");
        friends_menu screen = open("yo@j37.test");
        rowAction(screen, 0, 2);
        // Removing asks for confirmation naming the friend. Yes finishes the screen, and reopening
        // shows the empty state.
        assertEquals("¿Quieres eliminar a Hugo de tus contactos ? ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, open("yo@j37.test").findViewById(R.id.relativeLayout_not_friends).getVisibility());
    }
}
