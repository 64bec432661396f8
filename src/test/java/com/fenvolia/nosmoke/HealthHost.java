package com.fenvolia.nosmoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sec.android.app.shealth.HealthStandInService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the Samsung Health stand-in on the test device: its package is installed and binding a
 * service reaches it. Without this the device has no Samsung Health.
 */
public final class HealthHost {

    public static HealthStandInService install() {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = HealthStandInService.PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(application.getPackageManager()).installPackage(info);

        HealthStandInService service = Robolectric.setupService(HealthStandInService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(info.packageName, HealthStandInService.class.getName()), service.onBind(null));
        return service;
    }
}
