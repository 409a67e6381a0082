package com.facebook.share.b;

import android.os.Parcelable;

/**
 * Marker type with no members; implementers still have to satisfy Parcelable.
 */
public abstract interface a extends Parcelable
{
}
