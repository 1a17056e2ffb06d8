// Stand-in for the scatter library's ChartData, which no registry here serves: one pie slice,
// its text, its share in percent, and its text and slice colours.
package com.intrusoft.scatter;

public class ChartData {
    final String displayText;
    final float partInPercent;
    final int textColor;
    final int backgroundColor;

    public ChartData(String displayText, float partInPercent, int textColor, int backgroundColor) {
        this.displayText = displayText;
        this.partInPercent = partInPercent;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
