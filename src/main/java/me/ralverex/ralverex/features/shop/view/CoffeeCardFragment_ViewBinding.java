/*
 * Binds each view field of CoffeeCardFragment to the matching view in the source hierarchy by
 * resource ID, and clears them all again on unbind. The constructor finds every view with Butter
 * Knife's Utils helpers, which throw when an ID is missing or the view has the wrong class. The
 * quoted string passed with each lookup names the field for that error message. After unbind the
 * fragment holds no view references, and a second unbind throws.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.NestedScrollViewWithRecyclerView;

public final class CoffeeCardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a repeated
   * call.
   */
  private CoffeeCardFragment target;

  public CoffeeCardFragment_ViewBinding(CoffeeCardFragment target, View source) {
    this.target = target;

    // Lookups run in declaration order, so if one ID is missing, the constructor aborts with the
    // earlier fields already assigned and the later ones untouched.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollViewWithRecyclerView.class);
    target.viewItems = Utils.findRequiredViewAsType(source, R.id.view_items, "field 'viewItems'", ViewGroup.class);
    // The layout must declare text_title and text_description as CoffeeCardGradientTextView, or
    // the typed lookup fails here.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", CoffeeCardGradientTextView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", CoffeeCardGradientTextView.class);
    // This uses the untyped lookup, so any View satisfies it and the field only needs to accept a
    // plain View.
    target.viewStickers = Utils.findRequiredView(source, R.id.view_stickers, "field 'viewStickers'");
    // The eight sticker slots image_sticker_0 to image_sticker_7 each get their own field, and all
    // eight must exist in the layout.
    target.imageSticker0 = Utils.findRequiredViewAsType(source, R.id.image_sticker_0, "field 'imageSticker0'", ImageView.class);
    target.imageSticker1 = Utils.findRequiredViewAsType(source, R.id.image_sticker_1, "field 'imageSticker1'", ImageView.class);
    target.imageSticker2 = Utils.findRequiredViewAsType(source, R.id.image_sticker_2, "field 'imageSticker2'", ImageView.class);
    target.imageSticker3 = Utils.findRequiredViewAsType(source, R.id.image_sticker_3, "field 'imageSticker3'", ImageView.class);
    target.imageSticker4 = Utils.findRequiredViewAsType(source, R.id.image_sticker_4, "field 'imageSticker4'", ImageView.class);
    target.imageSticker5 = Utils.findRequiredViewAsType(source, R.id.image_sticker_5, "field 'imageSticker5'", ImageView.class);
    target.imageSticker6 = Utils.findRequiredViewAsType(source, R.id.image_sticker_6, "field 'imageSticker6'", ImageView.class);
    target.imageSticker7 = Utils.findRequiredViewAsType(source, R.id.image_sticker_7, "field 'imageSticker7'", ImageView.class);
    target.textPurchases = Utils.findRequiredViewAsType(source, R.id.text_purchases, "field 'textPurchases'", TextView.class);
    target.viewTextsBelowStickers = Utils.findRequiredView(source, R.id.view_texts_below_stickers, "field 'viewTextsBelowStickers'");
    target.textFillOutWithStickers = Utils.findRequiredViewAsType(source, R.id.text_fill_out_with_stickers, "field 'textFillOutWithStickers'", TextView.class);
    target.textTutorialFirstSticker = Utils.findRequiredViewAsType(source, R.id.text_tutorial_first_sticker, "field 'textTutorialFirstSticker'", TextView.class);
    target.textTutorialNewStickers = Utils.findRequiredViewAsType(source, R.id.text_tutorial_new_stickers, "field 'textTutorialNewStickers'", TextView.class);
    target.imageChooseFreeGift = Utils.findRequiredViewAsType(source, R.id.image_choose_free_gift, "field 'imageChooseFreeGift'", ImageView.class);
    // The box views below are looked up as plain Views, except the two bow images, which must be
    // ImageViews.
    target.viewBoxFull = Utils.findRequiredView(source, R.id.view_box_full, "field 'viewBoxFull'");
    target.viewBox = Utils.findRequiredView(source, R.id.view_box, "field 'viewBox'");
    target.viewBoxContent = Utils.findRequiredView(source, R.id.view_box_content, "field 'viewBoxContent'");
    target.viewBoxCapShadow = Utils.findRequiredView(source, R.id.view_box_cap_shadow, "field 'viewBoxCapShadow'");
    target.viewBoxCap = Utils.findRequiredView(source, R.id.view_box_cap, "field 'viewBoxCap'");
    target.viewBoxCapClosedShadow = Utils.findRequiredView(source, R.id.view_box_cap_closed_shadow, "field 'viewBoxCapClosedShadow'");
    target.viewBoxRibbonTopPart = Utils.findRequiredView(source, R.id.view_box_ribbon_top_part, "field 'viewBoxRibbonTopPart'");
    target.imageBoxBowShadow = Utils.findRequiredViewAsType(source, R.id.image_box_bow_shadow, "field 'imageBoxBowShadow'", ImageView.class);
    target.imageBoxBow = Utils.findRequiredViewAsType(source, R.id.image_box_bow, "field 'imageBoxBow'", ImageView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CoffeeCardFragment target = this.target;
    // A second call throws instead of silently doing nothing, because target was nulled by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding itself also stops pointing at the
    // fragment.
    this.target = null;

    // Nulling every field drops the fragment's references to the old views, so a fragment that
    // outlives its layout does not keep that hierarchy reachable.
    target.scroll = null;
    target.viewItems = null;
    target.textTitle = null;
    target.textDescription = null;
    target.viewStickers = null;
    target.imageSticker0 = null;
    target.imageSticker1 = null;
    target.imageSticker2 = null;
    target.imageSticker3 = null;
    target.imageSticker4 = null;
    target.imageSticker5 = null;
    target.imageSticker6 = null;
    target.imageSticker7 = null;
    target.textPurchases = null;
    target.viewTextsBelowStickers = null;
    target.textFillOutWithStickers = null;
    target.textTutorialFirstSticker = null;
    target.textTutorialNewStickers = null;
    target.imageChooseFreeGift = null;
    target.viewBoxFull = null;
    target.viewBox = null;
    target.viewBoxContent = null;
    target.viewBoxCapShadow = null;
    target.viewBoxCap = null;
    target.viewBoxCapClosedShadow = null;
    target.viewBoxRibbonTopPart = null;
    target.imageBoxBowShadow = null;
    target.imageBoxBow = null;
    target.list = null;
  }
}
