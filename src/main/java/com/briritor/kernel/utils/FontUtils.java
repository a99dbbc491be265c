/*
 * Each public method funnels into applyFont or applyTitleFont, which fetch the cached typeface and
 * hand it to apply. The other methods differ from these two only in name.
 */
package com.briritor.kernel.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's font (assets/fonts/app_font.ttf) to text views; titles get its bold style.
 * A view group passes the font on to every text view inside it; other views are left as they are.
 */
public class FontUtils {
    private static final String FONT_PATH = "fonts/app_font.ttf";
    /**
     * The typeface is loaded once and kept for the life of the process.
     */
    private static Typeface regular;

    /**
     * This is synchronized so that only one thread creates the typeface; after that the assets
     * argument is unused.
     */
    private static synchronized Typeface getTypeface(AssetManager assets) {
        if (regular == null) {
            regular = Typeface.createFromAsset(assets, FONT_PATH);
        }
        return regular;
    }

    public static void applyFont(AssetManager assets, View... views) {
        apply(getTypeface(assets), views);
    }

    public static void applyTitleFont(AssetManager assets, View... views) {
        // The bold style is derived from the one cached regular face.
        apply(Typeface.create(getTypeface(assets), Typeface.BOLD), views);
    }

    public static void applyFontToTree(AssetManager assets, View root) {
        applyFont(assets, root);
    }

    public static void applyTypeface(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    public static void applyContentTypeface(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    public static void applyPageTypeface(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    public static void applyTitleTypeface(AssetManager assets, View... views) {
        applyTitleFont(assets, views);
    }

    public static void applyStrokeFont(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    public static void setFont(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    private static void apply(Typeface typeface, View... views) {
        for (View view : views) {
            // TextView is checked before ViewGroup; subclasses such as Button and EditText are
            // text views too.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // The recursion reaches text views in nested groups at any depth, but views
                    // added to a group later keep their old font.
                    apply(typeface, group.getChildAt(i));
                }
            }
        }
    }
}
