/*
 * Splits the emoji list into pages of nine and builds each page as a three-column RecyclerView
 * grid. Each grid is backed by an EmojisAdapter over a copy of that page's slice. The click and
 * connection listeners are handed through unchanged to every page's adapter. The page count is the
 * ceiling of the list size divided by nine.
 */
package com.norrato.smartappcity.emojis.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.EmojisClickListener;
import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.general.listener.ConnectionListener;

import java.util.ArrayList;

public class PagerEmojiAdapter extends PagerAdapter {
  ArrayList<Emoji> emojis;
  Context context;
  EmojisClickListener listener;
  /**
   * Nine items on a three-column grid fill a 3x3 page.
   */
  final int NUM_EMOJIS_PAGINA = 9;

  private ConnectionListener connectionListener;

  public PagerEmojiAdapter(Context context, ArrayList<Emoji> emojis, EmojisClickListener listener, ConnectionListener connectionListener) {
    this.emojis = emojis;
    this.context = context;
    this.listener = listener;
    this.connectionListener = connectionListener;
  }

  @Override
  public int getCount() {
    // Ceiling division: 20 emojis gives 20/9 = 2 plus one for the remainder of 2, so 3 pages. 18
    // gives exactly 2 pages, and an empty list gives 0.
    int num_paginas = emojis.size() / NUM_EMOJIS_PAGINA;
    if ((emojis.size() % NUM_EMOJIS_PAGINA) > 0) {
      num_paginas++;
    }
    return num_paginas;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == ((RelativeLayout) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    View v_item = inflater.inflate(R.layout.grid_emoji, container, false);

    int num_paginas = emojis.size() / NUM_EMOJIS_PAGINA;
    int numero_noticias_actual = NUM_EMOJIS_PAGINA;
    if ((emojis.size() % NUM_EMOJIS_PAGINA) > 0) {
      num_paginas++;
    }

    int index_inicio = (position * NUM_EMOJIS_PAGINA);
    // Only a partial last page is shortened. With 20 emojis, page 2 starts at index 18 and takes
    // 20 % 9 = 2 items. With 18 emojis the last page keeps all 9.
    if (((emojis.size() % NUM_EMOJIS_PAGINA) > 0) && (position == (num_paginas - 1))) {
      numero_noticias_actual = (emojis.size() % NUM_EMOJIS_PAGINA);
    }

    // The slice is copied into its own list, so each page's adapter indexes only its own items
    // from zero.
    ArrayList<Emoji> emoji_a_mostrar = new ArrayList<>();
    for (int i = 0; i < numero_noticias_actual; i++) {
      emoji_a_mostrar.add(emojis.get(index_inicio));
      index_inicio++;
    }

    // The root of grid_emoji must be a RelativeLayout, because isViewFromObject and destroyItem
    // cast the page object to that type.
    View v = inflater.inflate(R.layout.grid_emoji, container, false);
    RecyclerView rv_emojis = (RecyclerView) v.findViewById(R.id.rv_emojis);
    rv_emojis.setHasFixedSize(true);
    rv_emojis.setScrollContainer(false);
    rv_emojis.setNestedScrollingEnabled(false);
    // Three columns match the width/3 cell size set in EmojisAdapter.
    rv_emojis.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
    rv_emojis.setItemAnimator(new DefaultItemAnimator());
    EmojisAdapter emojisAdapter = new EmojisAdapter(context, R.layout.item_emojis, emoji_a_mostrar, listener, connectionListener);
    rv_emojis.setAdapter(emojisAdapter);

    ((ViewPager) container).addView(v);

    // The page view itself serves as the key object that isViewFromObject and destroyItem receive
    // back.
    return v;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((RelativeLayout) object);
  }
}
