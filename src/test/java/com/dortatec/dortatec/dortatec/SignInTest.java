/*
 * Drives the login screen's sign-in paths against the in-memory backend held in the inherited
 * server field. It covers email and password sign-in, the forgotten-password mail, and sign-in
 * through the login button with its accept or refuse dialog. Each test seeds its own server
 * records, clicks real views and waits for the asynchronous reply. It then checks what the app
 * started, showed in a toast or stored locally through databaseManager. A successful sign-in is
 * checked in two places: the next started activity must be menu, and the profile and interests
 * must have been copied into the local database.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dortatec.backend.Mail;
import com.dortatec.backend.Records;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {
    /**
     * Rebuilt before every test, so each test starts from a freshly set-up login screen.
     */
    private loginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(loginActivity.class).setup().get();
    }

    /**
     * Writes a user straight into the server records, bypassing registration, so no activation
     * mail is produced. The active argument is stored as in_active ("1" for activated, "0" for
     * not). The interests row sets only work and fun and leaves family unset.
     */
    private static void account(String email, String passw, String active) {
        server.records.users.add(Records.row("androidid", "otro0000otro0000", "user_name", "Marta", "user_email", email,
                "user_passw", passw, "fx_birthdate", "15/06/1985", "localitation", "Bilbao", "female", "1",
                "no_provincia", "Bizkaia", "cod_provincia", "48", "in_active", active, "photo_profile", ""));
        server.records.interests.add(Records.row("user_email", email, "work", "Empleo", "fun", "Música"));
    }

    /**
     * Opens the sign-in dialog from the create-profile button and fills both fields. It presses no
     * button, so each caller chooses between sign-in and forgotten password.
     */
    private Dialog signInDialog(String email, String passw) {
        login.findViewById(R.id.btn_create_perfil_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText_email_relogin)).setText(email);
        ((EditText) d.findViewById(R.id.editText_pass_relogin)).setText(passw);
        return d;
    }

    private void assertRestored(String email) throws Exception {
        // The reply arrives off the main thread, so the test polls until a start is queued before
        // reading it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(menu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        databaseManager bbdd = new databaseManager(login);
        ContentValues p = bbdd.get();
        assertEquals(email, p.getAsString("email"));
        assertEquals("Marta", p.getAsString("username"));
        assertEquals("15/06/1985", p.getAsString("fx_naci_all"));
        assertEquals("Bizkaia", p.getAsString("no_prov"));
        // Family was never set in account(), so the server sends its "null" marker and the app is
        // expected to store -1. The texts "Empleo" and "Música" are expected to come back as 3 and
        // 5.
        ContentValues in = bbdd.get_interest();
        assertEquals("-1", in.getAsString("family"));
        assertEquals("3", in.getAsString("work"));
        assertEquals("5", in.getAsString("fun"));
    }

    @Test // J3
    public void signsInWithEmailAndPassword() throws Exception {
        account("marta.j3@correo.example", "clave123", "0");
        signInDialog("marta.j3@correo.example", "clave123").findViewById(R.id.button_init_relogin).performClick();
        assertRestored("marta.j3@correo.example");
        // The account was seeded with in_active "0", and signing in must keep that value in the
        // local copy.
        assertEquals("0", new databaseManager(login).get_Profile_Active().getAsString("in_active"));
    }

    @Test // J3 empty fields, wrong password
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        account("marta.j3b@correo.example", "clave123", "1");
        Dialog d = signInDialog("marta.j3b@correo.example", "");
        d.findViewById(R.id.button_init_relogin).performClick();
        // Checked without waiting, because an empty password is refused on the device before any
        // request is sent.
        assertEquals("Debes rellenar tu email y contraseña.", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.editText_pass_relogin)).setText("otra999");
        d.findViewById(R.id.button_init_relogin).performClick();
        // The server's sign-in handler gives this message when the stored password differs from
        // the one sent.
        waitUntil(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may be queued here: a failed sign-in must not open any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test // J4
    public void forgottenPasswordIsMailed() throws Exception {
        account("marta.j4@correo.example", "clave456", "1");
        // Both fields are empty, so the first press must be refused locally for the missing email.
        Dialog d = signInDialog("", "");
        d.findViewById(R.id.button_forgetpassword).performClick();
        assertEquals("Debes rellenar tu email", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.editText_email_relogin)).setText("nadie.j4@correo.example");
        d.findViewById(R.id.button_forgetpassword).performClick();
        waitUntil(() -> "El email no está registrado".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.editText_email_relogin)).setText("marta.j4@correo.example");
        d.findViewById(R.id.button_forgetpassword).performClick();
        waitUntil(() -> "Te hemos enviado un email con tu contraseña".equals(ShadowToast.getTextOfLatestToast()));
        // The last mail in the outbox is the one just sent, and the server's password handler
        // writes the stored password into its body.
        Mail mail = server.outbox.get(server.outbox.size() - 1);
        assertEquals("marta.j4@correo.example", mail.to);
        assertTrue(mail.body.contains("clave456"));
    }

    /**
     * Sets the name, email and gender as system properties and presses the login button. It then
     * idles the main looper so that posted work, including showing the dialog, runs before the
     * latest alert dialog is returned.
     */
    private AlertDialog facebook(String name, String email, String gender) {
        System.setProperty("facebook.name", name);
        System.setProperty("facebook.email", email);
        System.setProperty("facebook.gender", gender);
        login.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test // J2 new account
    public void facebookRegistersANewAccount() throws Exception {
        facebook("Luis Gomez", "luis.j2@correo.example", "male").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(menu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ContentValues p = new databaseManager(login).get();
        // The expected user name is the given full name with its space removed.
        assertEquals("LuisGomez", p.getAsString("username"));
        // A gender of "male" is expected to be stored as female "0".
        assertEquals("0", p.getAsString("female"));
        assertEquals("1", new databaseManager(login).get_Profile_Active().getAsString("in_active"));
        // Registration with des_register "facebook" stores the user already active and sends no
        // activation mail.
        assertEquals("facebook", server.records.user("luis.j2@correo.example").get("des_register"));
        assertEquals("1", server.records.user("luis.j2@correo.example").get("in_active"));
    }

    @Test // J2 known account
    public void facebookRestoresAKnownAccount() throws Exception {
        // The password is empty, so this account can only come back through the login-button path.
        account("marta.j2@correo.example", "", "1");
        facebook("Marta Ruiz", "marta.j2@correo.example", "female").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRestored("marta.j2@correo.example");
    }

    @Test // J2 terms refused
    public void rejectingTheTermsCloses() {
        facebook("Luis Gomez", "luis.j2b@correo.example", "male").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Refusing finishes the login screen, and no user row may reach the server.
        assertTrue(login.isFinishing());
        assertNull(server.records.user("luis.j2b@correo.example"));
    }

    @Test // J2 on a phone whose Android release is one digit
    public void facebookRegistersOnASingleDigitRelease() throws Exception {
        // A one-digit release must reach the server padded to "9.0".
        ShadowBuild.setVersionRelease("9");
        facebook("Eva Sanz", "eva.j2@correo.example", "female").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("9.0", server.records.user("eva.j2@correo.example").get("phone_api"));
    }
}
