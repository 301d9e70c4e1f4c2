/*
 * Mutable holder for a start point and a current point, every coordinate starting at 0.
 */
package com.wellevio.painttools;

public class FirstCurrentPosition {
	/* 起点 */
	public float firstX = 0.0f;
	public float firstY = 0.0f;
	/* 终点的 */
	public float currentX = 0.0f;
	public float currentY = 0.0f;
	
	public FirstCurrentPosition(){
		
	}
}
