package com.dortatec.dortatec.dortatec;

/**
 * Tutorial de la primera visita a Amigos.
 */
public class ShowCurseFriends extends ShowCurseQuests {
    @Override
    protected Integer[] getImages() {
        return new Integer[]{R.mipmap.curse_d, R.mipmap.curse_e};
    }

    @Override
    protected String getCurse() {
        return "friends";
    }
}
