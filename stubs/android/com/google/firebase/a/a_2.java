package com.google.firebase.a;

/**
 * Stand-in for the analytics instance, under the names the app calls. It records nothing.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }
}
