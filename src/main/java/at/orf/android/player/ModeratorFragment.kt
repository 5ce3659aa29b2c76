/*
 * Shows moderator details for the current broadcast. After the view is created, it takes the
 * player view model and observes the current song. Each update sets the broadcast title and the
 * moderator name, then loads the moderator image with a cross-fade.
 */
package at.orf.android.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import at.orf.android.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

import kotlinx.android.synthetic.main.fragment_moderator.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

class ModeratorFragment : Fragment() {
    lateinit var viewModel: PlayerViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_moderator, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before observing because the observer and log line read this lateinit field.
        viewModel = getViewModel()
        observeCurrentSong()
        Timber.d("PlayerFragment CurrentBroadcast: ${viewModel.nowPlaying.value?.getString("KEY_BUNDLE_CURRENT_SONG")}")
    }
    private fun observeCurrentSong() {
        viewModel.currentSong.observe(viewLifecycleOwner, {
            val broadcast = it?.broadcast
            // An empty title keeps whatever title and visibility were shown before.
            if (!broadcast?.title.isNullOrEmpty()) {
                broadcast_title.text = broadcast?.title
                broadcast_title.visibility = View.VISIBLE
            }
            // Set unconditionally, so a missing broadcast or moderator clears the name.
            broadcast_moderator.text = broadcast?.moderator
            val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            // Every song emission starts a new image request, even when the URL is the same as
            // before.
            Glide.with(this).load(it?.moderatorImageUrl)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(moderator_image)
        })
    }
}
