/*
 * Groups share content types under one interface that is also Parcelable.
 */
package com.facebook.share.model;

import android.os.Parcelable;

public interface ShareModel extends Parcelable
{
}
