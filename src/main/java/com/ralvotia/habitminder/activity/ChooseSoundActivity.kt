/*
 * Lists the sound names from R.array.sound_list in a single column and plays a preview from the
 * app's assets each time one is tapped. onCreate reads the "sound" and "color" extras and builds
 * the adapter with the current sound, the color and a check-mark glyph. Taps arrive through
 * onMethodCallback, which records the sound and calls playBeep. playBeep shares one MediaPlayer in
 * m with the file name in lastPlayed, so a second tap on the same sound stops it. Back returns
 * RESULT_OK with the last tapped sound, or the incoming one if none was tapped, and onDestroy
 * releases the player.
 */
package com.ralvotia.habitminder.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.SoundsAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.VerticalItemDecoration

class ChooseSoundActivity : BaseActivity(), SoundsAdapter.MyInterface {

    var adapter: SoundsAdapter? = null
    private var rvSounds: RecyclerView? = null
    private var HMBack: HMTextView? = null
    private var sound: String? = null
    private var color: String? = null
    var m: MediaPlayer? = null
    private var lastPlayed: String? = null
    var strcheckMark: String? = null

    /**
     * The asset file name is the tapped name passed through Utility.soundOthertoDefulLan, plus
     * ".m4a".
     */
    override fun onMethodCallback(soundData: String) {
        this.sound = soundData
        playBeep(Utility.soundOthertoDefulLan(this.sound.toString()) + ".m4a")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_sound)
        var context: Context = this
        if (!Utility.isTablet(context))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val sounds: Array<String> = resources.getStringArray(R.array.sound_list)
        val sAList: List<String> = sounds.toList()

        // "color" is read only when "sound" is present, and sound!! below throws if "sound" was
        // not passed.
        if (intent.hasExtra("sound")) {
            this.sound = intent.getStringExtra("sound") as String
            this.color = intent.getStringExtra("color") as String
        }

        rvSounds = findViewById(R.id.rv_sounds)
        HMBack = findViewById(R.id.HMBack)
        HMBack!!.text = appdata!!.stringIconValue(getString(R.string.icon_back))
        strcheckMark = appdata!!.stringIconValue(getString(R.string.icon_checkMark))
        adapter = SoundsAdapter(
            this@ChooseSoundActivity,
            sAList,
            this@ChooseSoundActivity,
            this@ChooseSoundActivity.sound!!,
            this@ChooseSoundActivity.color,
            strcheckMark
        )
        // One column, so the grid behaves as a plain vertical list.
        val manager = GridLayoutManager(context, 1)
        rvSounds!!.layoutManager = manager
        rvSounds!!.adapter = adapter
        // Row spacing depends on the screen size bucket, and on smaller screens on whether density
        // is at least 560.
        if (Utility.getSizeName(context).equals("xlarge")) {
            val itemDecoration = VerticalItemDecoration(Utility.getDensityDpi(context, 90))
            rvSounds!!.addItemDecoration(itemDecoration!!)
        } else if (Utility.getSizeName(context).equals("large")) {
            val itemDecoration = VerticalItemDecoration(Utility.getDensityDpi(context, 130))
            rvSounds!!.addItemDecoration(itemDecoration!!)
        } else {
            val dens = Utility.getDensity(context)
            if (dens!! >= 560) {
                val itemDecoration = VerticalItemDecoration(Utility.getDensityDpi(context, 76))
                rvSounds!!.addItemDecoration(itemDecoration!!)
            } else {
                val itemDecoration = VerticalItemDecoration(Utility.getDensityDpi(context, 60))
                rvSounds!!.addItemDecoration(itemDecoration!!)
            }
        }
    }

    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    // Tapping the sound that is already playing stops it; any other sound replaces it
    fun playBeep(musicname: String) {
        try {
            // First preview: no player exists yet, so a new one is created.
            if (m == null) {
                m = MediaPlayer()
            } else if (m != null && lastPlayed.equals(musicname)) {
                m!!.stop()
                m!!.release()
                m = null
                // Clearing lastPlayed lets a third tap on the same sound play it again: A plays, A
                // stops, A plays.
                lastPlayed = ""
                return
            } else if (m != null) {
                // A different sound: the old player is released and replaced, since a used
                // MediaPlayer cannot take a new data source without a reset.
                m!!.release()
                m = MediaPlayer()
            }
            lastPlayed = musicname

            // Previews live under the assets folder "sound/", and openFd needs the asset stored
            // uncompressed.
            val descriptor = assets.openFd("sound/" + musicname)
            val start = descriptor.startOffset
            // This is the byte length of the asset, passed as the length argument of setDataSource
            // and not as an end offset.
            val end = descriptor.length
            try {
                m!!.setDataSource(descriptor.fileDescriptor, start, end)
            } catch (e: Exception) {
                Log.e("MUSIC SERVICE", "Error setting data source", e)
            }
            descriptor.close()

            // Synchronous prepare. Any failure here or in openFd lands in the outer catch, which
            // only prints the stack trace, and lastPlayed has already been set by then.
            m!!.prepare()
            m!!.setVolume(1f, 1f)
            m!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back always reports RESULT_OK, so the caller receives a "sound" extra whether or not the
     * user changed it.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("sound", this.sound)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)

    }

    override fun onDestroy() {
        // Stops and frees any preview still playing when the screen goes away.
        m?.release()
        m = null
        super.onDestroy()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
