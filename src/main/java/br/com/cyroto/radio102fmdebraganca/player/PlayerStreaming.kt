/*
 * A process-wide singleton plays the stream URL stored in the session under URL_STREAMING through
 * one ExoPlayer. It shows playback errors as long toasts and passes play/pause changes to one
 * registered listener. prepareStreaming must run first: until it builds the player, play, pause
 * and release do nothing and isPlaying returns false.
 */
package br.com.cyroto.radio102fmdebraganca.player

import android.net.Uri
import android.widget.Toast

import br.com.cyroto.radio102fmdebraganca.helpers.DefaultApplication
import br.com.cyroto.radio102fmdebraganca.helpers.Sessao

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

object PlayerStreaming : Player.Listener {
    private val TAG = PlayerStreaming::class.java.name
    var context = DefaultApplication.getAppContext()
    private var player: ExoPlayer? = null
    /**
     * Only one listener is held, so each playListener call replaces the previous one.
     */
    private var listener: PlayStatusListener? = null

    fun prepareStreaming() {
        val urlStreaming = Sessao.sessao(context).get("URL_STREAMING")

        // An empty URL builds no player and only shows a toast.
        if (urlStreaming.isNotEmpty()) {
            val uri = Uri.parse(urlStreaming)

            player = ExoPlayer.Builder(context).build()
            player?.setMediaItem(MediaItem.fromUri(uri))
            // Registering this object routes the player's error and playing-state callbacks to the
            // overrides below.
            player?.addListener(this)
            player?.prepare()
        } else {
            Toast.makeText(
                context,
                "Não foi possível reproduzir esse streaming. Log do erro: URL inválida",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun play() {
        player?.play()
    }

    fun pause() {
        player?.pause()
    }

    fun release() {
        player?.release()
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)

        Toast.makeText(
            context,
            "Não foi possível reproduzir esse streaming. Log do erro: $error",
            Toast.LENGTH_LONG
        ).show()
    }

    fun isPlaying(): Boolean{
        return player?.isPlaying ?: false
    }

    /**
     * ExoPlayer calls this when its isPlaying value changes.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        listener?.onChangeStatus(isPlaying)
    }

    interface PlayStatusListener {
        fun onChangeStatus(isPlaying: Boolean)
    }

    fun playListener(listener: PlayStatusListener) {
        this.listener = listener
    }
}
