/*
 * Base fragment whose setView inflates the layout into the public view field without attaching it
 * to the parent. It then calls the subclass hooks to instantiate, load and configure the views, in
 * that order.
 */
package com.miviro.androidframework.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractFragment extends Fragment
{
	public View view;

	public void setView(LayoutInflater inflater, int layoutResourceId, ViewGroup viewGroup)
	{
		view = inflater.inflate(layoutResourceId, viewGroup, false);

		this.instantiateViewObjects();
		this.loadViewObjectsData();
		this.configureViewObjects();
	}

	protected abstract void instantiateViewObjects();

	protected abstract void loadViewObjectsData();

	protected abstract void configureViewObjects();
}
