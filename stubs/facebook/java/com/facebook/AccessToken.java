/* Stand-in for the Facebook SDK 4.x (a sign-in service that is not rebuilt here): only the members the app calls. */
package com.facebook;

/* The signed-in account, as the stand-in's settings name it. */
public final class AccessToken {
    final String name = FacebookSdk.setting("name", "Ana Prueba");
    final String email = FacebookSdk.setting("email", "ana@correo.example");
    final String gender = FacebookSdk.setting("gender", "female");
}
