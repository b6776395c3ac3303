/*
 * Builds a device information screen from Build constants, system services, the /proc/cpuinfo and
 * /sys CPU files, a hidden power-profile class and helper utilities. initData binds every
 * TextView, attaches a GLSurfaceView, then fills the header, device, camera, screen and CPU rows
 * once. initViews registers a receiver for a custom battery broadcast, and onResume sends a
 * request broadcast, so battery rows are filled only when a BatteryInfo reply arrives. GPU rows
 * are filled from the GL callback, whose values are posted back to the UI thread. The receiver
 * registered in initViews is unregistered in onDestroy.
 */
package com.alterel.supercleaner.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.junk.util.SizeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The activity is its own GLSurfaceView renderer so that onSurfaceCreated, which runs with a live
 * GL context, can read the GPU vendor, renderer and version strings.
 */
public class DeviceInfoActivity extends BaseToolbarActivity implements GLSurfaceView.Renderer {


    /**
     * Header rows repeat the model, Android version, screen size, storage and memory values also
     * shown in the detail sections below.
     */
    TextView headerModel;
    TextView headerAndroidVersion;
    TextView headerScreenSize;
    TextView headerStorage;
    TextView headerMemory;

    TextView deviceModel;
    TextView deviceSerial;
    TextView memorySize;
    TextView storageSize;
    TextView androidVersion;

    TextView frontCamera;
    TextView rearCamera;

    TextView screenSize;
    TextView screenResolution;
    TextView screenDensity;
    TextView screenRefreshRate;

    /**
     * Battery rows are written only by updateBatteryInfo, so they stay at their layout defaults
     * until the first battery broadcast is received.
     */
    TextView batteryLevel;
    TextView batteryStatus;
    TextView batteryTemperature;
    TextView batteryVoltage;
    TextView batteryFullPower;
    TextView batteryCurrentPower;
    TextView batteryTechnology;



    TextView cpuProcessor;
    TextView cpuModel;
    TextView cpuCoreCount;
    /**
     * Set once in updateCpuInfo and again on every battery update, so the CPU temperature
     * refreshes at the pace of battery broadcasts.
     */
    TextView cpuTemperature;


    /**
     * GPU rows are filled only after the GL surface has been created.
     */
    TextView gpuManufacturer;
    TextView gpuModel;
    TextView gpuVersion;

