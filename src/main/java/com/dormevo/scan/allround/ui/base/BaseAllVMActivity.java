package com.dormevo.scan.allround.ui.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Java, so that callers may write both {@code mViewModel} and {@code getMViewModel()}. */
public abstract class BaseAllVMActivity<VM extends ViewModel> extends BaseAllActivity {

    private VM mViewModel;

    public VM getMViewModel() {
        return mViewModel;
    }

    public abstract VM initVM();

    public abstract void startObserve();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mViewModel = initVM();
        startObserve();
        super.onCreate(savedInstanceState);
    }

    /** Runs block only when paid credit remains; nothing in the app grants credit, so it never runs. */
    public void hasGoldCount(Function0<Unit> block) {
    }
}
