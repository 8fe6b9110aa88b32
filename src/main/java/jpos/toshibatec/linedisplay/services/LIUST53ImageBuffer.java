/*
 * Wraps the raw bytes of a BMP file and turns them into packed one-bit-per-pixel rows, and offers
 * static helpers that map between pixel coordinates and character cells for five layouts indexed
 * by a model number 0 to 4. Header fields are read little-endian at fixed offsets through
 * byteToLong. getImageDataForLIUST53 takes the pixel area, drops row padding, puts rows top-down,
 * inverts the bits and masks unused bits in each row's last byte. All layout helpers share the
 * same per-model tables, so one table edit changes both placement and fit checks.
 */
package jpos.toshibatec.linedisplay.services;

import jpos.LineDisplayConst;

public class LIUST53ImageBuffer implements LineDisplayConst {
	/**
	 * Holds a copy of the BMP bytes; it is null after the no-argument constructor, and then every
	 * instance method returns false, zero or null.
	 */
	private byte[] data;
	/**
	 * Byte offsets in the BMP header of the pixel data start, bits per pixel, width and height.
	 */
	private static final int BITMAP_OFFSET_INDEX								= 10;
	private static final int BITMAP_PIXEL_SIZE_INDEX							= 28;
	private static final int BITMAP_WIDTH_INDEX									= 18;
	private static final int BITMAP_HEIGHT_INDEX								= 22;
	
	/**
	 * Per-model tables indexed by model 0 to 4: glyph cell width, left margin, cell height, top
	 * margin, and the horizontal and vertical gaps between cells, all in pixels.
	 */
	private static final int[] LIUST53_DEVICE_COLUMN_SIZE						= {5, 5, 8, 12, 8};
	private static final int[] LIUST53_DEVICE_LEFT_MARGIN						= {2, 2, 0, 8, 0};
	private static final int[] LIUST53_DEVICE_ROW_SIZE							= {7, 7, 16, 24, 16};
	private static final int[] LIUST53_DEVICE_TOP_MARGIN						= {1, 1, 0, 4, 0};
	private static final int[] LIUST53_DEVICE_H_SPACE							= {1, 1, 0, 0, 0};
	private static final int[] LIUST53_DEVICE_V_SPACE							= {1, 1, 8, 8, 0};	

	
	// コンストラクタ
	public LIUST53ImageBuffer() {
		data = null;
	}
	
	public LIUST53ImageBuffer(byte[] image) {
		int index = 0;
		
		// Copies element by element, so later writes to the caller's array do not reach this
		// buffer.
		data = new byte[image.length];
		for (index = 0; index < image.length; index++) {
			data[index] = image[index];
		}
	}
	
	// 画像格納データがBMPかどうかを判定する（BitmapData）
	public boolean isBitmap() {
		boolean result = false;
		
		if (data != null) {
			// Matches the two-byte BMP signature; the array must hold at least two bytes.
			if ((data[0] == 0x42) && (data[1] == 0x4d)) {
				result = true;
			}
		}
		return result;
	}
	
	// ２色BMPかどうかを判定する
	public boolean isBitmapColor2() {
		boolean result = false;
		byte[] colorStr = new byte[2];
		int index = 0;
		
		if (data != null) {
			for (index = 0; index < 2 ; index++) {
				colorStr[index] = data[BITMAP_PIXEL_SIZE_INDEX + index];
			}
			// The 16-bit bits-per-pixel field; a value of 1 means a two-color image.
			if (byteToLong(colorStr, 0, 2) == 1) {
				result = true;
			}
		}
		return result;
	}
	
	// 画像サイズ：幅：取得
	public int getBitmapWidth() {
		int width = 0;
		int index = 0;
		byte[] widthStr = new byte[4];
		
		if (data != null) {
			for (index = 0; index < 4 ; index++) {
				widthStr[index] = data[BITMAP_WIDTH_INDEX + index];
			}
			// Width is a 4-byte little-endian field.
			width = (int)byteToLong(widthStr, 0, 4);
		}
		
		return width;
	}
	
	// 画像サイズ：高さ：取得
	public int getBitmapHeight() {
		int height = 0;
		int index = 0;
		byte[] heightStr = new byte[4];
		
		if (data != null) {
			for (index = 0; index < 4 ; index++) {
				heightStr[index] = data[BITMAP_HEIGHT_INDEX + index];
			}
			// byteToLong returns an unsigned value, so the int cast restores the sign before abs:
			// bytes E0 FF FF FF give -32, then 32. A negative BMP height marks top-down rows.
			height = Math.abs((int)byteToLong(heightStr, 0, 4));
		}
		return height;
	}
	
