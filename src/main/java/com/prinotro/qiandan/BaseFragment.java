/*
 * Logs every fragment lifecycle callback at verbose level under one shared tag, so any subclass
 * leaves a trace from attach through creation, view setup, start, resume and teardown. Each
 * override passes control to the superclass unchanged. Each log entry is labelled with the
 * fragment's class name, plus its tag when one is set.
 */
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

    /**
     * Appends the tag directly with no separator, so a HomeFragment added with tag "home" logs as
     * "HomeFragmenthome onCreate()"; an untagged one logs as "HomeFragment onCreate()".
     */
    private String getFragmentName() {
        return getTag() != null && !"".equals(getTag()) ? getClass().getSimpleName() + getTag() : getClass()
                .getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        // Logs before calling super, unlike most callbacks here, and the message has no leading
        // space, so it reads "HomeFragmentonAttach".
        Log.v(TAG, getFragmentName() + "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, getFragmentName() + " onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, getFragmentName() + " onCreateView()");
        // The support Fragment's default returns null, so a subclass that shows a view must
        // override this and return its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, getFragmentName() + " onActivityCreated()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, getFragmentName() + " onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, getFragmentName() + " onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, getFragmentName() + " onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, getFragmentName() + " onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, getFragmentName() + " onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, getFragmentName() + " onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, getFragmentName() + " onDetach()");
    }
}
