/*
 * Renders the About section of the Home activity. When attached, it reports its section number to
 * Home. Its three tappable text views lead to the terms-of-use screen, an email composer for
 * support, or a third option. Every click goes through the single onClick switch on the view id.
 */
package com.miviro.bink.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miviro.androidframework.util.intent.IntentUtil;
import com.miviro.androidframework.util.view.ViewUtil;
import com.miviro.bink.R;
import com.miviro.bink.ui.activities.Home;
import com.miviro.bink.ui.activities.TermsOfUse;

public class About extends BaseFragment implements View.OnClickListener{

    private TextView termsText;
    private TextView emailText;
    private TextView thirdOptionText;

    /**
     * Intent extra key; this fragment always sets it to true when it opens TermsOfUse.
     */
    public static final String SHOW_TERM_BUTTONS = "show_term_buttons";

    /**
     * The section number stored here is read back in onAttach. A fragment built without
     * newInstance has no arguments and would fail there.
     */
    public static About newInstance(int sectionNumber) {

        About fragment = new About();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(inflater, R.layout.fragment_about, container);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a Home or the cast throws ClassCastException. The arguments must also
        // carry the section number, which newInstance guarantees.
        super.onAttach(activity);
        ((Home) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    protected void instantiateViewObjects() {
        termsText = (TextView) ViewUtil.findById(view, R.id.terms_text_view);
        emailText = (TextView) ViewUtil.findById(view, R.id.email_text_view);
        thirdOptionText = (TextView) ViewUtil.findById(view, R.id.third_option_text_view);
    }

    @Override
    protected void loadViewObjectsData() {

    }

    @Override
    protected void configureViewObjects() {
        // All three views share this fragment as their listener, so onClick tells them apart by
        // id.
        termsText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        thirdOptionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.terms_text_view:
                // Opens TermsOfUse with SHOW_TERM_BUTTONS set to true. Home then animates the
                // screen change, which again requires a Home host.
                Intent intent = new Intent(getActivity(), TermsOfUse.class);
                intent.putExtra(SHOW_TERM_BUTTONS, true);
                startActivity(intent);
                ((Home)getActivity()).animateScreenTransition();
                break;

            case R.id.email_text_view:
                // IntentUtil builds the email activity for the support address, passing the two
                // remaining arguments as empty strings.
                IntentUtil.startEmailActivity(getActivity(), "support@company.example","","");
                break;

            case R.id.third_option_text_view:
                handleThirdOption();
                break;

            default:
                break;
        }
    }

    private void handleThirdOption() {

    }

}
