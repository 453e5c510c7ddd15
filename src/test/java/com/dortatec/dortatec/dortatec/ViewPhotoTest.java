/*
 * Stores a local profile and a pending questionnaire whose photo is a 40 by 30 PNG, then opens its
 * only ask on the photo answer screen. Tapping the photo must start view_photo, which is then
 * built from that intent. The bitmap shown there must still be 40 pixels wide, so the image must
 * survive the Base64 trip through the database and the intent at its stored width.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

public class ViewPhotoTest extends AppTest {
    @Test
    public void tappingTheQuestionPhotoOpensItFullSize() {
        databaseManager bbdd = new databaseManager(RuntimeEnvironment.getApplication());
        bbdd.add("a1", "ana", "ana@photo.example", "01/02/1990", "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compressed to PNG and then encoded with Base64 flags 0 (Base64.DEFAULT), which breaks
        // the text into lines.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bbdd.add_quest_pdte("q1", "Foto", "01/01/2026", "", "#ana@photo.example", "1", "Public", "01/01/2099 1200",
                "luis", Base64.encodeToString(png.toByteArray(), 0), "0");
        bbdd.add_answ_pdte("q1", "1", "¿Te gusta?", "Sí", "No", "", "");
        bbdd.insert_answ_tmp_recv("q1");
        // askid 1 with quest_answ_total 1 makes this both the first and the last ask of the
        // questionnaire.
        Intent answer = new Intent().putExtra("questid", "q1").putExtra("askid", 1).putExtra("quest_answ_total", 1);
        question_answ_template_photo question = Robolectric.buildActivity(question_answ_template_photo.class, answer).setup().get();
        question.findViewById(R.id.imageView_ask_photo).performClick();
        Intent opened = shadowOf(question).getNextStartedActivity();
        assertEquals(view_photo.class.getName(), opened.getComponent().getClassName());
        view_photo photo = Robolectric.buildActivity(view_photo.class, opened).setup().get();
        // The cast throws, and so fails the test, if the image view holds anything other than a
        // BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imageView13)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
    }
}
