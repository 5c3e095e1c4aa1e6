package com.taldenor.android.easyhouse.util;

/**
 * A transition between two crop rectangles, as a {@link TransitionGenerator} produces it. This app
 * uses only the type (in TransitionGenerator's signature), so the class holds no members.
 */
public class Transition {
}
