/*
 * Feeds widgets live device status through one broadcast receiver and a main-thread repeating
 * timer, passed on to empty callbacks a subclass overrides. start registers the receiver, pushes
 * the time and date once and begins a memory poll. It runs on the first getView(parent, pri) or an
 * explicit call, and only once, until onDestroy unregisters the receiver, cancels every interval
 * task and lets start run again. Interval tasks keep being scheduled while paused but skip their
 * work, going by ArisWidget's hasPaused flag. onCreate must come before start, because
 * registration uses the context it stores.
 */
package com.ss.aris.open.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.pipes.pri.PRI;
import com.ss.arison.plugins.SystemFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget fed with the device's status: battery, time, date, memory, Wi-Fi and Bluetooth.
 */
public abstract class AbsArisWidget extends ArisWidget {

    /**
     * The memory poll runs every 5000 ms, that is, every five seconds.
     */
    private static final long MEMORY_INTERVAL = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every repeating runnable that was posted, kept so onDestroy can remove each one from the
     * handler.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Stops the receiver from being registered twice, and stops unregistering when it was never
     * registered.
     */
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // One battery intent feeds both the percent and the status callbacks, each read
                // out through SystemFeed.
                onBatteryPercentChanged(SystemFeed.Companion.batteryPercent(intent));
                onBatteryStatusChanged(SystemFeed.Companion.batteryStatus(intent));
            } else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                // A clock set by hand gets the same refresh as the minute tick.
                refreshTime();
            } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                refreshDate();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                onWiFiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                // -100 is the fallback when the intent carries no signal strength.
                int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100);
                // The signal is scaled to 101 levels, 0 to 100, so the callback gets a
                // percent-like value.
                onWiFiSignalChanged(WifiManager.calculateSignalLevel(rssi, 101));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                onBluetoothStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                onBluetoothSignalChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
            }
        }
    };

    /**
     * The view of getView(parent); the status callbacks start once it is made.
     */
    @Override
    public View getView(ViewGroup parent, PRI pri) {
        // A subclass must override getView(parent), because the base version calls back into this
        // method.
        View view = getView(parent);
        start();
        return view;
    }

    /**
     * Starts the status callbacks, once.
     */
    public void start() {
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // On SDK level 33 and later the receiver is registered as not exported, so other apps
        // cannot send to it; system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // The time and date show at once instead of waiting for the next tick or date change.
        refreshTime();
        refreshDate();
        // The memory percent comes from SystemFeed every MEMORY_INTERVAL ms, starting now.
        registerIntervalTask(new Runnable() {
            @Override
            public void run() {
                refreshMemory(SystemFeed.Companion.memoryPercent(context));
            }
        }, MEMORY_INTERVAL);
    }

    /**
     * Runs the task now and then every interval ms until onDestroy, skipping runs while paused.
     */
    protected void registerIntervalTask(final Runnable task, final long interval) {
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                // A paused run still reposts itself, so the task picks up at its interval after
                // onResume without being registered again.
                if (!hasPaused) task.run();
                // this is the repeating runnable that tasks holds, which is what lets
                // removeCallbacks in onDestroy find it.
                handler.postDelayed(this, interval);
            }
        };
        tasks.add(repeating);
        // The first run is posted rather than run inline, so it happens on the main thread after
        // start returns.
        handler.post(repeating);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the time and date again on resume, but only once start has run, so a widget not
        // yet shown gets no callbacks.
        if (started) {
            refreshTime();
            refreshDate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every pending run is removed and the list emptied, so a later start begins with only its
        // own memory task.
        for (Runnable task : tasks) handler.removeCallbacks(task);
        tasks.clear();
        // Unregistering only when started keeps a destroy before start from throwing; clearing
        // started lets the widget start again.
        if (started) context.unregisterReceiver(receiver);
        started = false;
    }

    /**
     * The share of external storage still free, in percent.
     */
    protected int getAvailableExternalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getTotalBytes();
        // Available bytes are multiplied before the division so integer math keeps the percent: 25
        // GB free of 100 GB gives 25. A total of zero gives 0.
        return total > 0 ? (int) (stat.getAvailableBytes() * 100 / total) : 0;
    }

    /**
     * This and the callbacks below do nothing until a subclass overrides them.
     */
    public void onBatteryPercentChanged(int percent) {
    }

    public void onBatteryStatusChanged(String status) {
    }

    public void refreshTime() {
    }

    public void refreshDate() {
    }

    public void refreshMemory(int percent) {
    }

    public void onWiFiStatusChanged(int state) {
    }

    public void onWiFiSignalChanged(int signal) {
    }

    public void onBluetoothStatusChanged(int state) {
    }

    public void onBluetoothSignalChanged(int state) {
    }
}
