/*
 * Binds a list of Publication objects to RecyclerView rows showing date, title, file size, a
 * remote image and a download/open button. The button's label and its action both depend on
 * whether a non-empty file with the URL's last path segment already exists in the app folder on
 * external storage. When the file exists, the click is passed to PublicationsListener to open it.
 * Otherwise a confirmation dialog shows the file size and, on accept, starts a DownloadFile task.
 * That task receives the row's progress views, the button and the listener. Each ViewHolder keeps
 * the publication it was last bound to, because its click listener is created once and reads that
 * field.
 */
package com.norrato.smartappcity.publications.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.tasks.DownloadFile;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.HoloCircularProgressBar;
import com.norrato.smartappcity.publications.listener.PublicationsListener;
import com.norrato.smartappcity.publications.models.Publication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Adaptador para cada linea del listado de las publicaciones
 */
public class PublicationsAdapter
        extends RecyclerView.Adapter<PublicationsAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it directly, so
     * changes to it need a matching notify call.
     */
    private ArrayList<Publication> publications;

    private int itemLayout;
    private Context context;
    /**
     * Dialogs are built on the activity, while resources, strings and Picasso use context.
     */
    private Activity activity;
    /**
     * Receives open requests directly, and is also handed to every DownloadFile task.
     */
    private PublicationsListener mListener;

    public PublicationsAdapter(Activity activity, Context context, int item, ArrayList<Publication> data, PublicationsListener listener) {
        this.context        = context;
        this.itemLayout     = item;
        this.publications   = data;
        this.mListener      = listener;
        this.activity       = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The id check below keeps the progress view and disabled button when the same publication
        // is rebound during its own download, and resets them otherwise; data.id must be non-null
        // for it.
        final Publication data = publications.get(position);

        // A recycled holder may still show the progress and disabled button of another
        // publication's download.
        if (holder.publication == null || !data.id.equals(holder.publication.id)) {
            holder.rl_load_image.setVisibility(View.GONE);
            holder.btn_download_file.setClickable(true);
            holder.btn_download_file.setEnabled(true);
        }
        // The click listener reads this field at click time, so it always acts on the publication
        // currently shown in this row.
        holder.publication = data;
        holder.position = position;

        // [CUSTOM FONT]
        holder.tv_publication_date.setTypeface(MyApplication.font_num_light);
        holder.tv_publication_title.setTypeface(MyApplication.font_regular);
        holder.tv_publication_size.setTypeface(MyApplication.font_num_light);
        holder.btn_download_file.setTypeface(MyApplication.font_regular);

        // [DATOS]
        holder.tv_publication_date.setText(Methods.formatFechaSinHora(context, data.publication_date));
        holder.tv_publication_title.setText(data.title);

        // [BOTON]
        String url_file     = data.url_file;
        // The local file name is the text after the last slash, e.g. ".../docs/report.pdf" gives
        // "report.pdf". A URL without a slash gives the whole string, since -1 + 1 is 0. url_file
        // must be non-null.
        String name_file    = (url_file.substring(url_file.lastIndexOf("/") + 1));

        // The click handler builds the same path again, so both must change together.
        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + name_file);

        // A zero-byte file counts as not downloaded and shows "descargar".
        if (pdfFile.exists() && pdfFile.length() > 0)
            holder.btn_download_file.setText(R.string.abrir);
        else
            holder.btn_download_file.setText(R.string.descargar);

        // [TAMAÑO DEL ARCHIVO]
        holder.tv_publication_size.setText(data.file_size);

        // [IMAGE]
        String url_image = data.url_image;

        // [IMAGE LOADING]
        holder.pb_image_loading.getIndeterminateDrawable()
                .setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        // The spinner is shown on every bind and hidden either by the Picasso callback or by the
        // else branch.
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        if (url_image != null && !url_image.equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(url_image)
                    .fit()
                    .centerInside()
                    .into(holder.iv_publication_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Cancelling the request on the recycled ImageView stops a pending load for an earlier
            // publication from landing in this row before it is cleared.
            Picasso.with(context).cancelRequest(holder.iv_publication_image);

            holder.iv_publication_image.setImageBitmap(null);
            holder.pb_image_loading.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return publications.size();
    }

    /**
     * Caches the row's views and owns the per-row download flow. It also implements
     * View.OnClickListener, but the button uses its own listener set in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Publication publication;
        int position;

        private RelativeLayout rl_load_image;
        private HoloCircularProgressBar pb_load_image;
        private ProgressBar pb_image_loading;
        private ImageView iv_publication_image;
        private TextView tv_publication_date;
        private TextView tv_publication_title;
        private TextView tv_publication_size;
        private Button btn_download_file;

        /**
         * Overwritten on every click; the dialog gets the URL as an argument instead of reading
         * these fields.
         */
        String url_file, name_file;
        File pdfFile;

        public ViewHolder(View itemView) {
            super(itemView);

            rl_load_image           = itemView.findViewById(R.id.rl_load_image);
            pb_load_image           = itemView.findViewById(R.id.pb_load_image);
            pb_image_loading        = itemView.findViewById(R.id.pb_image_loading);
            iv_publication_image    = itemView.findViewById(R.id.iv_publication_image);
            tv_publication_date     = itemView.findViewById(R.id.tv_publication_date);
            tv_publication_title    = itemView.findViewById(R.id.tv_publication_title);
            tv_publication_size     = itemView.findViewById(R.id.tv_publication_size);
            btn_download_file       = itemView.findViewById(R.id.btn_download_file);

            btn_download_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wrapped in double quotes for the dialog text, e.g. "Plan" (2 MB).
                    String tittle_file  = "\"" + publication.title + "\"";
                    url_file            = publication.url_file;
                    name_file           = (url_file.substring(url_file.lastIndexOf("/") + 1));
                    pdfFile             = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + name_file);

                    // Same existence and non-empty test as in onBindViewHolder, checked again
                    // because the file may have appeared since the row was bound.
                    if (pdfFile.exists() && pdfFile.length() > 0) {
                        // [STATISTICS]
                        Bundle pBundle = new Bundle();
                        pBundle.putString("item_id", publication.id);
                        Methods.sendStatistics("Publication_open", pBundle);
                        // Opening sends two statistics events with the same item_id bundle,
                        // whereas a download sends one.
                        Methods.sendStatistics("Publicacion", pBundle);

                        // [ACTIVAR BOTON]
                        btn_download_file.setClickable(true);
                        // Re-enables the button and hides the progress view in case an earlier
                        // download on this row left them in that state.
                        btn_download_file.setEnabled(true);
                        rl_load_image.setVisibility(View.GONE);

                        // [ABRIR PDF]
                        mListener.clickDownloadFile(name_file, true);
                    } else {
                        // [STATISTICS]
                        Bundle pBundle = new Bundle();
                        pBundle.putString("item_id", publication.id);
                        Methods.sendStatistics("Publication_download", pBundle);

                        // [DESCARGAR DIALOGO ALERTA SI ES NECESARIO]
                        showSizeFile(tittle_file, url_file, publication.file_size);
                    }

                }
            });
        }

        /**
         * Dialogo alerta del tamaño del archivo
         * @param title         Título del archivo
         * @param file_name     URL del archivo
         * @param size          Tamaño del archivo
         */
        private void showSizeFile(final String title, final String file_name, final String size) {
            // A Dialog needs a window-backed context, hence activity rather than context.
            final Dialog d_size = new Dialog(activity);
            d_size.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_size.setCancelable(true);
            d_size.setContentView(R.layout.dialog_download_file);
            Methods.styleHeaderDialog(context, d_size);

            // Mensaje
            TextView tv_hour = d_size.findViewById(R.id.tv_mensaje_publica);
            tv_hour.setTypeface(MyApplication.font_light);
            // The download_alert string receives the quoted title followed by the size in
            // parentheses.
            tv_hour.setText(context.getString(R.string.download_alert, title + " (" + size + ")"));

            Button btn_si = d_size.findViewById(R.id.btn_aceptar);
            btn_si.setTypeface(MyApplication.font_regular);
            btn_si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d_size.dismiss();

                    // [ACTIVAR PROGRESO]
                    rl_load_image.setVisibility(View.VISIBLE);

                    // [DESCARGAR ARCHIVO]
                    btn_download_file.setClickable(false);
                    // Disabled before the task starts so a second tap cannot launch another
                    // download. Nothing here re-enables it, and onBindViewHolder does so only when
                    // the holder is bound to a different publication.
                    btn_download_file.setEnabled(false);

                    // Derived with the same last-slash rule as the existence check, so both refer
                    // to the same file name.
                    String name_file = file_name.substring(file_name.lastIndexOf("/") + 1);

                    // [TAREA DESCARGAR PDF]
                    DownloadFile downloadFile = new DownloadFile(file_name, name_file, mListener, rl_load_image, pb_load_image, btn_download_file);
                    // The task gets this row's progress layout, circular progress bar and button,
                    // along with the listener.
                    downloadFile.execute();
                }
            });

            Button btn_no = d_size.findViewById(R.id.btn_cancelar);
            btn_no.setTypeface(MyApplication.font_regular);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d_size.dismiss();
                }
            });

            // Cancelable, so a back press closes it just like the cancel button, without
            // downloading.
            d_size.show();
        }

        @Override
        public void onClick(View v) {

        }

    }

}
