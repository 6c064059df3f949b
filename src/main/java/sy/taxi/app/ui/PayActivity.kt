/*
 * Resolves a ride payment code, fetches its fare details and lets the customer settle it from the
 * wallet or by recording a ShamCash transfer. The code can come from typed input, a scanned QR or
 * a launching link, and every path writes it into the shared code field before calling
 * loadPayment. Both pay methods later send whatever code holds. The payment details and the config
 * flag load in parallel, so show keeps the response in lastResponse and whichever request finishes
 * last decides which controls are visible. A successful payment shows a toast and finishes the
 * activity.
 */
package sy.taxi.app.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.PayResponse
import sy.taxi.app.data.PaymentInfo
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.databinding.ActivityPayBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Ui

/**
 * Scan a ride's payment QR (or enter its code), see the fare breakdown, then either pay from the
 * in-app wallet (if there is enough balance) or confirm a ShamCash transfer by its reference.
 * A deep link may carry the code in its "c" query parameter.
 */
class PayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPayBinding
    private var code: String = ""
    private var payment: PaymentInfo? = null
    /** Set after a load so the payment visibility can be re-applied once config arrives. */
    private var lastResponse: PayResponse? = null
    /** Whether customer payment is enabled — loaded from config; false (hidden) until loaded. */
    private var customerPaymentEnabled = false

    /**
     * The launcher is registered as a field so that registration happens before the activity
     * starts. A cancelled scan yields null contents, which returns early and leaves the current
     * code and screen untouched.
     */
    private val scanner = registerForActivityResult(ScanContract()) { result ->
        val raw = result.contents ?: return@registerForActivityResult
        code = extractCode(raw)
        binding.codeInput.setText(code)
        loadPayment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)
        // A link carrying c loads the payment immediately. The flag request is only started at the
        // end of onCreate, so the ride can be shown before the flag arrives.
        intent?.data?.getQueryParameter("c")?.let { q ->
            code = q.uppercase()
            binding.codeInput.setText(code)
            loadPayment()
        }
        binding.scanButton.setOnClickListener { openScanner() }
        binding.loadButton.setOnClickListener {
            // Typed input is trimmed and uppercased, so " ab12 " is sent as "AB12".
            code = binding.codeInput.text.toString().trim().uppercase()
            loadPayment()
        }
        binding.payWalletButton.setOnClickListener { payFromWallet() }
        binding.payShamCashButton.setOnClickListener { payShamCash() }
        loadPaymentFlag()
    }

    /** Load the customer-pay flag; if it arrives after a ride is shown, re-apply the reveal. */
    private fun loadPaymentFlag() {
        lifecycleScope.launch {
            // Any exception, an error body or a missing field leaves the flag false. The payment
            // buttons then stay hidden and the cash note is shown instead.
            customerPaymentEnabled = try {
                val resp = ApiClient.service(sy.taxi.app.data.api.AccountApi::class.java).config()
                resp.body()?.customerPaymentEnabled == true
            } catch (e: Exception) {
                false
            }
            // This replays the last successful load so the visibility matches the newly loaded
            // flag.
            lastResponse?.let { show(it) }
        }
    }

    /** Show the whole payment block only for a payable ride when customer payment is enabled;
     *  otherwise show the cash note — and only for a payable, outstanding ride. */
    private fun applyPaymentMode(payable: Boolean) {
        if (payable && customerPaymentEnabled) {
            binding.payWalletButton.visibility = View.VISIBLE
            binding.payDivider.visibility = View.VISIBLE
            binding.shamCashText.visibility = View.VISIBLE
            binding.referenceInput.visibility = View.VISIBLE
            binding.payShamCashButton.visibility = View.VISIBLE
            binding.payCashNote.visibility = View.GONE
        } else {
            binding.payWalletButton.visibility = View.GONE
            binding.payDivider.visibility = View.GONE
            binding.shamCashText.visibility = View.GONE
            binding.referenceInput.visibility = View.GONE
            binding.payShamCashButton.visibility = View.GONE
            // Inside this branch, payable already implies the flag is off, so the note shows
            // exactly when payable is true. An already paid ride therefore hides every control,
            // including the note.
            binding.payCashNote.visibility = if (payable && !customerPaymentEnabled) View.VISIBLE else View.GONE
        }
    }

    /** Accepts a raw CODE or a link carrying c=CODE from the QR. */
    private fun extractCode(raw: String): String {
        // For "pay?c=ab12&x=1", i points at "c=", the text after it is "ab12&x=1", and cutting at
        // '&' gives "AB12". Input without "c=", such as " ab12 ", becomes "AB12".
        val i = raw.indexOf("c=")
        return if (i >= 0) raw.substring(i + 2).substringBefore('&').trim().uppercase()
        else raw.trim().uppercase()
    }

    private fun openScanner() {
        // The scanner accepts only QR codes and allows rotation. Its result arrives in the scanner
        // callback.
        scanner.launch(
            ScanOptions()
                .setPrompt(getString(R.string.pay_scan_prompt))
                .setBeepEnabled(true)
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        )
    }

    private fun loadPayment() {
        // A blank code shows a toast and sends no request.
        if (code.isBlank()) {
            Ui.toast(this, getString(R.string.pay_need_code)); return
        }
        setLoading(true)
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.paymentInfo(code)
                // The spinner is hidden before the result is handled, and the catch block hides it
                // too, so it never stays visible.
                setLoading(false)
                val data = resp.body()
                // Success needs both an HTTP success and success in the body. On failure, the
                // server's error text is preferred over the generic message.
                if (resp.isSuccessful && data?.success == true) {
                    payment = data.payment
                    show(data)
                } else {
                    binding.detailCard.visibility = View.GONE
                    // Clearing lastResponse stops a late-arriving config flag from redisplaying a
                    // ride that no longer matches the code.
                    lastResponse = null
                    Ui.toast(this@PayActivity, data?.error ?: getString(R.string.pay_invalid_code))
                }
            } catch (e: Exception) {
                setLoading(false)
                Ui.toast(this@PayActivity, getString(R.string.pay_conn_error))
            }
        }
    }

    private fun show(data: PayResponse) {
        // A response without payment returns before lastResponse is updated, so the previous
        // display remains.
        val p = data.payment ?: return
        val ride = data.ride
        // The response is stored before rendering so loadPaymentFlag can replay it later.
        lastResponse = data

        binding.detailCard.visibility = View.VISIBLE
        // Driver line (when present) + the route.
        val line = buildString {
            ride?.driver?.let {
                append(getString(R.string.pay_driver_line, it.name, it.car, it.plate)).append("\n")
            }
            // Missing pickup or destination addresses are formatted as empty strings.
            append(getString(R.string.pay_route, ride?.pickup?.address ?: "", ride?.destination?.address ?: ""))
        }
        binding.rideText.text = line
        binding.amountText.text = Ui.money(p.amount, p.currency)
        binding.breakdownText.text = getString(
            R.string.pay_breakdown,
            Ui.money(p.commission, p.currency),
            Ui.money(p.driverShare, p.currency),
        )

        // Reveal the pay buttons only when this is the customer's own unpaid payment and
        // customer payment is enabled.
        applyPaymentMode(!p.isPaid && p.isMine)

        // applyPaymentMode has already hidden the buttons in this case. Disabling them as well and
        // replacing the breakdown text with a status message still applies.
        if (p.isPaid) {
            binding.payWalletButton.isEnabled = false
            binding.payShamCashButton.isEnabled = false
            binding.breakdownText.setText(R.string.pay_already_paid)
            return
        }
        if (!p.isMine) {
            binding.payWalletButton.isEnabled = false
            binding.payShamCashButton.isEnabled = false
            binding.breakdownText.setText(R.string.pay_other_customer)
            return
        }
        // For the customer's own unpaid ride, ShamCash is always enabled, while the wallet button
        // depends on canPayFromWallet. Its label shows either the balance or the
        // insufficient-funds text.
        binding.payWalletButton.isEnabled = p.canPayFromWallet
        binding.payShamCashButton.isEnabled = true
        binding.payWalletButton.text = if (p.canPayFromWallet)
            getString(R.string.pay_wallet_with_balance, Ui.money(p.walletBalance, p.currency))
        else getString(R.string.pay_wallet_insufficient)
        binding.shamCashText.text = p.shamCash?.let {
            // The recipient name is appended only when it is not blank. Without shamCash data, the
            // generic instructions are shown.
            getString(R.string.pay_shamcash_to, Ui.money(p.amount, p.currency), it.number) +
                (if (it.name.isNotBlank()) " — ${it.name}" else "")
        } ?: getString(R.string.pay_shamcash_generic)
    }

    private fun payFromWallet() {
        setLoading(true)
        lifecycleScope.launch {
            try {
                // No balance check happens on the client. The button's enabled state and the
                // server's reply decide the outcome, and the server's message is preferred for the
                // success toast.
                val resp = ApiClient.api.payFromWallet(code)
                setLoading(false)
                val data = resp.body()
                if (resp.isSuccessful && data?.success == true) {
                    Ui.toast(this@PayActivity, data.message ?: getString(R.string.pay_success)); finish()
                } else {
                    Ui.toast(this@PayActivity, data?.error ?: getString(R.string.pay_failed))
                }
            } catch (e: Exception) {
                setLoading(false); Ui.toast(this@PayActivity, getString(R.string.pay_conn_error))
            }
        }
    }

    private fun payShamCash() {
        // A reference is required before sending. It is posted together with Session.phone as the
        // sender's phone.
        val ref = binding.referenceInput.text.toString().trim()
        if (ref.isBlank()) { Ui.toast(this, getString(R.string.pay_need_reference)); return }
        setLoading(true)
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.payShamCash(
                    code, mapOf("reference" to ref, "senderPhone" to Session.phone)
                )
                setLoading(false)
                val data = resp.body()
                if (resp.isSuccessful && data?.success == true) {
                    Ui.toast(this@PayActivity, getString(R.string.pay_transfer_saved)); finish()
                } else {
                    Ui.toast(this@PayActivity, data?.error ?: getString(R.string.pay_transfer_failed))
                }
            } catch (e: Exception) {
                setLoading(false); Ui.toast(this@PayActivity, getString(R.string.pay_conn_error))
            }
        }
    }

    private fun setLoading(on: Boolean) {
        // One progress indicator is shared by all three requests. It only toggles visibility and
        // does not block repeated taps.
        binding.progress.visibility = if (on) View.VISIBLE else View.GONE
    }
}
