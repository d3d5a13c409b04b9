/*
 * Shows vehicle details in an alert dialog with a single OK button. The static factories store
 * values in the fragment's argument Bundle under the KEY_ constants, which the framework keeps
 * when the fragment is recreated. onCreateDialog reads them back to build the message. The message
 * uses only the driver names, vehicle type, make and registration keys.
 */
package com.nordanix.taxiwatcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

public class ExampleDialog extends AppCompatDialogFragment {
    public static final String KEY_VEHICLE_ID = "vehicleId";
    public static final String KEY_SUM = "sum";
    public static final String KEY_TIME = "time";
    public static final String KEY_RIDES = "rides";
    public static final String KEY_MARKA = "marka";
    public static final String KEY_REGISTRACIJA = "registracija";
    public static final String KEY_TIP_VOZILA = "tip";
    public static final String KEY_PREZIME_VOZACA = "prezime";
    public static final String KEY_IME_VOZACA = "ime";

    public static ExampleDialog newInstance(String sum, String vehicleId, String time, String rides, String marka, String registracija) {
        ExampleDialog dialog = new ExampleDialog();
        Bundle args = new Bundle();
        args.putString(KEY_SUM, sum);
        args.putString(KEY_VEHICLE_ID, vehicleId);
        args.putString(KEY_TIME, time);
        args.putString(KEY_RIDES, rides);
        args.putString(KEY_MARKA, marka);
        args.putString(KEY_REGISTRACIJA, registracija);
        dialog.setArguments(args);

        return dialog;
    }
    /**
     * Supplies exactly the five keys that onCreateDialog reads.
     */
    public static ExampleDialog newInstance(String ime, String prezime, String tip_vozila, String marka, String registracija) {
        ExampleDialog dialog = new ExampleDialog();
        Bundle args = new Bundle();
        args.putString(KEY_IME_VOZACA, ime);
        args.putString(KEY_PREZIME_VOZACA, prezime);
        args.putString(KEY_TIP_VOZILA, tip_vozila);
        args.putString(KEY_MARKA, marka);
        args.putString(KEY_REGISTRACIJA, registracija);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.informacijeOVozilu));
        // Builds four lines: driver first and last name, vehicle type, make, then registration,
        // each after its localized label and a space. For example, ime "A" and prezime "B" give
        // the first line as the label followed by " A B".
        StringBuilder sb = new StringBuilder("");
        sb.append(getResources().getString(R.string.vozac) + " ").append(getArguments().getString(KEY_IME_VOZACA) + " ")
                .append(getArguments().getString(KEY_PREZIME_VOZACA) + "\n").append(getResources().getString(R.string.tip_vozila) + " ").append(getArguments().getString(KEY_TIP_VOZILA) + "\n")
                .append(getResources().getString(R.string.marka_vozila) + " ").append(getArguments().getString(KEY_MARKA) + "\n")
                .append(getResources().getString(R.string.registracija) + " ").append(getArguments().getString(KEY_REGISTRACIJA));

        builder.setMessage(sb.toString());
        // The button only dismisses the dialog; no result is passed back to the activity.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });

        return builder.create();
    }
}
