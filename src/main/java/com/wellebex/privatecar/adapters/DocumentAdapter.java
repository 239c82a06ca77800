/*
 * Shows document images in a RecyclerView, loading each one with Picasso from the configured base
 * URL plus a relative path, with a spinner until the load ends. Tapping a row opens
 * DriverDocumentDetailsActivity with the tapped position and the full path list, so the details
 * screen gets the same documents.
 */
package com.wellebex.privatecar.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.DriverDocumentDetailsActivity;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.utils.CacheHelper;

import java.io.File;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    Context context;
    List<String> paths;

    public DocumentAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.driver_document_rv_item, parent, false);

        // The holder gets the whole path list, not one path, because its click handler sends the
        // entire list along with the position.
        return new DocumentViewHolder(view, paths);
    }

    @Override
    public void onBindViewHolder(final DocumentViewHolder holder, int position) {
        // Shown on every bind, since a recycled holder may still have it hidden from a previous
        // load.
        holder.progressBar.setVisibility(View.VISIBLE);

        // Load image
        String baseUrl = CacheHelper.getConfigValue(context, "BaseURL");
        // The base URL is read from cached config under the key BaseURL on each bind; a base of B
        // and a path of docs/a.jpg give B/docs/a.jpg, as File.separator is a slash on Android.
        String url = baseUrl + File.separator + paths.get(position);
        Picasso.with(context)
                .load(url)
                .error(R.drawable.default_image)
                .into(holder.imageView, new Callback() {
                    // Both outcomes hide the progress bar; on failure Picasso shows the
                    // default_image drawable instead.
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView imageView;

        public DocumentViewHolder(View view, final List<String> paths) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            imageView = (ImageView) view.findViewById(R.id.iv_document);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SerializableListWrapper<String> wrapper = new SerializableListWrapper<String>(paths);

                    Intent intent = new Intent(imageView.getContext(), DriverDocumentDetailsActivity.class);
                    // getAdapterPosition is read at click time, so it reflects the row's current
                    // place in the adapter.
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("documents", wrapper);
                    imageView.getContext().startActivity(intent);
                }
            });
        }
    }
}
