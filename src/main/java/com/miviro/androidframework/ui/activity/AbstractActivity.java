/*
 * Gives activities a setView that sets the layout and then runs the three subclass hooks in a
 * fixed order: instantiate, load data, configure.
 */
package com.miviro.androidframework.ui.activity;

import android.support.v7.app.AppCompatActivity;

public abstract class AbstractActivity extends AppCompatActivity
{
	public void setView(int contentView)
	{
		this.setContentView(contentView);

		this.instantiateViewObjects();
		this.loadViewObjectsData();
		this.configureViewObjects();
	}

	protected abstract void instantiateViewObjects();

	protected abstract void loadViewObjectsData();

	protected abstract void configureViewObjects();
}
