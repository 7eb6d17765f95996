/*
 * Abstract base view whose subclasses draw a percentage passed in through setPercent.
 */
package com.t101.filemanager.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class PercentView extends View {

	public PercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public abstract  void setPercent(int percent);

}
