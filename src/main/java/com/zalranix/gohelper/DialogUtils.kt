/*
 * Resolves dialog message text, icons and colours from resources or theme attributes, tests colour
 * brightness, tints text views, and sets padding only when it differs. The resolvers prefer a
 * theme attribute over a resource id, recycle the styled attributes in a finally block, and fall
 * back to the given default when nothing resolves.
 */
package com.zalranix.gohelper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

object DialogUtils {

    fun getMessageText(
        materialDialog: MaterialDialog,
        res: Int? = null,
        fallback: Int? = null,
        html: Boolean = false
    ): CharSequence? {
        val context = materialDialog.windowContext
        // res wins over fallback; with both null the id is 0 and the message comes back null.
        val resourceId = res ?: fallback ?: 0
        val message = when {
            resourceId == 0 -> null
            else -> context.resources.getText(resourceId).let {
                // With html set, the text becomes a plain string before parsing, which drops any
                // styling spans from the resource.
                if (html) Html.fromHtml(it.toString()) else it
            }
        }
        return message
    }

    fun getIcon(context: Context,
                res: Int? = null,
                attr: Int? = null,
                fallback: Drawable? = null
               ): Drawable? {
        return if (attr != null) {
            val attrs = context.theme.obtainStyledAttributes(
                intArrayOf(attr)
            )
            try {
                val icon = attrs.getDrawable(0)
                when {
                    icon == null && fallback != null -> fallback
                    else -> icon
                }
            } finally {
                attrs.recycle()
            }
        } else {
            if (res == null) fallback else ContextCompat.getDrawable(context, res)
        }
    }

    fun getColor(
        context: Context,
        res: Int? = null,
        attr: Int? = null,
        fallback: (() -> Int)? = null
               ): Int {
        return when {
            attr != null -> {
                val attrs = context.theme.obtainStyledAttributes(
                    intArrayOf(attr)
                )
                try {
                    val color = attrs.getColor(0, 0)
                    when {
                        // A resolved 0, from a transparent colour or a missing attribute, counts
                        // as absent and runs the fallback if one is given.
                        color == 0 && fallback != null -> fallback()
                        else -> color
                    }
                } finally {
                    attrs.recycle()
                }
            }
            else -> ContextCompat.getColor(context, res ?: 0)
        }
    }

    fun isLightColor(color: Int, threshold: Double): Boolean {
        // Takes 1 minus the weighted RGB brightness scaled to 0..1 and compares it with threshold:
        // black gives 1 and white gives 0, while colour 0 returns false.
        return color != 0 && 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
            color
        )) / 255 >= threshold
    }

    /**
     * titleColor and contentColor are theme attribute ids. The first sets the text colour and the
     * second the hint colour, and a resolved 0 changes nothing.
     */
    fun applyTextColors(
        view: TextView?,
        context: Context,
        titleColor: Int?,
        contentColor: Int?
                       ) {
        val view = view ?: return
        if (titleColor != null || contentColor != null) {
            if (titleColor != null) {
                val attr = getColor(context, attr = titleColor)
                if (attr != 0) {
                    view.setTextColor(attr)
                }
            }
            if (contentColor != null) {
                val attr = getColor(context, attr = contentColor)
                if (attr != 0) {
                    view.setHintTextColor(attr)
                }
            }
        }
    }

    /**
     * Each side defaults to the current padding, so callers pass only the sides that change;
     * identical values skip setPadding.
     */
    fun <T : View> T?.setPaddingIfChanged(
        paddingLeft: Int = this?.paddingLeft ?: 0,
        paddingTop: Int = this?.paddingTop ?: 0,
        paddingRight: Int = this?.paddingRight ?: 0,
        paddingBottom: Int = this?.paddingBottom ?: 0
        ) {
        val view = this ?: return
        if (paddingLeft == view.paddingLeft &&
            paddingTop == view.paddingTop &&
            paddingRight == view.paddingRight &&
            paddingBottom == view.paddingBottom
        ) {
            return
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }
}
