/*
 * Holds one image entry: a copy of the image bytes, a width and X and Y alignment values given at
 * construction, plus an original size and a stored position. The original size and position start
 * at zero and are set later through setters. Both the four-argument constructor and setImagedata
 * copy the given array, but getImagedata returns the internal array itself, so writing to the
 * result changes the stored image. The no-argument constructor leaves the data null and every
 * number zero.
 */
package jpos.toshibatec.linedisplay.services;

// 画像管理IMAGE管理
public class LIUST53ImageTable {
	// 画像幅
	private int width;
	// アライン位置設定
	private int alignmentX;
	private int alignmentY;
	// オリジナル画像サイズ
	private int originalWidth;
	private int originalHeight;
	// バイナリデータ
	private byte[] data;
	// 格納ポジション
	private int posX;
	private int posY;
	
	public LIUST53ImageTable() {
		// 初期値はすべて0
		width = 0;
		alignmentX = 0;
		alignmentY = 0;
		posX = 0;
		posY = 0;
		originalWidth = 0;
		originalHeight = 0;
		
		data = null;
	}
	
	// コンストラクタ
	public LIUST53ImageTable(int width, int alignX, int alignY, byte[] img) {
		int index = 0;
		
		// 値の代入
		// 画像幅
		this.width = width;
		// アライン位置設定
		alignmentX = alignX;
		alignmentY = alignY;
		
		originalWidth = 0;
		originalHeight = 0;
		
		posX = 0;
		posY = 0;
		
		
		// オリジナルデータ保持
		data = new byte[img.length];
		// img must be non-null, because its length is read for the copy.
		for (index = 0; index < img.length; index++) {
			data[index] = img[index];
		}
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setalignmentX(int alignmentX) {
		this.alignmentX = alignmentX;
	}
	
	public void setalignmentY(int alignmentY) {
		this.alignmentY = alignmentY;
	}
	
	public void setOriginalWidth(int origWidth) {
		originalWidth = origWidth;
	}
	
	public void setOriginalHeight(int origHeight) {
		originalHeight = origHeight;
	}
	
	public void setPositionX(int x) {
		posX = x;
	}
	
	public void setPositionY(int y) {
		posY = y;
	}
	
	public void setImagedata(byte[] img) {
		int index = 0;
		
		// オリジナルデータ保持
		data = new byte[img.length];
		// Replaces the previous data with a fresh copy, so the caller may reuse img afterwards.
		for (index = 0; index < img.length; index++) {
			data[index] = img[index];
		}
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getalignmentX() {
		return alignmentX;
	}
	
	public int getalignmentY() {
		return alignmentY;
	}
	
	public int getOriginalWidth() {
		return originalWidth;
	}
	
	public int getOriginalHeight() {
		return originalHeight;
	}
	
	/**
	 * Returns the stored array, not a copy.
	 */
	public byte[] getImagedata() {
		return data;
	}
	
	public int getPositionX() {
		return posX;
	}
	
	public int getPositionY() {
		return posY;
	}
}
