/*
 * Keeps a character's display attributes as a bit set in one int, where blink, reverse and bitmap
 * each own one bit. Each setter switches only its own bit. The queries let bitmap override the
 * others: while the bitmap bit is set, isBlink and isReverse report false even if their bits are
 * on.
 */
package jpos.toshibatec.linedisplay.services;

import jpos.LineDisplayConst;

public class LIUST53CharaAttr implements LineDisplayConst {
	private static final int CHARA_ATTR_NONE			= 0x0000;	// 通常表示
	private static final int CHARA_ATTR_BLINK			= 0x0001;	// 点滅
	private static final int CHARA_ATTR_REVERSE			= 0x0002;	// 反転表示
	private static final int CHARA_ATTR_BITMAP			= 0x0004;	// ｂｉｔｍａｐ
	
	/**
	 * Starts at zero, so a new instance reports isNormal true.
	 */
	private int attributes = CHARA_ATTR_NONE;
	
	public LIUST53CharaAttr() {
	}
	
	public void setBlinkAttribute(boolean onOff) {
		// Clearing ANDs with the complement, so 0x0003 with blink cleared becomes 0x0002 and
		// reverse stays set.
		if (onOff) {
			// 点滅属性ON
			attributes |= CHARA_ATTR_BLINK;
		} else {
			// 点滅属性OFF
			attributes &= ~CHARA_ATTR_BLINK;
		}
	}
	
	public void setReverseAttribute(boolean onOff) {
		if (onOff) {
			// 反転表示属性ON
			attributes |= CHARA_ATTR_REVERSE;
		} else {
			// 反転表示属性OFF
			attributes &= ~CHARA_ATTR_REVERSE;
		}
	}
	
	public void setBitmapAttribute(boolean onOff) {
		if (onOff) {
			// BITMAP属性ON
			attributes |= CHARA_ATTR_BITMAP;
		} else {
			// BITMAP属性OFF
			attributes &= ~CHARA_ATTR_BITMAP;
		}
	}
	
	// 属性をすべてリセットします
	public void resetAttribute() {
		attributes = CHARA_ATTR_NONE;
	}
	
	public boolean isBlink() {
		boolean result = false;
		
		if ((attributes & CHARA_ATTR_BLINK) == CHARA_ATTR_BLINK) {
			if ((attributes & CHARA_ATTR_BITMAP) != CHARA_ATTR_BITMAP) {
				// 非BITMAPのときのみ有効
				result = true;
			}
		}
		return result;
	}
	
	public boolean isReverse() {
		boolean result = false;
		
		if ((attributes & CHARA_ATTR_REVERSE) == CHARA_ATTR_REVERSE) {
			if ((attributes & CHARA_ATTR_BITMAP) != CHARA_ATTR_BITMAP) {
				// 非BITMAPのときのみ有効
				result = true;
			}
		}
		return result;
	}
	
	public boolean isBitmap() {
		boolean result = false;
		
		if ((attributes & CHARA_ATTR_BITMAP) == CHARA_ATTR_BITMAP) {
			result = true;
		}
		return result;
	}
	
	public boolean isNormal() {
		boolean result = false;
		
		// Compares the raw value rather than the reported flags, so blink plus bitmap is not
		// normal even though isBlink returns false.
		if (attributes == CHARA_ATTR_NONE) {
			result = true;
		}
		return result;
	}
}
