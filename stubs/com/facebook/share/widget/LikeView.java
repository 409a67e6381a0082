package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Like button, which this project does not ship: a plain blue box with
 * the word "Like" that keeps the object it is given and sends nothing anywhere.
 */
public class LikeView extends TextView
{
    /**
     * The kinds of object a Like can be for, of which the app uses PAGE.
     */
    public enum ObjectType
    {
        PAGE
    }

    public String objectId;
    public ObjectType objectType;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3B5998);
        setGravity(Gravity.CENTER);
    }

    /**
     * Only stores the pair; the real Like button loads the Like state for the object.
     */
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }
}
