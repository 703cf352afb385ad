package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

/**
 * Container of one bottom tab. MainActivity creates it with the argument "item", the view id of
 * the tapped tab, and it shows HomeView or TemplateView in R.id.general_fragment. HomeView,
 * MyOwnView and TemplateView extend this class with views of their own, so only a plain
 * GeneralFragment fills the container.
 */
public class GeneralFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_fragment_layout, container, false);
        // A restored instance gets its tab back from the fragment manager, so the tab is only put
        // in on a fresh start.
        if (savedInstanceState == null) {
            GeneralFragment fragment;
            // Arguments must be set. Any value other than the template tab's id opens HomeView,
            // including a missing Item, which reads as 0.
            if (getArguments().getInt(ApplicationResources.Item) == R.id.fragment_bottom_template) {
                fragment = new TemplateView();
            } else {
                fragment = new HomeView();
            }
            // The tab goes into the activity's fragment manager: the title-bar menu in
            // BaseActivity replaces it there with MyOwnView and pops back to it.
            getFragmentManager().beginTransaction().replace(R.id.general_fragment, fragment).commit();
        }
        return view;
    }
}
