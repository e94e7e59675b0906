package span

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link in a text that opens the given activity when tapped.
 */
class ActivityLinkSpan(private val context: Context, private val activity: Class<out Activity>) : ClickableSpan() {
    override fun onClick(widget: View) = context.startActivity(Intent(context, activity))
}
