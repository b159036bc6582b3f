package app.common.core.model

/**
 * Why the server refused a VAT number: the number as it read it and the reason.
 */
class VatCheckError(val vatNumber: String, val reason: String)
