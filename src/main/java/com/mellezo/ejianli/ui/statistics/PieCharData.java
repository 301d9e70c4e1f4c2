/*
 * Holds one pie slice: a color int, a percentage and a name, set by the constructor and read
 * directly.
 */
package com.mellezo.ejianli.ui.statistics;

public class PieCharData {

    public PieCharData(int color, float percentage,String name) {
        this.color = color;
        this.percentage = percentage;
        this.name=name;
    }
    public String name;
    /**
     * 颜色
     */
    public int color;

    /**
     * 百分比
     */
    public float percentage;
}
