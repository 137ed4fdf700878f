/*
 * Shows a loading dialog built from the download-info layout in place of the stock progress view.
 * When onCreate runs it hides the accept button, tints the spinner with the primary colour and
 * picks the message text from the flags given to the constructor.
 */
package com.norrato.smartappcity.general.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;

public class MyProgressDialog extends ProgressDialog {

    boolean searchCommerce=false;
    /**
     * Kept because onCreate reads the spinner tint colour from this context's resources.
     */
    Context context;
    boolean isScan=false;

    public MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyProgressDialog(Context context, boolean searchCommerce) {
        super(context);
        this.context = context;
        this.searchCommerce=searchCommerce;
    }

    public MyProgressDialog(Context context, boolean searchCommerce, boolean isScan) {
        super(context);
        this.context = context;
        this.searchCommerce=searchCommerce;
        this.isScan=isScan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the stock progress content, so the views looked up below come from this layout.
        setContentView(R.layout.dialog_download_info);
        Button b = (Button) findViewById(R.id.btn_aceptar);
        b.setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.tv_mensaje_publica);
        tv.setTypeface(MyApplication.font_light);
        ProgressBar pb = (ProgressBar) findViewById(R.id.pb_loading);
        Drawable mDrawable = pb.getIndeterminateDrawable();
        // SRC_ATOP recolours only the pixels the spinner draws, leaving its transparent areas
        // untouched.
        mDrawable.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        pb.setVisibility(View.VISIBLE);
        // isScan is tested first, so with both flags true the prizes message is shown. With both
        // false, the message keeps the layout's own text.
        if (isScan) {
            tv.setText(R.string.retrieving_prizes);
        } else if (searchCommerce) {
            tv.setText(R.string.retrieving_commerces);
        }

    }

}
