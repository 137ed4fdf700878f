// Stand-in for CreditCardView (com.cooltechworks:creditcarddesign): a drawn card that shows the number and expiry typed on its front, the CVV on its back, and the brand found from the number.
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.devmarvel.creditcardentry.library.CardType;

public class CreditCardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String cardNumber = "";
    private String cardExpiry = "";
    private String cvv = "";
    private boolean showingBack;

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber == null ? "" : cardNumber;
        invalidate();
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry == null ? "" : cardExpiry;
        invalidate();
    }

    public void setCVV(String cvv) {
        this.cvv = cvv == null ? "" : cvv;
        invalidate();
    }

    public void showFront() {
        showingBack = false;
        invalidate();
    }

    /**
     * Shows the back on the next draw, with no flip animation, unlike the library's view, which
     * turns the card over.
     */
    public void showBack() {
        showingBack = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A card's sides are 85.6 x 54 mm.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : width * 54 / 86;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        CardType type = CardType.fromNumber(cardNumber);
        int[] colours = {0xff1a1f71, 0xffeb001b, 0xff2e77bb, 0xffff6000, 0xff607d8b};
        paint.setColor(colours[type.ordinal()]);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 12 * d, 12 * d, paint);
        paint.setColor(0xffffffff);
        if (showingBack) {
            paint.setColor(0xff000000);
            canvas.drawRect(0, getHeight() * 0.15f, getWidth(), getHeight() * 0.35f, paint);
            paint.setColor(0xffffffff);
            canvas.drawRect(getWidth() * 0.1f, getHeight() * 0.45f, getWidth() * 0.9f, getHeight() * 0.6f, paint);
            paint.setColor(0xff000000);
            paint.setTextSize(16 * d);
            canvas.drawText(cvv, getWidth() * 0.7f, getHeight() * 0.57f, paint);
        } else {
            paint.setTextSize(14 * d);
            canvas.drawText(type == CardType.INVALID ? "" : type.name, 16 * d, 28 * d, paint);
            paint.setTextSize(20 * d);
            canvas.drawText(cardNumber.isEmpty() ? "XXXX XXXX XXXX XXXX" : cardNumber, 16 * d, getHeight() * 0.6f, paint);
            paint.setTextSize(14 * d);
            canvas.drawText(cardExpiry.isEmpty() ? "MM/YY" : cardExpiry, 16 * d, getHeight() * 0.85f, paint);
        }
    }
}
