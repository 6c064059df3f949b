package sy.taxi.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Fees
import sy.taxi.app.data.FeesResponse
import sy.taxi.app.data.Invoice
import sy.taxi.app.data.api.FeesApi
import sy.taxi.app.databinding.ActivityFeesBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Ui

/**
 * رسوم المنصّة: المستحقات بعدّها التنازلي (DueCards)، الفاتورة الحالية وسدادها عبر شام كاش
 * (ShamCashPay) أو بكتابة رقم التحويل، السجل وجدول الرحلات (FeeTable) حسب الفترة.
 */
class FeesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFeesBinding
    private lateinit var dueCards: DueCards
    private var fees: Fees? = null
    private var preset = "all"
    private var qr: Bitmap? = null
    private var shown: Invoice? = null
    private var loadSeq = 0

    private val api get() = ApiClient.service(FeesApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        dueCards = DueCards(this, binding.f49DueList, showPay = true, onTap = { showInvoice(it) }, onPay = { payWithShamCash(it) })
        binding.feesBack.setOnClickListener { finish() }
        binding.feesSwipe.setOnRefreshListener { load() }
        binding.retryButton.setOnClickListener { load() }
        binding.submitButton.setOnClickListener { submit() }
        binding.f49PayShamButton.setOnClickListener { current()?.let { payWithShamCash(it) } }
        binding.copyButton.setOnClickListener { copyAccount() }
        binding.saveQrButton.setOnClickListener { saveQr() }
        binding.detailsButton.setOnClickListener {
            startActivity(StatementActivity.intent(this, current()?.id ?: 0))
        }
        buildChips()
        load()
    }

    override fun onResume() {
        super.onResume()
        dueCards.resume()
        // العودة من شام كاش: رقم التحويل من الحافظة
        ShamCashPay.takeReturned(this)?.let { (_, ref) ->
            binding.referenceInput.setText(ref)
            Ui.toast(this, getString(R.string.f49_ref_pasted, ref))
        }
    }

    override fun onPause() {
        super.onPause()
        dueCards.pause()
    }

    /** The invoice on the card: the main one, or another that was tapped. */
    private fun current(): Invoice? = shown

    private fun buildChips() {
        binding.f49Chips.removeAllViews()
        for ((key, label) in PRESETS) {
            val chip = TextView(this).apply {
                text = getString(label)
                tag = key
                val pad = (10 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad / 2, pad, pad / 2)
                setOnClickListener { preset = key; markChips(); load() }
            }
            binding.f49Chips.addView(chip)
        }
        markChips()
    }

    private fun markChips() {
        for (i in 0 until binding.f49Chips.childCount) {
            val c = binding.f49Chips.getChildAt(i) as TextView
            val on = c.tag == preset
            c.setBackgroundColor(ContextCompat.getColor(this, if (on) R.color.night else R.color.surface_alt))
            c.setTextColor(ContextCompat.getColor(this, if (on) R.color.white else R.color.ink))
        }
        binding.f49RangeText.text = getString(PRESETS.first { it.first == preset }.second)
    }

    private fun load() {
        if (!binding.feesSwipe.isRefreshing) binding.feesProgress.visibility = View.VISIBLE
        binding.errorCard.visibility = View.GONE
        val seq = ++loadSeq
        lifecycleScope.launch {
            try {
                val resp = api.fees(preset)
                if (seq != loadSeq) return@launch
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success && body.fees != null) render(body)
                else showError(body?.error ?: ApiClient.errorMessage(resp, getString(R.string.fees_err_load)))
            } catch (e: Exception) {
                if (seq == loadSeq) showError(getString(R.string.fees_err_load))
            } finally {
                if (seq == loadSeq) {
                    binding.feesProgress.visibility = View.GONE
                    binding.feesSwipe.isRefreshing = false
                }
            }
        }
    }

    private fun showError(msg: String) {
        binding.errorText.text = msg
        binding.errorCard.visibility = View.VISIBLE
    }

    private fun render(r: FeesResponse) {
        val f = r.fees ?: return
        fees = f
        val cur = f.currency.orEmpty()
        fun money(v: Double) = Ui.money(v, cur)

        binding.rateChip.text = getString(R.string.fees_rate, pct(f.commissionPercent))
        binding.rateChip.visibility = if (f.commissionPercent > 0) View.VISIBLE else View.GONE
        binding.introText.text = getString(R.string.fees_intro, pct(f.commissionPercent), f.paymentTermDays)
        binding.introCard.visibility = if (f.commissionPercent > 0) View.VISIBLE else View.GONE
        binding.lockedCard.visibility = if (f.locked) View.VISIBLE else View.GONE
        binding.lockedText.text = f.lockedNote?.takeIf { it.isNotBlank() } ?: getString(R.string.fees_locked_default)
        dueCards.bind(f)

        binding.unpaidTotalText.text = getString(R.string.fees_unpaid_total, money(f.unpaidTotal))
        binding.feesAllValue.text = getString(R.string.fees_all_fees, money(f.lifetime?.commission ?: 0.0))
        binding.paidAllValue.text = getString(R.string.fees_paid_all, money(f.paidTotal))
        binding.unbilledValue.text = getString(R.string.fees_unbilled, money(f.unbilled?.commission ?: 0.0))
        val next = f.nextDue
        binding.nextInvoiceValue.text = next?.let { getString(R.string.fees_next_invoice, money(it.amount)) }.orEmpty()
        binding.nextInvoiceValue.visibility = if (next != null) View.VISIBLE else View.GONE
        binding.nextRunText.text = if (f.nextRunAt > 0) getString(R.string.fees_next_run, date(f.nextRunAt)) else ""
        binding.nextRunText.visibility = if (f.nextRunAt > 0) View.VISIBLE else View.GONE

        binding.emptyCard.visibility = if (dueCards.active(f).isNullOrEmpty()) View.VISIBLE else View.GONE
        showInvoice(f.invoice)

        // فواتير أخرى مفتوحة
        val others = f.invoices.filter { it.id != f.invoice?.id }
        binding.othersList.removeAllViews()
        for (inv in others) {
            binding.othersList.addView(TextView(this).apply {
                text = "${inv.invoiceNo.orEmpty()} — ${money(inv.amount)} — ${getString(R.string.f49_due_date, date(inv.dueAt))}"
                setTextColor(ContextCompat.getColor(this@FeesActivity, R.color.ink))
                setOnClickListener { showInvoice(inv) }
            })
        }
        binding.othersCard.visibility = if (others.isNotEmpty()) View.VISIBLE else View.GONE

        // السجل
        val history = f.history.orEmpty()
        FeeTable.fill(
            binding.historyTable,
            listOf(getString(R.string.fees_h_invoice), getString(R.string.fees_h_amount), getString(R.string.fees_h_status), getString(R.string.fees_h_date)),
            history.map { inv ->
                listOf(
                    FeeTable.Cell(inv.invoiceNo.orEmpty(), ltr = true, onClick = { showInvoice(inv) }),
                    FeeTable.Cell(money(inv.amount), ltr = true, bold = true),
                    FeeTable.Cell(statusLabel(inv), colorRes = if (inv.isPaid) R.color.ok else if (inv.isReported) R.color.amber_deep else R.color.danger),
                    FeeTable.Cell(date(inv.createdAt)),
                )
            },
        )
        binding.historyCard.visibility = if (history.isNotEmpty()) View.VISIBLE else View.GONE
        FeeTable.startAtBeginning(binding.historyScroll)

        // الرحلات في الفترة المختارة
        val rides = r.rides.orEmpty()
        val filter = r.ridesFilter
        binding.f49SummaryText.text = getString(R.string.f49_filter_summary, filter?.count ?: rides.size,
            money(filter?.fare ?: rides.sumOf { it.fare }), money(filter?.fee ?: rides.sumOf { it.fee }))
        binding.ridesText.text = getString(R.string.d48_kpi_pct, pct(f.commissionPercent))
        FeeTable.fill(
            binding.ridesTable,
            listOf(getString(R.string.fees_h_date), getString(R.string.fees_h_route), getString(R.string.fees_h_fare), getString(R.string.fees_h_fee)),
            rides.map { fr ->
                listOf(
                    FeeTable.Cell(date(fr.acceptedAt)),
                    FeeTable.Cell("${fr.from.orEmpty()} → ${fr.to.orEmpty()}", maxWidthDp = 180),
                    FeeTable.Cell(money(fr.fare), ltr = true, strike = fr.cancelled),
                    FeeTable.Cell(money(fr.fee), ltr = true, bold = true, colorRes = if (fr.billed) R.color.ink else R.color.amber_deep),
                )
            },
        )
        binding.ridesEmptyText.visibility = if (rides.isEmpty()) View.VISIBLE else View.GONE
        binding.ridesScroll.visibility = if (rides.isEmpty()) View.GONE else View.VISIBLE
        FeeTable.startAtBeginning(binding.ridesScroll)
    }

    /** بطاقة الفاتورة: المبلغ والموعد وصاحب الحساب والـ QR، مع حالتي «مُبلَّغ» و«مفتوح». */
    private fun showInvoice(inv: Invoice?) {
        shown = inv
        val f = fees
        if (inv == null || f == null) {
            binding.invoiceCard.visibility = View.GONE
            binding.payCard.visibility = View.GONE
            binding.reportedCard.visibility = View.GONE
            return
        }
        val cur = f.currency.orEmpty()
        binding.invoiceCard.visibility = View.VISIBLE
        binding.invoiceNoText.text = getString(R.string.f49_due_title, inv.invoiceNo.orEmpty())
        binding.statusPill.text = statusLabel(inv)
        binding.periodText.text = date(inv.createdAt)
        binding.amountText.text = Ui.money(inv.amount, cur)
        binding.deadlineText.text = if (inv.dueAt > 0) getString(R.string.f49_due_date, date(inv.dueAt)) else ""

        binding.reportedCard.visibility = if (inv.isReported) View.VISIBLE else View.GONE
        binding.reportedText.text = getString(R.string.fees_reported_ref, inv.reference.orEmpty())

        binding.payCard.visibility = if (inv.isOpen) View.VISIBLE else View.GONE
        if (!inv.isOpen) return
        val d = ShamCashPay.data(f, inv)
        binding.modeText.text = getString(R.string.fees_mode_manual)
        binding.payAmountText.text = getString(R.string.fees_amount_to_send, d.amountDisplay)
        binding.accountText.text = getString(R.string.fees_account_label, d.account)
        binding.holderText.text = getString(R.string.fees_account_holder, d.holder)
        binding.accountBox.visibility = if (d.account.isNotBlank()) View.VISIBLE else View.GONE
        val text = inv.qr?.takeIf { it.isNotBlank() }
        qr = text?.let { try { BarcodeEncoder().encodeBitmap(it, BarcodeFormat.QR_CODE, 480, 480) } catch (_: Exception) { null } }
        binding.qrImage.setImageBitmap(qr)
        binding.qrBox.visibility = if (qr != null) View.VISIBLE else View.GONE
    }

    private fun payWithShamCash(inv: Invoice) {
        val f = fees ?: return
        ShamCashPay.start(this, ShamCashPay.data(f, inv))
    }

    /** بلاغ دفع برقم التحويل. */
    private fun submit() {
        val inv = current() ?: return
        val ref = binding.referenceInput.text.toString().trim()
        if (ref.isEmpty()) {
            binding.formError.text = getString(R.string.fees_need_reference)
            binding.formError.visibility = View.VISIBLE
            return
        }
        binding.formError.visibility = View.GONE
        binding.submitButton.isEnabled = false
        binding.submitButton.text = getString(R.string.fees_submitting)
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.reportFeePayment(mapOf("invoice_id" to inv.id, "reference" to ref))
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    binding.referenceInput.setText("")
                    binding.resultTitle.text = getString(R.string.fees_paid_title)
                    binding.resultText.text = body.message.orEmpty()
                    binding.resultCard.visibility = View.VISIBLE
                    load()
                } else {
                    binding.formError.text = body?.error ?: ApiClient.errorMessage(resp, getString(R.string.fees_err_submit))
                    binding.formError.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                binding.formError.text = getString(R.string.fees_err_submit)
                binding.formError.visibility = View.VISIBLE
            } finally {
                binding.submitButton.isEnabled = true
                binding.submitButton.text = getString(R.string.fees_submit)
            }
        }
    }

    private fun copyAccount() {
        val f = fees ?: return
        val inv = current() ?: return
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.f49_clip_label), ShamCashPay.data(f, inv).account))
        Ui.toast(this, getString(R.string.fees_copied))
    }

    private fun saveQr() {
        val bmp = qr ?: return
        val uri = try {
            MediaStore.Images.Media.insertImage(contentResolver, bmp, current()?.invoiceNo ?: "invoice", null)
        } catch (_: Exception) { null }
        Ui.toast(this, getString(if (uri != null) R.string.fees_qr_saved else R.string.fees_qr_save_failed))
    }

    private fun statusLabel(inv: Invoice): String = inv.statusLabel?.takeIf { it.isNotBlank() } ?: getString(when {
        inv.isPaid -> R.string.fees_st_paid
        inv.isReported -> R.string.fees_st_reported
        else -> R.string.fees_st_open
    })

    private fun date(epochSeconds: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(epochSeconds * 1000))

    private fun pct(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    companion object {
        private val PRESETS = listOf(
            "today" to R.string.f49_p_today, "yesterday" to R.string.f49_p_yesterday, "week" to R.string.f49_p_week,
            "month" to R.string.f49_p_month, "last30" to R.string.f49_p_last30, "all" to R.string.f49_p_all,
        )
    }
}
