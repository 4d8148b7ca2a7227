/*
 * Lists the sounds from R.array.sound_list, plays a preview when one is tapped, and returns the
 * last tapped sound name when the user leaves. SoundsAdapter reports taps through
 * onMethodCallback, which stores the name in soundData and calls playSound. Playback uses a single
 * MediaPlayer field that playSound creates, swaps or releases. onBackPressed releases the player
 * before returning the result.
 */
package com.ralvotia.habitminder.activity.selection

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
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.helper.viewhelper.SpacingItemDecoration
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.adapter.SoundsAdapter

class ChooseSoundActivity : BaseActivity(),
    SoundsAdapter.MyInterface {
    private var recyclerView: RecyclerView? = null
    private var adapter: SoundsAdapter? = null
    private var soundData: String? = null
    private var color: String? = null
    private var currentSound: String? = null
    private var checkMark: String? = null
    /**
     * Null when nothing is playing. playSound and onBackPressed are the only places that create or
     * release it.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_sound)
        if (!Utility.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }



        val sounds = resources.getStringArray(R.array.sound_list).toList()

        // "color" is read only when "sound" is present. Without "sound", soundData stays null and
        // the soundData!! below throws.
        if (intent.hasExtra("sound")) {
            soundData = intent.getStringExtra("sound") as String
            color = intent.getStringExtra("color") as String
        }


        recyclerView = findViewById<View>(R.id.rv_sounds) as RecyclerView
        checkMark = getHMApplication().getIconCharByName(getString(R.string.icon_checkMark))
        adapter = SoundsAdapter(
            this, sounds, this, (soundData)!!,
            color, checkMark
        )
        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerView!!.layoutManager = gridLayoutManager
        recyclerView!!.adapter = adapter

        var spacingItemDecoration: SpacingItemDecoration

        // First match wins: "xlarge", "large", density of 560 or more, else the default spacing.
        if (Utility.getSizeName(this) == "xlarge")
            spacingItemDecoration =
                SpacingItemDecoration(Utility.getDensityDpi(this, 90))
        else if (Utility.getSizeName(this) == "large")
            spacingItemDecoration =
                SpacingItemDecoration(Utility.getDensityDpi(this, 130))
        else if (Utility.getDensity(this)!! >= 560)
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 76))
        else
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 60))
            // Runs after the whole if/else chain, so the decoration picked by any branch is added.
            recyclerView!!.addItemDecoration(spacingItemDecoration)
    }

    /**
     * The stored name is what onBackPressed returns. It passes through
     * Utility.soundOthertoDefulLan, and ".m4a" is appended to form the asset file name.
     */
    override fun onMethodCallback(soundData: String) {

        this.soundData = soundData
        playSound(Utility.soundOthertoDefulLan(this.soundData.toString()) + ".m4a")

    }

    /**
     * Three cases. With no player, a new one is created. Tapping the sound that is already playing
     * stops and releases it, clears currentSound and returns. Tapping any other sound releases the
     * old player and starts a fresh one.
     */
    fun playSound(musicname: String) {

        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else if (mediaPlayer != null && currentSound.equals(musicname)) {
                // Selecting the sound that is already playing stops it
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
                currentSound = ""
                return
            } else if (mediaPlayer != null) {
                mediaPlayer!!.release()
                mediaPlayer = MediaPlayer()
            }

            currentSound = musicname
            // Assets are read through a descriptor into the packaged file, so the start offset and
            // length must be passed for only this sound to play.
            val afd = assets.openFd("sound/$musicname")
            val offset = afd.startOffset
            val length = afd.length
            try {
                mediaPlayer!!.setDataSource(afd.fileDescriptor, offset, length)
            } catch (e: Exception) {
                Log.e("MUSIC SERVICE", "Error setting data source", e)
            }
            // MediaPlayer allows the descriptor to be closed once setDataSource returns.
            afd.close()
            // prepare is synchronous, so start runs only after the file is ready.
            mediaPlayer!!.prepare()
            mediaPlayer!!.setVolume(1f, 1f)
            mediaPlayer!!.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Always returns RESULT_OK with the last tapped name. That includes a sound whose preview a
     * second tap stopped.
     */
    override fun onBackPressed() {
        mediaPlayer?.release()
        mediaPlayer = null
        var returnIntent = Intent ()
        returnIntent.putExtra("sound", soundData)
        setResult(RESULT_OK, returnIntent)
        finish()

        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }
}
