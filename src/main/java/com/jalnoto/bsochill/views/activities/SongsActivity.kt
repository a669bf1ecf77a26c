/*
 * Shows two song lists in a tabbed ViewPager and reports an empty selection back to the calling
 * activity whichever way the user leaves. The pager adapter is built lazily on first use in init,
 * after the layout views exist, and the tab layout is then bound to the pager. The back key and
 * the on-screen back button both go through setBack, so both paths give the same result.
 */
package com.jalnoto.bsochill.views.activities

import android.content.Intent
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.appModels.HomeObject
import com.jalnoto.bsochill.views.adapters.HomePagerAdapter
import com.jalnoto.bsochill.views.fragments.BSoChillSongFragment
import com.jalnoto.bsochill.views.fragments.FragmentYoursSong
import kotlinx.android.synthetic.main.activity_song.*

class SongsActivity : BaseAppCompatActivity() {
    // Lazy, so supportFragmentManager is read only when init runs. The order of the list sets the
    // tab order, with Your Songs first.
    private val mNotificationAdapter by lazy {
        HomePagerAdapter(supportFragmentManager,
                listOf(
                        HomeObject("Your Songs", FragmentYoursSong()),
                        HomeObject("Online Songs", BSoChillSongFragment())
                ))
    }

    override fun init() {
        vpNewNotificationsSong.apply {
            adapter = mNotificationAdapter
            // With two pages, a limit of 2 keeps both page fragments alive instead of rebuilding
            // them when the user switches tabs.
            offscreenPageLimit = 2
        }
        this.tabLayoutSong.setupWithViewPager(vpNewNotificationsSong)
        ivBackButton.setOnClickListener {
            setBack()
        }
    }

    override fun onBackPressed() {
        setBack()
    }

    override fun isStatusBarTransparent() = false

    override fun getLayoutId() = R.layout.activity_song

    // Returns an empty song selection to the caller and closes the screen
    private fun setBack(){
        val intent = Intent()
        intent.putExtra("name", "")
        intent.putExtra("path", "")
        // The caller receives result code 2 along with blank name and path extras.
        setResult(2,intent)
        finish()
    }

}
