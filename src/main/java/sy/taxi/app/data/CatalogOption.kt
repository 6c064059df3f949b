package sy.taxi.app.data

/** خيار من كتالوج الخادم (خدمة، مركبة، شرط، حقل ناقص): مفتاح ثابت وعنوان معروض. */
data class CatalogOption(
    val key: String = "",
    val label: String = ""
)
