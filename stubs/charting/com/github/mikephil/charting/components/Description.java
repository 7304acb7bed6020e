// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.components;

/**
 * Text drawn in the chart's bottom-right corner; an empty text draws nothing.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
