/*
 * Binds a list of CarInfo to a spinner, showing each car's interni_broj and registracija in one
 * row layout that serves both the closed spinner and its drop-down list.
 */
package com.nordanix.taxiwatcher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CarsSpinnerAdapter extends ArrayAdapter<CarInfo> {

    public CarsSpinnerAdapter(@NonNull Context context, ArrayList<CarInfo> carInfos) {
        // Resource id 0 is passed because rows are inflated in initView, not by ArrayAdapter's
        // default text view.
        super(context, 0, carInfos);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is; only a null convertView triggers inflation, and parent
        // is used only for layout parameters.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.cars_spinner_row, parent, false);
        }

        TextView iBroj = v.findViewById(R.id.i_broj);
        TextView registracija = v.findViewById(R.id.registracija);
        CarInfo carInfo = getItem(position);

        if (carInfo != null) {

            iBroj.setText(carInfo.getInterni_broj());
            registracija.setText(carInfo.getRegistracija());

        }
        return v;
    }
}
