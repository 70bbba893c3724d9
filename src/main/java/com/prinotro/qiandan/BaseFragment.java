package com.prinotro.qiandan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    private static final String TAG = "fragmentLife";

    private String getFragment() {
        return getTag() != null && !"".equals(getTag()) ? getClass().getSimpleName() + getTag() : getClass()
                .getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, getFragment() + "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, getFragment() + " onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, getFragment() + " onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, getFragment() + " onActivityCreated()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, getFragment() + " onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, getFragment() + " onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, getFragment() + " onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, getFragment() + " onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, getFragment() + " onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, getFragment() + " onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, getFragment() + " onDetach()");
    }
}
