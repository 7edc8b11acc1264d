/*
 * A screen for editing the meeting title. A Save button in the top bar sends the trimmed text to
 * SetTitleViewModel. A text watcher dims or lights Save and the clear button to match the field.
 * The keyboard is opened shortly after the screen appears. It is closed before leaving, on a tap
 * in the content area, and on the IME Done action.
 */
package com.zennoria.meeting.call.ui.main.live.title

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.call.databinding.MeetingDialogVsTitleBinding
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity
import input.KeyboardUtils
import res.Colors
import res.Layouts
import res.Strings
import widget.SimpleTextWatcher

class SetTitleActivity :
    ChildMeetingActivity<SetTitleViewModel, MeetingDialogVsTitleBinding>() {

    companion object {
        fun start(activity: Activity) {
            Intent(activity, SetTitleActivity::class.java).apply {
                activity.startActivity(this)
            }
        }
    }


    /**
     * Hides the keyboard first and finishes 300 ms later instead of at once; returning true
     * reports the click as handled.
     */
    override fun onTopBarClick(view: View): Boolean {
        KeyboardUtils.hideKeyboard(getBinding().titleEdit)
        getBinding().titleEdit.postDelayed({
            finish()
        }, 300)

        return true
    }

    override fun initListeners() {
        // Save starts at alpha 0.5 and the text watcher switches it between 0.5 and 1.
        getRightButton().apply {
            setTextColor(ContextCompat.getColor(this@SetTitleActivity, Colors.meeting_theme))
            setRightButtonText(Strings.meeting_save)
            setRightButtonVisibility(View.VISIBLE)
            setAlpha(0.5f)
        }
        getBinding().apply {
            ClickUtils.setOnClick(clearButton) {
                titleEdit.setText("")
            }
            ClickUtils.setOnClick(getRightButton()) {
                // Trimming happens only here: three spaces light Save through the watcher, but a
                // click trims them to "" and shows the empty-title toast.
                val title = titleEdit.text.toString().trim()
                if (title.isNotEmpty()) {
                    getViewModel().saveTitle(title)
                    // The keyboard is hidden after the save request; closing the screen is left to
                    // the view model's result.
                    KeyboardUtils.hideKeyboard(titleEdit)
                } else {
                    getViewModel().showToast(Strings.meeting_toast_empty_title)
                }
            }
            // Done hides the keyboard and drops focus; any other action is reported handled only
            // when its key event is Enter, and everything else returns false.
            titleEdit.setOnEditorActionListener { _, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        KeyboardUtils.hideKeyboard(titleEdit)
                        titleEdit.clearFocus()
                        true
                    }
                    else -> {
                        if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                            true
                        } else {
                            false
                        }
                    }
                }
            }
            titleEdit.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    val text = s.toString()
                    // Save keeps its click listener at alpha 0.5, so the dimming is visual only;
                    // the clear button is the one made unclickable.
                    if (text.isEmpty()) {
                        getRightButton().setAlpha(0.5f)
                        clearButton.isClickable = false
                        clearButton.setAlpha(0.5f)
                    } else {
                        getRightButton().setAlpha(1f)
                        clearButton.isClickable = true
                        clearButton.setAlpha(1f)
                    }
                }
            })
            // Set once the watcher is attached, so a shown title lights Save.
            titleEdit.setText(getViewModel().getCurrentTitle())
            // Puts the cursor after the last character of the prefilled title.
            titleEdit.setSelection(getViewModel().getCurrentTitle().length)
            titleEdit.postDelayed({
                KeyboardUtils.showKeyboard(titleEdit)
            }, 500)

            // ACTION_DOWN closes the keyboard and calls performClick; returning false lets the
            // touch carry on to other handlers.
            getContentLayout().setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboard(titleEdit)
                    getContentLayout().performClick()
                }
                false
            }

        }

    }

    override fun getTitleResId(): Int = Strings.meeting_update_title

    override fun getLayoutId(): Int = Layouts.meeting_dialog_vs_title

    override fun getViewModelClass(): Class<SetTitleViewModel> = SetTitleViewModel::class.java

    override fun inflateBinding(inflated: View): MeetingDialogVsTitleBinding {
        return MeetingDialogVsTitleBinding.bind(inflated)
    }

}
