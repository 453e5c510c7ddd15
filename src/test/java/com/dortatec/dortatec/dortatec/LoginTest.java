/*
 * Robolectric checks of the login screen with and without a stored profile. With no profile row,
 * the create-profile and sign-in buttons show and the tap-through view stays invisible. Once a row
 * is stored, that layout flips, and clicking the general view starts the menu activity.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    @Test
    public void newUserSeesCreateProfileAndSignIn() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_create_perfil).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_create_perfil_login).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.textView3).getVisibility());
    }

    @Test
    public void returningUserTapsIntoMenu() {
        // The row is stored before the activity is built, so the screen already sees a profile
        // when setup() creates it; the first test adds no row to get the opposite layout.
        new databaseManager(RuntimeEnvironment.getApplication()).add("a1", "ana", "ana@login.example", "01/02/1990",
                "Madrid", "1", "modelo", "unknow", "15", "Madrid", "1", null);
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView3).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_create_perfil).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_button).getVisibility());
        login.findViewById(R.id.general).performClick();
        // getNextStartedActivity takes the intent the activity shadow recorded, so only the start
        // caused by this click is checked.
        assertEquals(menu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