    /**
     * Any failure reading the parcelable extra or applying it, such as a missing extra that makes
     * updateBatteryInfo throw, is printed and dropped, leaving the rows unchanged.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language key falls back to "default" and is applied after super.onCreate.
        String selectedLanguage = PrefUtils.getString(preferences, "my_battery_saver_language",
                "default");
        DeviceUtils.setAppLanguage(this, selectedLanguage);
    }


    /**
     * The rear row shows the larger of the two sensor values and the front row the smaller. A
     * CameraAccessException only prints and leaves the rows as they are. Any other exception, such
     * as an index error when fewer than two cameras exist, hides both rows through their parent
     * LinearLayouts.
     */
    private void updateCameraInfo() {
        try {
            float[] cameraMegapixels = getCameraMegapixels();
            frontCamera.setText(String.format(Locale.US, "%.1f MP", DeviceUtils.roundTo(cameraMegapixels[1], 1)));
            rearCamera.setText(String.format(Locale.US, "%.1f MP", cameraMegapixels[0]));
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ((LinearLayout) frontCamera.getParent()).setVisibility(View.GONE);
            ((LinearLayout) rearCamera.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * The processor and model come from getCpuInfo, which returns empty strings when /proc/cpuinfo
     * cannot be opened.
     */
    private void updateCpuInfo() {
        cpuTemperature
                .setText(String.format(DeviceUtils.getLocale(this), "%.1f ℃", DeviceUtils.getCpuTemperature()));
        cpuCoreCount.setText(String.valueOf(getCpuCoreCount()));
        String[] info = getCpuInfo();
        cpuProcessor.setText(info[0]);
        cpuModel.setText(info[1]);
    }

    private void updateHeaderInfo() {
        // The name lookup reports through a callback, so headerModel may be set after the rest of
        // this method has run; only marketName is shown.
        DeviceName.with(this).request((info, error) -> {
            String manufacturer = info.manufacturer;
            String marketName = info.marketName;
            String modelCode = info.model;
            String codename = info.codename;
            info.getName();

            headerModel.setText(marketName);
        });
        // Shows the API level number, for example "Android 30", not the release name.
        headerAndroidVersion.setText(String.format(Locale.US, "Android %d", Build.VERSION.SDK_INT));
        headerScreenSize.setText(String.format(Locale.US, "%.1f Inch", getScreenSizeInches()));

        long capacityInBytes = DeviceUtils.getTotalStorage();
        headerStorage.setText(SizeFormatter.format(this, capacityInBytes));

        long totalMemory = DeviceUtils.getTotalMemory(this);
        headerMemory.setText(SizeFormatter.format(this, totalMemory));
    }

    private void updateDeviceInfo() {
        deviceModel.setText(Build.MODEL);
        deviceSerial.setText(Build.SERIAL);
        long totalMemory = DeviceUtils.getTotalMemory(this);
        memorySize.setText(SizeFormatter.format(this,totalMemory));

        long capacityInBytes = DeviceUtils.getTotalStorage();
        storageSize.setText(SizeFormatter.format(this,capacityInBytes));

        androidVersion.setText(String.format(Locale.US, "Android %d", Build.VERSION.SDK_INT));

        // The Camera2 API used by getCameraMegapixels exists only from Lollipop, so on older
        // versions both camera rows are hidden instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateCameraInfo();
        } else {
            ((LinearLayout) frontCamera.getParent()).setVisibility(View.GONE);
            ((LinearLayout) rearCamera.getParent()).setVisibility(View.GONE);
        }

    }

    private void updateScreenInfo() {
        screenSize.setText(String.format(Locale.US, "%.1f Inch", getScreenSizeInches()));
        screenResolution.setText(String
                .format(Locale.US, "%d x %d", DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this)));
        // Shows the density scale factor, for example 2.75, not a dpi value.
        screenDensity.setText(String.valueOf(getScreenDensity()));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        float refreshRate = display.getRefreshRate();
        screenRefreshRate.setText(String.format(Locale.US,"%.1f Hz", refreshRate));
    }
    /**
     * From API 17 the real display size is used, which includes system bars. Older versions use
     * the metrics size without them. Example: 1080 x 2340 pixels at xdpi = ydpi = 400 gives 2.7
     * and 5.85 inches, so the diagonal is sqrt(7.29 + 34.2225), about 6.44. That value is passed
     * to DeviceUtils.roundTo with 1 and is shown as 6.4 by the %.1f callers.
     */
    private double getScreenSizeInches() {
        int width, height;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point real = new Point();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(real);

            width = real.x;
            height = real.y;
        } else {
            // Refills the same displayMetrics object whose xdpi and ydpi are used below.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        double yInches = (double) height / displayMetrics.ydpi;
        double xInches = (double) width / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0));
        return DeviceUtils.roundTo(diagonalInches, 1);
    }
    /**
     * Update battery information UI when battery information is received.
     */
    private void updateBatteryInfo(BatteryInfo batteryInfo) {
        int temperature = batteryInfo.temperature;
        int voltage = batteryInfo.voltage;
        String technology = batteryInfo.technology;
        int health = batteryInfo.health;
        // Health codes are mapped to localized text in getBatteryHealthText, and unlisted codes
        // show the "good" text.
        String healthText = getBatteryHealthText(health);
        batteryStatus.setText(healthText);

        // The unit preference defaults to 1. The two returned strings are joined with no
        // separator.
        String[] temperatureParts = DeviceUtils.formatTemperature(temperature,
                PrefUtils.getInt(preferences, "temperature_unit", 1));

        batteryTemperature.setText(temperatureParts[0] + temperatureParts[1]);
        // Voltage is divided by 1000 as a float. Widening it to double adds digits, for example
        // 4123 becomes "4.123000144958496". The string is cut to at most four characters, giving
        // "4.12 V", while 3900 gives "3.9 V".
        String voltageText = Double.toString(voltage / 1000.0F);
        batteryVoltage.setText(voltageText.substring(0, Math.min(4, voltageText.length())) + " V");

        int capacityMah = getBatteryCapacity();

        int percentPower = batteryInfo.level;
        // Integer arithmetic truncates, so a capacity of 4000 mAh at 57% gives 4000 * 57 / 100 =
        // 2280 mAh.
        int currentPower = ((capacityMah * percentPower) / 100);
        batteryFullPower.setText(String.valueOf(capacityMah) + " mAH");
        batteryCurrentPower.setText(String.valueOf(currentPower) + " mAH");

        batteryTechnology.setText(technology);
        batteryLevel.setText(String.valueOf(batteryInfo.level) + "%");

        cpuTemperature
                .setText(String.format(DeviceUtils.getLocale(this), "%.1f ℃", DeviceUtils.getCpuTemperature()));


    }

    /**
     * BATTERY_HEALTH_GOOD and the default case return the same string.
     */
    private String getBatteryHealthText(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                return getString(R.string.device_battery_info_status_unknown);
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return getString(R.string.device_battery_info_status_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return getString(R.string.device_battery_info_status_overheat);
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return getString(R.string.device_battery_info_status_dead);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return getString(R.string.device_battery_info_status_over_voltage);
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return getString(R.string.device_battery_info_status_unspecified_failure);
            case BatteryManager.BATTERY_HEALTH_COLD:
                return getString(R.string.device_battery_info_status_cold);
            default:
                return getString(R.string.device_battery_info_status_good);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_device_info;
    }

    @Override
    public void initViews() {
        // This receiver must stay paired with the unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        registerReceiver(batteryReceiver, intentFilter);
        DeviceUtils.incrementFeatureUseCount(this);

        // With the default count of 1, no interstitial is shown until the stored use count exceeds
        // one.
        int count = PrefUtils.getInt(preferences, "total_time_use_app",1);
        if (count > 1) {
            AdManager.getInstance(this).showInterstitial(null);

        }
    }

    @Override
    public void initData() {
        // The fields must be bound before the update calls at the end of this method, because
        // those calls write to them.
        initNativeAds();
        headerModel = (TextView) findViewById(R.id.tv_device_model);
        headerAndroidVersion = (TextView) findViewById(R.id.tv_device_android_version);
        headerScreenSize = (TextView) findViewById(R.id.tv_screen_size);
        headerStorage = (TextView) findViewById(R.id.tv_storage_size);
        headerMemory = (TextView) findViewById(R.id.tv_memory_size);

        deviceModel = (TextView) findViewById(R.id.device_info_model);
        deviceSerial = (TextView) findViewById(R.id.device_info_serial);
        memorySize = (TextView) findViewById(R.id.device_info_memory);
        storageSize = (TextView) findViewById(R.id.device_info_storage);
        androidVersion = (TextView) findViewById(R.id.device_info_android_version);

        frontCamera = (TextView) findViewById(R.id.device_info_front_camera);
        rearCamera = (TextView) findViewById(R.id.device_info_rear_camera);

        screenSize = (TextView) findViewById(R.id.device_info_screen_size);
        screenResolution = (TextView) findViewById(R.id.device_info_screen_resolution);
        screenDensity = (TextView) findViewById(R.id.device_info_screen_density);
        screenRefreshRate = (TextView) findViewById(R.id.device_info_screen_refresh_rate);

        batteryLevel = (TextView) findViewById(R.id.device_battery_info_field_detail_current_level);
        batteryStatus = (TextView) findViewById(R.id.device_battery_info_field_detail_status);
        batteryTemperature = (TextView) findViewById(R.id.device_battery_info_field_detail_temperature);
        batteryVoltage = (TextView) findViewById(R.id.device_battery_info_field_detail_voltage);
        batteryFullPower = (TextView) findViewById(R.id.device_battery_info_field_detail_full_power);
        batteryCurrentPower = (TextView) findViewById(R.id.device_battery_info_field_detail_current_power);
        batteryTechnology = (TextView) findViewById(R.id.device_battery_info_field_detail_technology);



        cpuProcessor = (TextView) findViewById(R.id.device_info_cpu_processor);
        cpuModel = (TextView) findViewById(R.id.device_info_cpu_model);
        cpuCoreCount = (TextView) findViewById(R.id.device_info_cpu_number_core);
        cpuTemperature = (TextView) findViewById(R.id.device_info_cpu_temperature);

        gpuManufacturer = (TextView) findViewById(R.id.device_info_gpu_manufacturer);
        gpuModel = (TextView) findViewById(R.id.device_info_gpu_model);
        gpuVersion = (TextView) findViewById(R.id.device_info_gpu_version);

        gpuSurfaceContainer = (LinearLayout) findViewById(R.id.gpu_surface_view);
        // The renderer is set before the view is added to the layout, so that surface creation
        // calls back into this activity.
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(this);
        gpuSurfaceContainer.addView(glSurfaceView);

        // These run once. Battery rows wait for the broadcast, and GPU rows wait for
        // onSurfaceCreated.
        updateHeaderInfo();
        updateDeviceInfo();
        updateScreenInfo();
        updateCpuInfo();
    }

    // Reads the battery design capacity through the hidden PowerProfile class; falls back to 2000 mAh.
    public int getBatteryCapacity() {
        Object powerProfile = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // If the constructor fails, powerProfile stays null and the invoke below throws, so
            // the 2000 mAh default is kept. The double result is truncated to int.
            powerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double batteryCapacity = 2000;
        try {
            // getAveragePower returns a boxed Double for the "battery.capacity" key, and it is
            // unboxed here. If the invoke fails, the value stays at 2000.
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) batteryCapacity;
    }


    // Megapixels of the first two cameras, larger value first.
    public float[] getCameraMegapixels()
            throws CameraAccessException {
        // The cameras are the first two IDs in list order, not chosen by facing. Fewer than two
        // IDs, or a missing pixel array size, throws here, and updateCameraInfo hides the rows.
        // Example: 8.0 MP then 12.2 MP is returned as {12.2, 8.0}.
        float[] result = new float[2];
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds = cameraManager.getCameraIdList();
        CameraCharacteristics firstCamera = cameraManager.getCameraCharacteristics(cameraIds[0]);
        float a = megapixels(firstCamera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth(),
                firstCamera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight());
        result[0] = a;

        CameraCharacteristics secondCamera = cameraManager.getCameraCharacteristics(cameraIds[1]);
        float b = megapixels(secondCamera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth(),
                secondCamera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight());
        result[1] = b;
        if (result[0] < result[1]) {
            return new float[] { result[1], result[0]};
        }
        return result;

    }
    /**
     * The first line is split at the first colon followed by whitespace, and its first word is
     * kept. For example, "Processor\t: AArch64 Processor rev 4" gives "AArch64". The scan then
     * stops at the first line containing "Hardware" and keeps its whole value. If no such line
     * exists, the model stays empty.
     */
    public String[] getCpuInfo() {
        String[] info = { "", "" };
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String strLine = bufferedReader.readLine();
            String[] data = strLine.split(":\\s+", 2);
            if (data.length >= 2) {
                info[0] = data[1].split(" ")[0];
            }
            while ((strLine = bufferedReader.readLine()) != null) {
                if (strLine.contains("Hardware")) {
                    info[1] = strLine.split(":\\s+", 2)[1];
                    break;
                }
            }
            bufferedReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads the logical density factor from the default display's metrics.
     */
    public float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(metrics);

        return metrics.density;
    }



    /**
     * Pattern.matches needs the whole name to match, so only cpu0 to cpu9 are counted, and names
     * like cpufreq or cpuidle are skipped. More than ten cores still counts as ten. If listFiles
     * returns null, the exception falls back to availableProcessors.
     */
    public int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (Pattern.matches("cpu[0-9]", file.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            return files.length;
        } catch (Exception e) {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    /**
     * The product is computed in int, then divided. For example, 4032 x 3024 = 12,192,768 pixels
     * gives about 12.19 MP.
     */
    public float megapixels(int w, int h) {
        return w * h / 1E06F;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initViews. The native ad is released only if the base
        // class created one.
        unregisterReceiver(batteryReceiver);
        if (adTemplate != null) {
            adTemplate.destroyNativeAd();
        }
    }
    private GLSurfaceView glSurfaceView;
    LinearLayout gpuSurfaceContainer;
    /**
     * Sends a custom update request on every resume, so that a battery reply can arrive through
     * batteryReceiver without waiting for the next battery change.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent updateIntent = new Intent();
        updateIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(updateIntent);
    }

    /**
     * Runs on the GL thread, so the strings are read there into final locals. The view work is
     * then posted to the UI thread, and the surface is hidden because it draws nothing.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        final String vendor = gl.glGetString(GL10.GL_VENDOR);
        final String renderer = gl.glGetString(GL10.GL_RENDERER);
        final String version = gl.glGetString(GL10.GL_VERSION);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glSurfaceView.setVisibility(View.GONE);
                gpuManufacturer.setText(vendor);
                gpuModel.setText(renderer);
                gpuVersion.setText(version);
            }
        });

    }

    /**
     * Nothing is drawn; the surface is only used to get a GL context for onSurfaceCreated.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }
}
