/*
 * Builds the Android view tree for a ticket header from a template and the ticket's metadata.
 * createView resolves the ticket state for the header's state id and asks it for a header layout.
 * It then turns each row of that layout into a horizontal LinearLayout stacked inside one vertical
 * LinearLayout. Each column spec is dispatched by its runtime type in createColumnView to a
 * matching widget: a ticking elapsed or countdown view, styled text, a solid or gradient block, a
 * clock, an image, an animation or an accelerator image. Column weights are percentages turned
 * into LinearLayout weights, and column margins and row heights are converted from dp to pixels. A
 * column whose construction throws is logged, saved as a log message and left out of its row, so
 * the rest of the header is still built.
 */
package de.rendavia.mticket.ticket.header

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.rendavia.mticket.common.ColorUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.MessageHelper
import de.rendavia.mticket.helper.UiHelper
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.TicketData
import de.rendavia.mticket.model.ticket.TicketHeader2
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular
import de.rendavia.mticket.model.ticket.AnimationTicket
import de.rendavia.mticket.model.ticket.TicketHeaderColumn
import de.rendavia.mticket.model.ticket.TicketHeaderClockContent
import de.rendavia.mticket.model.ticket.ColoredTicketState
import de.rendavia.mticket.model.ticket.CountdownTicket
import de.rendavia.mticket.model.ticket.TicketHeaderStateContent
import de.rendavia.mticket.model.ticket.ListTicketState
import de.rendavia.mticket.model.ticket.TicketHeaderImageContent
import de.rendavia.mticket.model.ticket.TicketHeaderAnimatedContent
import de.rendavia.mticket.model.ticket.TicketHeaderAcceleratorContent
import de.rendavia.mticket.model.ticket.IndicatorTicket
import de.rendavia.mticket.model.ticket.TicketHeaderTextContent
import de.rendavia.mticket.model.ticket.ticketstate.TicketState
import de.rendavia.mticket.view.clock.TickeosTicketClock
import de.rendavia.mticket.view.ticket.AcceleratorView
import de.rendavia.mticket.view.ticket.AnimationView
import de.rendavia.mticket.view.ticket.BorderedTextView
import de.rendavia.mticket.view.ticket.CircularAnimationView
import de.rendavia.mticket.view.ticket.CountdownView
import de.rendavia.mticket.view.ticket.ElapsedCountView
import de.rendavia.mticket.view.ticket.IndicatorImageView
import de.rendavia.mticket.view.ticket.LinearAnimationView
import de.rendavia.mticket.view.ticket.RectBorderStrategy

import app.galtador.ui.R

/**
 * Collection of functions, which create ViewGroups for different TicketHeaders.
 */
object TicketHeaderFactory {

    /**
     * Tag used for every LogCat error written by this object.
     */
    private const val LOG_TAG = "TicketHeaderFactory"

