/*
 * Exercises the quick-question flow that starts in questions_menu. A button asks to spend points,
 * an options dialog takes a name and recipients (friends or a province), and a second dialog
 * chooses text only, camera or gallery. question_fast_template then takes the question and two
 * answers and sends them to the backend server. The helpers follow those steps in order: menu,
 * fastQuest, options, source, write, sent. Each helper acts on the latest dialog or the next
 * started activity, so they must be called in that order. The Gallery provider answers every
 * MediaStore query with the static picked path, so gallery picks resolve to a file the test chose.
 */
package com.dortatec.dortatec.dortatec;

import static android.os.Looper.getMainLooper;
import static com.dortatec.dortatec.dortatec.QuestionTemplateTest.choose;
import static com.dortatec.dortatec.dortatec.QuestionTemplateTest.rowTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dortatec.backend.Records;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class FastQuestionTest extends AppTest {

    /**
     * Opened on the application context, the same store the screens use, so rows written here are
     * what the screens read.
     */
    private final databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
    /**
     * Static because Robolectric creates the Gallery instance itself. The tests can only reach
     * that instance through shared state, and they set this path before registering it.
     */
    private static String picked;

    /** The gallery's MediaStore: answers the picked image's path in the DATA column. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection: every query gets one row whose DATA column is
         * picked. Whatever content uri the pick returns therefore resolves to that path.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Prepares an active author: a local profile, the current screen set to "quest", and a
     * matching active user on the server so sends are accepted. It then clears the temporary
     * friend list and adds each given email both to that list and as a friend, so only these
     * friends exist. Last, it opens questions_menu.
     */
    private questions_menu menu(String email, String... friends) {
        bbdd.add("aid", "Autor", email, "01/01/1990", "Madrid", "0", "Pixel", "unknow", "35", "Madrid", "1", null);
        bbdd.update_curse("quest");
        server.records.users.add(Records.row("user_email", email, "user_name", "Autor", "cod_provincia", "28", "in_active", "1"));
        bbdd.delFriendsTMP();
        for (String f : friends) {
            bbdd.addFriendsTMP("Amigo", f, "3", "0", new byte[0], "0", "0");
            bbdd.addFriends(f);
        }
        return Robolectric.buildActivity(questions_menu.class).setup().get();
    }

    /** "Pregunta Rápida" and yes to spending 50 points. */
    private static void fastQuest(questions_menu m) {
        m.findViewById(R.id.button_fast_quest).performClick();
        shadowOf(getMainLooper()).idle();
        // Presses yes on the points dialog. Idling the looper before and after ensures the dialog
        // exists and the options dialog it leads to has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The options dialog with the name typed in. */
    private static Dialog options(questions_menu m, String name) {
        fastQuest(m);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.textView_fast_option_quest)).setText(name);
        return d;
    }

    /** Continues from the options dialog and taps a button of the photo dialog. */
    private static void source(Dialog options, int button) {
        // Continue validates the options and shows the photo-source dialog. button is the id of
        // one of its three choices, which the tests pass in.
        options.findViewById(R.id.button_fast).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds the form from the intent questions_menu started, so the chosen options and photo come
     * with it. It then types the question and both answers and presses finish. Each call builds a
     * new form, so the checks test can reuse one intent twice.
     */
    private static question_fast_template write(Intent i, String ask, String a1, String a2) {
        question_fast_template f = Robolectric.buildActivity(question_fast_template.class, i).setup().get();
        ((EditText) f.findViewById(R.id.textView_ask_fast)).setText(ask);
        ((EditText) f.findViewById(R.id.editText_answ1_fast)).setText(a1);
        ((EditText) f.findViewById(R.id.editText_answ2_fast)).setText(a2);
        f.findViewById(R.id.button_fast_finish).performClick();
        shadowOf(getMainLooper()).idle();
        return f;
    }

    /** Waits for the server's answer; checks the points, the Enviados row, and returns the server's header. */
    private Map<String, String> sent(question_fast_template f, String name) throws Exception {
        // The send is asynchronous, and the first toast marks its end, whether it succeeded or
        // failed.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Pregunta rápida enviada", ShadowToast.getTextOfLatestToast());
        // The tests expect a starting balance of 550, less the 50 the quick question costs: 550 -
        // 50 = 500.
        assertEquals(500, bbdd.sum_points());
        // Opens the activity the form started after sending, which should list the new
        // questionnaire first among the sent ones.
        questions_menu m = Robolectric.buildActivity(questions_menu.class, shadowOf(f).getNextStartedActivity()).setup().get();
        assertEquals(name, rowTitle(m, R.id.listView_send, R.id.list_row_quest_send_title));
        // The server stores questionnaires and asks under the form's questid. The header row is
        // returned for the callers' recipient and photo checks.
        Map<String, String> h = server.records.first(server.records.questionnaires, "questid", f.questid);
        assertEquals("¿Vienes?", server.records.first(server.records.asks, "questid", f.questid).get("no_ask"));
        return h;
    }

    @Test
    public void textOnlyQuickQuestionToAFriend() throws Exception {
        questions_menu m = menu("fq.text@dortatec.test", "fq.friend@dortatec.test");
        Dialog d = options(m, "Rápida texto");
        // Picks entry 0 of the friends chooser, the only friend added above. The header's friends
        // value should be that email with a leading "#".
        choose(d.findViewById(R.id.button_friends_fast_option), 0);
        source(d, R.id.button_only_text);
        Map<String, String> h = sent(write(shadowOf(m).getNextStartedActivity(), "¿Vienes?", "Sí", "No"), "Rápida texto");
        // Text only leaves photo_quest empty.
        assertEquals("#fq.friend@dortatec.test", h.get("friends"));
        assertEquals("", h.get("photo_quest"));
    }

    @Test
    public void cameraQuickQuestionToAProvinceSavesThePhotoAndSendsIt() throws Exception {
        questions_menu m = menu("fq.camera@dortatec.test");
        Dialog d = options(m, "Rápida cámara");
        choose(d.findViewById(R.id.button_global_fast_option), 5);
        source(d, R.id.imageButton_make_photo);
        // The camera choice is expected to start an IMAGE_CAPTURE request for a result. The test
        // answers it with a 320x240 bitmap in the "data" extra, the form in which the camera
        // returns a thumbnail.
        ShadowActivity.IntentForResult capture = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shadowOf(m).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Handling that result saves the shot under DortaTec on external storage as IMG_ plus 14
        // digits and .jpg, then opens the form with that name.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertTrue(i.getStringExtra("photo_name").matches("IMG_\\d{14}\\.jpg"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DortaTec/" + i.getStringExtra("photo_name")).length() > 0);
        Map<String, String> h = sent(write(i, "¿Vienes?", "Sí", "No"), "Rápida cámara");
        // Province entry 5 is sent as "#5", and the saved photo goes out in photo_quest.
        assertEquals("#5", h.get("provs"));
        assertFalse(h.get("photo_quest").isEmpty());
    }

    @Test
    public void galleryQuickQuestionToAProvinceSendsThePickedPhoto() throws Exception {
        // Writes a real 300x400 PNG into the cache directory, so the picked path names a readable
        // image.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked = png.getPath();
        // Registers Gallery under the "media" authority, which MediaStore's content uris use, so
        // resolving the pick result goes through it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        questions_menu m = menu("fq.gallery@dortatec.test");
        Dialog d = options(m, "Rápida galería");
        choose(d.findViewById(R.id.button_global_fast_option), 9);
        source(d, R.id.imageButton_take_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The row id in the returned uri makes no difference, since Gallery answers every query
        // with picked.
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent i = shadowOf(m).getNextStartedActivity();
        // For a gallery pick the form receives the full file path, not just a file name.
        assertEquals(picked, i.getStringExtra("photo_name"));
        Map<String, String> h = sent(write(i, "¿Vienes?", "Sí", "No"), "Rápida galería");
        assertEquals("#9", h.get("provs"));
        assertFalse(h.get("photo_quest").isEmpty());
    }

    @Test
    public void refusesFewPointsNoNameNoRecipientsAndMissingOrRepeatedAnswers() {
        questions_menu m = menu("fq.checks@dortatec.test");
        // -520 from 550 leaves 30, below the 50 required, so the request is expected to be
        // refused. Adding 520 back restores 550.
        bbdd.add_points("Gasto", -520, "prueba");
        fastQuest(m);
        assertEquals("Lo siento, no tienes suficientes puntos.", ShadowToast.getTextOfLatestToast());
        bbdd.add_points("Regalo", 520, "prueba");
        // A name that is only a space counts as missing.
        Dialog d = options(m, " ");
        d.findViewById(R.id.button_fast).performClick();
        assertEquals("Añade un nombre de cuestionario", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.textView_fast_option_quest)).setText("Rápida");
        d.findViewById(R.id.button_fast).performClick();
        assertEquals("Añade destinatarios para reenviar el cuestionario", ShadowToast.getTextOfLatestToast());
        // Accepting the cost in the first dialog has not taken any points yet, so after these
        // refusals the balance is still 550.
        assertEquals(550, bbdd.sum_points());

        choose(d.findViewById(R.id.button_global_fast_option), 3);
        source(d, R.id.button_only_text);
        Intent i = shadowOf(m).getNextStartedActivity();
        // Both the empty second answer and the repeated answer are refused before anything is
        // sent. No next activity starts, and no questionnaire row exists for the form's questid.
        question_fast_template f = write(i, "¿Vienes?", "Sí", "");
        assertEquals("Debes rellenar siempre las respuestas 1 y 2", ShadowToast.getTextOfLatestToast());
        f = write(i, "¿Vienes?", "Sí", "Sí");
        assertEquals("Las respuestas 1 y 2 no pueden ser iguales", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivity());
        assertNull(server.records.first(server.records.questionnaires, "questid", f.questid));
    }

    @Test
    public void quickQuestionRefusedByTheServerLeavesTheFormFreeToEdit() throws Exception {
        questions_menu m = menu("fq.refused@dortatec.test");
        // Removing the author from the server records makes the server refuse the send with
        // "Usuario no registrado".
        server.records.users.removeIf(u -> "fq.refused@dortatec.test".equals(u.get("user_email")));
        Dialog d = options(m, "Rápida rechazada");
        choose(d.findViewById(R.id.button_global_fast_option), 2);
        source(d, R.id.button_only_text);
        question_fast_template f = write(shadowOf(m).getNextStartedActivity(), "¿Vienes?", "Sí", "No");
        // Waits for the latest dialog, the progress shown while sending, to close. The loop then
        // checks that no progress dialog is left showing and that the form started nothing,
        // leaving it open for edits.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Usuario no registrado", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void aPickedPhotoNoLongerStoredOpensTheFormAndTheQuestionGoesAsText() throws Exception {
        // With invalid image data disallowed, decoding a file that cannot be read gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a file it cannot read decodes to null
        // gone.png is never written, so the picked path leads to no file.
        picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        questions_menu m = menu("fq.gone@dortatec.test");
        Dialog d = options(m, "Rápida sin foto");
        choose(d.findViewById(R.id.button_global_fast_option), 4);
        source(d, R.id.imageButton_take_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        // The form still opens, and the question is sent with an empty photo_quest.
        Map<String, String> h = sent(write(shadowOf(m).getNextStartedActivity(), "¿Vienes?", "Sí", "No"), "Rápida sin foto");
        assertEquals("", h.get("photo_quest"));
    }
}
