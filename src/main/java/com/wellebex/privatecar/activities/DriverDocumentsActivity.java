/*
 * Fetches the driver's documents and fills a vertical list with them. onCreate shows the inherited
 * progress dialog and starts the request, and the result comes back through one of the two put
 * callbacks. Each callback dismisses the dialog first. A missing or empty list only shows a toast
 * and leaves the list without an adapter.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.DocumentAdapter;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.responses.DocumentsResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Lists the driver's document images from the backend; tapping one opens the details pager
 * (DocumentAdapter does that).
 */
public class DriverDocumentsActivity extends BaseActivity implements KeyValueWriter<DocumentsResponse> {
    private RecyclerView documentsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_documents);

        documentsView = (RecyclerView) findViewById(R.id.rv_documents);
        documentsView.setLayoutManager(new LinearLayoutManager(this));
        // Declares that item changes do not resize the RecyclerView itself, letting it skip a
        // layout pass.
        documentsView.setHasFixedSize(true);

        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        DriverApi.getDocuments(this, this, CacheHelper.getUser(this).getAccessToken());
    }

    @Override
    public void put(DocumentsResponse response, String tag) {
        progressDialog.dismiss();
        if (response.getDocuments() == null || response.getDocuments().isEmpty()) {
            AppUtils.showLongToast(this, R.string.you_have_no_documents);
            return;
        }
        // The adapter is created once per successful load and receives the response list as is.
        documentsView.setAdapter(new DocumentAdapter(this, response.getDocuments()));
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, R.string.connection_error);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog still up at teardown from outliving the activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }
}
