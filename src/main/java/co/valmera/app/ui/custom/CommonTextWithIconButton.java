/*
 * A vertical LinearLayout that inflates a text-and-icon layout and fills it from XML attributes in
 * the CommonTWIB styleable. The constructor reads the text, text colour, icon colour and icon
 * resource, then tints the icon and recycles the typed array. It passes the values to
 * applyAttributes, which binds them to the inflated views.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;

import utils.ErrorLogger;

public class CommonTextWithIconButton extends LinearLayout {


    public TextView textView;

    public CommonTextWithIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_text_with_icon_button, this, true);

        // Attributes are read by index: 2 is the text, 3 the text colour, 1 the icon colour and 0
        // the icon resource. Both colours default to the link colour and the icon to the pencil
        // drawable.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CommonTWIB, 0, 0);
        String r = null;
        Drawable iconDrawable = null;
        int textColor, iconColor;
        try {

            r = a.getString(2);
            textColor = a.getColor(3, context.getResources().getColor(R.color.link));
            iconColor = a.getColor(1, context.getResources().getColor(R.color.link));
            iconDrawable = ErrorLogger.getDrawable(a.getResourceId(0, R.drawable.ic_edit_pencil_new), context);

            // SRC_IN keeps the icon's shape but paints all of it in iconColor.
            if (iconDrawable != null)
                iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        } finally {
            // Recycling in finally releases the typed array even if reading an attribute throws.
            a.recycle();
        }

        applyAttributes(r, textColor, iconDrawable, iconColor);
    }


    /**
     * apply all attributes to the view
     */
    public final void applyAttributes(String text, int backgroundColor, Drawable icon, int iconColor) {
        // Must run after inflation, since it looks up the child views. The value passed as
        // backgroundColor is applied as the text colour.
        textView = findViewById(R.id.tv_text);
        ImageView iconView = findViewById(R.id.iv_icon);

        iconView.setBackground(icon);
        textView.setText(text);
        textView.setTextColor(backgroundColor);
    }

    /**
     * NOTE : Set the text to the button
     */
    public void setText(String text) {
        // The check is needed because textView is assigned only in applyAttributes.
        if (textView != null) {
            textView.setText(text);
        }
    }

}