	// 画像データの取得
	// 引数：画像の幅と高さを指定する
	//       失敗時にはnullが返る
	public byte[] getImageDataForLIUST53(int width, int height) {
		int padNum = 0;
		int rowSize = 0;
		int drawSize = 0;
		int expSize = 0;
		int srcPosition = 0;
		int destPosition = 0;
		byte mask = (byte)255;
		byte[] imageData;
		byte[] result;
		int index = 0;
		int bmpHeight = 0;
		byte[] heightStr = new byte[4];

		// パラメータチェック
		if (data != null) {
			// Zero width or zero height yields null.
			if ((width != 0) && (height != 0)) {
				// 画像データ開始位置（オフセット）の取得
				for (index = 0; index < 4 ; index++) {
					heightStr[index] = data[BITMAP_OFFSET_INDEX + index];
				}
				
				// 画像データサイズの計算
				drawSize = data.length - (int)byteToLong(heightStr,0,heightStr.length);
				// Pixel data runs from the header offset to the end of the file; a 1086-byte file
				// with offset 62 gives 1024 bytes.
				imageData = new byte[drawSize];
				for (index = 0; index < drawSize; index++) {
					// データ採取
					imageData[index] = data[(int)byteToLong(heightStr,0,heightStr.length) + index];
				}

				// １行あたりのバイト数（幅/８の切り上げ）
				rowSize = width / 8;
				// Bytes per row, rounded up: width 20 gives 2, plus 1 for the 4 leftover bits, so
				// 3.
				if ((width % 8) != 0) {
					// 余りがある場合には＋１
					rowSize += 1;
				}
				
				expSize = rowSize;
				
				// BMPの各行は４バイト境界に揃えられているので、行末の詰め物のバイト数を求める
				padNum = 0;
				// Stored BMP rows are padded to a multiple of 4 bytes, so width 20 (3 bytes) gives
				// padNum 1.
				if ((rowSize % 4) != 0) {
					padNum = 4 - (rowSize % 4);
				}

				// 行末の詰め物を取り除いて前に詰める
				// padNumが１以上の時のみ処理を行う
				if (padNum > 0) {
					// Compacts in place: for each row, everything after its expSize used bytes
					// shifts left by padNum. srcPosition counts the bytes already dropped, so the
					// read index stays inside the array.
					destPosition = expSize;
					srcPosition = padNum;
					for (index = 0; index < height; index++) {
						for (int idx2 = 0; idx2 < ((imageData.length - destPosition) - srcPosition); idx2++) {
							imageData[destPosition + idx2] = imageData[destPosition + padNum + idx2];
						}
						destPosition += expSize;
						srcPosition += padNum;
					}
				}
				
				// The height argument, not the header's, sets the row count; each output row is
				// expSize bytes.
				result = new byte[expSize * height];
				for (index = 0; index < 4; index++) {
					heightStr[index] = data[BITMAP_HEIGHT_INDEX + index];
				}
				bmpHeight = (int)byteToLong(heightStr, 0, heightStr.length);
				
				// 高さが正の場合は下から上へ格納されているので、上下を反転する
				if (bmpHeight > 0) {
					// A positive header height means bottom-up rows, so output row i reads
					// compacted row height-1-i; with height 16, row 0 reads row 15.
					for (index = 0; index < height; index++) {
						for (int idx2 = 0; idx2 < expSize; idx2++) {
							result[(expSize * index) + idx2] = imageData[(((expSize) * height) - (expSize * index)) - (expSize) + idx2];
						}
					}
				} else {
					for (index = 0; index < result.length; index++) {
						result[index] = imageData[index];
					}
				}
				
				// 行末バイトの余りビットを落とすためのマスク値
				padNum =  8 - (width % 8);
				// Width 20 leaves 4 real bits, so padNum is 4 and the mask is 0xF0; a width that
				// is a multiple of 8 keeps 0xFF.
				if (padNum != 8) {
					mask = (byte)(mask << padNum);
				}
				
				for (index = 0; index < result.length; index++) {
					// 白黒を反転する
					result[index] = (byte)(result[index] ^ 0xff);

					// A row's last byte is where index+1 is a multiple of expSize; only that byte
					// is masked.
					if (((index + 1) % expSize) == 0) {
						result[index] &= mask;
					}
				}
			} else {
				// パラメータ異常の場合はNULL
				result = null;
			}
		} else {
			// コンテントがNULLの場合はNULL
			result = null;
		}
		return result;
	}	
	
