/*
 * Draws a bar chart of people counts per group, sized from the screen width, with each bar's count
 * above it and its kind name below. setData stores the list and asks for a redraw. onDraw scales
 * every bar against the largest count, then draws the bars and their labels, then the axes. init
 * works out the layout once, and onMeasure always reports that fixed size.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.mellezo.R;
import com.mellezo.ejianli.bean.DeptKindResult.Depart;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.List;

/**
 * 汇总视图中的柱状图控件
 * this view can support many type bar
 *
 */
public class MultiDayHuizhongView extends View {
    /**柱状图的个数**/
	private int maxNumber=5;
	private int width,heght;
	
	private Context context;
	private Paint paint;
	
    /**柱状图的实际宽度**/
	private int columnChartWidth;
	/**间隔**/
	private int jiange;
	private float originX;//原点X
	private float originY;//原点Y
	/**文本字号**/
	private int textSize;
	/**坐标轴的实际高度**/
	private int maxHeight;
	/**坐标轴的宽度**/
	private int lineWidth;
	
	/**输入的按人员和人员的类型的分组的数据**/
	private List<Depart> list;
	
	public MultiDayHuizhongView(Context context, AttributeSet atts) {
		super(context, atts);
		this.context=context;
		init();
	}
	
	private void init(){
		paint = new Paint();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int scrrenWidth = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		//设置宽度为屏幕的宽度减去20dp
		width=scrrenWidth-Util.dip2px(context, 20);
		/**坐标轴的高度**/
		maxHeight=Util.dip2px(context, 300);
		heght=Util.dip2px(context, 360);
		
		// Splits the usable width into maxNumber × 3 units, so each bar takes one unit of width
		// and the gap before it takes two.
		columnChartWidth = (width-lineWidth-Util.dip2px(context, 40))/(maxNumber*3);
		jiange=columnChartWidth*2;//设置两个柱状图之间的间隔
		lineWidth=Util.dip2px(context, 1);//设置y轴的宽度
		UtilLog.e("tag", "自己设定的"+ width+"--"+heght);
		setMeasuredDimension(width,heght);
		
		originX=0;//原点X
		originY=Util.dip2px(context, 330)+lineWidth;//原点Y;
		// Labels are drawn one character per textSize step, so the font is kept well below the bar
		// width.
		textSize=(int) (columnChartWidth/2.2);
	}
	
	public void setData(List<Depart> list){
		this.list=list;
		postInvalidate();
	}
	
	@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width,heght);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		UtilLog.e("tag", this.getMeasuredWidth()+"--"+this.getMeasuredHeight());
		paint.setStyle(Paint.Style.FILL);
		//求最大数除以最大的信息
		double onePointHeght=0;
		if(getMaxNumber()!=0){
			// Pixels per person, so the largest count reaches maxHeight above originY. For
			// example, maxHeight 600 and a largest count of 20 give 30 px each, and a count of 10
			// rises 300 px. When every count is 0, this stays 0 and all bars are flat.
			onePointHeght=(double)maxHeight*1.0/(double)getMaxNumber();
		}
		//开始画柱状条状图数据
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				Depart depart=list.get(i);
				//柱状图的左右X坐标
				float left=jiange+(columnChartWidth+jiange)*i;
				float right=(columnChartWidth+jiange)*(i+1);
				//松树几个y坐标，top由数据决定
				float top=(float) (originY-depart.count*onePointHeght);
				float buttom=originY;
				paint.setColor(getColor(depart));
				canvas.drawRect(left,top,right,buttom, paint);
				
				//层次的文字Y
				float kindTextY=originY+textSize+Util.dip2px(context, 2);
				//计算文字的位置
				float kindTextZhongX=jiange+(columnChartWidth+jiange)*i+columnChartWidth/2;
				// length()/2 is integer division, so a 3-character name is shifted left by one
				// textSize, not one and a half.
				float kindTextX=kindTextZhongX-depart.KindName.length()/2*textSize;//分组名称的左边X坐标
				//读取的的字
				paint.setColor(context.getResources().getColor(R.color.font_black));
				String numberText=depart.count+"人";
				float multiDayNumberX=kindTextZhongX-(textSize*numberText.length()/2);//数值的左边位置
				
				//画人数
				for(int j=0;j<numberText.length();j++){
					paint.setTextSize(textSize);
					float textX=(multiDayNumberX+j*textSize);
					float textY=top-Util.dip2px(context, 2);
					canvas.drawText(numberText.charAt(j)+"", textX, textY, paint);
				}
				
				//画分组的名称
				paint.setTextSize(textSize);
				String kindText=depart.KindName;
				for(int j=0;j<kindText.length();j++){
					float textX=(kindTextX+j*textSize);
					canvas.drawText(kindText.charAt(j)+"", textX, kindTextY, paint);
				}
			}
		}
		paint.setColor(context.getResources().getColor(R.color.bg_gray));
		paint.setStrokeWidth(lineWidth);
		//画y轴
		canvas.drawLine(originX, originY, originX, 0,paint);
		//画x轴
		canvas.drawLine(originX, originY, originX+width, originY,paint);
	}
	
	/**设置颜色**/
	private int getColor(Depart depart){
		int color=0;
		// Kind must parse as an integer, or parseInt throws NumberFormatException. Kinds 1 to 4
		// get their own colours and any other value gets a shared fallback.
		int kingN=Integer.parseInt(depart.Kind);
		if(kingN==1){
			color=Color.parseColor("#f1cca0");
		}else if(kingN==2){
			color=Color.parseColor("#a1cff0");
		}else if(kingN==3){
			color=Color.parseColor("#f0a7a1");
		}else if(kingN==4){
			color=Color.parseColor("#c7efb4");
		}else{
			color=Color.parseColor("#eda285");
		}
		return color;
	}
	
	/**获取最多人数的总数**/
	private int getMaxNumber(){
		// Returns 0 for a null or empty list. With <=, a tie keeps the later entry's count, which
		// is the same value.
		int maxNumber=0;
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				Depart depart=list.get(i);
				if(maxNumber<=depart.count){
					maxNumber=depart.count;
				}
			}
		}
		return maxNumber;
	}

}
