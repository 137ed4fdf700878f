/*
 * Drives the payments section end to end on a Robolectric main activity. It walks the four step
 * fragments of the section's pager and checks that each step refuses bad input before it accepts
 * good input. Steps are found by type among the shown fragment's child fragments. The pager
 * position is polled through AppHost.waitFor because moving to a step waits on asynchronous
 * checks. The bill is entered by starting the scanner activity for real, handing a built result to
 * its private result handler, and passing the scanner's result intent back to the main activity.
 * The checks only pass when the calls run in this order.
 */
package com.oblevio.areatza.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.ScannerActivity;
import com.norrato.smartappcity.pagos.fragments.PaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepFourPaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepOnePaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepThreePaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepTwoPaymentsFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/** Payments: the payer's document, the bill read from its code, the card, and the refused payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest {

    @Test
    public void documentCheckedBillScannedAndPaymentRefusedAsUnpaid() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The camera is allowed up front so that the scan button later launches the scanner, and
        // the next started activity can be taken from the shadow.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppHost.openSection(main, "29") instanceof PaymentsFragment);
        // Step one takes no input. Next moves the pager on, and idle lets that change settle
        // before step two is looked up.
        step(main, StepOnePaymentsFragment.class).getView().findViewById(R.id.btn_next).performClick();
        AppHost.idle();

        // The NIF: empty and a wrong letter are refused; the right one goes on.
        Fragment two = step(main, StepTwoPaymentsFragment.class);
        EditText doc = (EditText) two.getView().findViewById(R.id.et_doc_number);
        // With the field empty, next puts the error on the field itself and no dialog is shown.
        two.getView().findViewById(R.id.btn_next).performClick();
        assertNotNull(doc.getError());
        doc.setText("12345678A");
        two.getView().findViewById(R.id.btn_next).performClick();
        // waitFor polls the lambda until it returns non-null or 10 seconds pass. Only a showing
        // dialog that holds the message view is accepted, so other dialogs are passed over.
        Dialog refused = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null ? d : null;
        }, 10000);
        assertEquals("El NIF/NIE indicado no es válido", text(refused, R.id.tv_mensaje_publica));
        refused.dismiss();
        // Dismissing the refusal does not clear the field's error.
        assertNotNull(doc.getError());
        doc.setText("12345678Z");
        two.getView().findViewById(R.id.btn_next).performClick();
        Fragment three = step(main, StepThreePaymentsFragment.class);
        // The pager index starts at zero, so 2 is the third step, the bill.
        assertNotNull(AppHost.waitFor(() -> pager(main) == 2 ? true : null, 10000));

        // The bill typed without its fields is refused.
        three.getView().findViewById(R.id.btn_next).performClick();
        assertNotNull(((TextView) three.getView().findViewById(R.id.tv_document_type)).getError());

        // Read from the bill's code: type 03, year 26, number 000789, amount 000125 + 30.
        three.getView().findViewById(R.id.btn_scan).performClick();
        // The intent the fragment launched is kept so the same intent can be handed back in
        // receiveResult, which lets the result match its request.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        ActivityController<ScannerActivity> sc = Robolectric.buildActivity(ScannerActivity.class, scanner).setup();
        AppHost.idle();
        // The scanner view is found by type from the decor view down, not by an id.
        ZBarScannerView view = find(sc.get().getWindow().getDecorView(), ZBarScannerView.class);
        // resultHandler is private in ZBarScannerView. Reflection lets the test deliver a decoded
        // result without a camera frame.
        Field handler = ZBarScannerView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Result code = new Result();
        // Expected outcome of the fields: "03" becomes type 3, "26" becomes year 2026, "000789" is
        // kept with its leading zeros, and "000125" with "30" becomes the amount 125.30.
        code.setContents("90502801234" + "03" + "26" + "000789" + "123456789012" + "000125" + "30");
        code.setBarcodeFormat(BarcodeFormat.CODE128);
        ((ZBarScannerView.ResultHandler) handler.get(view)).handleResult(code);
        // Handling one result finishes the scanner, so its result intent is ready to pass back.
        assertTrue(sc.get().isFinishing());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, shadowOf(sc.get()).getResultIntent());
        // The document type label being filled is taken as the sign that the scanned result has
        // been applied to the form.
        AppHost.waitFor(() -> ((TextView) three.getView().findViewById(R.id.tv_document_type)).getText().length() > 0 ? true : null, 10000);
        assertEquals("000789", ((EditText) three.getView().findViewById(R.id.et_doc_number)).getText().toString());
        assertEquals("2026", ((EditText) three.getView().findViewById(R.id.et_year)).getText().toString());
        assertEquals("125.30", ((EditText) three.getView().findViewById(R.id.et_doc_amount)).getText().toString());
        assertEquals("3 - Multa de tráfico", ((TextView) three.getView().findViewById(R.id.tv_document_type)).getText().toString());
        three.getView().findViewById(R.id.btn_next).performClick();
        // Index 3 is the fourth step, the card.
        assertNotNull(AppHost.waitFor(() -> pager(main) == 3 ? true : null, 10000));
        AppHost.screenshot(main, "payment-card");

        // The card: an incomplete one is refused; the payment is refused by the gateway as unpaid.
        Fragment four = step(main, StepFourPaymentsFragment.class);
        // The card form's fields have no ids here and are reached by child position: 0 is the
        // number, 1 the expiry, 2 the security code.
        ViewGroup form = (ViewGroup) four.getView().findViewById(R.id.credit_card_form);
        four.getView().findViewById(R.id.btn_next).performClick();
        AppHost.idle();
        // An incomplete card is reported in a snackbar on the activity, not in a dialog or a field
        // error.
        assertEquals(main.getString(R.string.payments_step_four_error_credit_card),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        ((EditText) form.getChildAt(0)).setText("4111111111111111");
        ((EditText) form.getChildAt(1)).setText("12/30");
        ((EditText) form.getChildAt(2)).setText("123");
        four.getView().findViewById(R.id.btn_next).performClick();
        // The gateway's answer is matched by the start of its message, so any text after that
        // prefix is accepted.
        Dialog unpaid = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null
                    && text(d, R.id.tv_mensaje_publica).startsWith("Pago no disponible") ? d : null;
        }, 10000);
        assertNotNull(unpaid);
    }

    /**
     * Reads the current item of the pager inside the shown fragment. The callers poll it through
     * waitFor.
     */
    private static int pager(MainActivity main) {
        return ((android.support.v4.view.ViewPager) AppHost.shown(main).getView().findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * Returns the first child fragment of the shown fragment that is an instance of type.
     * Otherwise it fails the test with an AssertionError that names the step.
     */
    private static Fragment step(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : AppHost.shown(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first search that returns root itself when it matches, else the first match in child
     * order, or null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The caller must make sure the view exists. A missing id makes the cast throw instead of
     * returning empty text.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
