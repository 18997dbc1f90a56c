package com.dormevo.scan.allround.ui.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

/** Java, so that callers may write both {@code mViewModel} and {@code getMViewModel()}. */
public abstract class BaseAllVMFragment<VM extends ViewModel> extends BaseAllFragment {

    private VM mViewModel;

    public VM getMViewModel() {
        return mViewModel;
    }

    public abstract VM initVM();

    public abstract void startObserve();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = initVM();
        startObserve();
    }
}
