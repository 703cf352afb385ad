/*
 * Runs the app's settings screen. It shows how big the app cache is and handles taps on five rows:
 * clear cache, version information, terms, help and data synchronization. onAttach stores the host
 * activity as the callback, and onResume uses it to set up the host's shared title bar.
 * onCreateView wires every row to onClick, which sends each tap by view id. The cache-size label
 * is filled when the view is created and filled again after each clear.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.DataSynchronizationActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.DataCleanManager;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class SystemSettingsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SystemSettingsFragment";
    /**
     * Set in onAttach and used in onResume, so the fragment only works inside an activity that
     * implements FragmentCallBackBaseFragment.
     */
    private FragmentCallBackBaseFragment mFragmentCallBack;
    private TextView settingsInternalCache;
    private Context context;

    // 网络请求更新地址
    private String mUpdateUrl = "https://updates.example/demo/json/json.txt";

    // 是否显示后台下载
    private boolean isShowDownloadProgress;

    public SystemSettingsFragment() {
        // Required empty public constructor
    }


    /**
     * If the host does not implement the callback interface, the cast throws and the exception is
     * rethrown with the host's description added to the message.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mFragmentCallBack = (FragmentCallBackBaseFragment) context;
            this.context = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment records itself in the shared static as the current fragment every time its
        // view is built, before anything is inflated.
        ApplicationResources.gCurFragment = this;
        final View view = inflater.inflate(R.layout.system_settings_fragment, container, false);
        final RelativeLayout cleanInternalCache = (RelativeLayout) view.findViewById(R.id.settings_clean_internal_cache);
        RelativeLayout versionInformation = (RelativeLayout) view.findViewById(R.id.system_settings_version_information);
        RelativeLayout mTerms = (RelativeLayout) view.findViewById(R.id.system_settings_terms);
        RelativeLayout mHelp = (RelativeLayout) view.findViewById(R.id.system_settings_help);
        RelativeLayout mDataSynchronization = (RelativeLayout) view.findViewById(R.id.system_settings_data_synchronization);
        // Kept as a field so setCleanCache can rewrite the label after a clear, not only when the
        // view is created.
        settingsInternalCache = (TextView) view.findViewById(R.id.settings_internal_cache);

        // 设置点击事件
        cleanInternalCache.setOnClickListener(this);
        versionInformation.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mDataSynchronization.setOnClickListener(this);

        setCleanCache();
        return view;
    }

    /**
     * Reads the total cache size as display text and shows it. Any exception is only printed, so
     * the label keeps its previous text.
     */
    private void setCleanCache() {
        try {
            String cacheSize = DataCleanManager.getTotalCacheSize(getActivity());
            settingsInternalCache.setText(cacheSize);
            Log.i(TAG, "onCreateView: l = " + cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar belongs to the host and is shared, so it is set again on every resume:
        // settings title, function key hidden, back arrow shown.
        mFragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.setting, true);
        mFragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        mFragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
    }

    @Override
    public void onClick(View v) {
        // Each id here matches a row registered in onCreateView, and any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.settings_clean_internal_cache:
                // The order of steps matters: clear, confirm with a toast, then measure again, so
                // the label shows the size left after clearing.
                DataCleanManager.clearAllCache(getActivity());
                Utils.showToast(context, getString(R.string.clean_finish));
                setCleanCache();
                break;
            case R.id.system_settings_version_information:
                // If the package lookup fails, this stays null and the toast text ends with
                // "null".
                String versionName = null;
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (pi != null) {
                        versionName = pi.versionName;

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Utils.showToast(context, context.getString(R.string.app_name) + getString(R.string.version)
                        + versionName, Toast.LENGTH_SHORT);

                // Its only effect is to reset isShowDownloadProgress to false.
                updateDiy2();
                break;
            case R.id.system_settings_terms:
                Utils.showToast(context, getString(R.string.terms));
                break;
            case R.id.system_settings_help:
                Utils.showToast(context, getString(R.string.help));
                break;
            case R.id.system_settings_data_synchronization:
                // Starts the synchronization screen with the context saved in onAttach.
                DataSynchronizationActivity.actionStart(context);
                break;
            default:
                break;
        }
    }

    //后台下载提示
    public void updateDiy2() {
        isShowDownloadProgress = false;
    }
}
