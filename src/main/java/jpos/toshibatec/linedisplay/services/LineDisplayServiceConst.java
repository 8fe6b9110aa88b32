/*
 * Collects configuration property keys and their defaults, exception code strings, raw command
 * sequences, and layout tables for the LIUST-53 model. The tables indexed by mode 0 to 4 line up
 * entry by entry with each other and with the screen mode commands. The glyph size and gap tables
 * hold the same numbers as the private tables in the image buffer class, so both must change
 * together.
 */
package jpos.toshibatec.linedisplay.services;

public interface LineDisplayServiceConst {
	// デバイス名
	public static final String DEVICE_NAME_TECLineDisplay					= "TECLineDisplay";
	public static final String DEVICE_NAME_TECLineDisplayEx					= "TECLineDisplayEx";
	
	// レジストリ情報
	// ポート名 プロパティ名
	public static final String PORT_NAME_PROP_NAME							= "portName";
	/**
	 * Default used when the portName property is absent.
	 */
	public static final String PORT_NAME_DEFAULT							= "COM4";
	
	
	// ボーレート プロパティ名
	public static final String BAUDRATE_PROP_NAME							= "baudRate";
	
	public static final String BAUDRATE_9600								= "9600";
	public static final String BAUDRATE_19200								= "19200";
	public static final String BAUDRATE_115200								= "115200";
	
	/**
	 * Equals BAUDRATE_9600, one of the three listed rates.
	 */
	public static final String BAUDRATE_DEFAULT								= "9600";

	// 仕向地コード プロパティ名（jpos仕様）
	public static final String COUNTRY_CODE_PROP_NAME						= "countryCode";
	// 仕向地コード 初期値
	public static final String COUNTRY_CODE_DEFAULT							= "2";
	
	// デバイスバス プロパティ名
	public static final String DEVICE_BUS_PROP_NAME							= "deviceBus";
	// デバイスバス RS-232C
	public static final String DEVICE_BUS_RS232C							= "RS232C";
	
	public static final String DEVICE_BUS_DEFAULT							= "RS232C";
	
	// 機種選択 プロパティ名
	public static final String MODEL_NAME_PROP_NAME							= "modelName";
	// 機種選択 LIUST-A10
	public static final String MODEL_NAME_LIUSTA10                          = "LIUST-A10";
	// 機種選択 LIUST-53
	public static final String MODEL_NAME_LIUST53							= "LIUST-53";
	// 機種選択 WD-111
	public static final String MODEL_NAME_WD111								= "WD-111";
	// 機種選択 LIUST-C
	public static final String MODEL_NAME_LIUSTC10							= "LIUST-C10BI";
	
	/**
	 * Equals MODEL_NAME_LIUSTA10, so the default model is the first one listed.
	 */
	public static final String MODEL_NAME_DEFAULT							= "LIUST-A10";
	
	// 機種選択 バッテリー時のバックライト明るさ
	public static final String BAT_MODE_BRIGHTNESS_PROP_NAME				= "batteryModeBrightness";
	
	public static final String BAT_MODE_BRIGHTNESS_DEFAULT					= "60";
	
	// 例外コード
	public static final String EXCEPTION_CN_DS								= "000";
	public static final String EXCEPTION_CN_DR								= "100";
	// ハードウェアエラー時
	public static final String EXCEPTION_CN_HW								= "200";
	public static final String EXCEPTION_CN_ET								= "300";
	
	// コマンド関連
	public static final byte[] CMD_BACK_SPACE_WITHOUT_DELETING				= {0x08};
	/**
	 * Single control bytes; each command is a byte array, so it can be written as is.
	 */
	public static final byte[] CMD_LINE_FEED								= {0x0a};
	public static final byte[] CMD_FORM_FEED								= {0x0c};
	public static final byte[] CMD_CARRIAGE_RETURN							= {0x0d};
	public static final byte[] CMD_CLEAR_DISPLAY							= {0x1b, 0x5b, 0x32, 0x4a};
	public static final byte[] CMD_HOME_POSITION							= {0x1b, 0x5b, 0x48, 0x27};
	public static final byte[] CMD_DELETE_TO_END_OF_LINE					= {0x1b, 0x5b, 0x30, 0x4b};
	/**
	 * Three cursor-type commands that differ only in their last byte, indexed 0 to 2.
	 */
	public static final byte[][] CMD_CURSOR_TYPE							= {{0x1b, 0x5c, 0x3f, 0x4c, 0x43, 0x30}, {0x1b, 0x5c, 0x3f, 0x4c, 0x43, 0x31}, {0x1b, 0x5c, 0x3f, 0x4c, 0x43, 0x32}};
	
	// LIUST-53用対応
	public static final byte[][] CMD_SCREEN_MODE							= {{0x1b, 0x5c, 0x3f, 0x4c, 0x53, 0x31}, {0x1b, 0x5c, 0x3f, 0x4c, 0x53, 0x31}, {0x1b, 0x5c, 0x3f, 0x4c, 0x53, 0x32},{0x1b, 0x5c, 0x3f, 0x4c, 0x53, 0x33},{0x1b, 0x5c, 0x3f, 0x4c, 0x53, 0x35}};
	
