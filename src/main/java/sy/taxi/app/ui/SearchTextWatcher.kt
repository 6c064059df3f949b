package sy.taxi.app.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Search field watcher: while [editText] has focus, every edit asks the activity for suggestions. */
class SearchTextWatcher(
    private val editText: EditText,
    private val activity: RiderActivity,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Programmatic text changes on an unfocused field, such as filling in a chosen address,
        // must not trigger new suggestions.
        if (editText.hasFocus()) activity.suggest(s?.toString().orEmpty())
    }
}
