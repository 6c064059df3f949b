package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.print.PrintManager
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.FeesApi
import sy.taxi.app.data.model.StatementResponse
import sy.taxi.app.databinding.ActivityStatementBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Ui

/** كشف حساب فاتورة العمولة (driver/statement): يُرسم في stmtHost، مع مشاركة وطباعة. */
class StatementActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatementBinding
    private var settlement = 0
    /** نصّ الكشف للمشاركة والطباعة. */
    private var lines: List<String> = emptyList()
    /** مرجع لـ WebView الطباعة حتى اكتمال تحميل الصفحة. */
    private var printWeb: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)
        settlement = intent.getIntExtra(EXTRA_SETTLEMENT, 0)
        binding.stmtBack.setOnClickListener { finish() }
        binding.stmtSwipe.setOnRefreshListener { load() }
        binding.stmtRetryButton.setOnClickListener { load() }
        binding.stmtShareButton.setOnClickListener { share() }
        binding.stmtPrintButton.setOnClickListener { print() }
        load()
    }

    private fun load() {
        if (!binding.stmtSwipe.isRefreshing) binding.stmtProgress.visibility = View.VISIBLE
        binding.stmtErrorCard.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(FeesApi::class.java).statement(settlement.takeIf { it > 0 })
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) render(body)
                else showError(body?.error ?: ApiClient.errorMessage(resp, getString(R.string.f48_stmt_err_load)))
            } catch (e: Exception) {
                showError(getString(R.string.f48_stmt_err_load))
            } finally {
                binding.stmtProgress.visibility = View.GONE
                binding.stmtSwipe.isRefreshing = false
            }
        }
    }

    private fun showError(msg: String) {
        binding.stmtErrorText.text = msg
        binding.stmtErrorCard.visibility = View.VISIBLE
        binding.stmtActions.visibility = View.GONE
    }

    private fun render(s: StatementResponse) {
        val cur = s.currency.orEmpty()
        val inv = s.record
        val sum = s.summary
        binding.stmtSubtitle.text = inv?.invoiceNo.orEmpty()
        lines = buildList {
            add(getString(R.string.f48_stmt_title) + " " + inv?.invoiceNo.orEmpty())
            s.driver?.let { add(getString(R.string.f48_stmt_driver, listOfNotNull(it.name, it.phone).joinToString(" · "))) }
            add(getString(R.string.f48_stmt_status, s.statusLabel ?: inv?.status.orEmpty()))
            if (s.periodEnd > 0) add(getString(R.string.f48_stmt_until, date(s.periodEnd)))
            if (s.dueUntil > 0) add(getString(R.string.f48_stmt_due_until, date(s.dueUntil)))
            if (sum != null) {
                add(getString(R.string.f48_stmt_rides, sum.rides))
                add(getString(R.string.f48_stmt_km, Ui.km(sum.distanceKm)))
                add(getString(R.string.f48_stmt_total_fare, Ui.money(sum.grossFare, cur)))
                add(getString(R.string.f48_stmt_commission, pct(sum.commissionPercent), Ui.money(sum.commission, cur)))
            }
            s.reference?.takeIf { it.isNotBlank() }?.let { add(getString(R.string.f48_stmt_transfer_no, it)) }
            s.shamCash?.takeIf { it.number.isNotBlank() }?.let { add(getString(R.string.f48_stmt_in_name, it.number, it.name)) }
        }
        val rides = s.rides.orEmpty()
        val host = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (l in lines) host.addView(TextView(this).apply {
            text = l
            setTextColor(ContextCompat.getColor(this@StatementActivity, R.color.ink))
        })
        if (rides.isEmpty()) {
            host.addView(TextView(this).apply { setText(R.string.f48_stmt_no_rides) })
        } else {
            val table = TableLayout(this)
            FeeTable.fill(
                table,
                listOf(getString(R.string.fees_h_date), getString(R.string.fees_h_route), getString(R.string.fees_h_fare), getString(R.string.fees_h_fee)),
                rides.map { r ->
                    listOf(
                        FeeTable.Cell(date(r.acceptedAt)),
                        FeeTable.Cell("${r.from.orEmpty()} → ${r.to.orEmpty()}", maxWidthDp = 180),
                        FeeTable.Cell(Ui.money(r.fare, cur), ltr = true, strike = r.cancelled),
                        FeeTable.Cell(Ui.money(r.fee, cur), ltr = true, bold = true),
                    )
                },
            )
            val scroll = HorizontalScrollView(this).apply { addView(table) }
            host.addView(scroll)
            FeeTable.startAtBeginning(scroll)
        }
        binding.stmtHost.removeAllViews()
        binding.stmtHost.addView(host)
        binding.stmtActions.visibility = View.VISIBLE
    }

    private fun share() {
        if (lines.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.f48_stmt_title))
            .putExtra(Intent.EXTRA_TEXT, lines.joinToString("\n"))
        startActivity(Intent.createChooser(send, getString(R.string.f48_stmt_share)))
    }

    /** الطباعة عبر صفحة HTML بسيطة ومحوّل طباعة WebView. */
    private fun print() {
        if (lines.isEmpty()) return
        val html = "<html><body dir=\"auto\">" + lines.joinToString("<br>") { TextUtils.htmlEncode(it) } + "</body></html>"
        val web = WebView(this).also { printWeb = it }
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val pm = getSystemService(Context.PRINT_SERVICE) as PrintManager
                val name = getString(R.string.f48_stmt_title)
                pm.print(name, view.createPrintDocumentAdapter(name), null)
                Ui.toast(this@StatementActivity, getString(R.string.f48_stmt_printed))
            }
        }
        web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun date(epochSeconds: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(epochSeconds * 1000))

    private fun pct(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    companion object {
        private const val EXTRA_SETTLEMENT = "settlement"
        fun intent(ctx: Context, settlement: Int = 0) =
            Intent(ctx, StatementActivity::class.java).putExtra(EXTRA_SETTLEMENT, settlement)
    }
}
