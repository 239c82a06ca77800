/*
 * Lets the driver pick a from day and a to day and search statements between them. Both text views
 * start on today and are changed only by the date picker, so they always hold yyyy-MM-dd text,
 * which is sent as is with the access token. A successful non-empty result is grouped per day by
 * StatementGrouper and passed to the result screen inside a serializable wrapper; otherwise a
 * toast explains.
 */
package com.wellebex.privatecar.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.fragments.DatePickerFragment;
import com.wellebex.privatecar.models.responses.StatementsResponse;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.summaries.StatementGrouper;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DateHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import java.util.Calendar;

/**
 * Searches the driver's statements between two days (both today at first) and shows them grouped
 * by day in DriverStatementSearchResultActivity.
 */
public class DriverStatementsActivity extends BaseActivity implements KeyValueWriter<StatementsResponse> {
    /**
     * Shared by display, picker parsing and the request, so all three agree on the format.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private TextView fromView;
    private TextView toView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_statements);

        String today = DateHelper.formatDate(Calendar.getInstance(), DATE_PATTERN);
        fromView = (TextView) findViewById(R.id.tv_from_date);
        toView = (TextView) findViewById(R.id.tv_to_date);
        fromView.setText(today);
        toView.setText(today);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:
            case R.id.tv_to_date:
                // Both date fields share one handler; the tapped view is the one the picker writes
                // back to.
                pickDate((TextView) v);
                break;
            case R.id.btn_search:
                progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
                DriverApi.getStatements(this, this, CacheHelper.getUser(this).getAccessToken(),
                        fromView.getText().toString(), toView.getText().toString());
                break;
        }
    }

    private void pickDate(final TextView dateView) {
        DatePickerFragment picker = new DatePickerFragment();
        // Seeds the picker with the field's current text so it opens on the shown day.
        picker.parseDate(dateView.getText().toString(), DATE_PATTERN);
        picker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months start at 0, as Calendar's do, so month goes through unchanged;
                // index 2 prints as 03.
                calendar.set(year, month, day);
                dateView.setText(DateHelper.formatDate(calendar, DATE_PATTERN));
            }
        });
        // Added with a tag but no container view.
        getSupportFragmentManager().beginTransaction().add(picker, "date_picker").commit();
    }

    @Override
    public void put(StatementsResponse response, String tag) {
        progressDialog.dismiss();
        // A refusal shows the server's validation text rather than a fixed string.
        if (!response.isSuccess())
            AppUtils.showLongToast(this, response.getValidation());
        else if (response.getStatements().isEmpty())
            AppUtils.showLongToast(this, R.string.no_statements);
        else
            startActivity(new Intent(this, DriverStatementSearchResultActivity.class).putExtra("statements_groups",
                    new SerializableListWrapper<>(new StatementGrouper(response.getStatements()).groupByDay())));
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, R.string.connection_error);
    }
}
