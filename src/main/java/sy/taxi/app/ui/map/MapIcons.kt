/*
 * Produces map marker drawables entirely in code, from hex colour strings parsed by
 * `Color.parseColor`. `icon` returns a plain ringed oval, and `iconWith` layers an inset,
 * optionally tinted glyph over a similar oval. `pin` draws the disc, ring and emoji onto a bitmap
 * sized from dp. Only `pin` falls back to a default colour on bad input.
 */
package sy.taxi.app.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Génère les marqueurs en code (pas d'asset) : des disques colorés cerclés.
 */
object MapIcons {
    // — palette des marqueurs —
    const val LIVE = "#C6952E"
    /**
     * Some entries share the same value: LIVE, DEST and APPROACH are identical, as are PICKUP and
     * ROUTE.
     */
    const val PICKUP = "#0E2A3D"
    const val DEST = "#C6952E"
    const val ROUTE = "#0E2A3D"
    const val REQUEST = "#17455E"
    // Statuts chauffeurs
    const val AVAILABLE = "#0E9C62"
    const val BUSY = "#DC2626"
    const val APPROACH = "#C6952E"

    /** Disque coloré cerclé de blanc. */
    fun icon(colorHex: String, size: Int = 44): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.parseColor(colorHex))
        setStroke(6, Color.WHITE)
        setSize(size, size)
    }

    /**
     * Disque coloré à liseré clair avec l'icône [iconRes] au centre,
     * teintée par [iconTint] si fourni.
     */
    fun iconWith(ctx: Context, colorHex: String, iconRes: Int, iconTint: Int? = null, size: Int = 56): Drawable {
        val body = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor(colorHex))
            setStroke(5, Color.parseColor("#F6DF9A"))
            setSize(size, size)
        }
        // `!!` throws if the resource cannot be loaded. `mutate()` keeps the tint from changing
        // other users of the same drawable.
        val glyph = ContextCompat.getDrawable(ctx, iconRes)!!.mutate()
        if (iconTint != null) DrawableCompat.setTint(glyph, iconTint)
        // The glyph is inset by a fifth of the size on each side; for size 56 that is 11 px,
        // leaving a 34 px area for the glyph.
        val pad = size / 5
        return LayerDrawable(arrayOf(body, glyph)).apply { setLayerInset(1, pad, pad, pad, pad) }
    }

    /**
     * Pastille bitmap : disque coloré cerclé de blanc avec un emoji au centre.
     */
    fun pin(ctx: Context, emoji: String, colorHex: String?, sizeDp: Int = 38): Drawable {
        val density = ctx.resources.displayMetrics.density
        // For example, 38 dp at density 2 gives 76 px; the result is never smaller than 24 px.
        val px = (sizeDp * density).toInt().coerceAtLeast(24)
        val bm = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        // Couleur absente ou invalide → ambre par défaut.
        val c = try {
            val hex = colorHex?.takeIf { it.matches(Regex("^#[0-9a-fA-F]{6}$")) } ?: "#C6952E"
            Color.parseColor(hex)
        } catch (_: Exception) { Color.parseColor("#C6952E") }
        val stroke = 2.5f * density
        // The radius is pulled in by half the stroke so the ring stays inside the bitmap: at 76 px
        // and density 2, the stroke is 5 and r = 38 − 2.5 = 35.5.
        val r = (px / 2f) - stroke / 2f
        // Fond disque coloré
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = c; style = Paint.Style.FILL
        }
        canvas.drawCircle(px / 2f, px / 2f, r, fill)
        // Trait blanc opaque
        val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = stroke
        }
        canvas.drawCircle(px / 2f, px / 2f, r, ringPaint)
        // Emoji au centre
        val txtPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Text is half the bitmap size and is centred horizontally on x.
            textSize = px * 0.5f; textAlign = Paint.Align.CENTER
        }
        // Ascent is negative and descent positive, so subtracting their mean from the centre
        // places the emoji's vertical middle at the centre of the disc.
        val baseline = px / 2f - (txtPaint.fontMetrics.ascent + txtPaint.fontMetrics.descent) / 2f
        canvas.drawText(emoji, px / 2f, baseline, txtPaint)
        return BitmapDrawable(ctx.resources, bm)
    }
}
