/*
 * Shows the live state of an SOS alert held by SosManager and rebuilds the whole screen from that
 * state each time it changes. While the screen is resumed, it listens to SosManager and runs a
 * five-second ticker that only refreshes the elapsed-time line; onPause undoes both. Each render
 * picks one of three branches (sending, failed, or otherwise), then adds the contacts, the
 * emergency-number buttons, sharing and a stop button. Stopping goes through a confirmation dialog
 * to stopNow, whose stopping flag blocks repeats and disables the stop button until
 * SosManager.stop calls back.
 */
package sy.taxi.app.ui.safety

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.model.SosContact
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.Page413Activity
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.Ui

/**
 * S414 — Live SOS screen.
 *
 * Big, obvious controls for getting help. It renders whatever [SosManager]
 * says, and the alert is only stopped here after the rider confirms they're safe.
 */
class SosActiveActivity : Page413Activity() {

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
         * stacking a second SOS screen.
         */
        fun intent(ctx: Context): Intent =
            Intent(ctx, SosActiveActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    override val titleRes = R.string.s414_active_title
    override val iconRes = R.drawable.r413_ic_shield

    /**
     * Points at the live status text only when the latest render built one; render sets it to null
     * first, so the ticker never writes into a view that was removed.
     */
    private var liveLine: TextView? = null
    /**
     * True from a confirmed stop until SosManager.stop's callback runs; it hides the "ended" toast
     * and disables the stop button.
     */
    private var stopping = false
    /**
     * Set in onReady; until then render returns at once, so earlier calls from the listener or
     * onResume build nothing.
     */
    private var ready = false

    /**
     * The refresh loop's job, non-null only between onResume and onPause.
     */
    private var ticker: Job? = null

    /** Re-renders whenever the manager reports a change. */
    private val listener: () -> Unit = {
        if (!isFinishing && !isDestroyed) render()
    }

    override fun onReady(savedInstanceState: Bundle?) {
        ready = true
        render()
    }

    override fun onResume() {
        super.onResume()
        SosManager.addListener(listener)

        // If the alert ended while the screen was paused, finish straight away instead of
        // rebuilding; before onReady this check is skipped.
        if (ready && SosManager.ended) {
            finishEnded()
            return
        }
        render()

        // Refresh the live line's elapsed time every five seconds.
        ticker?.cancel()
        // The previous job is cancelled first so that repeated resumes never leave two loops. The
        // loop only rewrites the live line's text; full rebuilds come from the listener.
        ticker = lifecycleScope.launch {
            while (true) {
                delay(5_000)
                updateLiveLine()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A paused screen gets no updates; the render in onResume catches up with anything missed.
        SosManager.removeListener(listener)
        ticker?.cancel()
        ticker = null
    }

    override fun onDestroy() {
        // Only when the activity is really leaving, not when it is recreated, is
        // SosManager.clearIfIdle called.
        if (isFinishing) SosManager.clearIfIdle()
        super.onDestroy()
    }

    private fun finishEnded() {
        SosManager.clearIfIdle()
        finish()
    }

    private fun render() {
        if (!ready) return

        // An ended alert is only shown as a toast when this screen did not stop it itself. An
        // alert that is still sending stays on screen even if ended is set.
        if (SosManager.ended && !SosManager.sending) {
            // The alert has ended; only announce it if this screen didn't stop it.
            if (!stopping) Ui.toast(this, getString(R.string.s414_ended))
            finishEnded()
            return
        }

        // Every render rebuilds from scratch, so the old live line reference is dropped before the
        // branch may create a new one.
        clear()
        liveLine = null

        // Sending is checked before failed, so if both flags are set the progress card is shown.
        when {
            SosManager.sending -> {
                subtitle(getString(R.string.s414_sending))
                add(Kit.card(this).apply {
                    addView(Kit.title(context, getString(R.string.s414_sending), 17f))
                    addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                        isIndeterminate = true
                        indeterminateTintList = Ts.list(context, R.attr.tsDanger)
                    }, Kit.lp(top = Kit.dp(context, 10)))
                }, gap = 8)
            }
            SosManager.failed -> {
                subtitle(null)
                add(Kit.card(this).apply {
                    background = Kit.shape(
                        context, R.attr.tsDangerBg,
                        Kit.radius(context, R.attr.tsCardRadius, 20), R.attr.tsDanger,
                    )
                    addView(Kit.text(context, getString(R.string.s414_failed), 15f,
                        R.attr.tsDanger, bold = true))
                    // An empty or whitespace-only reason counts as none, so no blank text row is
                    // added.
                    val reason = SosManager.failMessage?.ifBlank { null }
                    if (reason != null) addView(
                        Kit.text(context, reason, 13f, R.attr.tsDanger),
                        Kit.lp(top = Kit.dp(context, 6)),
                    )
                    addView(Kit.danger(context, getString(R.string.s414_retry)) {
                        // Retry asks SosManager to clear idle state first, then triggers again at
                        // the last known point.
                        SosManager.clearIfIdle()
                        SosManager.trigger(this@SosActiveActivity, 0, SosManager.lastPoint)
                    })
                }, gap = 8)
            }
            else -> {
                subtitle(null)
                if (SosManager.live) {
                    // The line is filled at once by updateLiveLine, so it is not blank for the
                    // five seconds before the ticker's first tick.
                    liveLine = Kit.text(this, "", 14f, R.attr.tsText, bold = true).apply {
                        background = Kit.shape(context, R.attr.tsDangerBg,
                            Kit.radius(context, R.attr.tsCardRadius, 20))
                        val p = Kit.dp(context, 12)
                        setPadding(p, p, p, p)
                    }
                    add(liveLine!!, gap = 8)
                    updateLiveLine()
                }
            }
        }

        // ── Who's been told ──────────────────────────────────────────────
        val contacts = SosManager.contacts(this)
        // True only when a result exists and lists at least one contact; a null result or an empty
        // list both give false, which picks the heading and whether status chips appear.
        val sent = SosManager.result?.contacts?.isNotEmpty() == true

        if (contacts.isEmpty()) {
            // While sending, the "no contacts" card is held back.
            if (!SosManager.sending) add(Kit.card(this).apply {
                addView(Kit.text(context, getString(R.string.s414_no_contacts), 14f))
                addView(Kit.ghost(context, getString(R.string.s414_add_contacts)) {
                    startActivity(EmergencyContactsActivity.intent(this@SosActiveActivity))
                })
            }, gap = 12)
        } else {
            add(Kit.section(this, getString(
                if (sent) R.string.s414_contacts_head else R.string.s414_send_yourself)))
            contacts.forEach { add(contactCard(it, sent)) }
        }

        // ── One-tap help ─────────────────────────────────────────────────
        val n = SosManager.numbers
        add(Kit.section(this, getString(R.string.r413_sos_title)))
        // Each number gets a button only when SosManager.numbers provides it; police and ambulance
        // use danger colours, fire does not.
        n.police?.let { p ->
            add(big(getString(R.string.r413_call_police, p), danger = true) {
                SosIntents.dial(this, p)
            })
        }
        n.ambulance?.let { a ->
            add(big(getString(R.string.r413_call_ambulance, a), danger = true) {
                SosIntents.dial(this, a)
            })
        }
        n.fire?.let { f ->
            add(big(getString(R.string.r413_call_fire, f), danger = false) {
                SosIntents.dial(this, f)
            })
        }

        // Sharing the rider's own message is offered once sending is done.
        if (!SosManager.sending) {
            add(big(getString(R.string.s414_btn_share), danger = false) {
                SosIntents.share(this, SosManager.message(this))
            })
        }

        // ── Stop ─────────────────────────────────────────────────────────
        if (SosManager.live) {
            // The button stays visible while stopping but is disabled, because stopNow re-renders
            // right after setting the flag.
            add(MaterialButton(this).apply {
                text = getString(R.string.s414_btn_safe)
                isAllCaps = false
                textSize = 18f
                minHeight = Kit.dp(context, 64)
                cornerRadius = Kit.radius(context, R.attr.tsBtnRadius, 18).toInt()
                backgroundTintList = Ts.list(context, R.attr.tsOk)
                setTextColor(Ts.color(context, R.attr.tsOnHeader))
                isEnabled = !stopping
                setOnClickListener { confirmSafe() }
            }, gap = 20)
        }
    }

    private fun updateLiveLine() {
        // Does nothing when no live line exists, so the ticker can run in every state.
        val tv = liveLine ?: return
        val at = SosManager.lastSentAt
        // A lastSentAt of zero or less means nothing has gone out yet, so the waiting text is
        // shown.
        tv.text = if (at > 0) getString(R.string.s414_live_on, ago(this, at))
                  else getString(R.string.s414_live_wait)
    }

    private fun contactCard(c: SosContact, fromServer: Boolean) =
        Kit.card(this, 14).apply {
            // A null or blank name falls back to the generic label; this name also goes into every
            // button label below.
            val name = c.name?.trim()?.takeIf { it.isNotBlank() }
                ?: getString(R.string.r413_emergency_contact)

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(Kit.title(context, name, 17f), LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                c.phone?.takeIf { it.isNotBlank() }?.let {
                    addView(Kit.muted(context, AccountUi.ltr(it), 13f))
                }
            })

            // Status chips only appear once the server result has contacts, since the flags come
            // from that result.
            if (fromServer) addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                chip(this, R.string.s414_st_app, c.hasApp)
                chip(this, R.string.s414_st_whatsapp, c.whatsappSent)
                chip(this, R.string.s414_st_sms, c.smsSent)
            }.let { row ->
                // Status chips scroll horizontally rather than wrap.
                HorizontalScrollView(context).apply {
                    isHorizontalScrollBarEnabled = false
                    addView(row)
                }
            }, Kit.lp(top = Kit.dp(context, 8)))

            // Direct handoffs to each channel.
            c.whatsappUrl.takeIf { !it.isNullOrBlank() }?.let { w ->
                addView(big(getString(R.string.s414_btn_whatsapp, name), danger = false) {
                    SosIntents.whatsapp(this@SosActiveActivity, w) })
            }
            c.smsUri.takeIf { !it.isNullOrBlank() }?.let { s ->
                addView(big(getString(R.string.s414_btn_sms, name), danger = false) {
                    SosIntents.sms(this@SosActiveActivity, s) })
            }
            c.phone?.takeIf { it.isNotBlank() }?.let { p ->
                addView(big(getString(R.string.s414_btn_call, name), danger = false) {
                    SosIntents.dial(this@SosActiveActivity, p) })
            }

            // The top margin is set on the card itself so that the caller's add() receives it with
            // its spacing.
            layoutParams = Kit.lp(top = Kit.dp(context, 8))
        }

    private fun chip(into: LinearLayout, labelRes: Int, ok: Boolean) {
        // A true flag appends " ✓" with the ok colours; false appends " ✗" with the muted chip
        // colours.
        into.addView(Kit.pill(
            this,
            getString(labelRes) + if (ok) " ✓" else " ✗",
            if (ok) R.attr.tsOkBg else R.attr.tsChip,
            if (ok) R.attr.tsOk else R.attr.tsMuted,
        ), LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { marginEnd = Kit.dp(this@SosActiveActivity, 6) })
    }

    /**
     * Shared factory for the large action buttons; danger switches both the background and the
     * text to the danger colours.
     */
    private fun big(label: String, danger: Boolean, onClick: () -> Unit): View =
        MaterialButton(this).apply {
            text = label
            isAllCaps = false
            textSize = 16f
            minHeight = Kit.dp(context, 56)
            cornerRadius = Kit.radius(context, R.attr.tsBtnRadius, 16).toInt()
            backgroundTintList = Ts.list(
                context, if (danger) R.attr.tsDangerBg else R.attr.tsSurface2)
            setTextColor(Ts.color(context, if (danger) R.attr.tsDanger else R.attr.tsText))
            setOnClickListener { onClick() }
            layoutParams = Kit.lp(top = Kit.dp(context, 8))
        }

    /** Asks for confirmation before stopping the alert. */
    private fun confirmSafe() {
        // The back button's null listener just closes the dialog; only the positive button reaches
        // stopNow.
        AlertDialog.Builder(this)
            .setMessage(R.string.s414_safe_confirm)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.s414_btn_safe) { _, _ -> stopNow() }
            .show()
    }

    private fun stopNow() {
        // Guards against a second confirmation while a stop request is still in progress.
        if (stopping) return
        stopping = true
        loading(true)
        render()
        // On success the toast uses applicationContext because the activity finishes right after.
        // On failure the UI is only touched if the activity is still alive.
        SosManager.stop(this) { ok ->
            stopping = false
            if (ok) {
                Ui.toast(applicationContext, getString(R.string.s414_stopped))
                SosManager.clearIfIdle()
                if (!isFinishing) finish()
            } else if (!isFinishing && !isDestroyed) {
                loading(false)
                Ui.toast(this, getString(R.string.s414_stop_failed))
                render()
            }
        }
    }
}

/** Relative "just now / N s ago / N min ago" text for a past timestamp. */
fun ago(ctx: Context, atMs: Long): String {
    // Negative differences (timestamps in the future) become 0, which shows "just now". For
    // example, 45 s gives the seconds text with 45, and 150 s gives 150 / 60 = 2 minutes because
    // integer division truncates.
    val s = ((System.currentTimeMillis() - atMs) / 1000).coerceAtLeast(0)
    return when {
        s < 10 -> ctx.getString(R.string.s414_just_now)
        s < 60 -> ctx.getString(R.string.s414_sec_ago, s.toInt())
        else -> ctx.getString(R.string.s414_min_ago, (s / 60).toInt())
    }
}
