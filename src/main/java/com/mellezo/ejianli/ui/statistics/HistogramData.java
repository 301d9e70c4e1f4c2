/*
 * Holds one histogram bar as plain public fields: a numeric value, its display text, a percentage
 * string, a label string, a show flag and an optional content string. The fragment puts a
 * disqualification's alias in yValue and its sequence in content, and reads them back when that
 * bar is clicked.
 */
package com.mellezo.ejianli.ui.statistics;

/**
 * 柱状图数据Bean
 */
public class HistogramData {
    public float value;     //数值
    public String text_value;   //文字值
    public String percentage;  //百分比值
    public String yValue;
    public String content;
    public boolean isShow;
    public HistogramData(float value, String text_value, String percentage, String yValue, boolean isShow) {
        this.value = value;
        this.text_value = text_value;
        this.percentage = percentage;
        this.yValue = yValue;
        this.isShow=isShow;
    }

    public HistogramData(float value, String text_value, String percentage, String yValue, boolean isShow, String content) {
        this.value = value;
        this.text_value = text_value;
        this.percentage = percentage;
        this.yValue = yValue;
        this.isShow=isShow;
        this.content = content;
    }

    @Override
    public String toString() {
        return "HistogramData{" +
                "value=" + value +
                ", text_value='" + text_value + '\'' +
                '}';
    }
}
