// Stand-in for the CreditEntryFieldBase of devmarvel's CreditCardEntry: a card field (an EditText) that reformats what is typed and tells its delegate about changes, focus and a backspace on an empty field.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.devmarvel.creditcardentry.library.CreditCardFieldDelegate;

public abstract class CreditEntryFieldBase extends EditText implements TextWatcher, View.OnKeyListener {
    protected CreditCardFieldDelegate delegate;
    private boolean formatting;

    public CreditEntryFieldBase(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits, and the spaces and slash the fields put in.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 /"));
        setSingleLine(true);
        addTextChangedListener(this);
        setOnKeyListener(this);
    }

    public void setDelegate(CreditCardFieldDelegate delegate) {
        this.delegate = delegate;
    }

    /** The text as it should read, made from what was typed. */
    protected abstract String format(String typed);

    /** Called with the formatted text after each change. */
    protected abstract void textChanged(String text);

    public abstract boolean isValid();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = format(s.toString());
        if (!text.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
        }
        if (delegate != null) {
            textChanged(text);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && length() == 0 && delegate != null) {
            delegate.focusOnPreviousField(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && delegate != null) {
            delegate.focusOnField(this, getText().toString());
        }
    }
}
