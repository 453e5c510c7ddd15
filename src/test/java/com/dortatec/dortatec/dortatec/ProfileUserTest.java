/*
 * Covers the profile screen: opening it from the menu with the stored data, then editing the name,
 * birth date, province, interests and photo. Each change is checked both in the local database and
 * in the server's user records. seed() stores a user locally, and on the server when asked, with a
 * known password. signInFresh() wipes the local user and signs in again through the login dialog,
 * so tests can check what the server hands back. Edits go through the real views and dialogs, and
 * asynchronous results are awaited with waitUntil.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dortatec.backend.Records;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class ProfileUserTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private databaseManager bbdd() {
        return new databaseManager(RuntimeEnvironment.getApplication());
    }

    /** A user on the server (password "secreto") and the same profile stored on the phone. */
    private String seed(String name, boolean onServer) {
        // The lower-cased name plus nanoTime keeps e-mails unique between tests.
        String email = name.toLowerCase() + System.nanoTime() + "@dortatec.local";
        if (onServer) server.records.users.add(Records.row("user_email", email, "user_name", name, "user_passw",
                "secreto", "female", "1", "in_active", "1", "androidid", "a1"));
        // The local row has a null birth date, which the screen shows as an empty age field.
        bbdd().add("a1", name, email, null, "unknow", "1", "model", "unknow", "35", "", "1", null);
        return email;
    }

    private profileUser open() {
        return Robolectric.buildActivity(profileUser.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Signs in on a fresh install through loginActivity's e-mail sign-in dialog. */
    private void signInFresh(String email) throws Exception {
        // Deleting the local user puts login back into its first-run layout, where the sign-in
        // button is shown.
        bbdd().delUser();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        login.findViewById(R.id.btn_create_perfil_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText_email_relogin)).setText(email);
        ((EditText) d.findViewById(R.id.editText_pass_relogin)).setText("secreto");
        d.findViewById(R.id.button_init_relogin).performClick();
        // Sign-in is complete once the server's profile has been copied into the local row, which
        // then has an e-mail.
        waitUntil(() -> bbdd().get().getAsString("email") != null);
    }

    @Test
    public void menuOpensTheStoredProfile() throws Exception {
        String email = seed("Ana", true);
        bbdd().update_in_active("1");
        // A stored work interest of 2 must make the work spinner, spinner2, show Estabilidad.
        bbdd().update_interest("work", "2");
        menu m = Robolectric.buildActivity(menu.class).setup().get();
        shadowOf(m).clickMenuItem(R.id.profile);
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(profileUser.class.getName(), next.getComponent().getClassName());
        profileUser p = Robolectric.buildActivity(profileUser.class, next).setup().get();
        assertEquals("Ana", text(p, R.id.editText_profile_username));
        assertEquals(email, text(p, R.id.editText_profile_email));
        assertEquals("", text(p, R.id.editText_profile_age));
        assertEquals("Estabilidad", ((Spinner) p.findViewById(R.id.spinner2)).getSelectedItem());
        ImageView photo = p.findViewById(R.id.imgView_photo_profile);
        assertEquals(R.mipmap.female_friends, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // On the first opening the profile shows its intro alert and sets in_curse_profile to 1.
        assertEquals("DortaTec - Perfil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("1", bbdd().get().getAsString("in_curse_profile"));
    }

    @Test
    public void changesTheNameAndRefusesAnEmptyOne() throws Exception {
        String email = seed("Luis", true);
        profileUser p = open();
        p.findViewById(R.id.imageView_button_profile_user).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.editText_dialog_profile_name);
        assertEquals("Luis", name.getText().toString());
        // A name made only of spaces counts as empty and is refused with a toast.
        name.setText("  ");
        d.findViewById(R.id.imageView_button_update_name).performClick();
        assertEquals("Introduce tu nombre de usuario", ShadowToast.getTextOfLatestToast());
        name.setText("Luisito");
        d.findViewById(R.id.imageView_button_update_name).performClick();
        // The name is saved locally only after the server reply; the screen field, the server row
        // and the closed dialog are checked afterwards.
        waitUntil(() -> "Luisito".equals(bbdd().get().getAsString("username")));
        assertEquals("Luisito", text(p, R.id.editText_profile_username));
        assertEquals("Luisito", server.records.user(email).get("user_name"));
        assertFalse(d.isShowing());
    }

    @Test
    public void setsBirthDateAndProvinceAndASignInGetsThemBack() throws Exception {
        String email = seed("Eva", true);
        profileUser p = open();
        // A UTC date 30 years and 10 days back keeps the computed age at 30 on any day, away from
        // the edge of a birthday.
        LocalDate birth = LocalDate.now(ZoneOffset.UTC).minusYears(30).minusDays(10);
        p.findViewById(R.id.imageView_profile_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        date.updateDate(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(p, R.id.editText_profile_age).equals("30 años"));
        p.findViewById(R.id.imageView_profile_prov).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_profile_modif_prov)).setSelection(44); // Toledo
        d.findViewById(R.id.imageView_button_update_prov).performClick();
        waitUntil(() -> text(p, R.id.editText_profile_prov).equals("Toledo"));
        Map<String, String> u = server.records.user(email);
        assertEquals(birth.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), u.get("fx_birthdate"));
        assertEquals("Toledo", u.get("no_provincia"));
        // cod_provincia is an index into the provincias array, so the stored code must resolve
        // back to the same name.
        assertEquals("Toledo", p.getResources().getStringArray(R.array.provincias)[Integer.parseInt(u.get("cod_provincia"))]);
        signInFresh(email);
        // After sign-in the local fx_naci holds the age, 30, not the date the server keeps.
        assertEquals("30", bbdd().get().getAsString("fx_naci"));
        assertEquals("Toledo", bbdd().get().getAsString("no_prov"));
    }

    /**
     * Selects the last item whose text equals label; with no match the spinner is left unchanged.
     */
    private static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
    }

    @Test
    public void setsInterestsAndASignInRestoresThem() throws Exception {
        String email = seed("Rosa", true);
        profileUser p = open();
        pick((Spinner) p.findViewById(R.id.spinner), "Hijos");
        // Each pick is sent to the server as its label and stored locally as a number: Hijos
        // becomes 1 for family and Música becomes 5 for fun.
        waitUntil(() -> "1".equals(bbdd().get_interest().getAsString("family")));
        pick((Spinner) p.findViewById(R.id.spinner5), "Música");
        waitUntil(() -> "5".equals(bbdd().get_interest().getAsString("fun")));
        Map<String, String> in = server.records.first(server.records.interests, "user_email", email);
        assertEquals("Hijos", in.get("family"));
        assertEquals("Música", in.get("fun"));
        assertEquals(null, in.get("society")); // the initial selections were not sent
        signInFresh(email);
        ContentValues restored = bbdd().get_interest();
        assertEquals("1", restored.getAsString("family"));
        assertEquals("5", restored.getAsString("fun"));
        // An interest that was never sent comes back locally as -1 after sign-in.
        assertEquals("-1", restored.getAsString("society"));
    }

    @Test
    public void aRefusedChangeKeepsTheStoredProfile() throws Exception {
        // With no server row, every change is refused with "Usuario no registrado".
        seed("Nadie", false);
        profileUser p = open();
        Spinner work = p.findViewById(R.id.spinner2);
        pick(work, "Dinero");
        waitUntil(() -> "Usuario no registrado".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the stored work interest at -1 and moves the spinner back to position
        // 0.
        assertEquals("-1", bbdd().get_interest().getAsString("work"));
        assertEquals(0, work.getSelectedItemPosition());
    }

    /** Clicks the photo, then "Cámara" (negative) or "Galería" (positive): the request started for a result. */
    private static Intent choose(profileUser p, int button) {
        p.findViewById(R.id.imgView_photo_profile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult returns the request that receiveResult later answers.
        return shadowOf(p).getNextStartedActivityForResult().intent;
    }

    @Test
    public void changesThePhotoFromTheCameraAndTheGallery() throws Exception {
        String email = seed("Foto", true);
        profileUser p = open();
        ImageView photo = p.findViewById(R.id.imgView_photo_profile);
        // camera: the picture comes back in the "data" extra
        Intent camera = choose(p, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera returns a 300×200 bitmap in the data extra, and the view then shows it 250
        // pixels wide.
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> bbdd().get().getAsByteArray("photo_profile") != null);
        assertEquals(250, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // gallery: the picked image's MediaStore.DATA names a file
        File file = tmp.newFile("galeria.png");
        Bitmap picked = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xff00aacc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers a provider for the media authority that answers any query with one row whose
        // DATA column holds the temp file's path; the screen uses that path to find the picked
        // image.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Intent gallery = choose(p, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(p).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "7")));
        waitUntil(() -> file.getPath().equals(bbdd().get().getAsString("photo_profile_path")));
        // The 400×400 picked image is shown 180 pixels wide.
        assertEquals(180, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // The server keeps the photo as Base64. Bytes 1 to 3 of a PNG file spell PNG, and the
        // local copy must match the server's bytes exactly.
        byte[] held = Base64.decode(server.records.user(email).get("photo_profile"), Base64.DEFAULT);
        assertEquals("PNG", new String(held, 1, 3));
        assertArrayEquals(held, bbdd().get().getAsByteArray("photo_profile"));
    }
}
