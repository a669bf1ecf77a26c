package com.jalnoto.bsochill.views.customViews.readMoreTextView;

import android.graphics.Color;

import java.util.regex.Pattern;

/**
 * One kind of link for LinkableTextView: every match of the pattern is drawn in the link's colour
 * and style, and a tap on it hands the matched text (for example "#fun") to the click listener.
 * Written in Java because callers use both the setter calls and the property forms
 * (underlined and isUnderlined) of the same values.
 */
public class Link {

    public enum TextStyle {NORMAL, BOLD}

    public interface OnClickListener {
        void onClick(String text);
    }

    private final Pattern pattern;
    private int textColor = Color.BLACK;
    private TextStyle textStyle = TextStyle.NORMAL;
    private boolean underlined = true;
    private OnClickListener clickListener;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean getUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