	public static final byte[] CMD_DEFINE_GLYPH_HEAD						= {0x1b, 0x5c, 0x3f, 0x4c, 0x57};
	public static final byte[] CMD_DISPLAY_BITMAP_HEAD						= {0x1b, 0x5c, 0x3f, 0x4c, 0x47};
	
	
	/**
	 * Char arrays rather than byte arrays, unlike the commands above.
	 */
	public static final char[] CMD_CHARACTER_BLINK							= {0x1b, 0x5b, 0x35, 0x6d};
	public static final char[] CMD_CHARACTER_REVERSE						= {0x1b, 0x5b, 0x37, 0x6d};
	public static final char[] CMD_CHARACTER_NORMAL							= {0x1b, 0x5b, 0x30, 0x6d};

	public static final String STR_ESC										= "\u001b";
	public static final char[] CMD_ESC_BITMAP_START							= {0x1b, 0x7C};
	public static final char CMD_ESC_BITMAP_END								= 'B';
	/**
	 * The bitmap start pair ESC and 0x7C also opens the blink, reverse and normal sequences below.
	 */
	public static final char[] CMD_ESC_BLINK								= {0x1b, 0x7c, 0x6b, 0x43};
	public static final char[] CMD_ESC_REVERSE								= {0x1b, 0x7c, 0x72, 0x76, 0x43};
	
	public static final char[] CMD_ESC_NORMAL								= {0x1b, 0x7c, 0x4e};
	/**
	 * Equals CMD_ESC_BLINK followed by CMD_ESC_REVERSE.
	 */
	public static final char[] CMD_ESC_BLINK_REVERSE						= {0x1b, 0x7c, 0x6b, 0x43, 0x1b, 0x7c, 0x72, 0x76, 0x43};
	
	// カーソルタイプ初期値
	public static final int INIT_PROP_CAP_CURSOR_TYPE_LIUST53				= 72;
	
	
	// キャラクタアクセス定義
	// LIUST-53の初期値設定
	// ＡＳＣＩＩ　５Ｘ７文字　　ＪＩＳ　８Ｘ１６文字
	public static final int[] DEVICE_ROW_LIUST53							= {8, 8, 3, 2, 4};
	/**
	 * Indexed by the same mode as CMD_SCREEN_MODE; mode 3 gives 2 rows of 20 columns with 12 by 24
	 * glyphs. Entries 0 and 1 are identical here, as they are in CMD_SCREEN_MODE.
	 */
	public static final int[] DEVICE_COLUMN_LIUST53							= {42, 42, 32, 20, 32};
	public static final int[] GLYPH_WIDTH_LIUST53							= {5, 5, 8, 12, 8};
	public static final int[] GLYPH_HEIGHT_LIUST53							= {7, 7, 16, 24, 16};
	/**
	 * Has two entries, not five, so it is not indexed by mode like its neighbors.
	 */
	public static final String[] GLYPH_LIST_LIUST53							= {"20-FF", "0020-00FF,8140-EAFC"};	
	/**
	 * Aliases, not copies: these names refer to the same array objects as the glyph tables, so
	 * writing one entry changes both.
	 */
	public static final int[] CHARA_WIDTH_LIUST53							= GLYPH_WIDTH_LIUST53;
	public static final int[] CHARA_HEIGHT_LIUST53							= GLYPH_HEIGHT_LIUST53;
	/**
	 * Same gaps as the image buffer class uses for horizontal and vertical spacing.
	 */
	public static final int[] CHARA_H_SPACE_LIUST53							= {1, 1, 0, 0, 0};
	public static final int[] CHARA_V_SPACE_LIUST53							= {1, 1, 8, 8, 0};
	
	public static final int CHARACTER_SET_ASCII = 998;
	/**
	 * 932 is the code page number for Shift_JIS.
	 */
	public static final int CHARACTER_SET_SHIFT_JIS = 932;
	
	public static final int CHARA_CODE_CARRIAGE_RETURN						= 13;
	public static final int CHARA_CODE_LINE_FEED							= 10;

	public static final int DISP_DIO_COUNTRYCODE							= 0x67; //103
	
	public static final String COUNTRY_CODE_STR_CONVERT						= "StringConvertion";
	
	// 通常
	public static final int NORMAL_ASCII_CHAR								= 0x10000000;
	// 文字コーディング
	public static final int FIRST_BYTE_KANJI								= 0x20000000;
	/**
	 * The tag values sit in the top four bits of an int and the character code in the low 16 bits.
	 * TYPEMASK, which has the same value as KANJIDATAEXIST, isolates the tag, so (v & TYPEMASK) ==
	 * FIRST_BYTE_KANJI tests the kind. THIRDMASK and FOURTHMASK pick the high and low byte of the
	 * code.
	 */
	public static final int TWO_BYTE_KANJI_END								= 0x30000000;
	public static final int FOUR_BYTE_KANJI_SECOND							= 0x40000000;
	// 異常コード
	public static final int KANJI_INVALID									= 0x50000000;
	
	// マスク、論理積チェックマスク
	// 格納データ異常値チェックマスク
	public static final int KANJIDATAEXIST									= 0xf0000000;
	// 種別チェックマスク
	public static final int TYPEMASK										= 0xf0000000;
	// 文字コーディング格納部分（下位２バイト）
	public static final int CHARMASK										= 0x0000FFFF;
	// 文字コーディング格納部分（３バイト部分）
	public static final int THIRDMASK										= 0x0000FF00;
	// 文字コーディング格納部分（４バイト部分）
	public static final int FOURTHMASK									= 0x000000FF;
}
