/*
 * Offers Arabic and English buttons and passes the chosen Language to the LanguageListener given
 * at construction. One shared onClick maps each button id to its enum value.
 */
package com.wellebex.privatecar.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.enums.Language;

public class LanguageDialog extends StyledDialog implements View.OnClickListener {

    private Button arabicButton;
    private Button englishButton;
    /**
     * Called without a null check in onClick, so it must be non-null.
     */
    private LanguageListener listener;

    public interface LanguageListener {
        void onLanguageSelected(Language language);
    }

    public LanguageDialog(Context context, LanguageListener listener) {
        super(context);
        setContentView(R.layout.dialog_change_language);
        this.listener = listener;

        arabicButton = (Button) findViewById(R.id.btn_arabic);
        englishButton = (Button) findViewById(R.id.btn_english);

        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, so closing it after a choice is left to the
        // listener or the caller.
        switch (v.getId()) {
            case R.id.btn_english:
                listener.onLanguageSelected(Language.ENGLISH);
                break;
            case R.id.btn_arabic:
                listener.onLanguageSelected(Language.ARABIC);
                break;
        }
    }
}