    /**
     * Generate a TicketHeader View.
     *
     * @param context  The context.
     * @param meta     The Meta Data for the Ticket.
     * @param template Ticket Data template.
     *
     * @return A [ViewGroup] containing one row per header row.
     */
    fun createView(context: Context, meta: BaseTicketMeta, template: TicketData): ViewGroup {
        // The cast expects headerContent to be a TicketHeader2. Any other type throws
        // ClassCastException out of createView, unlike column failures, which are caught per
        // column.
        val header = template.header.headerContent as TicketHeader2
        val stateId = header.headerStateId
        // The state is resolved once and shared by all columns, so elapsed and countdown columns
        // read the same begin and end times.
        val ticketState = meta.getTicketState(context, stateId)
        // Create a new view for the provided TicketHeaderLayout
        val headerLayout = ticketState.buildHeaderLayout(header)
        // The template's image map is passed down so accelerator columns can resolve their image
        // keys.
        val templateImageMap = template.header.imageMap
        val viewGroup = LinearLayout(context)
        viewGroup.orientation = LinearLayout.VERTICAL
        viewGroup.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // applyBackground only acts for colored or list specs, so any other background type leaves
        // the outer layout without a background.
        applyBackground(viewGroup, headerLayout.background)
        // Create children
        val rows = headerLayout.rows
        // With no rows, the result is an empty vertical layout carrying only the outer background.
        if (rows != null) {
            for (rowSpecs in rows) {
                val rowLayout = LinearLayout(context)
                rowLayout.orientation = LinearLayout.HORIZONTAL
                rowLayout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A row background is optional and uses the same colored or gradient rules as the
                // outer one.
                rowSpecs.background?.let { applyBackground(rowLayout, it) }
                val columns = rowSpecs.columns
                // Run a check if the total budget equals 100%
                var totalBudget = 0
                // Weights are meant as percentages, but a mismatch only logs an error and the row
                // is still built. Because no weightSum is set, children share the width in
                // proportion to their weights: weights 30 and 60 split the row 1:2.
                for (column in columns) {
                    totalBudget += column.weight
                }
                if (totalBudget != 100) LogCat.e(LOG_TAG, "TicketHeaderContent width does not add up to 100.")
                for (spec in columns) {
                    // Columns for which no view is produced, whether from an unmatched type or a
                    // caught failure, are skipped, so the row simply has fewer children.
                    createColumnView(
                        context, spec, ticketState,
                        stateId, rowSpecs.height, templateImageMap
                    )?.let { view ->
                        // Add the child to the layout
                        val weight = spec.weight / 100.0f
                        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight)
                        layoutParams.setMargins(
                            ColorUtils.dpToPx(spec.marginLeft.toFloat(), context),
                            ColorUtils.dpToPx(spec.marginTop.toFloat(), context),
                            ColorUtils.dpToPx(spec.marginRight.toFloat(), context),
                            ColorUtils.dpToPx(spec.marginBottom.toFloat(), context)
                        )
                        view.layoutParams = layoutParams
                        rowLayout.addView(view)
                    }
                }
                // These params replace the wrap-content ones set when the row was created, fixing
                // the row height to the spec's dp value. Columns use MATCH_PARENT height, so they
                // fill that fixed height.
                rowLayout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ColorUtils.dpToPx(rowSpecs.height.toFloat(), context)
                )
                viewGroup.addView(rowLayout)
            }
        }
        return viewGroup
    }

    /**
     * Create a view based on the specification provided by a [TicketHeaderColumn].
     *
     * @param context        The context used to create the view.
     * @param spec           The TicketHeaderColumn which contains the specification.
     * @param ticketState    The ticket state of this Ticket.
     * @param ticketStateId  The state identifier.
     * @param rowHeight      The height of the row containing the column.
     * @param imageMap       The image map of the ticket template.
     *
     * @return A [View] or `null` if no view was created.
     */
    private fun createColumnView(
        context: Context,
        spec: TicketHeaderColumn,
        ticketState: TicketState,
        ticketStateId: Int,
        rowHeight: Int,
        imageMap: Map<String, String>
    ): View? {
        // Stays null when the spec matches none of the branches below, so the caller leaves that
        // column out.
        var view: View? = null
        try {
            // Dispatch is on the runtime type of the spec, and the first matching branch wins.
            when (spec) {
                is TicketHeaderStateContent -> {
                    // Use the begin of the TicketState
                    val date = ticketState.begin.time
                    val border = RectBorderStrategy(spec.borderColor, spec.borderWidth)
                    val elapsedCountView = ElapsedCountView(context, spec, ticketStateId, date, border)
                    applyBackground(elapsedCountView, spec)
                    elapsedCountView.setTicking(true)
                    view = elapsedCountView
                }
                is CountdownTicket -> {
                    val date = ticketState.end.time
                    val border = RectBorderStrategy(spec.borderColor, spec.borderWidth)
                    val countdownView = CountdownView(context, spec, date, border)
                    applyBackground(countdownView, spec)
                    countdownView.setTicking(true)
                    view = countdownView
                }
                is TicketHeaderTextContent -> {
                    val border = RectBorderStrategy(spec.borderColor, spec.borderWidth)
                    // Assigning a BorderedTextView lets the smart cast treat view as a TextView
                    // for setText and applyTextStyle.
                    view = BorderedTextView(context, border)
                    view.setText(spec.text)
                    applyTextStyle(view, spec)
                }
                is ColoredTicketState -> {
                    view = View(context)
                    view.setBackgroundColor(ColorUtils.parseColor(spec.color))
                }
                is ListTicketState -> {
                    view = createGradientView(spec, context)
                }
                is TicketHeaderClockContent -> {
                    val color = ColorUtils.parseColor(spec.color)
                    view = TickeosTicketClock(context, color)
                }
                is TicketHeaderImageContent -> {
                    // The animated and accelerator subtypes are checked before the plain image
                    // case, which is the fallback.
                    if (spec is TicketHeaderAnimatedContent) {
                        view = createAnimationView(spec, context)
                    } else if (spec is TicketHeaderAcceleratorContent) {
                        view = createAcceleratorView(spec, context, imageMap)
                    } else {
                        val imageView = ImageView(context)
                        // For a plain image, the key must be a numeric drawable resource id. A
                        // non-numeric key throws NumberFormatException, which the catch below
                        // turns into a dropped column.
                        val resId = Integer.parseInt(spec.key)
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, resId))
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        view = imageView
                    }
                }
                is IndicatorTicket -> {
                    view = IndicatorImageView(context, spec, rowHeight)
                }
            }
        } catch (e: Exception) {
            // The message combines the column name with the exception class and message. It is
            // written to LogCat and also persisted through MessageHelper with an empty first
            // argument.
            var msg =
                """Creation of view "${spec.name}" for Ticket failed. """
            msg += e.javaClass.simpleName + ": " + e.message
            LogCat.e(LOG_TAG, "createView: $msg")
            MessageHelper.saveLogMessage(context, MessageHelper.createLogMessage("", msg))
            view = null
        }
        return view
    }

    /**
     * Apply a [TextStyle][de.rendavia.mticket.model.ticket.TicketHeaderTextContent] to a [TextView]
     * by taking all style properties of the text style into account.
     *
     * @param textView The TextView to apply the text style.
     * @param textStyle The text style to apply.
     */
    private fun applyTextStyle(textView: TextView?, textStyle: TicketHeaderTextContent) {
        textView!!.setTextColor(ColorUtils.parseColor(textStyle.textColor))
        textView.textSize = textStyle.textSize.toFloat()
        // Each setTypeface call overrides the previous one. With both flags set, the last call
        // leaves BOLD_ITALIC applied.
        if (textStyle.bold) textView.setTypeface(null, Typeface.BOLD)
        if (textStyle.italic) textView.setTypeface(null, Typeface.ITALIC)
        if (textStyle.bold && textStyle.italic) textView.setTypeface(null, Typeface.BOLD_ITALIC)
        // Any alignment other than center or right, including left or an unknown value, keeps
        // START alignment.
        var gravityH = Gravity.START
        if (textStyle.alignment.equals("center", ignoreCase = true)) {
            gravityH = Gravity.CENTER_HORIZONTAL
        } else if (textStyle.alignment.equals("right", ignoreCase = true)) {
            gravityH = Gravity.END
        }
        val gravityV = Gravity.CENTER_VERTICAL
        textView.gravity = gravityH or gravityV
        // Text is forced onto one line and cut with an ellipsis at the end when it does not fit
        // the column width.
        textView.setSingleLine(true)
        textView.setLines(1)
        textView.ellipsize = TextUtils.TruncateAt.END
        val isAnimated = textStyle.animated
        val duration = textStyle.animationDuration
        if (isAnimated) {
            // The text fades from transparent to opaque, then reverses, forever, so it pulses. The
            // duration is given in seconds: a value of 2 gives 2000 ms per fade and a full cycle
            // of 4 seconds.
            val anim: Animation = AlphaAnimation(0.0f, 1.0f)
            anim.duration = duration * 1000L
            anim.startOffset = 20
            anim.repeatMode = Animation.REVERSE
            anim.repeatCount = Animation.INFINITE
            textView.startAnimation(anim)
        }
    }

    /**
     * Create a gradient view without taking the view height into account.
     *
     * @param listTicketState The TicketHeaderListState instance.
     * @param context          The view context.
     *
     * @return The requested view.
     */
    private fun createGradientView(listTicketState: ListTicketState?, context: Context): View {
        val view = View(context)
        // Create orientation
        var orientation: GradientDrawable.Orientation
        // Only "horizontal" (any case) gives a left-to-right gradient; every other value gives
        // top-to-bottom.
        orientation = if (listTicketState!!.orientation.equals("horizontal", ignoreCase = true)) {
            GradientDrawable.Orientation.LEFT_RIGHT
        } else {
            GradientDrawable.Orientation.TOP_BOTTOM
        }

        // Create array of colors
        val colorsArray: IntArray
        // Color strings are parsed in list order into the array, and GradientDrawable spreads them
        // evenly along the chosen orientation.
        val colorCount = listTicketState.colors.size
        if (colorCount > 0 || colorCount <= 3) {
            colorsArray = IntArray(colorCount)
            var i = 0
            val len = listTicketState.colors.size
            while (i <= len - 1) {
                val currentIntColor = listTicketState.colors.get(i)
                val colorValue = ColorUtils.parseColor(currentIntColor)
                colorsArray[i] = colorValue
                i++
            }
        } else {
            LogCat.e(LOG_TAG, "Error in createGradientView: $colorCount colors found.")
            return view
        }
        // Create GradientDrawable GrD
        val GrD = GradientDrawable(orientation, colorsArray)
        view.background = GrD
        return view
    }

    /**
     * Factory function that creates an appropriate animation view (linear or circular)
     * and binds the animation with a ticket
     *
     * @param textContent The TicketHeaderAnimatedContent instance.
     * @param context      The view context.
     *
     * @return The requested view.
     */
    private fun createAnimationView(textContent: TicketHeaderAnimatedContent, context: Context): AnimationView {
        // The key is read as a drawable resource id. toInt throws on a non-numeric key, and
        // createColumnView catches that.
        val resId = textContent.key.toInt()
        val imageDrawable = ContextCompat.getDrawable(context, resId)
        val params = textContent.params
        // AnimationTicket params produce a linear animation. All other params are cast to the
        // circular type, and a mismatching type throws ClassCastException, which the caller
        // catches.
        return if (params is AnimationTicket) {
            val linearAnimationView = LinearAnimationView(context)
            linearAnimationView.bindTicket(params, imageDrawable)
            linearAnimationView
        } else {
            val circularAnimationView = CircularAnimationView(context)
            circularAnimationView.bindTicket(params as TicketHeaderAnimationParamsCircular, imageDrawable)
            circularAnimationView
        }
    }

    /**
     * Builds an accelerator view for the ticket
     *
     * @param textContent The TicketHeaderAcceleratorContent instance.
     * @param context      The view context.
     *
     * @return The requested view.
     */
    private fun createAcceleratorView(
        textContent: TicketHeaderAcceleratorContent, context: Context,
        imageMap: Map<String, String>
    ): View {
        val imageDrawable: Drawable?
        val key = textContent.key
        // The key is looked up in the template image map, and the mapped value is handed to
        // UiHelper.loadDrawable. A missing key logs an error and uses the fallback_pixel drawable,
        // so the view is still created.
        imageDrawable = if (imageMap.containsKey(key)) {
            UiHelper.loadDrawable(context, imageMap[key])
        } else {
            LogCat.e(
                LOG_TAG,
                "getDrawable(String): The image \""
                        + key
                        + "\" could not be found. Probably the TicketTemplate is configured wrong. Using \"fallback_pixel\" image."
            )
            ContextCompat.getDrawable(context, R.drawable.fallback_pixel)
        }
        return AcceleratorView(context, imageDrawable)
    }

    /**
     * Applies a background of a TicketHeaderColumn onto a View.
     * @param target  The View receiving the background.
     * @param spec    The TicketHeaderColumn containing the background configuration.
     */
    private fun applyBackground(target: View, spec: TicketHeaderColumn) {
        // Only colored and list specs change the target; any other spec type leaves the target's
        // existing background untouched.
        if (spec is ColoredTicketState) {
            target.setBackgroundColor(ColorUtils.parseColor(spec.color))
        } else if (spec is ListTicketState) {
            // Uses the same orientation rule as createGradientView: "horizontal" means left to
            // right, anything else top to bottom.
            val gradDir =
                if (spec.orientation.equals("horizontal", ignoreCase = true)) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM
            var gradDraw: GradientDrawable? = null

            // Create array of colors
            val colorsArray: IntArray
            val colorCount = spec.colors.size
            if (colorCount > 0 || colorCount <= 3) {
                colorsArray = IntArray(colorCount)
                var i = 0
                val len = spec.colors.size
                while (i <= len - 1) {
                    val currentIntColor = spec.colors.get(i)
                    val colorValue = ColorUtils.parseColor(currentIntColor)
                    colorsArray[i] = colorValue
                    i++
                }
                // Create GradientDrawable GrD
                gradDraw = GradientDrawable(gradDir, colorsArray)
            }
            // The gradient replaces any background the target already had.
            if (gradDraw != null) target.background = gradDraw
        }
    }
}
