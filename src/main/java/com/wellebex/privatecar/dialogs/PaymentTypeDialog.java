/*
 * Offers cash or account-credit payment and hands the choice to the PaymentTypeListener. Both
 * buttons share one onClick that maps the clicked view id to a PaymentType value.
 */
package com.wellebex.privatecar.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.enums.PaymentType;

public class PaymentTypeDialog extends StyledDialog implements View.OnClickListener {

    private Button cashButton;
    private Button creditButton;
    private PaymentTypeListener listener;

    public interface PaymentTypeListener {
        void onPaymentTypeSelected(PaymentType paymentType);
    }

    public PaymentTypeDialog(Context context, PaymentTypeListener listener) {
        super(context);
        setContentView(R.layout.dialog_payment_type);
        this.listener = listener;

        cashButton = (Button) findViewById(R.id.btn_cash);
        creditButton = (Button) findViewById(R.id.btn_account_credit);

        cashButton.setOnClickListener(this);
        creditButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog stays open after a choice, so dismissing it is up to the listener or the
        // caller. Clicks from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.btn_cash:
                listener.onPaymentTypeSelected(PaymentType.CASH);
                break;
            case R.id.btn_account_credit:
                listener.onPaymentTypeSelected(PaymentType.ACCOUNT_CREDIT);
                break;
        }
    }
}
