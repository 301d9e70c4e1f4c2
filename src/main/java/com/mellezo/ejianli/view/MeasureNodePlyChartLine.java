/*
 * Draws a fixed-size line chart of qualification rates at node confirmation times. The x position
 * is days since startTime multiplied by a per-day spacing, and the y position falls as the rate
 * rises. setTime must run before any drawing because it sets that spacing, and setList supplies
 * the nodes and asks for layout and redraw. onDraw draws connecting lines, then dots over them,
 * then the x axis, then date labels. One Paint is shared and recoloured at each step.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.bean.MeasureStatisticalNodeResult.Node;
import com.mellezo.ejianli.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 折线图，用来画节点计量的折线图
 *
 */
public class MeasureNodePlyChartLine extends View {
	private Paint paint = new Paint();
	private List<Node> nodeList;
	private long startTime, endTime;
	/**
	 * Pixels per day along the x axis. It is set only by setTime.
	 */
	private int jiange = 0;
	private float xUnits = 0;
	private int yZhouHeght = 0;//y轴的高度
	private int xZhouWidth = 0;//x轴的宽度
	private int textHeght = 0;//字的高度
	private int width = 0;//控件的宽度
	private int radius = 0;//圆点半径
	private int height = 0;//控件的高度
	private Context context;
	public MeasureNodePlyChartLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// All chart sizes are fixed here from dip2px values, and onMeasure reports width and
		// height without reading the measure specs.
		yZhouHeght=Util.dip2px(context, 300);//Y轴的长度
		textHeght=Util.dip2px(context, 10);//字的长度
		radius=Util.dip2px(context, 5);//圆点的半径
		xUnits=Util.dip2px(context, 1);
		paint.setStrokeWidth(Util.dip2px(context, 2));
		paint.setTextSize(textHeght);
		width=Util.dip2px(context, 300);
		// The width is reduced by three text heights, which leaves room at the right for the last
		// date label.
		xZhouWidth=width-(textHeght*3);
		// Height stacks the y range, three text heights for the two label lines, and one radius so
		// a dot at rate 1 is not clipped at the top.
		height=yZhouHeght+(textHeght*3)+radius;
	}
	
	public void setTime(long startTime,long endTime){
		this.startTime=startTime;
		this.endTime=endTime;
		// Times are in seconds, so this counts whole days. For example, 10 days with xZhouWidth
		// 500 gives jiange 50 px per day, and a node 4 days after startTime sits at x 200.
		int bettwn=(int) ((endTime-startTime)/24/3600);
		jiange=xZhouWidth/bettwn;
	}
	
	public void setList(List<Node> nodeList){
		this.nodeList=nodeList;
		this.requestLayout();
		invalidate();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawZhexian(canvas);
		drawCircle(canvas);
		drawXZhou(canvas);
		drawTime(canvas);
	}
	/**画折线图**/
	private void drawZhexian(Canvas canvas){
		// Only segments from node i-1 to i are drawn, so a single node produces no line, only a
		// dot.
		if(nodeList!=null&&nodeList.size()>0){
			for(int i=0;i<nodeList.size();i++){
				Node node=nodeList.get(i);
				paint.setColor(getResources().getColor(R.color.font_black));
				if(i>0){
					// x = jiange times days since startTime. y = yZhouHeght*(1-rate)+radius, matching
					// the dot centres, so rate 1 sits at the top and 0 at the bottom. For example,
					// rate 0.75 with yZhouHeght 600 and radius 10 gives y 160.
					canvas.drawLine(jiange*(nodeList.get(i-1).confirm_time-startTime)/(24*60*60), (int)(yZhouHeght-yZhouHeght*nodeList.get(i-1).qualified_rate+radius), jiange*(node.confirm_time-startTime)/(24*60*60), (int)(yZhouHeght-yZhouHeght*node.qualified_rate+radius), paint);
				}
			}
		}
	}
	
	/** 画字 **/
	private void drawTime(Canvas canvas){
		if(nodeList!=null&&nodeList.size()>0){
			for(int i=0;i<nodeList.size();i++){
				Node node=nodeList.get(i);
				// Colour bands: a rate below 0.8 gets one colour, exactly 1 gets another, and
				// anything from 0.8 up to just under 1 gets a third. drawCircle uses the same
				// bands, so labels match their dots.
				if(node.qualified_rate<0.8){
					paint.setColor(Color.parseColor("#e76e5e"));
				}else{
					if(node.qualified_rate==1){
						paint.setColor(Color.parseColor("#6cd6ed"));
					}else{
						paint.setColor(Color.parseColor("#edcc6c"));
					}
				}
				// confirm_time is in seconds and Date needs milliseconds.
				Date date = new Date(node.confirm_time*1000L);
				String strs = "";
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM/dd");
					strs = sdf.format(date);
					System.out.println(strs);
				} catch (Exception e) {

					e.printStackTrace();
				}
				// With the yyyyMM/dd pattern, the first four characters are the year and the rest
				// is month/day. The year line is drawn one and a half text heights above the
				// month/day line at the bottom.
				String year=strs.substring(0, 4);
				String riqi=strs.substring(4, strs.length());
				// Labels start one text height left of the node's x so they sit roughly under its
				// dot.
				canvas.drawText(riqi, jiange*(node.confirm_time-startTime)/(24*60*60)-textHeght, height, paint);
				canvas.drawText(year, jiange*(node.confirm_time-startTime)/(24*60*60)-textHeght, height-textHeght-(textHeght/2), paint);
			}
		}
	}
	
	/**画占比圆点**/
	private void drawCircle(Canvas canvas){
		if(nodeList!=null&&nodeList.size()>0){
			for(int i=0;i<nodeList.size();i++){
				Node node=nodeList.get(i);
				if(node.qualified_rate<0.8){
					paint.setColor(Color.parseColor("#e76e5e"));
				}else{
					if(node.qualified_rate==1){
						paint.setColor(Color.parseColor("#6cd6ed"));
					}else{
						paint.setColor(Color.parseColor("#edcc6c"));
					}
				}
				canvas.drawCircle(jiange*(node.confirm_time-startTime)/(24*60*60), (int)(yZhouHeght-yZhouHeght*node.qualified_rate+radius), radius, paint);
			}
		}
	}
	/** X轴 **/
	private void drawXZhou(Canvas canvas){
		paint.setColor(getResources().getColor(R.color.bg_gray));
		// The axis sits at yZhouHeght + radius, the y that a rate of 0 maps to.
		canvas.drawLine(0,yZhouHeght+radius, xZhouWidth,yZhouHeght+radius, paint);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}


}
