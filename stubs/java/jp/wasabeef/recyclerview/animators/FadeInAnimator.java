// Stand-in for FadeInAnimator (jp.wasabeef:recyclerview-animators): the support library's DefaultItemAnimator, which fades added rows in and removed rows out.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
