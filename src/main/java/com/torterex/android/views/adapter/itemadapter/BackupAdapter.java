/*
 * Shows a list of Drive backups, one row per AppBackup, with its modification time and its size in
 * readable units. Tapping a row opens a dialog that repeats those two values. The dialog's restore
 * button hands the backup's Drive file to the hosting BackupActivity, and its cancel button closes
 * the dialog. The list passed to the constructor is kept by reference and not copied here, so the
 * caller's later changes show up once the adapter is notified.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.drive.DriveId;
import com.torterex.android.R;
import com.torterex.android.backup.AppBackup;
import com.torterex.android.backup.BackupActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.ViewHolder> {

    private Context context;

    private List<AppBackup> mItems;

    private SimpleDateFormat dateFormatter;

    public BackupAdapter(Context context, List<AppBackup> items) {
        this.context = context;
        mItems = items;
        // One formatter is shared by every row: a day/month/two-digit-year date, then a 12-hour
        // clock with an AM/PM marker, in the device's default locale.
        dateFormatter = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_drive_backup, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppBackup item = mItems.get(position);
        // A null entry returns without binding, so a recycled row keeps the text it was last bound
        // to.
        if (item == null) return;
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * This is an inner, non-static class so that bind and its listeners can reach the adapter's
     * context and dateFormatter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_history_name)
        TextView typeTextView;

        @BindView(R.id.item_history_time)
        TextView modifiedTextView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bind(AppBackup appBackup) {
            final DriveId driveId = appBackup.getDriveId();
            // Both strings are computed once here and captured by the click listener below, so the
            // dialog shows exactly what the row shows.
            final String modified = dateFormatter.format(appBackup.getModifiedDate());
            // formatFileSize renders the byte count with a unit suffix suited to the context's
            // locale. Note that typeTextView receives this size and modifiedTextView receives the
            // time.
            final String size = Formatter.formatFileSize(itemView.getContext(), appBackup.getBackupSize());
            modifiedTextView.setText(modified);
            typeTextView.setText(size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new Dialog is built on every tap, using the constructor's context; a
                    // Dialog needs an Activity context to be shown.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_backup_restore);

                    TextView createdTextView = dialog.findViewById(R.id.dialog_backup_restore_created);
                    TextView sizeTextView = dialog.findViewById(R.id.dialog_backup_restore_size);
                    Button restoreButton = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
                    Button cancelButton = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);

                    createdTextView.setText(modified);
                    sizeTextView.setText(size);

                    restoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BackupActivity) context).downloadFromDrive(driveId.asDriveFile());
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }
    }
}
