// Stand-in for the barchart library's BarChartModel, which no registry here serves: one bar's
// value, the text shown under it and a tag for its caller.
package me.ithebk.barchart;

public class BarChartModel {
    int barValue;
    String barText = "";
    private Object barTag;

    public void setBarValue(int barValue) {
        this.barValue = barValue;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }

    public Object getBarTag() {
        return barTag;
    }

    public void setBarTag(Object barTag) {
        this.barTag = barTag;
    }
}