	// 表示座標X位置の取得
	// -1:左寄せ、-2:中央、-3:右寄せの場合はウィンドウ内の座標を計算する
	public static int getPositionXForWindow(int pos, int index, int model, int momentSize) {
		// Codes -1, -2 and -3 place an item of momentSize pixels at the left, center or right of
		// cell index, with no margin added; any other pos is returned unchanged. For model 0,
		// index 2, code -2 and size 3: 2*6 + 2 - 1 = 13.
		int result = 0;
		
		if ((pos == -1) || (pos == -2) || (pos == -3)) {
			result = index * (LIUST53_DEVICE_COLUMN_SIZE[model] + LIUST53_DEVICE_H_SPACE[model]);
			if (pos == -2) {
				result += (LIUST53_DEVICE_COLUMN_SIZE[model] / 2) - (momentSize / 2);
			} else if (pos == -3) {
				result += LIUST53_DEVICE_COLUMN_SIZE[model] - momentSize;
			}
		} else {
			result = pos;
		}
		return result;
	}
	
	// 表示座標Y位置の取得
	// -1:上寄せ、-2:中央、-3:下寄せの場合はウィンドウ内の座標を計算する
	public static int getPositionYForWindow(int pos, int index, int model, int momentSize) {
		// Same scheme vertically: for model 2, index 1, code -3 and size 10: 1*24 + 16 - 10 = 30.
		int result = 0;
		
		if ((pos == -1) || (pos == -2) || (pos == -3)) {
			result = index * (LIUST53_DEVICE_ROW_SIZE[model] + LIUST53_DEVICE_V_SPACE[model]);
			if (pos == -2) {
				result += (LIUST53_DEVICE_ROW_SIZE[model] / 2) - (momentSize / 2);
			} else if (pos == -3) {
				result += LIUST53_DEVICE_ROW_SIZE[model] - momentSize;
			}
		} else {
			result = pos;
		}
		return result;
	}	
	
