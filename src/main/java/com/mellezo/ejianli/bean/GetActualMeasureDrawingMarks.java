/*
 * Holds one actual-measure drawing and its marks as public fields with no methods. The three
 * classes nest without static, so a mark instance always refers to its drawing's object, and that
 * object refers to the outer wrapper.
 */
package com.mellezo.ejianli.bean;

import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * 获取实测图标注信息
 *
 */
public class GetActualMeasureDrawingMarks implements Serializable {

    public ActualMeasureDrawing actualMeasureDrawing;

    public class ActualMeasureDrawing implements Serializable {

        public String actual_measure_drawing_id;
        public String house_delivery_room_id;
        public String user_id;
        public String name;
        public String mime;
        public String type;
        public String insert_time;

        public List<ActualMeasureDrawingMark> actualMeasureDrawingMarks;

        /**
         * loc_x, loc_y, page and type are numeric while every other field is a String, so those
         * four read 0 when never assigned.
         */
        public class ActualMeasureDrawingMark implements Serializable {

            public String actual_measure_drawing_mark_id;
            public String actual_measure_drawing_id;
            public String comment;
            public String color;
            public float loc_x;
            public float loc_y;
            public int page;
            public int type;

            public boolean isadd;//添加到了imageview上
            public View.OnClickListener onClickListener;
        }
    }

}
