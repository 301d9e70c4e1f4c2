/*
 * Holds one extra document with its list of marks as public fields and no methods. Each mark nests
 * inside the document class without static, so it carries a reference to its document's object.
 */
package com.mellezo.ejianli.bean;

import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @explain 获取额外图标注信息
 *
 */
public class GetExtraMarks implements Serializable {

	public ExtraDocument extraDocument;

	public class ExtraDocument implements Serializable {
		public String name;
		public String mime;
		public String mime_type;
		public String code_design_id;

		public List<ExtraMark> extraMarks;

		public class ExtraMark implements Serializable {

			public String extra_mark_id;
			public String code_design_id;
			public String color;
			public int type;
			public String comment;
			public float loc_x;
			public float loc_y;
			/**
			 * Starts at 1 rather than the float default 0, so a mark that never has scale assigned
			 * reads 1, not 0.
			 */
			public float scale = 1;
			public int page;

			public boolean isadd;//添加到了imageview上
			public View.OnClickListener	onClickListener;
			public View.OnLongClickListener onLongClickListener;


		}

	}

}
