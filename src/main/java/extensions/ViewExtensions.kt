package extensions

import android.view.View

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }
