/*
 * Shows a full-screen lock over another app, named by the package in the launching intent, and
 * closes when the user draws the saved pattern or, on Android M and later, passes a fingerprint
 * check. onCreate applies the saved language and inflates the layout. It then runs initLock before
 * initViews, because initViews reads the package, the fake-message flag and the fingerprint helper
 * that initLock sets. A correct pattern sends an in-package broadcast naming the unlocked package,
 * and a wrong one shows a snackbar offering password recovery. Fingerprint success, home, recents,
 * back, close and the fake notice's OK button all finish the activity without that broadcast.
 */
package com.alterel.supercleaner.applock;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alterel.supercleaner.applock.helper.FingerprintHelper;
import com.alterel.supercleaner.applock.helper.HomeKeyWatcher;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.ui.Lock9View;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class LockScreenActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate before any other step; read for the language, theme, lock-view options
     * and saved password.
     */
    protected PreferenceStore prefs;

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Both come from the launching intent in initLock. With no intent, packageToLock stays null
     * and fakeMessageEnabled stays false.
     */
    private String packageToLock;
    private boolean fakeMessageEnabled;

    private View rootLayout;
    private LinearLayout fakeForceCloseLayout;
    private TemplateView adView;

    /**
     * Fingerprint state, filled only on M and later when the helper reports availability. The
     * keystore, generator and cipher exist only to build cryptoObject for the helper's
     * authenticate call.
     */
    private FingerprintHelper fingerprintHelper;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set before setContentView so the lock view also covers the status
        // bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        prefs = DeviceUtils.getPreferences(this);
        DeviceUtils.setAppLanguage(this, PrefUtils.getString(prefs,
                "my_battery_saver_language", "default"));
        setContentView(R.layout.activity_lock_screen);
        initLock();
        initViews();
        // Set to true every time the lock screen is created.
        PrefUtils.putBoolean(prefs, "key_is_display_popup_in_background_enable", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending fingerprint listening. fingerprintHelper stays null below M or when
        // getInstance threw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
        if (adView != null){
            adView.destroyNativeAd();
        }
        // Pairs with the register call made in initLock during onCreate.
        homeKeyWatcher.unregister();
    }

    private void initAds(){
        adView = (TemplateView) findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).loadNativeAd(adView, true);
    }

    public void initLock() {
        // Reads the extras the caller put on the intent; the package name is later used for the
        // icon, label, fake notice and the pass broadcast.
        if (getIntent() != null) {
            packageToLock = getIntent().getStringExtra("package_app_to_lock");
            fakeMessageEnabled = getIntent().getBooleanExtra("is_fake_message_enable",
                    false);
        }

        homeKeyWatcher = new HomeKeyWatcher(this);
        // Pressing home or opening recents simply finishes the lock screen.
        homeKeyWatcher.setListener(new HomeKeyWatcher.DialogListener() {
            @Override
            public void onHomeKey() {
                finish();
            }

            @Override
            public void onRecentApps() {
                finish();
            }
        });
        homeKeyWatcher.register();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any exception in this block is caught at the end and only logged, including the
            // RuntimeExceptions thrown for keystore failures, so the pattern lock still works
            // without a fingerprint.
            try {
                fingerprintHelper = FingerprintHelper.getInstance(this, getSystemService(FingerprintManager.class));
                if (fingerprintHelper.isAvailable()) {

                    try {
                        keyStore = KeyStore.getInstance("AndroidKeyStore");
                    } catch (KeyStoreException e) {
                        throw new RuntimeException("Failed to get an instance of KeyStore", e);
                    }
                    try {
                        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                        throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
                    }

                    final String DEFAULT_KEY_NAME = "default_key";
                    // Generates an AES key under this alias each time the screen is created; it
                    // can only be used after user authentication.
                    createKey(DEFAULT_KEY_NAME, true);

                    try {
                        // The transformation must match the CBC block mode and PKCS7 padding the
                        // key was restricted to, or cipher.init in initCipher fails.
                        cipher = Cipher.getInstance(
                                KeyProperties.KEY_ALGORITHM_AES + "/"
                                        + KeyProperties.BLOCK_MODE_CBC + "/"
                                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    } catch (NoSuchAlgorithmException |
                            NoSuchPaddingException e) {
                        // If this fails, cipher stays null, initCipher's call on it throws and
                        // returns false, and fingerprint authentication is skipped.
                        e.printStackTrace();
                    }

                    // Authentication starts only when the cipher is bound to the key. Success
                    // finishes the activity directly; failure does nothing, so the pattern view
                    // stays available.
                    if (initCipher(cipher, DEFAULT_KEY_NAME)) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerprintHelper.authenticate(cryptoObject);
                        fingerprintHelper.setCallback(new FingerprintHelper.AuthCallback() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads AndroidKeyStore and generates an AES key for CBC/PKCS7 encryption and decryption that
     * needs user authentication. On N and later the flag decides whether enrolling a new
     * fingerprint invalidates the key. keyStore and keyGenerator must already be set, and every
     * failure is rethrown unchecked.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds the cipher to the stored key for encryption. Any failure returns false, such as a null
     * cipher, a missing key or a key invalidated by a new enrollment, and fingerprint use is then
     * skipped.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initViews() {
        initAds();

        rootLayout = findViewById(R.id.layout);
        // The background drawable is looked up by the theme name saved in preferences, with
        // default_background when none is saved.
        rootLayout.setBackgroundResource(DeviceUtils.getDrawableId(this, PrefUtils.getString(prefs,
                "key_app_lock_theme", "default_background")));
        fakeForceCloseLayout = (LinearLayout) findViewById(R.id.view_fake_force_close_app_id);
        if (fakeMessageEnabled) {
            TextView tv = (TextView) findViewById(R.id.tv_app_force_close);
            // The notice text is formatted with the device locale and the locked app's label.
            String message = String.format(DeviceUtils.getLocale(LockScreenActivity.this),
                    getResources().getString(R.string.fake_message_force_close),
                    DeviceUtils.getAppLabel(LockScreenActivity.this, packageToLock));
            tv.setText(message);
            Button okButton = (Button) findViewById(R.id.bt_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK leaves for the home screen and ends the lock screen, so a plain tap never
                    // reaches the pattern.
                    startActivity(DeviceUtils.createHomeIntent());
                    finish();
                }
            });
            // A long press on OK hides the fake force-close message and shows the lock pattern
            okButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fakeForceCloseLayout.setVisibility(View.GONE);
                    return true;
                }
            });
        } else {
            // Without the fake message, the notice is removed so the pattern shows at once.
            fakeForceCloseLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(DeviceUtils.createHomeIntent());
                finish();
            }
        });
        ImageView iconImageView = (ImageView) findViewById(R.id.img_app_icon);
        TextView nameTextView = (TextView) findViewById(R.id.tv_app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean fingerprintSupported;
            try {
                // fingerprintHelper is null if getInstance threw in initLock. The resulting
                // exception counts as no support, which hides the fingerprint animation.
                fingerprintSupported = fingerprintHelper.isAvailable();
            } catch (Exception e) {
                fingerprintSupported = false;
            }
            findViewById(R.id.fingerprint_anim).setVisibility(
                    fingerprintSupported ? View.VISIBLE : View.GONE);
        }
        Lock9View lock9View = (Lock9View) findViewById(R.id.lock_view);
        // Vibration and anti-peeping default to off when the preferences are unset.
        lock9View.setEnableVibrate(PrefUtils.getBoolean(prefs, "key_app_lock_vibrate",
                false));
        lock9View.setEnableAntiPeeping(PrefUtils.getBoolean(prefs, "key_app_lock_anti_peeping",
                false));
        // Each finished pattern arrives as a string and is compared with the saved password.
        lock9View.setCallBack(new Lock9View.Lock9Callback() {
            @Override
            public void onFinish(String pass) {
                checkPassword(pass);
            }
        });
        // With no package extra the icon and label are looked up for null.
        iconImageView.setImageDrawable(DeviceUtils.getAppIcon(packageToLock, this));
        nameTextView.setText(DeviceUtils.getAppLabel(this, packageToLock));
    }

    /**
     * A null saved password (never set) never matches, so every attempt then shows the error
     * snackbar. On a match, the broadcast is limited to this app's package and carries the
     * unlocked package name before the activity finishes.
     */
    private void checkPassword(String pass) {
        String savedPassword = PrefUtils.getString(prefs, "key_app_lock_password",
                null);
        if (pass.equals(savedPassword)) {
            sendBroadcast(new Intent()
                    .setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.applock.applicationpassedtest")
                    .setPackage(getPackageName())
                    .putExtra("package_app_to_lock", packageToLock)
            );
            finish();
        } else {
            Snackbar snackbar = Snackbar.make(rootLayout, R.string.patterns_do_not_match,
                    BaseTransientBottomBar.LENGTH_SHORT);
            snackbar.setAction(getResources().getString(R.string.forgot_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NEW_TASK starts the recovery screen in a new task, separate from this lock
                    // screen.
                    startActivity(new Intent(LockScreenActivity.this, AppLockForgotPasswordActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            snackbar.setActionTextColor(Color.CYAN);
            TextView snackBarActionTextView;
            int TEXT_SIZE_IN_SP = 12;
            View snackbarView = snackbar.getView();
            // The action view is found by the material library's snackbar_action id and set to
            // 12sp before the snackbar is shown.
            snackBarActionTextView = (TextView) snackbarView.findViewById(R.id.snackbar_action);
            snackBarActionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_IN_SP);
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; the home screen is launched afterwards.
        super.onBackPressed();
        startActivity(DeviceUtils.createHomeIntent());
    }

}
