package sy.taxi.app.ui

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import sy.taxi.app.R
import sy.taxi.app.data.CityPlace
import sy.taxi.app.data.Places

/**
 * مكوّن اختيار مكان مشترك مع قابلية البحث.
 *
 *  - يعرض قائمة قابلة للتمرير (ListView عادي).
 *  - يضيف حقل بحث فوق القائمة (تصفية فورية عبر [Places.search]).
 *
 * الحصر: لا يختار المستخدم إلا من القائمة المعروضة نفسها، وكل عنصر فيها مكان من [Places.all] —
 * لا يوجد أي إدخال حر للإحداثيات/الاسم.
 */
object PlacePicker {

    /**
     * يعرض مربع حوار فيه حقل بحث + قائمة قابلة للتمرير لكل الأماكن المتاحة ([Places.all]).
     *
     * @param activity مضيف الحوار.
     * @param title عنوان الحوار (مثلاً «اختر مكان البداية»).
     * @param onPick يُستدعى بالمكان الموافق لما اختاره المستخدم بعد [Places.search].
     */
    fun show(activity: Activity, title: String, onPick: (CityPlace) -> Unit) {
        val all = Places.all(activity)
        if (all.isEmpty()) return // لا أماكن إطلاقاً: لا شيء يختار منه

        // القائمة الحالية المعروضة (تتغيّر بالبحث)؛ تحتفظ بالعناصر الكاملة لتمريرها إلى onPick.
        var shown: List<CityPlace> = all
        fun labels(list: List<CityPlace>): List<String> = list.map(Places::label)

        val dp = activity.resources.displayMetrics.density
        val pad = (16 * dp).toInt()

        // حقل البحث (فوق القائمة، في صفّ واحد)
        val searchBox = EditText(activity).apply {
            hint = activity.getString(R.string.place_search_hint)
            isSingleLine = true
            setPadding(pad, pad, pad, pad)
        }
        // عدّاد صغير: «N نتيجة» يحدَّث مع التصفية ليعطي تغذية راجعة فورية.
        val counter = TextView(activity).apply {
            setPadding(pad, 0, pad, pad / 2)
            textSize = 12f
            setTextColor(ContextCompat.getColor(activity, R.color.ink_soft))
            gravity = Gravity.START // يتبع RTL/LTR تلقائياً
        }
        fun updateCounter() {
            counter.text = activity.getString(R.string.place_results, shown.size)
        }
        // تحذير يُرى فقط عندما تَعرض [Places] الأماكن المضمَّنة في التطبيق بدل القاعدة المعتادة.
        val builtinWarning = TextView(activity).apply {
            setPadding(pad, 0, pad, pad / 2)
            textSize = 12f
            setTextColor(ContextCompat.getColor(activity, R.color.amber_deep))
            text = activity.getString(R.string.place_builtin_warning)
            visibility = if (Places.isBuiltin()) android.view.View.VISIBLE else android.view.View.GONE
        }
        val listView = ListView(activity)

        // The adapter gets a mutable copy because clear and addAll change its backing list;
        // handing it an immutable list would throw on the first search.
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, labels(shown).toMutableList())
        listView.adapter = adapter
        // Called once here so the count shows before any typing; afterwards only the text watcher
        // refreshes it.
        updateCounter()

        // التخطيط: عمود يحوي [حقل البحث | التحذير | عدّاد | القائمة القابلة للتمرير].
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(searchBox)
            addView(builtinWarning)
            addView(counter)
            addView(listView)
        }

        val dialog = AlertDialog.Builder(activity).setTitle(title).setView(layout)
            .setNegativeButton(R.string.cancel, null)
            .create()

        // تصفية فورية عند كل تغيير في نص البحث.
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty query goes to Places.search as an empty string rather than null.
                shown = Places.search(all, s?.toString().orEmpty())
                // The label list is refilled in the same handler that reassigns shown, keeping row
                // positions aligned with shown for the click listener.
                adapter.clear()
                adapter.addAll(labels(shown))
                adapter.notifyDataSetChanged()
                updateCounter()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        listView.setOnItemClickListener { _, _, position, _ ->
            shown.getOrNull(position)?.let(onPick)
            dialog.dismiss()
        }
        dialog.show()
    }
}
