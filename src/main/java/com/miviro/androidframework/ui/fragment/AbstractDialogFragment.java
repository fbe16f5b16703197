/*
 * Base dialog fragment whose setView inflates a layout into the public view field without
 * attaching it to the container, then runs three subclass hooks in order. show adds the fragment
 * through its own transaction.
 */
package com.miviro.androidframework.ui.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviro.androidframework.util.logging.AppLogUtil;

public abstract class AbstractDialogFragment extends DialogFragment
{
	private static final String TAG = AppLogUtil.getTag(AbstractDialogFragment.class);

	public View view;

	public void setView(LayoutInflater inflater, int layoutId, ViewGroup container)
	{
		view = inflater.inflate(layoutId, container, false);

		this.instantiateViewObjects();
		this.loadViewObjectsData();
		this.configureViewObjects();
	}

	protected abstract void instantiateViewObjects();

	protected abstract void loadViewObjectsData();

	protected abstract void configureViewObjects();

	@Override
	public void show(FragmentManager fragmentManager, String tag)
	{
		try
		{
			FragmentTransaction ft = fragmentManager.beginTransaction();

			ft.add(this, tag);

			// Committing with state loss allowed lets show run after the host has saved its state.
			// Any exception is only logged, so the dialog then does not appear.
			ft.commitAllowingStateLoss();
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage());
		}
	}
}
