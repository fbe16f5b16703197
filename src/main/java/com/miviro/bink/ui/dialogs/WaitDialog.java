/*
 * Shows a waiting dialog with a rotating progress image and a message. The message comes from the
 * "message" argument when one was given and is non-empty. Otherwise the dialog uses the
 * please-wait string resource.
 */
package com.miviro.bink.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public class WaitDialog extends BaseDialogFragment {

    private ImageView progressImage;
    private TextView messageText;

    public static WaitDialog newInstance(){
        return new WaitDialog();
    }

    /**
     * Putting the text in the arguments Bundle, rather than in a field, lets Android restore it
     * when it re-creates the fragment.
     */
    public static WaitDialog newInstance(String message){
        WaitDialog waitDialog = new WaitDialog();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        waitDialog.setArguments(bundle);

        return waitDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.dialog_wait, container);
        return view;
    }

    @Override
    protected void instantiateViewObjects() {
        progressImage = (ImageView) ViewUtil.findById(view, R.id.progress_image_view);
        messageText = (TextView) ViewUtil.findById(view, R.id.message_text_view);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {
        // The rotation restarts on every call, so the image spins whenever the views are
        // configured.
        progressImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotation));
        // The no-argument newInstance sets no arguments, so the null check must come first.
        // Short-circuiting then keeps getString from running on a null Bundle. A null or ""
        // message falls back to the default text.
        if (Objects.equal(getArguments(), null) || Strings.isNullOrEmpty(getArguments().getString("message")) ){
            messageText.setText(getActivity().getResources().getString(R.string.dialog_please_wait));
        } else {
            messageText.setText(getArguments().getString("message"));
        }
    }

}
