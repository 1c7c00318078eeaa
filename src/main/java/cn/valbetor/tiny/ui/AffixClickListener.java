package cn.valbetor.tiny.ui;

import android.view.View;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Click of an image with type="affix": sends the element's click to the page, ignoring rapid
 * repeats.
 */
class AffixClickListener implements View.OnClickListener {

	final TmlElement element;

	AffixClickListener(Image image, TmlElement element) {
		this.element = element;
	}

	@Override
	public void onClick(View v) {
		if (!Image.isRapidClick()) {
			element.onClick();
		}
	}
}
