/*
 * Opens the photo for the current question, looked up in owner.bbdd by questid and passed to
 * owner.goToPhoto.
 */
package com.example.dortatec.dortatec;

import android.view.View;

class PhotoButtonListener implements View.OnClickListener {
    final question_answ_template_photo owner;

    PhotoButtonListener(question_answ_template_photo owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Obtain the photo data
        owner.goToPhoto(owner.bbdd.getPhotoQuest(owner.questid));
    }
}
