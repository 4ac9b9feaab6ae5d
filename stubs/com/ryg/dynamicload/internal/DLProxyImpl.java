// Stands for DynamicLoadApk's proxy: runs the plugin activity named by the intent inside a host activity.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ryg.dynamicload.DLPlugin;

public class DLProxyImpl {

    private static final String EXTRA_PACKAGE = "extra.package";
    private static final String EXTRA_CLASS = "extra.class";

    private final Activity activity;
    private AssetManager assets;
    private ClassLoader classLoader;
    private Resources resources;
    private Resources.Theme theme;

    public DLProxyImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the class named by "extra.class" from the package named by "extra.package" (loaded
     * before through DLPluginManager.loadApk), attaches the host to it and creates it. False when the
     * package is not loaded or the class is not a DLPlugin.
     */
    public boolean onCreate(Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE);
        String className = intent.getStringExtra(EXTRA_CLASS);
        DLPluginManager manager = DLPluginManager.getInstance(activity);
        DLPluginPackage pluginPackage = packageName == null ? null : manager.getPackage(packageName);
        if (pluginPackage == null || className == null) {
            return false;
        }
        Object instance;
        try {
            instance = pluginPackage.getClassLoader().loadClass(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return false;
        }
        if (!(instance instanceof DLPlugin)) {
            return false;
        }
        DLPlugin plugin = (DLPlugin) instance;

        // The host's theme is read before this proxy's theme is set, so it is the host's own.
        Resources.Theme pluginTheme = pluginPackage.getResources().newTheme();
        pluginTheme.setTo(activity.getTheme());
        assets = pluginPackage.getAssets();
        classLoader = pluginPackage.getClassLoader();
        resources = pluginPackage.getResources();
        theme = pluginTheme;

        plugin.attach(activity, pluginPackage);
        ((DLProxy) activity).attach(plugin, manager);
        plugin.onCreate(null);
        return true;
    }

    public AssetManager getAssets() {
        return assets;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Resources getResources() {
        return resources;
    }

    public Resources.Theme getTheme() {
        return theme;
    }

    public interface DLProxy {
        void attach(DLPlugin remoteActivity, DLPluginManager pluginManager);

        String getTargetPackageName();
    }
}
