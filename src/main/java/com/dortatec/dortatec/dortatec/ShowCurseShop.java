package com.dortatec.dortatec.dortatec;

/**
 * Tutorial de la primera visita a la Tienda.
 */
public class ShowCurseShop extends ShowCurseQuests {
    @Override
    protected Integer[] getImages() {
        return new Integer[]{R.mipmap.curse_f, R.mipmap.curse_g, R.mipmap.curse_h};
    }

    @Override
    protected String getCurse() {
        return "shop";
    }
}
