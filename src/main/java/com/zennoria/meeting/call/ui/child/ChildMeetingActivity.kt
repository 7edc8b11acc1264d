package com.zennoria.meeting.call.ui.child

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.tongwei.yzj.R

/**
 * A meeting child screen: a top bar with back, title and right button above the content of
 * getLayoutId(), bound by inflateBinding, and a view model of getViewModelClass().
 */
abstract class ChildMeetingActivity<VM : ChildMeetingViewModel, B : Any> : ComponentActivity() {

    private lateinit var viewModel: VM
    private lateinit var binding: B
    private lateinit var rightButton: TextView
    private lateinit var contentLayout: ViewGroup

    abstract fun getTitleResId(): Int

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    abstract fun inflateBinding(inflated: View): B

    abstract fun initListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meeting_activity_child)
        findViewById<TextView>(R.id.meeting_top_title)!!.setText(getTitleResId())
        findViewById<View>(R.id.meeting_top_back)!!.setOnClickListener {
            if (!onTopBarClick(it)) {
                finish()
            }
        }
        rightButton = findViewById(R.id.meeting_top_right)!!
        contentLayout = findViewById(R.id.meeting_content)!!
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        val inflated = layoutInflater.inflate(getLayoutId(), contentLayout, false)
        contentLayout.addView(inflated)
        binding = inflateBinding(inflated)
        initListeners()
    }

    /** A click on the top bar's back; true when handled, else the screen closes. */
    open fun onTopBarClick(view: View): Boolean = false

    fun getBinding(): B = binding

    fun getViewModel(): VM = viewModel

    fun getRightButton(): TextView = rightButton

    fun setRightButtonText(resId: Int) = rightButton.setText(resId)

    fun setRightButtonVisibility(visibility: Int) {
        rightButton.visibility = visibility
    }

    fun getContentLayout(): View = contentLayout
}
