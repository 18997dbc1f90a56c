package com.dormevo.scan.allround.config;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dormevo.scan.allround.app.AllMyApplication;
import com.dormevo.scan.allround.util.AllMmkvUtil;

/** App settings: the push switch (stored) and the phone temperature (read live). */
public class AllScanAC {
    private static final AllScanAC INSTANCE = new AllScanAC();

    public static AllScanAC getInstance() {
        return INSTANCE;
    }

    /** Push is on until switched off. */
    public boolean getPush() {
        return AllMmkvUtil.get("push", true);
    }

    public void setPush(boolean push) {
        AllMmkvUtil.set("push", push);
    }

    /** Battery temperature in °C from the last battery broadcast; 0 if none was sent. */
    public float getTem() {
        Intent battery = AllMyApplication.CONTEXT.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0f : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
