package com.dortatec.dortatec.dortatec;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

/**
 * Muestra a pantalla completa la foto de una pregunta rapida, recibida en Base64 en el extra "photo".
 */
public class view_photo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_photo_quest);
        byte[] photo = Base64.decode(getIntent().getStringExtra("photo"), Base64.DEFAULT);
        ImageView imageView = (ImageView) findViewById(R.id.imageView13);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }
}
