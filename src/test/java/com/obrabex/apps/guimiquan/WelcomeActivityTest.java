package com.obrabex.apps.guimiquan;

/** The start ({@link AppStart}) as a test of the suite: first start through the guide and sign-in, later start. */
public class WelcomeActivityTest extends AppStart {
}
