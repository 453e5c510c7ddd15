package com.dortatec.dortatec.dortatec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;

/**
 * Tutorial de la primera visita a Cuestionarios. Al cerrarlo queda marcado como visto.
 */
public class ShowCurseQuests extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curse_example);
        Gallery gallery_curse = (Gallery) findViewById(R.id.gallery_curse);
        gallery_curse.setAdapter(new GalleryAdapter(this, getImages()));
        ImageButton imageButton_curse = (ImageButton) findViewById(R.id.imageButton_curse);
        imageButton_curse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new databaseManager(getApplicationContext()).update_curse(getCurse());
                finish();
            }
        });
    }

    protected Integer[] getImages() {
        return new Integer[]{R.mipmap.curse_a, R.mipmap.curse_b, R.mipmap.curse_c};
    }

    protected String getCurse() {
        return "quest";
    }
}