	// 指定されたポジションのBMPが表示領域内に収まるかを判定する
	public static boolean isBitmapDisplay(int positionX, int positionY, int width, int height, int columnSize, int rowSize, int model) {
		boolean result = true;
		int maxWidth = 0;
		int maxHeight = 0;
		
		// The area spans the cells plus the gaps between them only, so model 0 with 20 columns is
		// 20*5 + 19*1 = 119 pixels. A model outside 0 to 4, or fewer than one row or column, gives
		// false.
		if ((columnSize >= 1) && (rowSize >= 1)) {
			if (model >= 0 && model <= 4) {
				// 表示領域の幅と高さの計算
				maxWidth = (columnSize * LIUST53_DEVICE_COLUMN_SIZE[model]) + ((columnSize - 1) * LIUST53_DEVICE_H_SPACE[model]);
				maxHeight = (rowSize * LIUST53_DEVICE_ROW_SIZE[model]) + ((rowSize - 1) * LIUST53_DEVICE_V_SPACE[model]);
				if (positionX < 0) {
					result = false;
				}
				if ((positionX + width) > maxWidth) {
					result = false;
				}
				if (positionY < 0) {
					result = false;
				}
				if ((positionY + height) > maxHeight) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}			
		return result;	
	}
	
	
	// 表示座標X位置の取得
	public static int getPositionXForDevice(int column, int model) {
		// For model 3, column 1: 8 + 1*12 = 20.
		return LIUST53_DEVICE_LEFT_MARGIN[model] + column * (LIUST53_DEVICE_COLUMN_SIZE[model] + LIUST53_DEVICE_H_SPACE[model]);
	}
	
	// 表示座標Y位置の取得
	public static int getPositionYForDevice(int row, int model) {
		return LIUST53_DEVICE_TOP_MARGIN[model] + row * (LIUST53_DEVICE_ROW_SIZE[model] + LIUST53_DEVICE_V_SPACE[model]);
	}

	// ＢＩＴＭＡＰの表示COLUMN位置の計算
	public static int getBitmapStartColumn(int position, int model) {
		// A pixel inside a cell's glyph maps to that cell, and one in the gap after it maps to the
		// next cell. With model 0 (pitch 6), 13 gives 2 (remainder 1), and 11 gives 1 + 1 = 2
		// (remainder 5 is the gap).
		int result = 0;
		
		result = position / (LIUST53_DEVICE_COLUMN_SIZE[model] + LIUST53_DEVICE_H_SPACE[model]);
		if ((position % (LIUST53_DEVICE_COLUMN_SIZE[model] + LIUST53_DEVICE_H_SPACE[model])) < LIUST53_DEVICE_COLUMN_SIZE[model]) {
			result += 0;
		} else {
			result += 1;
		}
		return result;
	}
	
	// ＢＩＴＭＡＰの表示ROW位置の計算
	public static int getBitmapStartRow(int position, int model) {
		// Same mapping for rows, using the row height and vertical gap.
		int result = 0;
		
		result = position / (LIUST53_DEVICE_ROW_SIZE[model] + LIUST53_DEVICE_V_SPACE[model]);
		if ((position % (LIUST53_DEVICE_ROW_SIZE[model] + LIUST53_DEVICE_V_SPACE[model])) < LIUST53_DEVICE_ROW_SIZE[model]) {
			result += 0;
		} else {
			result += 1;
		}
		return result;
	}
	
	// 表示したときのBITMAPのCOLUMNサイズ
	public static int getBitmapColumnSize(int position, int momentSize, int model) {
		// Counts the cells an item covers. The last cell is the cell of the first pixel past the
		// item, minus one if that pixel starts a cell or lies in a gap. For model 0, position 0
		// and size 12: pixel 12 gives cell 2 with remainder 0, so the last cell is 1 and the count
		// is 2.
		int result = 0;
		int posi = getBitmapStartColumn(position, model);
		int posi2 = getBitmapStartColumn((position + momentSize), model);
		
		result = (position + momentSize) % (LIUST53_DEVICE_COLUMN_SIZE[model] + LIUST53_DEVICE_H_SPACE[model]);
		if ((result == 0) || (result >= LIUST53_DEVICE_COLUMN_SIZE[model])) {
			result = posi2 - 1;
		} else {
			result = posi2;
		}
		result = result - posi + 1;
		return result;
	}
	
	// 表示したときのBITMAPのROWサイズ
	public static int getBitmapRowSize(int position, int momentSize, int model) {
		// Same count for rows, using the row height and vertical gap.
		int result = 0;
		int posi = getBitmapStartRow(position, model);
		int posi2 = getBitmapStartRow((position + momentSize), model);

		result = (position + momentSize) % (LIUST53_DEVICE_ROW_SIZE[model] + LIUST53_DEVICE_V_SPACE[model]);
		if ((result == 0) || (result >= LIUST53_DEVICE_ROW_SIZE[model])) {
			result = posi2 - 1;
		} else {
			result = posi2;
		}
		result = result - posi + 1;
		return result;
	}
	
	public static int getCharacterColmunSize(int model) {
		return LIUST53_DEVICE_COLUMN_SIZE[model];
	}
	
	public static int getCharacterRowSize(int model) {
		return LIUST53_DEVICE_ROW_SIZE[model];
	}
	
	public static int getLeftMargin(int model) {
		return LIUST53_DEVICE_LEFT_MARGIN[model];
	}

	public static int getTopMargin(int model) {
		return LIUST53_DEVICE_TOP_MARGIN[model];
	}
	
	public static int getHSpace(int model) {
		return LIUST53_DEVICE_H_SPACE[model];
	}
	
	public static int getVSpace(int model) {
		return LIUST53_DEVICE_V_SPACE[model];
	}
	
	// バイト列配列をインデックスから指定個数だけLong型に変換する
	// リトルエンディアン（後ろのバイトが上位）として扱う
	private long byteToLong(byte[] bytes, int offset, int length) {
		// Walks from the last byte down to offset, shifting left each time, so the last byte ends
		// up most significant. Masking with 0xff keeps bytes above 0x7f from sign-extending: 20 00
		// 00 00 gives 32.
		long result = 0;
		
		for (int index = offset + length; --index >= offset; ) {
			result = (result << 8) | (bytes[index] & 0xff);
		}
		return result;
	}
}
