package com.jalnoto.bsochill.views.dialogFragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity

/**
 * Base for the app's dialogs. Subclasses give the layout, bind views once the view exists and
 * set up the rest in init; the window's size, gravity and animation follow the three flags.
 */
abstract class BaseDialogFragment : DialogFragment() {

    lateinit var userPreferences: UserPreferences

    @JvmField
    var deviceData: LoginResponse? = null

    fun getDeviceData(): LoginResponse? {
        return deviceData
    }

    fun setDeviceData(deviceData: LoginResponse?) {
        this.deviceData = deviceData
    }

    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun init()

    /**
     * True fills the screen; false is as wide as the screen and as tall as its content.
     */
    abstract fun isFullScreenDialog(): Boolean

    abstract fun isBottomGravity(): Boolean

    /**
     * True slides the dialog in from the bottom and out again.
     */
    abstract fun showSlide(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // As in BaseFragment: the host must be a BaseAppCompatActivity, and both fields are set
        // before bindViews runs.
        userPreferences = (requireActivity() as BaseAppCompatActivity).userPreferences
        deviceData = userPreferences.deviceData
        bindViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set before the dialog is shown in onStart, so the size and animation apply to that
        // show. init runs after, so a subclass may still change the gravity there.
        dialog?.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                if (isFullScreenDialog()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT)
            if (isBottomGravity()) setGravity(Gravity.BOTTOM)
            if (showSlide()) setWindowAnimations(android.R.style.Animation_InputMethod)
        }
        init()
    }

    /**
     * The support library's Fragment has no requireView(); this gives the view or throws, as the
     * framework's does.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }
}
