/*
 * Displays the image whose URL arrives in the "USER_PROFILE_IMAGE" extra, passing the "USER_NAME"
 * extra to ImageLoader alongside it.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import utils.ImageLoader
import databinding.ActivityProfilePictureViewingBinding

class ProfilePictureViewingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfilePictureViewingBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProfilePictureViewingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing or empty image extra leaves the view without an image; the name extra may be
        // null and is passed as is.
        if (intent.hasExtra("USER_PROFILE_IMAGE") && !TextUtils.isEmpty(intent.getStringExtra(
                "USER_PROFILE_IMAGE"
            ))){

            val imageUrl = intent.getStringExtra("USER_PROFILE_IMAGE")
            val imageName = intent.getStringExtra("USER_NAME")

            ImageLoader.loadImage(binding.ivImage, imageUrl , imageName)
        }
    }

}
