/*
 * Contract for a drawable shape: it takes a ShapesInterface drawer, holds an android Path and
 * reports its start and end coordinates.
 */
package com.wellevio.interfaces;

import android.graphics.Path;

import com.wellevio.painttools.FirstCurrentPosition;

/* 所有画的图形都要实现Shapable */
public interface Shapable {
	// 设置图形
	void setShap(ShapesInterface shap);

	void setPath(Path path);

	Path getPath();

	FirstCurrentPosition getFirstLastPoint();
}
