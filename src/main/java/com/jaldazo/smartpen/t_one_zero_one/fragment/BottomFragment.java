package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;

/**
 * Bottom tab bar of the main screen. A tap on a tab hands the tab's view id to the host, which
 * shows that tab (MainActivity puts a GeneralFragment for it in its detail area).
 */
public class BottomFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity.
     */
    public interface Callbacks {
        void onItemSelected(int item);
    }

    private Callbacks mCallbacks;
    private TextView mHomeTab;
    private TextView mTemplateTab;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement Callbacks. If it does not, attaching fails with a
            // ClassCastException that names the activity.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_layout, container, false);
        mHomeTab = (TextView) view.findViewById(R.id.fragment_bottom_home);
        mTemplateTab = (TextView) view.findViewById(R.id.fragment_bottom_template);
        mHomeTab.setOnClickListener(this);
        mTemplateTab.setOnClickListener(this);
        // The host shows the home tab when it starts.
        setTabSelected(mHomeTab);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown does not build it again.
        if (v.isSelected()) {
            return;
        }
        setTabSelected((TextView) v);
        // The host receives the tab's view id (fragment_bottom_home or fragment_bottom_template),
        // not a position.
        mCallbacks.onItemSelected(v.getId());
    }

    private void setTabSelected(TextView tab) {
        TextView[] tabs = {mHomeTab, mTemplateTab};
        for (TextView t : tabs) {
            // Exactly one tab is selected at a time. That selected state is what onClick checks to
            // ignore a repeat tap.
            t.setSelected(t == tab);
            t.setTextColor(getResources().getColor(t == tab ? R.color.colorTextCommon : R.color.tv_gray));
        }
    }
}
