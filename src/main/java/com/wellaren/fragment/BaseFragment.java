package com.wellaren.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;

public class BaseFragment extends Fragment {
    protected AuthLoadingListener loadingListener;

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
