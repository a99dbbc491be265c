package com.briritor.gh2.presenter;

/**
 * One coloured piece of a dialog message: its text and the colour resource it is shown in.
 */
public class FaultItem {
    private final String text;
    private final int colorRes;

    public FaultItem(String text, int colorRes) {
        this.text = text;
        this.colorRes = colorRes;
    }

    public String getText() {
        return text;
    }

    public int getColorRes() {
        return colorRes;
    }
}
