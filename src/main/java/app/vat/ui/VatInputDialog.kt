/*
 * Shows a non-cancelable dialog with a text field prefilled with the given VAT value. Both button
 * presses go to a VatInputListener together with the field. The dialog never dismisses itself, so
 * the listener decides when to close it and reads the entered text from the field.
 */
package app.vat.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.core.library.R

class VatInputDialog(activity: Activity, vat: String) : Dialog(activity) {

    private val currentVat = vat

    var listener: VatInputListener? = null
    /**
     * Stays null until onCreate runs, which happens when the dialog is first shown.
     */
    var inputField: EditText? = null

    interface VatInputListener {
        fun onConfirm(dialog: VatInputDialog, inputField: EditText)
        fun onCancel(dialog: VatInputDialog, inputField: EditText)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)

        // Back presses and outside taps do not close the dialog, so only listener code can close
        // it.
        setCancelable(false)

        inputField = findViewById(R.id.input_field)
        inputField?.setText(currentVat)


        findViewById<Button>(R.id.negative_btn)!!.setOnClickListener {
            listener?.let {
                it.onCancel(this@VatInputDialog, inputField!!)
            }
        }
        findViewById<Button>(R.id.positive_btn)!!.setOnClickListener {
            listener?.let {
                it.onConfirm(this@VatInputDialog, inputField!!)
            }
        }
    }


}
