/*
 * Feeds a selector with a drop-down list of countries taken from a CountryData instance, while the
 * ArrayAdapter's own item list stays empty. The closed view shows a flag and code, and the
 * drop-down rows show flag, name and code, all looked up by position.
 */
package com.wellebex.privatecar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.CountryData;

public class CountryAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    /**
     * Every adapter instance builds its own CountryData, and all lookups below use the same
     * position index into it.
     */
    private CountryData countryData = new CountryData();

    public CountryAdapter(Context context) {
        // Resource id 0 and no items: getView and getDropDownView are both overridden, so the base
        // class never inflates a layout itself.
        super(context, 0);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_country_drop, parent, false);

            holder = new CountryViewHolder();
            holder.flagView = (ImageView) view.findViewById(R.id.image);
            holder.nameView = (TextView) view.findViewById(R.id.country_name);
            holder.codeView = (TextView) view.findViewById(R.id.country_code);
            // The holder is stored in the tag so a recycled drop-down row skips the findViewById
            // calls.
            view.setTag(holder);
        } else
            holder = (CountryViewHolder) view.getTag();

        holder.nameView.setText(countryData.getName(position));
        holder.codeView.setText(countryData.getCode(position));
        holder.flagView.setImageResource(countryData.getFlagResource(view.getContext(), position));

        return view;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View view;

        if (contentView == null)
            view = inflater.inflate(R.layout.item_country, null);
        else
            view = contentView;

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(countryData.getFlagResource(view.getContext(), position));

        TextView tv = (TextView) view.findViewById(R.id.code);
        tv.setText(countryData.getCode(position));

        return view;
    }

    @Override
    public int getCount() {
        // The count comes from CountryData, so positions range from 0 to its country count minus
        // one.
        return countryData.getCountries().length;
    }

    private static class CountryViewHolder {
        public ImageView flagView;
        public TextView nameView;
        public TextView codeView;
    }
}
