package com.facebook.share.widget;

/**
 * Stand-in for the Like button's object types, of which the app uses PAGE.
 */
public enum g
{
    PAGE
}
