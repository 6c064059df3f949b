package sy.taxi.app.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.databinding.U413ActivityPageBinding
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.Edge

/**
 * أساس صفحات الحساب: رأس (رجوع، أيقونة، عنوان، عنوان فرعي)، شريط تحميل، وسحب للتحديث.
 * الصفحة تملأ [page].u413Content بالكود عبر [clear] و[add].
 */
abstract class Page413Activity : AppCompatActivity() {

    protected lateinit var page: U413ActivityPageBinding
    abstract val titleRes: Int
    abstract val iconRes: Int
    /** Logged out on a page that needs an account: go to the login screen instead. */
    open val needsLogin = true

    abstract fun onReady(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needsLogin && !Session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish(); return
        }
        page = U413ActivityPageBinding.inflate(layoutInflater)
        setContentView(page.root)
        Edge.apply(this)
        page.u413Title.setText(titleRes)
        if (iconRes != 0) page.u413Icon.setImageResource(iconRes) else page.u413Icon.visibility = View.GONE
        page.u413Back.setOnClickListener { finish() }
        page.u413Swipe.isEnabled = false
        page.u413Swipe.setColorSchemeColors(Ts.color(this, R.attr.tsPrimary))
        onReady(savedInstanceState)
    }

    fun clear() = page.u413Content.removeAllViews()

    /** Adds [view] [gap]dp below the previous one; a view's own layout params are kept. */
    fun add(view: View, gap: Int = 12) {
        val lp = view.layoutParams as? LinearLayout.LayoutParams
            ?: Kit.lp(top = if (page.u413Content.childCount == 0) 0 else Kit.dp(this, gap))
        page.u413Content.addView(view, lp)
    }

    fun loading(on: Boolean) {
        page.u413Progress.visibility = if (on) View.VISIBLE else View.GONE
        if (!on) page.u413Swipe.isRefreshing = false
    }

    fun subtitle(text: String?) {
        page.u413Subtitle.text = text.orEmpty()
        page.u413Subtitle.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Pull to refresh runs [onRefresh]; the spinner stops at the next loading(false). */
    fun enableRefresh(onRefresh: () -> Unit) {
        page.u413Swipe.isEnabled = true
        page.u413Swipe.setOnRefreshListener { onRefresh() }
    }
}
