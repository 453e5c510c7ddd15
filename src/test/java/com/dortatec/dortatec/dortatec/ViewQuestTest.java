/*
 * Opens questionnaires from the questions menu and checks the read-only view screens. It covers
 * paging through a sent questionnaire, the photo of a sent quick question, and which answer is
 * marked as the user's own reply in received questionnaires. The profile, record and navigation
 * helpers come from QuestTest; the helpers here only read views back.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewQuestTest extends QuestTest {
    /**
     * Question text followed by four answer slots; the two empty slots leave only two options.
     */
    private static final String[] TEA = {"¿Café o té?", "Café", "Té", "", ""};
    private static final String[] DOG = {"¿Bonito?", "Sí", "No", "", ""};

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int width(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * An answer counts as the user's own only when its background is a plain ColorDrawable in
     * answer_push. Any other drawable, or none, reads as unmarked.
     */
    private static boolean marked(Activity screen, int id) {
        Drawable d = screen.findViewById(id).getBackground();
        return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == screen.getColor(R.color.answer_push);
    }

    @Test
    public void pagesThroughASentQuestionnaire() {
        profile("yo@viewsend.example", "61");
        sent("viewq1", "Bebidas", 4, TEA, new String[]{"¿Zumo?", "Naranja", "Piña", "", ""});
        questions_menu screen = openMenu(new Intent());
        // In these tests, sent questionnaires are picked with 2 and received ones with 1.
        pick(screen, 2, "viewq1", 1);
        view_question_answ_template page1 = next(screen, view_question_answ_template.class);
        assertEquals("Cuestionario:Bebidas", page1.getActionBar().getTitle().toString());
        assertEquals("¿Café o té?", text(page1, R.id.view_button_ask));
        // Pressing left on the first page must not move; it only shows a toast.
        page1.findViewById(R.id.img_left).performClick();
        assertEquals("No puedes retroceder más", ShadowToast.getTextOfLatestToast());
        page1.findViewById(R.id.img_rigth).performClick();
        view_question_answ_template page2 = next(page1, view_question_answ_template.class);
        assertEquals("Piña", text(page2, R.id.view_buttonansw2));
        // Pressing right on the last page leaves the questionnaire and returns to the menu.
        page2.findViewById(R.id.img_rigth).performClick();
        assertEquals(questions_menu.class.getName(), shadowOf(page2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsThePhotoOfASentQuickQuestion() {
        profile("yo@viewphoto.example", "62");
        bbdd.add_tmp_fast("fastq1", "Mi perro", day(0), "#62", "", "1", "Public", day(3) + " 2359", "Yo");
        // Base64.decode with flags 0 turns the helper's text back into image bytes, which are
        // stored with the quick question.
        bbdd.add_questfast("fastq1", "¿Bonito?", "Sí", "No", "", "", Base64.decode(photo(40), 0));
        questions_menu screen = openMenu(new Intent());
        pick(screen, 2, "fastq1", 1);
        view_question_answ_photo view = next(screen, view_question_answ_photo.class);
        // The width matches the 40 passed to photo(40), so the image is shown at its stored width.
        assertEquals(40, width(view, R.id.view_photo_photo));
        assertEquals("¿Bonito?", text(view, R.id.view_photo_ask));
    }

    @Test
    public void marksMyReplyInReceivedQuestionnairesWithAndWithoutPhoto() {
        profile("yo@viewrecv.example", "63");
        received("recvq1", "Bebidas", "Ana", "Public", 4, "", TEA);
        // Same sender and kind as recvq1, but it carries photo(50), so it opens on the photo
        // screen, which must show a width of 50.
        received("recvq2", "Su perro", "Ana", "Public", 4, photo(50), DOG);
        questions_menu screen = openMenu(new Intent());
        pick(screen, 1, "recvq1", 1);
        view_question_answ_template text = next(screen, view_question_answ_template.class);
        assertTrue(marked(text, R.id.view_buttonansw1));
        assertFalse(marked(text, R.id.view_buttonansw2));
        // The same menu instance is reused for a second pick after the first view has opened.
        pick(screen, 1, "recvq2", 1);
        view_question_answ_photo photo = next(screen, view_question_answ_photo.class);
        assertEquals(50, width(photo, R.id.view_photo_photo));
        assertTrue(marked(photo, R.id.view_photo_buttonansw1));
        photo.findViewById(R.id.view_photo_img_rigth).performClick();
        assertEquals(questions_menu.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }
}
