/*
 * Shows a biometric prompt that guards entry to the app and closes itself once the user is
 * recognised. onCreate colours the system bars by platform level and dark mode, registers the
 * prompt callback on the main-thread executor, and asks the Android Keystore for an AES key that
 * requires user authentication. The prompt appears only when onAutheticate is called from a view.
 * A successful match stores the authenticated flag in preferences and finishes the activity. If
 * the device has no secure lock screen, the activity finishes without setting the flag.
 */
package com.ralvotia.habitminder.activity

import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import java.util.concurrent.Executor
import javax.crypto.KeyGenerator

class BioMetricAuthenticationActivity : AppCompatActivity() {
    private var application: HMApplication? = null
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    private lateinit var promptInfo : BiometricPrompt.PromptInfo
    private lateinit var keyName: String
    /**
     * Seconds the generated key stays usable after the user authenticates; onCreate assigns 10
     * again before building the key spec.
     */
    private var validitySeconds: Int = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bio_metric_authentication)
        keyName = "habitMinder"
        validitySeconds = 10
        application = applicationContext as HMApplication
        // On Pie or above the bar colours follow dark mode, while older versions always get white
        // bars with dark status icons.
        if (application!!.isPieOrAbove()) {
            applyThemeColors()
        } else {
            applyLightSystemBars(ContextCompat.getColor(this, R.color.white))
        }
        // The main executor runs the callbacks on the UI thread, so the preference write and
        // finish() happen there.
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor, object: BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The flag is written before finish(), so it is already stored when the activity
                // closes.
                PrefrenceHelper.setisAuthentication(getHMApplication()!!, true)
                finish()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })

        // The key under keyName can encrypt and decrypt with CBC and PKCS7 padding, and is
        // invalidated when a new biometric is enrolled.
        val builder = KeyGenParameterSpec.Builder(
            keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .setUserAuthenticationValidityDurationSeconds(validitySeconds)
        createSecretKey(builder.build())
    }
    private fun applyThemeColors() {
        val app = application!!
        if (app.isDarkModeEnabled()) {
            setSystemBarColors(ContextCompat.getColor(this, R.color.black))
        } else {
            applyLightSystemBars(ContextCompat.getColor(this, R.color.white))
        }
    }
    fun getHMApplication(): HMApplication? {
        return application
    }
    /**
     * The light status bar flag turns the status bar icons dark, so they stay visible on a white
     * bar colour.
     */
    fun applyLightSystemBars(color: Int) {
        val decorView = window.decorView
        // Set the light status bar flag before applying the bar colors
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = color
        window.navigationBarColor = color
    }
    /**
     * No light flag is added here, so the icons stay light, which matches the black used in dark
     * mode.
     */
    fun setSystemBarColors(color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
    }
    fun onAutheticate(sender: View){
        if(application!!.isKeyguardSecure())
        {
            // Device credentials are not allowed, so the dialog offers biometrics plus a cancel
            // button, and the user must confirm after a match.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Touch ID for " + getString(R.string.app_name))
                    .setSubtitle("Authentication is Required to continue")
                    .setConfirmationRequired(true)
                    .setDeviceCredentialAllowed(false)
                    .setNegativeButtonText(getString(android.R.string.cancel))
                    .build()

            biometricPrompt.authenticate(promptInfo)
        }
        else
        {
            finish()
        }

    }
    /**
     * Any exception during key generation is caught and nothing else happens, so onCreate goes on
     * whether or not the key exists.
     */
    private fun createSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        try {
            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()
        }
        catch (e: Exception){
        }

    }

}
